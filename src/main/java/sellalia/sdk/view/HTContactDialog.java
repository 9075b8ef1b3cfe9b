/*
 * Shows a cancelable dialog listing support contacts parsed from the JSON in SDK info contactInfo.
 * The keys "QQ", "phone" and "email" each hold an array of values. QQ entries become rows with a
 * button that launches HTUtil.startQ_Q. Phone and email entries become plain text rows. Every row
 * copies its value to the clipboard on long press. Rows are appended to one container in the order
 * QQ, phone, email.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.pay.HTPayActivity;
import sellalia.sdk.utils.HTUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * contact layout
 */
public class HTContactDialog extends HTBaseDialog {
    private Activity mActivity;

    public HTContactDialog(Activity activity) {
        super(activity, android.R.style.Theme_Dialog);
        if (activity == null) {
            return;
        }
        mActivity = activity;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        View inflate = LayoutInflater.from(mActivity).inflate(HTUtil.findId(activity, "ht_contact_dialog", "layout"), null);
        LinearLayout contactInfo_layout_ht = (LinearLayout) inflate.findViewById(HTUtil.findId(activity, "contactInfo_layout_ht", "id"));
        View backtext = inflate.findViewById(HTUtil.findId(activity, "ht_contact_exit", "id"));
        backtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The listeners were attached to the inflated view before this call. They still work,
        // because the same view instance becomes the content.
        setContentView(inflate);
        Window win = getWindow();
        /* 去除四周边距 */
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setGravity(Gravity.CENTER);
        // With no contactInfo, the dialog shows only the static layout and its close view.
        if (TextUtils.isEmpty(THTManager.getInstance().getSDKInfo().contactInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(THTManager.getInstance().getSDKInfo().contactInfo);
            // optJSONArray returns null when a key is missing or is not an array. Each helper then
            // returns without adding rows.
            JSONArray qq = jsonObject.optJSONArray("QQ");
            JSONArray phone = jsonObject.optJSONArray("phone");
            JSONArray email = jsonObject.optJSONArray("email");
            setContactQ_QView(contactInfo_layout_ht, qq, "  客服QQ: ");
            setContactInfoView(contactInfo_layout_ht, phone, "客服电话: ");
            setContactInfoView(contactInfo_layout_ht, email, "客服邮箱: ");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setContactQ_QView(LinearLayout contactInfo_layout_ht, JSONArray jsonArray, String hintStr) {
        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            // Null entries become "" and are skipped. optString turns a numeric entry such as
            // 12345 into "12345".
            final String qq = jsonArray.isNull(i) ? "" : jsonArray.optString(i);
            if (TextUtils.isEmpty(qq)) {
                continue;
            }
            View inflate = LayoutInflater.from(mActivity).inflate(HTUtil.findId(mActivity, "ht_contact_q", "layout"), null);
            TextView contactQTv = (TextView) inflate.findViewById(HTUtil.findId(mActivity, "ht_contact_tv", "id"));
            inflate.findViewById(HTUtil.findId(mActivity, "ht_contact_bt", "id")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is parsed only on click. A non-numeric value such as "abc" leaves
                    // lqq at 0, so the click does nothing.
                    long lqq = 0;
                    try {
                        lqq = Long.valueOf(qq);
                    } catch (Exception e) {
                    }
                    if (lqq > 0) {
                        HTUtil.startQ_Q(mActivity, lqq);
                        dismiss();
                        // Compares class names, so the host activity is also finished only when it
                        // is exactly HTPayActivity.
                        if (mActivity.getClass().getName().equals(HTPayActivity.class.getName())) {
                            mActivity.finish();
                        }
                    }
                }
            });
            contactQTv.setText(hintStr.concat(qq));
            contactQTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true to consume the long press, so no click follows it. The clip
                    // carries only the raw value, without the label text.
                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", qq);
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(mActivity, "已复制到剪切板", Toast.LENGTH_LONG).show();
                    return true;
                }
            });
            contactInfo_layout_ht.addView(inflate);
        }
    }

    private void setContactInfoView(LinearLayout view, JSONArray jsonArray, String hintStr){
        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
           final String phone = jsonArray.isNull(i) ? "" : jsonArray.optString(i);
            if (TextUtils.isEmpty(phone)) {
                continue;
            }
            View inflate = LayoutInflater.from(mActivity).inflate(HTUtil.findId(mActivity, "ht_contact_textview", "layout"), null);
            // Assumes the root of this layout is a TextView. Any other root type fails this cast.
            TextView contactQTv = (TextView) inflate;
            contactQTv.setText(hintStr.concat(phone));
            view.addView(inflate);
            contactQTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", phone);
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(mActivity, "已复制到剪切板", Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }

    }

}
