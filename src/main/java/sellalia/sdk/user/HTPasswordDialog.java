/*
 * Shows a dialog for changing the logged-in account's password. It labels the current account and
 * takes an old and a new password, each limited to ASCII letters and digits. On submit it checks
 * both locally, then posts them to the server after passing each through HTMD5Util.md5. The server
 * reply decides between a toast that keeps the dialog open and a toast followed by dismissal.
 * show() refreshes the account label and clears both fields, so one instance can be reused across
 * openings.
 */
package sellalia.sdk.user;

import android.app.Activity;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import sellalia.http.HttpManager;
import sellalia.http.callback.StringCallBack;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTMD5Util;
import sellalia.sdk.utils.HTUtil;
import sellalia.sdk.utils.Httputil;
import sellalia.sdk.view.HTLoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class HTPasswordDialog extends HTBaseDialog implements View.OnClickListener {
	private Activity mActivity;
	private View modify_bt_ht;
	private  View ht_pwd_exit;
	private EditText used_password_edit_ht;
	private EditText new_password_edit_ht;
	private TextView account_tv;
	private HTLoadingDialog htLoadingDialog;
	/**
	 * Returns early on a null activity, leaving every view field null; otherwise it inflates the
	 * layout by resource name and wires the fields and buttons.
	 */
	public HTPasswordDialog(Activity activity) {
		super(activity, android.R.style.Theme_Dialog);
		mActivity = activity;
		if (mActivity == null) {
			return;
		}
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(mActivity).inflate(HTUtil.findId(mActivity, "ht_password_dialog", "layout"), null);
		setContentView(view);
		account_tv = (TextView) view.findViewById(HTUtil.findId(mActivity, "account_tv", "id"));
		THTManager.getInstance().getSDKInfo();

		account_tv.setText("账户: ".concat(SDKInfo.account));
		modify_bt_ht = view.findViewById(HTUtil.findId(mActivity, "modify_bt_ht", "id"));
		ht_pwd_exit = view.findViewById(HTUtil.findId(mActivity, "ht_pwd_exit", "id"));
		used_password_edit_ht = (EditText) view.findViewById(HTUtil.findId(mActivity, "used_password_edit_ht", "id"));
		new_password_edit_ht = (EditText) view.findViewById(HTUtil.findId(mActivity, "new_password_edit_ht", "id"));
		// Only the 62 ASCII letters and digits are accepted, and other typed characters are
		// dropped; one listener instance is shared by both fields.
		DigitsKeyListener numericKeyListener = DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
		used_password_edit_ht.setKeyListener(numericKeyListener);
		new_password_edit_ht.setKeyListener(numericKeyListener);
		// setKeyListener replaces the field's input type with the listener's own, so the raw type
		// is set afterward to ask for a text password keyboard.
		used_password_edit_ht.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new_password_edit_ht.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		used_password_edit_ht.setTransformationMethod(PasswordTransformationMethod.getInstance());
		new_password_edit_ht.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// The old-password field's action moves focus to the new one, whose Done action is handled
		// below.
		used_password_edit_ht.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		new_password_edit_ht.setImeOptions(EditorInfo.IME_ACTION_DONE);//完成
		new_password_edit_ht.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, Send or an Enter key-down hides the soft keyboard; true is returned only
				// when the keyboard was actually hidden, otherwise false lets the default editor
				// handling run.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (mActivity != null) {
						InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (imm != null && imm.isActive()) {
							IBinder token = new_password_edit_ht.getWindowToken();
							if (token != null) {
								imm.hideSoftInputFromWindow(token, 0);
								return true;
							}
						}
					}
				}
				return false;
			}

		});
		ht_pwd_exit.setOnClickListener(this);
		modify_bt_ht.setOnClickListener(this);
		// Strips the window padding and default frame so the inflated layout alone sets the
		// dialog's look, centred on screen.
		Window dialogWindow = getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed before the clicked view is known, so leading or
		// trailing spaces never count toward the checks or the hash.
		final String used_password =used_password_edit_ht.getText().toString().trim();
		final String new_password =new_password_edit_ht.getText().toString().trim();
		if(v.getId() == modify_bt_ht.getId()) {
			// Checks run in order and stop at the first failure: empty old, empty new, then
			// identical passwords, each with its own toast and no request.
			if (TextUtils.isEmpty(used_password)) {
				Toast.makeText(mActivity, "旧密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(new_password)) {
				Toast.makeText(mActivity, "新密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (used_password.equals(new_password)) {
				Toast.makeText(mActivity, "新旧密码不能相同", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the hashed values go into the request; the raw passwords stay in these locals.
			final HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			String oldMd5 = HTMD5Util.md5(used_password);
			String newMd5 = HTMD5Util.md5(new_password);
			paramsMap.put("oldPassword", oldMd5);
			paramsMap.put("newPassword", newMd5);

			// The lazily built loading dialog is handed to HttpManager along with the parameters,
			// and the reply arrives in the callback below.
			HttpManager.getInstance().post("https://api.gamesdk.example/sdk/modifyPassword.app", true,getLoading(),paramsMap,new StringCallBack() {
				@Override
				public void onSucceed(String response,String timestamp) {
					JSONObject jsonobject = Httputil.getJson(response);
					// A reply that does not parse to a JSON object, or parses to an empty one,
					// gets a server-busy toast.
					if (jsonobject == null || jsonobject.length() <= 0) {
						Toast.makeText(mActivity, "服务器有点忙,等下再试试吧。", Toast.LENGTH_SHORT).show();
						return;
					}
					// optInt yields 0 when "code" is missing, so {"msg":"ok"} is treated as
					// success, while {"code":1} returns without any toast.
					if (jsonobject == null || jsonobject.optInt("code") != 0) {
						String msg = jsonobject.optString("msg");
						if (jsonobject != null && !TextUtils.isEmpty(msg)) {
							Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
						}
						return;
					}
					String msg = jsonobject.optString("msg");
					// A success reply with an empty msg returns here and the dialog stays open;
					// for {"code":0,"msg":"ok"} the toast shows ok and the dialog closes.
					if (TextUtils.isEmpty(msg)) {
						return;
					}
					Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
					dismiss();
				}
				@Override
				public void onFailure(Call call, IOException e) {
					// Transport failures only toast and log, and the fields keep their text so the
					// user can retry.
					Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT).show();
					HTLog.e("请求失败： "+ e.toString());
				}

			});
		}else if(v.getId() == ht_pwd_exit.getId()) {
			dismiss();
		}

	}
	/**
	 * Builds the loading dialog on first use and reuses that one instance for every later request
	 * from this dialog.
	 */
	private HTLoadingDialog getLoading() {
		if(htLoadingDialog==null){
			htLoadingDialog=new HTLoadingDialog(mActivity);
		}
		return htLoadingDialog;
	}



	@Override
	public void show() {
		// The account may change between openings, so the label is rebuilt from SDKInfo.account
		// here and not only in the constructor.
		THTManager.getInstance().getSDKInfo();
		account_tv.setText("账户: ".concat(SDKInfo.account));
		used_password_edit_ht.setText("");
		new_password_edit_ht.setText("");
		super.show();
	}

}
