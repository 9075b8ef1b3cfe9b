/*
 * Checks the exit dialog under SdkModeApp. Opened by the back key, its user info button shows the
 * not-logged-in toast, and cancel closes it while the game keeps running. Opened by HTGame.exit,
 * its exit button tells the listener and finishes the activity.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sh.shwebview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sellalia.sdk.HTGame;
import sellalia.sdk.listener.HTExitListener;
import sellalia.sdk.view.HTExitDialog;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkModeApp.class)
public class ExitTest {

    @Test
    public void exitDialogCancelsOrEndsTheGame() throws Exception {
        TestApp.serverSettings("{}");
        MainActivity main = TestApp.start();

        TestApp.spaced("exit", 1000);
        main.onBackPressed();
        HTExitDialog exit = TestApp.dialog(HTExitDialog.class);
        // No login happens in this test, hence the not-logged-in toast.
        exit.findViewById(R.id.userinfo_exit_ht).performClick();
        assertEquals("账户未登录", ShadowToast.getTextOfLatestToast());
        exit.findViewById(R.id.cancel_exit_ht).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        TestApp.spaced("exit", 1000);
        String[] heard = {null};
        // The listener fills a one-slot array that the wait below polls.
        HTGame.exit(main, new HTExitListener() {
            @Override
            public void exitSuccess(String exitMsg) {
                heard[0] = exitMsg;
            }
        });
        TestApp.dialog(HTExitDialog.class).findViewById(R.id.exit_game_ht).performClick();
        TestApp.until("the game hears of the exit", () -> heard[0] != null);
        // The game activity must be finishing once the listener has heard.
        assertTrue(main.isFinishing());
    }
}
