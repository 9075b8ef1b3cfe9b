/*
 * Runs the SDK's own login with a stored user under SdkModeApp. After one registration and logout,
 * reopening login fills in the account and logs in by itself. Either the loading dialog's cancel
 * button or the back key stops that. The drop-down history at the account field's right end lists
 * the one stored user and logs it in when it is picked.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sh.shwebview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sellalia.sdk.HTGame;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.view.HTLoginLoadingButtonDialog;
import sellalia.sdk.view.HTPlugActivity;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkModeApp.class)
public class AutoLoginTest {

    @Test
    public void storedUserLogsInByItselfUnlessCancelledAndTheHistoryListPicksOne() throws Exception {
        TestApp.serverSettings("{}");
        MainActivity main = TestApp.start();
        String account = TestApp.register(main);
        logout(main);

        HTPlugActivity login = TestApp.openLogin(main);
        assertEquals(account, ((EditText) login.findViewById(R.id.account_edit_ht)).getText().toString());
        // The test gives the automatic login 3000 ms of idle time before checking it.
        TestApp.idleFor(3000);
        assertTrue("logged in by itself", HTGame.isLogin());
        // A finished login also closes its screen.
        assertTrue(login.isFinishing());
        logout(main);

        login = TestApp.openLogin(main);
        TestApp.dialog(HTLoginLoadingButtonDialog.class).findViewById(R.id.ht_loading_cancel).performClick();
        TestApp.idleFor(3000);
        assertFalse("cancelled", HTGame.isLogin());
        // This screen stays open for the history steps below.
        login = TestApp.openLogin(main);
        TestApp.dialog(HTLoginLoadingButtonDialog.class).onBackPressed();
        TestApp.idleFor(3000);
        assertFalse("cancelled by the back key", HTGame.isLogin());

        EditText accountField = login.findViewById(R.id.account_edit_ht);
        // One pixel left of the right padding: for a field 300 wide with 20 padding, x is 279, the
        // last column of the content area.
        float x = accountField.getWidth() - accountField.getPaddingRight() - 1;
        // DOWN then UP at the same point make one tap, each event stamped with the current uptime.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            accountField.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, accountField.getHeight() / 2f, 0));
        }
        PopupWindow history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(history.isShowing());
        ListView users = (ListView) history.getContentView();
        // Exactly one stored user is expected: the account registered above.
        assertEquals(1, users.getAdapter().getCount());
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        TestApp.idleFor(3000);
        assertTrue("the picked user logged in", HTGame.isLogin());
        assertEquals(account, SDKInfo.account);
    }

    private static void logout(MainActivity main) throws InterruptedException {
        TestApp.spaced("logout", 1500);
        main.findViewById(R.id.logout).performClick();
        TestApp.until("logged out", () -> !HTGame.isLogin());
    }
}
