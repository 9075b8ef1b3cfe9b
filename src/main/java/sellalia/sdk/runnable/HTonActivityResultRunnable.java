/*
 * Carries one onActivityResult call over to a later run. set stores the four arguments and returns
 * this, and run forwards them to the THTManager singleton. Calling set again before run replaces
 * the stored arguments.
 */
package sellalia.sdk.runnable;

import android.app.Activity;
import android.content.Intent;

import sellalia.sdk.THTManager;

public class HTonActivityResultRunnable implements Runnable {
    private Activity activity;
    private int requestCode;
    private int resultCode;
    private Intent data;

    public Runnable set(Activity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
        return this;
    }

    @Override
    public void run() {
        THTManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
