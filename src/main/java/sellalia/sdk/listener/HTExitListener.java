/*
 * Reports a successful game exit: sdkExitSuccess posts to the manager's handler, logs the message
 * there, then passes it to the game's exitSuccess.
 */
package sellalia.sdk.listener;

import sellalia.sdk.THTManager;
import sellalia.sdk.utils.HTLog;

abstract public class HTExitListener {
	final public void sdkExitSuccess(final String msg) {
		THTManager.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HTLog.e("HTGame", "=====GAME=====通知Game退出游戏: " + msg);
				HTLog.e("=====HTPlug=====通知Game退出游戏: " + msg);
				exitSuccess(msg);
			}
		});

	}

	/**
	 * 退出成功
	 * 
	 * @param msg
	 */
	abstract public void exitSuccess(String msg);
}
