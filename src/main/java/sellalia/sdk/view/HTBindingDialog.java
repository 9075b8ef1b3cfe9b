/*
 * Collects an account and a password entered twice, and validates them locally. It then posts the
 * channel user id, the account and an MD5 digest of the password to a register-and-bind endpoint.
 * On a response with code 0, it reads the first element of the data array. If that element has a
 * user id, it stores the user info through HTUserUtil, opens HTAccoountHintDialog with the
 * returned account and closes itself. Validation and server errors appear as toasts and leave the
 * dialog open. One HTLoadingDialog, created on first use, is handed to HttpManager for each
 * request.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import sellalia.http.HttpManager;
import sellalia.http.callback.StringCallBack;
import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTMD5Util;
import sellalia.sdk.utils.HTUserUtil;
import sellalia.sdk.utils.HTUtil;
import sellalia.sdk.utils.Httputil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class HTBindingDialog extends HTBaseDialog implements View.OnClickListener {

    private Activity mActivity;
    private EditText ht_binding_account;
    private EditText ht_binding_passsword;
    private EditText ht_binding_passsword2;
    private View ht_bingding_tv;
    /**
     * Created lazily by getLoading and reused for every submit from this dialog.
     */
    private HTLoadingDialog htLoadingDialog;


    public HTBindingDialog(Activity activity) {
        super(activity, android.R.style.Theme_Dialog);

        if (activity == null) {
            return;
        }
        mActivity = activity;
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(mActivity).inflate(HTUtil.findId(mActivity, "ht_binding_account_dialog", "layout"), null);
        setContentView(view);
        ht_binding_account = (EditText) view.findViewById(HTUtil.findId(activity, "ht_binding_account", "id"));
        ht_binding_passsword = (EditText) view.findViewById(HTUtil.findId(activity, "ht_binding_passsword", "id"));
        ht_binding_passsword2 = (EditText) view.findViewById(HTUtil.findId(activity, "ht_binding_passsword2", "id"));

        // Limits typed characters to ASCII letters and digits. Spaces, symbols and non-Latin input
        // are rejected while typing.
        ht_binding_account.setKeyListener(DigitsKeyListener.getInstance("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));//数字+英文
        ht_binding_passsword.setKeyListener(DigitsKeyListener.getInstance("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));//数字+英文
        ht_binding_passsword2.setKeyListener(DigitsKeyListener.getInstance("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));

        ht_bingding_tv = view.findViewById(HTUtil.findId(activity, "ht_bingding_tv", "id"));
        ht_bingding_tv.setOnClickListener(this);

        // setRawInputType only changes the keyboard type and keeps the digit key listeners set
        // above. The email variation gives a letter keyboard for the account.
        ht_binding_account.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ht_binding_passsword.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ht_binding_passsword2.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Masks the characters. Without this, the raw password input type alone would still show
        // plain text.
        ht_binding_passsword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ht_binding_passsword2.setTransformationMethod(PasswordTransformationMethod.getInstance());

        ht_binding_account.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ht_binding_passsword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ht_binding_passsword2.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Both password fields pass the first password field for its window token. The fields
        // share one dialog window, so either token hides the keyboard.
        ht_binding_passsword.setOnEditorActionListener(new HTEditorActivonListener(activity, ht_binding_passsword));
        ht_binding_passsword2.setOnEditorActionListener(new HTEditorActivonListener(activity, ht_binding_passsword));

        Window window = getWindow();

        //去掉 左右上下  边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ht_bingding_tv.getId()) {
            // Values are trimmed before the checks. Input of only spaces counts as empty.
            String account = ht_binding_account.getText().toString().trim();
            String passsword = ht_binding_passsword.getText().toString().trim();
            String passsword2 = ht_binding_passsword2.getText().toString().trim();

            //判断 帐号和密码格式
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(mActivity, "账户不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(passsword)) {
                Toast.makeText(mActivity, "密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Lengths from 6 to 16 are accepted. For example, "abc12" (5 characters) is rejected
            // and a 16-character account passes.
            if (account.length() < 6 || account.length() > 16) {
                Toast.makeText(mActivity, "账户的长度须为6到16位数", Toast.LENGTH_SHORT).show();
                return;
            }
            if (passsword.length() < 6 || passsword.length() > 16) {
                Toast.makeText(mActivity, "密码的长度须为6到16位数", Toast.LENGTH_SHORT).show();
                return;
            }
            // The second entry is checked only for being empty and for equality. Its length
            // therefore follows from the first password's checks.
            if (TextUtils.isEmpty(passsword2)) {
                Toast.makeText(mActivity, "密码没有重复输入", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!passsword.equals(passsword2)) {
                Toast.makeText(mActivity, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("channelUserId", THTManager.getInstance().getSDKInfo().channelUID);
            params.put("account", account);
            // Only the MD5 digest of the password goes into the request, not the typed text.
            params.put("password", HTMD5Util.md5(passsword));
            HttpManager.getInstance().post("https://api.sdk-host.example/sdk/registerAndBind", true, getLoading(), params, new StringCallBack() {
                @Override
                public void onSucceed(String result, String timestamp) {
                    JSONObject jsonObject = Httputil.getJson(result);
                    // A null or empty JSON body shows a generic busy message and leaves the dialog
                    // open.
                    if (jsonObject == null || jsonObject.length() <= 0) {
                        Toast.makeText(mActivity, "服务器有点忙,等下再试试吧。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A non-zero code shows the server's msg if there is one. Otherwise it returns
                    // silently.
                    if (jsonObject == null || jsonObject.optInt("code") != 0) {
                        String msg = jsonObject.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    // Expects data to be an array with the user object at index 0. The account
                    // shown afterwards comes from this response, not from the typed input.
                    JSONArray data = jsonObject.optJSONArray("data");
                    JSONObject userInfo = data.optJSONObject(0);
                    String account = userInfo.optString("account");
                    String userID = userInfo.optString("_id");

                    // If _id is empty, nothing happens: no toast appears and the dialog stays
                    // open.
                    if (!TextUtils.isEmpty(userID)) {
                        // Replaces the stored user id and account. The token, idNumber and
                        // channelUID are carried over from the current SDK info.
                        HTUserUtil.updateUserInfo(mActivity, userID, THTManager.getInstance().getSDKInfo().token, account, THTManager.getInstance().getSDKInfo().idNumber,THTManager.getInstance().getSDKInfo().channelUID);
                        //提示
                        HTAccoountHintDialog hintDialog = new HTAccoountHintDialog(mActivity, account);
                        hintDialog.show();
                        // The hint is shown before this dialog is dismissed, so the user always
                        // has one of the two dialogs on screen.
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the dialog stays open, so the user can submit again
                    // with the same input.
                    Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT).show();
                    HTLog.e("请求失败： " + e.toString());
                }
            });


        }
    }

    /**
     * Builds the loading dialog on the first call and returns the same instance after that.
     */
    private HTLoadingDialog getLoading() {
        if (htLoadingDialog == null) {
            htLoadingDialog = new HTLoadingDialog(mActivity);
        }
        return htLoadingDialog;
    }
}
