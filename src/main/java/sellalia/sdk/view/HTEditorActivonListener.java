/*
 * Hides the soft keyboard when an edit field reports DONE, SEND, or an Enter key press. It uses
 * the window token of the view given at construction. It returns true only when the hide request
 * was made. Other actions such as NEXT, or a view that is not attached, return false and leave the
 * default handling, such as moving focus, in place.
 */
package sellalia.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * edittext activeListener
 */


public class HTEditorActivonListener implements TextView.OnEditorActionListener {
    private Activity mActivity;
    private View mView;
    public HTEditorActivonListener(Activity activity, View view){
        this.mActivity = activity;
        this.mView = view;
    }
    @Override
    public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        // The Enter branch requires a non-null event and only reacts to ACTION_DOWN, so the
        // matching key-up is not handled twice.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE
                || ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN)){
            if (mActivity!=null){
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive() && mView!=null) {
                        // The token is null while the view is not attached to a window. In that
                        // case the method falls through and returns false.
                        IBinder windowToken = mView.getWindowToken();
                        if (windowToken != null) {
                            imm.hideSoftInputFromWindow(windowToken, 0);    //隐藏键盘
                            return true;
                        }
                    }
            }
        }
        return false;
    }


}
