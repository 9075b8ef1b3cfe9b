/*
 * Provides a top-anchored loading dialog that the user cannot cancel, with a text label and a
 * window animation looked up by resource name. show(msg) shows it only for a non-empty message,
 * and setText sets the label with a default for empty input and returns the dialog for chaining.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.utils.HTUtil;

public class HTLoginLoadingDialog extends HTBaseDialog {


    private TextView ht_loading_tv;


    public HTLoginLoadingDialog(Activity activity) {
        super(activity, android.R.style.Theme_Dialog);
        if (activity != null) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(activity).inflate(HTUtil.findId(activity, "ht_login_loading_dialog", "layout"), null);
            ht_loading_tv = (TextView) view.findViewById(HTUtil.findId(activity, "ht_loading_tv", "id"));

            Window window = getWindow();

            // The window is set to wrap its content before the content view is attached at the end
            // of the constructor.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(HTUtil.findId(activity, "ht_loading_animation", "style"));

            setContentView(view);
        }
    }

    /**
     * With an empty or null message, the dialog does not appear and the old label stays.
     */
    public void show(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ht_loading_tv.setText(msg);
            super.show();
        }
    }


    /**
     * Empty input shows the default loading label. Returning this allows setText(...).show().
     */
    public HTLoginLoadingDialog setText(String msg) {
        if (TextUtils.isEmpty(msg)) {
            ht_loading_tv.setText("加载中");
        } else {
            ht_loading_tv.setText(msg);
        }
        return this;
    }
}
