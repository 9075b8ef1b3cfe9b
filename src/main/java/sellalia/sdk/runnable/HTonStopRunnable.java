/*
 * Holds an activity via set(), which returns the same instance for posting, and on run passes it
 * to THTManager's onStop.
 */
package sellalia.sdk.runnable;

import android.app.Activity;

import sellalia.sdk.THTManager;

public class HTonStopRunnable implements Runnable {
    private Activity activity;

    public Runnable set(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public void run() {
        THTManager.getInstance().onStop(activity);
    }
}
