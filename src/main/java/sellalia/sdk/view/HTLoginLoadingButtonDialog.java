/*
 * Shows a top-anchored loading dialog that runs a delayed action unless the user cancels it.
 * Showing posts a runnable on THTManager's handler after time milliseconds. When it fires, it
 * calls the listener's action() if not cancelled and then dismisses. The cancel button and the
 * back key remove the pending runnable, mark the listener cancelled, call its cancel() hook and
 * dismiss.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.utils.HTUtil;

public class HTLoginLoadingButtonDialog extends HTBaseDialog {
    /**
     * The dialog sets the private cancel flag. Override cancel() to react to a user cancel, and
     * action() to run when the delay ends without one.
     */
    public static abstract class ButtonActionListener {
        private boolean cancel;

        public ButtonActionListener() {
            cancel = false;
        }

        public void cancel() {

        }

        public abstract void action();
    }

    private long time;
    private ButtonActionListener mCancelListener;
    /**
     * The flag check also blocks the action when cancel happened after the runnable was queued but
     * before removal took effect.
     */
    private Runnable actionRunnable = new Runnable() {

        @Override
        public void run() {
            if (mCancelListener != null && !mCancelListener.cancel) {
                mCancelListener.action();
            }
            dismiss();
        }
    };

    private TextView ht_loading_tv;


    public HTLoginLoadingButtonDialog(Activity activity, long time) {
        super(activity, android.R.style.Theme_Dialog);
        if (activity != null) {
            this.time = time;
            setCancelable(true);
            setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(activity).inflate(HTUtil.findId(activity, "ht_login_loading_button_dialog", "layout"), null);
            ht_loading_tv = (TextView) view.findViewById(HTUtil.findId(activity, "ht_loading_tv", "id"));
            final View ht_loading_cancel = view.findViewById(HTUtil.findId(activity, "ht_loading_cancel", "id"));
            setContentView(view);
            Window window = getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(HTUtil.findId(activity, "ht_loading_animation", "style"));

            // The runnable is removed before the flag is set, so a pending action is dropped. This
            // needs a listener set by show(msg, listener).
            ht_loading_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    THTManager.getInstance().getHandler().removeCallbacks(actionRunnable);
                    mCancelListener.cancel = true;
                    mCancelListener.cancel();
                    dismiss();
                }
            });
            // The back key cancels as the cancel button does, so the delayed action does not run.
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ht_loading_cancel.performClick();
                }
            });
        }
    }

    /**
     * Without a listener, the delayed runnable only dismisses the dialog. Each call posts the
     * runnable again.
     */
    @Override
    public void show() {
        if (mCancelListener != null)
            mCancelListener.cancel = false;
        THTManager.getInstance().getHandler().postDelayed(actionRunnable, time);
        super.show();
    }

    /**
     * The listener must not be null, because its flag is reset right away. The text is set as
     * given, without the default that setText applies.
     */
    public void show(String msg, ButtonActionListener cancelListener) {
        this.mCancelListener = cancelListener;
        mCancelListener.cancel = false;
        ht_loading_tv.setText(msg);
        THTManager.getInstance().getHandler().postDelayed(actionRunnable, time);
        super.show();
    }

    public HTLoginLoadingButtonDialog setText(String msg) {
        if (TextUtils.isEmpty(msg)) {
            ht_loading_tv.setText("加载中");
        } else {
            ht_loading_tv.setText(msg);
        }
        return this;
    }
}
