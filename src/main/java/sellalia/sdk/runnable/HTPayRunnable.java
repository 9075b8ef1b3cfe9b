/*
 * Stores an activity and PayParams through set(), which returns this same instance for posting,
 * and on run hands both to the shared THTManager's pay call.
 */
package sellalia.sdk.runnable;

import android.app.Activity;

import sellalia.sdk.THTManager;
import sellalia.sdk.model.PayParams;

public class HTPayRunnable implements Runnable {
    private Activity activity;

    private PayParams payParams;

    public Runnable set(Activity activity, PayParams payParams) {
        this.activity = activity;
        this.payParams = payParams;
        return this;
    }

    @Override
    public void run() {
        THTManager.getInstance().pay(activity, payParams);
    }
}
