/*
 * Shows the user center dialog with logout, change-password and close buttons, plus support
 * contact rows built from the JSON in SDKInfo.contactInfo. Logout clears the stored token and user
 * id and reports to the registered HTUserListener. Change-password opens a single HTPasswordDialog
 * that is reused across clicks. Closing this dialog by any path also closes the HTExitDialog it
 * was given, so the two are dismissed together.
 */
package sellalia.sdk.user;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTBaseDialog;
import sellalia.sdk.listener.HTUserListener;
import sellalia.sdk.pay.HTPayActivity;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUtil;
import sellalia.sdk.view.HTExitDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTUserInfoDialog extends HTBaseDialog implements View.OnClickListener {
	private Activity mActivity;
	private View logout_ht;
	private View ht_user_exit;
	private View exit_Password_ht;
	private HTExitDialog mExitDialog;
	private HTPasswordDialog htPasswordDialog;

	/**
	 * A null activity returns before any view is inflated, leaving the button fields null.
	 */
	public HTUserInfoDialog(Activity activity, HTExitDialog exitDialog) {
		super(activity, android.R.style.Theme_Dialog);
		if (activity == null) {
			return;
		}
		mExitDialog = exitDialog;
		mActivity = activity;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(mActivity).inflate(HTUtil.findId(mActivity, "ht_userinfo_dialog", "layout"), null);
		logout_ht = view.findViewById(HTUtil.findId(mActivity, "logout_ht", "id"));
		ht_user_exit = view.findViewById(HTUtil.findId(mActivity, "ht_user_exit", "id"));
		exit_Password_ht = view.findViewById(HTUtil.findId(mActivity, "exit_Password_ht", "id"));	
		LinearLayout contactInfo_layout_ht = (LinearLayout) view.findViewById(HTUtil.findId(mActivity, "contactInfo_layout_ht", "id"));
		
		logout_ht.setOnClickListener(this);
		exit_Password_ht.setOnClickListener(this);
		ht_user_exit.setOnClickListener(this);
		
		setContentView(view);
		
		Window dialogWindow = getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setGravity(Gravity.CENTER);
		THTManager.getInstance().getSDKInfo();

		// contactInfo is expected to be an object whose "QQ", "phone" and "email" keys hold
		// arrays. A missing key yields null and adds no rows, and text that is not valid JSON is
		// caught and leaves the contact area empty. For {"phone":["123"]} a single phone row is
		// added.
		if(!TextUtils.isEmpty(SDKInfo.contactInfo)){
			try {
				THTManager.getInstance().getSDKInfo();

				String contactInfo = SDKInfo.contactInfo;
				JSONObject jsonObject=new JSONObject(contactInfo);
				JSONArray q_Array = jsonObject.optJSONArray("QQ");
				JSONArray phoneArray = jsonObject.optJSONArray("phone");
				JSONArray emailArray = jsonObject.optJSONArray("email");
				// Rows are added in this order: QQ entries with buttons, then phones, then emails.
				setContactQ_QView(contactInfo_layout_ht,q_Array,"  客服QQ: ");
				setContactInfoView(contactInfo_layout_ht,phoneArray,"客服电话: ");
				setContactInfoView(contactInfo_layout_ht,emailArray,"客服邮箱: ");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == logout_ht.getId()) {
			HTUserListener htUserListener = THTManager.getInstance().getHTUserListener();
			// Without a listener nothing is cleared and only a failure toast is shown.
			if (htUserListener == null) {
				HTLog.e("HTGame", "Logout.error:  htUserListener==null");
				Toast.makeText(mActivity, "账户退出失败", Toast.LENGTH_SHORT).show();
			}else {   
				THTManager.getInstance().getSDKInfo();
				// Token and user id are cleared before the listener is told, so any code it runs
				// already sees the logged-out state.
				SDKInfo.token = "";
				THTManager.getInstance().getSDKInfo();

				SDKInfo.userId = "";
				htUserListener.sdkLogoutSuccess();
				dismiss();
			}
		} else if (view.getId() == exit_Password_ht.getId()) {
			THTManager.getInstance().getSDKInfo();

			// The password dialog shows the stored account, so it is refused until an account is
			// present.
			if(TextUtils.isEmpty(SDKInfo.account)){
				Toast.makeText(mActivity, "请重新登陆后,再修改密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Created on the first click; its own show() clears the fields on every opening.
			if(htPasswordDialog==null){
				htPasswordDialog=new HTPasswordDialog(mActivity);
			}
			htPasswordDialog.show();
		} else if (view.getId() == ht_user_exit.getId()) {
			dismiss();
		}

	}
	

	/**
	 * Replaces the exit dialog that the next dismiss will also close.
	 */
	public void show(HTExitDialog exitDialog) {
		this.mExitDialog = exitDialog;
		super.show();
	}

	@Override
	public void dismiss() {
		// Every close path, including the close button and a successful logout, comes through
		// here.
		super.dismiss();
		if (mExitDialog != null) {
			mExitDialog.dismiss();
		}
	}

	/**
	 * Each entry becomes a row with a text label and a button; an empty entry ends the loop, so
	 * entries after it are not shown.
	 */
	private void setContactQ_QView(LinearLayout contactInfoLayout, JSONArray array, String title) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			final String str = (String) array.opt(i);
			if(TextUtils.isEmpty(str))break;
			View inflate = LayoutInflater.from(mActivity).inflate(HTUtil.findId(mActivity, "ht_contact_q", "layout"), null);
			TextView textView=(TextView)inflate.findViewById(HTUtil.findId(mActivity, "ht_contact_tv", "id"));
			View commit=inflate.findViewById(HTUtil.findId(mActivity, "ht_contact_bt", "id"));
			commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long q=0;
					try {
						// A value that does not parse as a long leaves q at 0, so for "abc" the
						// button does nothing, while "12345" calls startQ_Q with 12345.
						q=Long.valueOf(str);
					}catch (Exception e){
					}
					if(q>0){
						HTUtil.startQ_Q(mActivity,q);
					dismiss();
					// When the host is HTPayActivity, that activity is also finished after this
					// dialog closes.
					if (mActivity.getClass().getName().equals(HTPayActivity.class.getName())) {
							mActivity.finish();
						}
					}
				}
			});
			textView.setText(title.concat(str));
			textView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A long press copies the raw entry, without the title prefix, to the
					// clipboard.
					ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);  
		            // 将文本内容放到系统剪贴板里。  
		            ClipData mClipData = ClipData.newPlainText("Label", str);  
		            cm.setPrimaryClip(mClipData);
		            Toast.makeText(mActivity, "已复制到剪切板", Toast.LENGTH_LONG).show();
					return true;
				}
			});
			contactInfoLayout.addView(inflate);
		}
	}
	/**
	 * Works like the QQ rows but text only: each entry becomes one label with long-press copy, and
	 * an empty entry ends the loop.
	 */
	private void setContactInfoView(LinearLayout contactInfoLayout, JSONArray array, String title) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			final String str = (String) array.opt(i);
			if(TextUtils.isEmpty(str))break;
			TextView textView = (TextView) LayoutInflater.from(mActivity).inflate(HTUtil.findId(mActivity, "ht_contact_textview", "layout"), null);
			textView.setText(title.concat(str));
			contactInfoLayout.addView(textView);
			textView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);  
		            // 将文本内容放到系统剪贴板里。  
		            ClipData mClipData = ClipData.newPlainText("Label", str);  
		            cm.setPrimaryClip(mClipData);
		            Toast.makeText(mActivity, "已复制到剪切板", Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}
	}

}
