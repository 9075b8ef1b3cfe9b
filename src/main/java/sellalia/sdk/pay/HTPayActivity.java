/*
 * Hosts the payment flow in a full-screen activity with no title bar. onCreate reads the order,
 * server, role, amount, title and extra-info extras. If both amounts are present, it sizes the
 * container to the screen and shows an option fragment; otherwise it reports an error and ends via
 * payFinish. switchFragment then adds a pay fragment over the hidden option fragment, and
 * payFinish notifies the SDK listener and closes with a fade.
 */
package sellalia.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import sellalia.sdk.THTManager;
import sellalia.sdk.base.HTSDKPayInterface;
import sellalia.sdk.listener.HTSDKListener;
import sellalia.sdk.utils.HTLog;
import sellalia.sdk.utils.HTUtil;
import sellalia.sdk.view.HTLoadingDialog;

@SuppressLint("ResourceAsColor")
public class HTPayActivity extends Activity implements HTSDKPayInterface {

	/**
	 * Copied from the launching intent's extras; each stays null if the intent or that extra is
	 * missing.
	 */
	private String mCpOrder;
	private String mServerID;
	private String mServerName;
	private String mRoleName;
	private String mRoleLevel;
	private String mAmount_fen;
	private String mAmount_yuan;
	private String mTitle;
	private String mExtraInfo;

	private HTPayOptionFragment htOptionFragment;

	private HTLoadingDialog htLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// no titlebar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// fullscreen
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// setContentView comes after the window feature request above, as Android requires; the
		// layout ID is looked up by name.
		setContentView(HTUtil.findId(this, "ht_pay_activity", "layout"));

		Intent intent = getIntent();
		if (intent != null) {
			mCpOrder = intent.getStringExtra("cpOrder");
			mServerID = intent.getStringExtra("serverId");
			mServerName = intent.getStringExtra("serverName");
			mRoleName = intent.getStringExtra("roleName");
			mRoleLevel = intent.getStringExtra("roleLevel");
			mAmount_fen = intent.getStringExtra("amount_fen");
			mAmount_yuan = intent.getStringExtra("amount_yuan");
			mTitle = intent.getStringExtra("title");
			mExtraInfo = intent.getStringExtra("extraInfo");
		}
		// Both amount strings must be non-empty. Only yuan goes to the option fragment; fen is
		// kept for switchFragment.
		if(!TextUtils.isEmpty(mAmount_fen) && !TextUtils.isEmpty(mAmount_yuan)){
			View fragmentLayout =  findViewById(HTUtil.findId(this, "ht_pay_layout", "id"));
			ViewGroup.LayoutParams layoutParams = fragmentLayout.getLayoutParams();
			int [] result = HTUtil.screenSize(this);
			layoutParams.width = result[0];
			layoutParams.height = result[1];
			fragmentLayout.setLayoutParams(layoutParams);
			
			htOptionFragment = new HTPayOptionFragment();
			
			if (htOptionFragment != null) {
				Bundle args = new Bundle();
				args.putString("amount", mAmount_yuan);
				htOptionFragment.setArguments(args);
				addFragmentToActivity(getFragmentManager(), htOptionFragment,
						HTUtil.findId(this, "ht_pay_layout", "id"));
			}
			
			// Both branches call super.onCreate before returning, as an Activity must; here it
			// follows the view and fragment setup.
			super.onCreate(savedInstanceState);
		}else {
			super.onCreate(savedInstanceState);
			HTLog.e("支付金额错误= "+mAmount_fen);
			HTLog.e("支付金额错误= "+mAmount_yuan);
			HTLog.e("HTGame", "支付金额错误= "+mAmount_fen);
			HTLog.e("HTGame", "支付金额错误= "+mAmount_yuan);
			Toast.makeText(this, "支付金额错误,请联系客服处理。", Toast.LENGTH_LONG).show();
			// Closes at once but still reports pay finish to the game, so a bad amount looks like
			// an ended payment.
			payFinish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Resizes the container to the new screen size; Android calls this only for changes the
		// activity declares it handles itself.
		View fragmentLayout =  findViewById(HTUtil.findId(this, "ht_pay_layout", "id"));
		ViewGroup.LayoutParams layoutParams = fragmentLayout.getLayoutParams();
		int [] result = HTUtil.screenSize(this);
		layoutParams.width = result[0];
		layoutParams.height = result[1];
		fragmentLayout.setLayoutParams(layoutParams);
		super.onConfigurationChanged(newConfig);
	}
	
	public void addFragmentToActivity(FragmentManager fragmentManager,
			Fragment fragment, int frameId) {
		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.add(frameId, fragment);
			transaction.commit();
		}
	}

	/*
	 * 以淡入淡出动画结束Activity
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming every back key here, together with the empty onBackPressed, keeps back from
		// leaving the payment screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void switchFragment(String type) {
		// Checks only the fen amount, which is what the pay fragment receives; on empty it toasts
		// and stays on the option screen.
		if(TextUtils.isEmpty(mAmount_fen)){
			HTLog.e("支付金额错误= "+mAmount_fen);
			HTLog.e("HTGame", "支付金额错误= "+mAmount_fen);
			Toast.makeText(this, "支付金额错误,请联系客服处理。", Toast.LENGTH_LONG).show();
		}else {
			//显示加载框 
			HTLoadingDialog loading = getLoading();
			if (loading != null) {
				// Shown before the transaction; this class has no dismiss call, so ending it must
				// go through getLoading.
				getLoading().show();
			}
			//切换至支付界面
			FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
			
			HTPayFragment htPayFragment = new HTPayFragment();
			
			Bundle bundle = new Bundle();
			// The pay type plus every stored extra except yuan go to the pay fragment, with fen
			// under the key amount.
			bundle.putString("payType", type);
			bundle.putString("cpOrder", mCpOrder);
			bundle.putString("serverId", mServerID);
			bundle.putString("serverName", mServerName);
			bundle.putString("roleName", mRoleName);
			bundle.putString("roleLevel", mRoleLevel);
			bundle.putString("amount", mAmount_fen);
			bundle.putString("title", mTitle);
			bundle.putString("extraInfo", mExtraInfo);
			
			htPayFragment.setArguments(bundle);
			
			beginTransaction.add(HTUtil.findId(this, "ht_pay_layout", "id"), htPayFragment);
			// The option fragment is hidden, not removed, so it stays in the manager beneath the
			// pay fragment.
			beginTransaction.hide(htOptionFragment);
			beginTransaction.commit();
		}
	}

	@Override
	public void setPayState(String state) {
		
	}

	@Override
	public void payFinish() {
		HTSDKListener initListener = THTManager.getInstance()
				.getHTSDKListener();
		if (initListener != null) {
			// sdkPayFinish posts to the handler before finish closes this activity; with no
			// listener set, only the activity closes.
			initListener.sdkPayFinish("支付结束");
		}
		finish();
	}
	
	public HTLoadingDialog getLoading()
	{
		if(htLoadingDialog == null)
		{
			htLoadingDialog = new HTLoadingDialog(this);
		}
		return htLoadingDialog;
	}


}
