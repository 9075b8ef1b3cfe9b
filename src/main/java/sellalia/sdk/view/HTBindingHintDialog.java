/*
 * Shows a non-cancelable prompt whose single action view closes it and opens HTBindingDialog on
 * the same activity. It extends Dialog directly rather than HTBaseDialog.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import sellalia.sdk.utils.HTUtil;

public class HTBindingHintDialog extends Dialog implements View.OnClickListener {

    private View ht_remind_binding;
    private Activity mActivity;


    public HTBindingHintDialog(Activity activity) {
        super(activity, android.R.style.Theme_Dialog);

        // A null activity leaves the dialog without content and without a click target.
        if (activity == null) {
            return;
        }
        mActivity = activity;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = LayoutInflater.from(activity).inflate(HTUtil.findId(mActivity, "ht_binding_remind_dialog", "layout"), null);
        setContentView(inflate);

        //提示绑定账号
        ht_remind_binding = inflate.findViewById(HTUtil.findId(activity, "ht_remind_binding", "id"));
        ht_remind_binding.setOnClickListener(this);

        Window window = getWindow();
        //去掉 左右上下  边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ht_remind_binding.getId()) {
            // Dismisses first so that only the binding dialog remains visible.
            dismiss();
            new HTBindingDialog(mActivity).show();
        }

    }

}
