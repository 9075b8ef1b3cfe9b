/*
 * Shows a dialog for real-name identity verification and can lead on into payment. On confirm it
 * checks the name and ID number on the device, posts both to the server, and shows a loading
 * dialog during the request. On success it refreshes the stored user info with the verified number
 * and closes. The dialog type decides whether payment then starts through HTSDK: type 1 starts it
 * on any dismissal, type 2 only after a successful check, and any other type never starts it.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import sellalia.http.HttpManager;
import sellalia.http.callback.StringCallBack;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.htsdk.HTSDK;
import sellalia.sdk.model.PayParams;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUserUtil;
import sellalia.sdk.utils.HTUtil;
import sellalia.sdk.utils.Httputil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class HTIDCardDialog extends HTBaseDialog implements View.OnClickListener {
    private View ht_id_confirm;
    private View ht_id_exit;
    private EditText ht_id_name;
    private EditText ht_id_number;
    private Activity mContext;
    private HTSDK mHTSDK;
    /**
     * Controls when payment starts. The default -1 and any value other than 1 or 2 mean no payment
     * is started.
     */
    private int mType = -1;
    private PayParams mPayParams;
    private HTLoadingDialog htLoadingDialog;

    /**
     * When activity is null, nothing is set up: the fields and views stay null and no content view
     * is set.
     */
    public HTIDCardDialog(Activity activity, HTSDK htsdk, PayParams payParams, int type) {
        super(activity, android.R.style.Theme_Dialog);
        if (activity != null) {
            mType = type;
            mPayParams = payParams;
            mHTSDK = htsdk;
            mContext = activity;
            setCancelable(true);
            setCanceledOnTouchOutside(false);
            Window window = getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            View view = LayoutInflater.from(mContext).inflate(HTUtil.findId(mContext, "ht_id_card_dialog", "layout"), null);
            setContentView(view);

            ht_id_exit = view.findViewById(HTUtil.findId(mContext, "ht_id_exit", "id"));
            ht_id_exit.setOnClickListener(this);
            ht_id_name = (EditText) view.findViewById(HTUtil.findId(mContext, "ht_id_name", "id"));
            ht_id_number = (EditText) view.findViewById(HTUtil.findId(mContext, "ht_id_number", "id"));
            ht_id_confirm = view.findViewById(HTUtil.findId(mContext, "ht_id_confirm", "id"));
            ht_id_confirm.setOnClickListener(this);

            // Lets the number field accept only digits and the letter X in either case. Other
            // characters cannot be typed, but the full check still happens on confirm.
            ht_id_number.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
            ht_id_name.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            ht_id_number.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // The Done action on the number field is handled by HTEditorActivonListener, which is
            // given this field.
            ht_id_number.setOnEditorActionListener(new HTEditorActivonListener(mContext, ht_id_number));
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by their ids, so both buttons need distinct ids in the inflated
        // layout.
        if (v.getId() == ht_id_exit.getId()) {
            dismiss();
        } else if (v.getId() == ht_id_confirm.getId()) {
            String name = ht_id_name.getText().toString().trim();
            String number = ht_id_number.getText().toString().trim();
            // The checks run in order and stop at the first failure, each with its own toast. A
            // name that is only spaces counts as empty after trim.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_SHORT).show();

            } else if (!HTUtil.isLegalName(name)) {
                Toast.makeText(mContext, "姓名不正确", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(number)) {
                Toast.makeText(mContext, "请输入身份证号码", Toast.LENGTH_SHORT).show();
            } else if (!HTUtil.personIdValidation(number)) {
                Toast.makeText(mContext, "身份证号不正确", Toast.LENGTH_SHORT).show();
            } else {
                // The trimmed values are sent, so the server never sees leading or trailing
                // spaces.
                HashMap<String, Object> map = new HashMap<>();
                map.put("actualName", name);
                map.put("idNumber", number);
                // The lazily built loading dialog from getLoading is passed along with the
                // request, so repeated taps reuse one loading dialog.
                HttpManager.getInstance().post("https://api.sdk-vendor.example/sdk/realInfo.app", true, getLoading(), map, new StringCallBack() {

                    @Override
                    public void onSucceed(String result, String timestamp) {
                        // A reply that does not parse, or parses to an empty object, gets the
                        // generic "server busy" toast instead of a server message.
                        JSONObject jo = Httputil.getJson(result);
                        if (jo != null && jo.length() > 0) {
                            // Only code 0 counts as success. A missing code also reads as 0
                            // through optInt, so an object without a code field is treated as
                            // success.
                            if (jo != null && jo.optInt("code") == 0) {
                                // getSDKInfo is called before SDKInfo's static fields are read,
                                // and those fields are then stored together with the verified
                                // number.
                                THTManager.getInstance().getSDKInfo();
                                HTUserUtil.updateUserInfo(mContext, SDKInfo.userId, SDKInfo.token, SDKInfo.account, number, SDKInfo.channelUID);
                                // For type 1, the dismiss override starts payment here, so the
                                // type 2 branch below is the only place payment starts after
                                // dismissal for type 2.
                                dismiss();
                                if (mType == 2) {

                                    // Without an SDK or payment parameters, the dialog still
                                    // closes but no payment starts.
                                    if (mHTSDK == null || mPayParams == null) {
                                        return;
                                    }
                                    mHTSDK.startPay(mContext, mPayParams);
                                }
                            } else {
                                // A failure reply with an empty or missing msg shows nothing at
                                // all.
                                String msg = jo.optString("msg");
                                if (jo != null && !TextUtils.isEmpty(msg)) {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "服务器有点忙,等下再试试吧。", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                        HTLog.e("请求失败： " + e.toString());
                    }
                });

            }

        }
    }

    @Override
    public void dismiss() {
        // Any dismissal of a type 1 dialog starts payment first. This includes the exit button,
        // the back key (which cancels through dismiss) and a successful check.
        if (mType == 1 && mHTSDK != null && mPayParams != null) {
            mHTSDK.startPay(mContext, mPayParams);
        }
        super.dismiss();
    }

    /**
     * Created on first use and then kept for the life of this dialog.
     */
    private HTLoadingDialog getLoading() {
        if (htLoadingDialog == null) {
            htLoadingDialog = new HTLoadingDialog(mContext);
        }
        return htLoadingDialog;
    }
}
