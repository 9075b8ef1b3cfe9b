/*
 * Title-less host activity for SDK screens; an intent without type 1 leaves it empty.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import sellalia.sdk.user.HTLoginRegisterFragment;

/**
 * SDK界面的容器，type 1 为登录注册界面
 */
public class HTPlugActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// This runs only on first creation: after a recreation the fragment manager restores the
		// fragment, so adding it again would stack a second copy.
		if (savedInstanceState == null && getIntent().getIntExtra("type", 0) == 1) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new HTLoginRegisterFragment()).commit();
		}
	}
}
