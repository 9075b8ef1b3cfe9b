/*
 * Shows a non-cancelable, wrap-content exit dialog with three actions. Exit needs the manager's
 * exit listener. If that listener is missing, the error is logged and the dialog stays open.
 * Otherwise the dialog is dismissed, the activity is finished, and the listener then receives
 * sdkExitSuccess. Cancel only dismisses. User info opens HTUserInfoDialog with this dialog passed
 * in, but only when a login token is present.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.listener.HTExitListener;
import sellalia.sdk.listener.HTUserListener;
import sellalia.sdk.user.HTUserInfoDialog;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUtil;

/**
 * exit layout
 */

public class HTExitDialog extends HTBaseDialog implements View.OnClickListener {
    private Activity activity;
    private View exit_bt;
    private View userinfo_bt;
    private View cancel_Bt;
    private HTExitListener exitListener;
    private HTUserListener logoutSuccess;

    public HTExitDialog(Activity activity) {
        super(activity, android.R.style.Theme_Dialog);
        if (activity == null) {
            return;
        }
        this.activity = activity;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        /* 去除四周边距 */
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setGravity(Gravity.CENTER);
        // Wrap-content width and height size the dialog to its layout instead of the theme's
        // default width.
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(wlp);
        View inflate = LayoutInflater.from(activity).inflate(HTUtil.findId(activity, "ht_exit_dialog", "layout"), null);

        setContentView(inflate);

        exit_bt = inflate.findViewById(HTUtil.findId(activity, "exit_game_ht", "id"));
        userinfo_bt = inflate.findViewById(HTUtil.findId(activity, "userinfo_exit_ht", "id"));
        cancel_Bt = inflate.findViewById(HTUtil.findId(activity, "cancel_exit_ht", "id"));
        exit_bt.setOnClickListener(this);
        userinfo_bt.setOnClickListener(this);
        cancel_Bt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == exit_bt.getId()) {
            // Reads the listener from the manager at click time. This local shadows the field of
            // the same name.
            HTExitListener exitListener = THTManager.getInstance().getExitListener();
            if (exitListener == null) {
                HTLog.e("HTGame", "Exit error: exitListener");
                return;
            }
            // Dismisses before finishing the activity, so the dialog window is closed while its
            // activity still exists. The callback runs last.
            dismiss();
            if (activity != null) {
                activity.finish();
            }
            exitListener.sdkExitSuccess("退出游戏");


        } else if (v.getId() == cancel_Bt.getId()) {
            HTLog.e("HTGame", "exit 取消退出");
            dismiss();

        } else if (v.getId() == userinfo_bt.getId()) {

            // An empty token is treated as not logged in. The exit dialog stays open.
            if (TextUtils.isEmpty(THTManager.getInstance().getSDKInfo().token)) {
                Toast.makeText(activity, "账户未登录", Toast.LENGTH_SHORT).show();
                return;
            }

            // The exit dialog is not dismissed here, so it stays open beneath the user info
            // dialog.
            HTUserInfoDialog htUserInfoDialog = new HTUserInfoDialog(activity, HTExitDialog.this);

            htUserInfoDialog.show();

        }
    }
}
