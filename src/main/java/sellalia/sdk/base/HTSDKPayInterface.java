/*
 * Contract for a payment screen: switch fragments, set pay state, finish.
 */
package sellalia.sdk.base;

public interface HTSDKPayInterface {
	/**
	 * 切换Fragment
	 */
	void switchFragment(String type);

	/**
	 * 设置支付状态
	 */
	void setPayState(String info);

	void payFinish();
}
