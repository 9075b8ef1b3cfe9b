/*
 * Shows a non-cancelable, centered dialog that displays the given account text and closes only
 * through its close view. HTBindingDialog opens it after a successful bind. When it is dismissed,
 * it may open HTIDCardDialog on the same activity. That happens only if the activity is still
 * alive, SDK info marks the SDK as mandatory with openReal non-zero, and no idNumber is stored.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.utils.HTUtil;

/**
 * account  hint
 */

public class HTAccoountHintDialog extends HTBaseDialog implements View.OnClickListener {


    private Activity mActivity;
    private View ht_account_close;

    public HTAccoountHintDialog(Activity activity, String account) {
        super(activity, android.R.style.Theme_Dialog);
        // With a null activity or an empty account, the constructor stops early and sets no
        // content view. mActivity then stays null, so dismiss skips the ID card follow-up.
        if (activity == null || TextUtils.isEmpty(account)) {
            return;
        }
        mActivity = activity;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mActivity).inflate(HTUtil.findId(mActivity, "ht_account_hint_dialog", "layout"), null);

        setContentView(view);
        ht_account_close = view.findViewById(HTUtil.findId(activity, "ht_account_close", "id"));
        TextView ht_amount_hint_tv = (TextView) view.findViewById(HTUtil.findId(activity, "ht_amount_hint_tv", "id"));
        ht_amount_hint_tv.setText(account);

        ht_account_close.setOnClickListener(this);

        Window window = getWindow();
        //去掉 左右上下  边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mActivity == null) {
            return;
        }
        // Skips the follow-up dialog when the activity is finishing or destroyed, so no new dialog
        // window is attached to an activity that is going away.
        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            if (THTManager.getInstance().getSDKInfo().mandatorySDK && THTManager.getInstance().getSDKInfo().openReal != 0) {
                if (TextUtils.isEmpty(THTManager.getInstance().getSDKInfo().idNumber)) {
                    HTIDCardDialog htidCardDialog = new HTIDCardDialog(mActivity, null, null, 0);
                    htidCardDialog.show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Matches by view id. The close view is the only view given this listener.
        if (v.getId()== ht_account_close.getId()){
        dismiss();
        }
    }
}
