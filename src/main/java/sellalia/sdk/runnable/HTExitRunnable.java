/*
 * Captures an activity and exit listener through set(), which returns this same instance so it can
 * be posted, and on run passes both to the shared THTManager's exit call.
 */
package sellalia.sdk.runnable;

import android.app.Activity;

import sellalia.sdk.THTManager;
import sellalia.sdk.listener.HTExitListener;

public class HTExitRunnable implements Runnable {
    private Activity activity;
    private HTExitListener mExitListener;

    public Runnable set(Activity activity, HTExitListener listener) {
        this.activity = activity;
        this.mExitListener = listener;
        return this;
    }

    @Override
    public void run() {
        THTManager.getInstance().exit(activity, mExitListener);
    }
}
