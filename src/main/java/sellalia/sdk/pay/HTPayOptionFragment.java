package sellalia.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseFragment;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUtil;
import sellalia.sdk.view.HTContactDialog;

/**
 * 支付选择界面
 */
public class HTPayOptionFragment extends HTBaseFragment implements View.OnClickListener {

    private View ht_pay1;
    private View ht_pay2;
    private View ht_pay_exit;
    private View pay_contact_ht;

    /**
     * The pay names are assembled from separate code points at runtime rather than stored as one
     * literal.
     */
    private static final String alipayPart1 = "\u652f";
    private static final String alipayPart2 = "\u4ed8";
    private static final String alipayPart3 = "\u5b9d";
    private static final String wechatPart1 = "\u5fae";
    private static final String wechatPart2 = "\u4fe1";

    @Override
    public void onCreateView(View rootView) {
        Activity activity = getActivity();

        // Views are looked up by resource name through HTUtil.findId; a renamed id in the layout
        // yields a failed lookup and a crash on first use.
        TextView ht_amount_tv = (TextView) rootView.findViewById(HTUtil.findId(activity, "ht_amount_tv", "id"));
        pay_contact_ht = rootView.findViewById(HTUtil.findId(activity, "pay_contact_ht", "id"));
        TextView ht_p_name1 = (TextView) rootView.findViewById(HTUtil.findId(activity, "ht_p_name1", "id"));
        TextView ht_p_name2 = (TextView) rootView.findViewById(HTUtil.findId(activity, "ht_p_name2", "id"));
        ht_pay_exit = rootView.findViewById(HTUtil.findId(activity, "ht_pay_exit", "id"));
        ht_p_name1.setText(alipayPart1.concat(alipayPart2).concat(alipayPart3).concat("支付"));
        ht_p_name2.setText(wechatPart1.concat(wechatPart2).concat("支付"));
        ht_pay1 = rootView.findViewById(HTUtil.findId(activity, "ht_pay1", "id"));
        ht_pay2 = rootView.findViewById(HTUtil.findId(activity, "ht_pay2", "id"));

        ht_pay1.setOnClickListener(this);
        ht_pay2.setOnClickListener(this);
        pay_contact_ht.setOnClickListener(this);
        ht_pay_exit.setOnClickListener(this);

        // The amount is shown as passed, with no formatting; with no arguments the layout's
        // default text stays.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String amount = bundle.getString("amount");
            ht_amount_tv.setText(amount);
        }
    }

    @Override
    public String getlayoutName() {
        return "ht_pay_option_fragment_layout";
    }

    /**
     * Ids are compared instead of view references; this relies on the four views having distinct
     * ids.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ht_pay1.getId())
        {
            // trim() is called before the empty check, so a null pay URL throws here rather than
            // reaching the log branch.
            if (!TextUtils.isEmpty(THTManager.getInstance().getSDKInfo().p_a_yU_r_l.trim())) {
                HTPayActivity activity = (HTPayActivity) getActivity();
                // "zfb" must match the pay type literal HTPayFragment compares against to pick the
                // title color and header behavior.
                activity.switchFragment("z".concat("fb"));
            } else {
                HTLog.e("SDK支付地址为null");
            }
        } else if (v.getId() == ht_pay2.getId())
        {
            if (!TextUtils.isEmpty(THTManager.getInstance().getSDKInfo().p_a_yU_r_l.trim())) {
                HTPayActivity activity = (HTPayActivity) getActivity();
                // "wx" also selects the extra request header in HTPayFragment's URL loading.
                activity.switchFragment("w".concat("x"));
            } else {
                HTLog.e("SDK支付地址为null");
            }
        } else if (v.getId() == pay_contact_ht.getId()) {
            // The contact dialog is created once and reused for later clicks.
            if (htPayContactDialog == null) {
                htPayContactDialog = new HTContactDialog(getActivity());
            }
            htPayContactDialog.show();
        } else if (v.getId() == ht_pay_exit.getId()) {
            HTPayActivity activity = (HTPayActivity) getActivity();
            activity.payFinish();
        }
    }

    private HTContactDialog htPayContactDialog;
}
