/*
 * Relays SDK lifecycle events to a game-supplied subclass. Pay finish is posted to the manager's
 * handler. Init success, init fail and splash finish call their abstract hook directly on the
 * caller's thread.
 */
package sellalia.sdk.listener;

import sellalia.sdk.THTManager;
import sellalia.sdk.utils.HTLog;

abstract public class HTSDKListener {

	/**
	 * 支付结束时调用
	 */
	final public void sdkPayFinish(final String msg) {
		THTManager.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HTLog.e("HTGame", "=====GAME=====通知Game支付结束: " + msg);
				HTLog.e("=====HTPlug=====通知Game支付结束: " + msg);
				payFinish(msg);
			}
		});

	}

	/**
	 * 初始化成功时调用
	 * 
	 * @param msg
	 */
	final public void sdkInitSuccess(final String msg) {
		HTLog.e("HTGame", "=====GAME=====通知Game初始化成功");
		HTLog.e("=====HTPlug=====通知Game初始化成功");
		// The static flag is set before initSuccess runs, so the game's hook already sees the SDK
		// marked as initialised.
		THTManager.getInstance();
		THTManager.isInitSuccess = true;
		initSuccess(msg);
	}

	/**
	 * 初始化失败
	 * 
	 * @param msg
	 */
	final public void sdkInitFail(final String msg) {
		initFail(msg);
		HTLog.e("=====HTPlug=====通知Game初始化失败: " + msg);
		HTLog.e("HTGame", "=====GAME=====通知Game初始化失败: " + msg);
	}

	/**
	 * 闪屏界面结束时回调该方法
	 */
	final public void sdkSplashFinish(final int zise) {
		// The zise value is only logged, because splashFinish takes no argument.
		splashFinish();
		HTLog.e("=====HTPlug=====通知Game闪屏结束 : "+zise);
		HTLog.e("HTGame", "=====GAME=====通知Game闪屏结束 : "+zise);
	}

	abstract public void payFinish(String msg);

	abstract public void initSuccess(String msg);

	abstract public void initFail(String msg);

	/**
	 * 闪屏界面结束时调用
	 */
	abstract public void splashFinish();

}
