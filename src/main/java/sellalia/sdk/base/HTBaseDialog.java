/*
 * Dialog base that keeps the Activity it was built with: show does nothing once that Activity is
 * finishing or destroyed, and dismiss in that state still runs but logs any exception instead of
 * throwing.
 */
package sellalia.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import sellalia.sdk.utils.HTLog;

@SuppressWarnings("unused")
public class HTBaseDialog extends Dialog {

	private Activity mActivity;

	public HTBaseDialog(Activity context, int themeResId) {
		super(context, themeResId);
		mActivity = context;
	}

	public HTBaseDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mActivity = context;
	}

	public HTBaseDialog(Activity context) {
		super(context);
		mActivity = context;
	}

	public void show() {
		if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
			super.dismiss();
		} else {
			// Here the dismiss is still attempted, but any exception it throws is caught and
			// logged rather than passed to the caller.
			try {
				super.dismiss();
			} catch (Exception e) {
				HTLog.e("Dialog关闭异常");
			}
		}
	}

}
