/*
 * Polls the shared THTManager every 250 ms to hand the splash-finish result and then the init
 * result to the registered HTSDKListener, each once. After each callback the matching manager
 * field is set to 992, and run() stops rescheduling once both fields hold 992. Without a listener
 * it keeps polling until one appears or the counter cap is hit.
 */
package sellalia.sdk.runnable;

import sellalia.sdk.THTManager;
import sellalia.sdk.listener.HTSDKListener;
import sellalia.sdk.utils.HTLog;

public class HTInitRunnable implements Runnable {
    private long initNotifyIndex;
    /**
     * Upper bound for initNotifyIndex; notifyInitResult stops reposting once the index passes it.
     */
    private static final long initNotifyCount = 560;

    public HTInitRunnable() {
        this.initNotifyIndex = 0;
    }

    /**
     * A new poll is posted only when the counter is 0 or at the cap, and the counter is reset in
     * every case, which gives a loop still in progress a fresh budget.
     */
    public void refreshNotifyIndex() {
        if (this.initNotifyIndex == 0 || this.initNotifyIndex >= initNotifyCount) {
            THTManager.getInstance().getHandler().postDelayed(this, 250);
        }
        this.initNotifyIndex = 0;
    }

    @Override
    public void run() {
        THTManager manager = THTManager.getInstance();
        HTSDKListener notifyListener = manager.getHTSDKListener();
        if (notifyListener != null) {
            // -1 and 992 both mean there is nothing to deliver; any other value is passed on and
            // then replaced by 992.
            if (manager.getSplashFinishsize() != -1
                    && manager.getSplashFinishsize() != 992) {
                notifyListener.sdkSplashFinish(manager.getSplashFinishsize());
                manager.setSplashFinishsize(992);
            }
            // The init result is held back until the splash value has become 992, so the splash
            // callback always comes first.
            if (manager.getInitCode() == THTManager.INIT_SUCCESS
                    && manager.getSplashFinishsize() == 992) {
                notifyListener.sdkInitSuccess(manager.initMsg);
                manager.setInitResult(992, manager.initMsg);

            } else if (manager.getInitCode() == THTManager.INIT_FAIL
                    && manager.getSplashFinishsize() == 992) {
                notifyListener.sdkInitFail(manager.initMsg);
                manager.setInitResult(992, manager.initMsg);
            }
            if (manager.getSplashFinishsize() == 992
                    && manager.getInitCode() == 992) {
                return;
            }
            notifyInitResult(manager);
        } else {
            notifyInitResult(manager);
        }
    }

    private void notifyInitResult(THTManager manager) {
        // Indexes 0 through 560 each repost, giving 561 polls of 250 ms, about 140 seconds, before
        // the loop ends with a log line.
        if (this.initNotifyIndex > initNotifyCount) {
            HTLog.e("初始化轮询器达到最大次数： " + this.initNotifyIndex);
            HTLog.e("HTGame", "初始化轮询器达到最大次数： " + this.initNotifyIndex);
            return;
        }
        this.initNotifyIndex++;
        manager.getHandler().postDelayed(this, 250);
    }
}
