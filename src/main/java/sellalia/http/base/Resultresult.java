/*
 * Declares a pair of start and finish hooks for implementers.
 */
package sellalia.http.base;

/**
 * @ClassName: Resultresult
 *
 */
public interface Resultresult {
	void onStart();

	void onFinish();
}
