/*
 * Stores an activity and the Intent it received through set(), which returns this same instance
 * for posting, and on run passes both to THTManager's onNewIntent.
 */
package sellalia.sdk.runnable;

import android.app.Activity;
import android.content.Intent;

import sellalia.sdk.THTManager;

public class HTonNewIntentRunnable implements Runnable {
    private Activity activity;
    private Intent intent;

    public Runnable set(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
        return this;
    }

    @Override
    public void run() {
        THTManager.getInstance().onNewIntent(activity, intent);
    }
}
