/*
 * Activity that drives the SDK exposed through HTGame; its buttons trigger login, role reporting,
 * payment, logout and exit with fixed literal values. onCreate registers the SDK and user
 * listeners, which answer with toasts or log lines, and then calls HTGame.onCreate. Each lifecycle
 * callback, onNewIntent and onActivityResult forwards to the matching HTGame method before calling
 * the superclass. Closing the activity goes through HTGame.exit, and finish runs only when its
 * listener reports exitSuccess.
 */
package sellalia.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sh.shwebview.R;

import sellalia.sdk.HTGame;
import sellalia.sdk.listener.HTExitListener;
import sellalia.sdk.listener.HTSDKListener;
import sellalia.sdk.listener.HTUserListener;
import sellalia.sdk.model.LoginInfo;
import sellalia.sdk.model.PayParams;
import sellalia.sdk.utils.HTLog;

public class MainActivity extends Activity implements OnClickListener{

	private View login;
	private View setGameRoleInfo;
	private View pay;
	private View logout;
	private View exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		login = findViewById(R.id.login);
		setGameRoleInfo = findViewById(R.id.setGameRoleInfo);
		pay = findViewById(R.id.pay);
		logout = findViewById(R.id.logout);
		exit = findViewById(R.id.exit);

		login.setOnClickListener(this);
		setGameRoleInfo.setOnClickListener(this);
		pay.setOnClickListener(this);
		logout.setOnClickListener(this);
		exit.setOnClickListener(this);

		//初始化监听
		HTGame.setHTSDKListener(new HTSDKListener() {
			@Override
			public void initSuccess(String time) {
				Toast.makeText(MainActivity.this,"画天SDK初始化成功-HT",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void initFail(String failMsg) {
				Toast.makeText(MainActivity.this,"画天SDK初始化失败-HT",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void splashFinish() {
				HTLog.e("闪屏结束-HT");
			}

			@Override
			public void payFinish(String success) {

			}
		});
		HTGame.setHTUserListener(new HTUserListener() {
			@Override
			public void success(LoginInfo loginInfo) {
				 HTLog.e("login uid= "+loginInfo.getUID());
				Toast.makeText(MainActivity.this,"画天SDK登陆成功-HT",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void logoutSuccess() {

			}

			@Override
			public void cancel(String failMsg) {
				Toast.makeText(MainActivity.this,"用户取消登录-HT",Toast.LENGTH_SHORT).show();
			}
		});

		//在Activity的onCreate中调用HTGame.onCreate传入Activity即可
		HTGame.onCreate(this);
	}

	@Override
	protected void onStart() {
		HTGame.onStart(this);
		super.onStart();
	}

	@Override
	protected void onRestart() {
		HTGame.onRestart(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		HTGame.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		HTGame.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		HTGame.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		HTGame.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		HTGame.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		HTGame.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The back key does not close the activity directly: it calls HTGame.exit, and only an
		// exitSuccess callback finishes it, the same path the exit button uses.
		HTGame.exit(this, new HTExitListener() {
					@Override
					public void exitSuccess(String exitMsg) {
						MainActivity.this.finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by comparing view ids, so each of the five views needs a distinct
		// id in activity_main.
		if(v.getId() == login.getId()){
			HTGame.login(this);
		}else if(v.getId() == setGameRoleInfo.getId()){
			// Every click reports the same literal role record under ROLE_CREATE, so repeated taps
			// send identical data.
			HTGame.setGameRoleInfo(this, HTGame.ROLE_CREATE,2018101012L,"121","测试1","1","1","一区","0","1","测试帮会");
		}else if(v.getId() == pay.getId()){
			// A payment request is built fresh on each click from literal values (bill number,
			// amount 1.0, extra info, subject, currency name, user id, product name and id) and
			// then handed to HTGame.pay.
			PayParams params = new PayParams();
			params.setBillNo("12010101010101");
			params.setAmount(1.0);
			params.setExtraInfo("12000000000sdsadas");
			params.setPaySubject("支付描述");
			params.setGameMoneyName("100钻石");
			params.setGameUserID("121");
			params.setProductName("钻石");
			params.setProductId("11");
			HTGame.pay(this, params);
		}else if(v.getId() == logout.getId()){
			HTGame.logout(this);
		}else if(v.getId() == exit.getId()){
			HTGame.exit(this,new HTExitListener() {
				@Override
				public void exitSuccess(String exitMsg) {
					finish();
				}
			});
		}
	}
 
}
