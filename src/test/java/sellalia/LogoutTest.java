/*
 * Registers through the SDK and wraps the game's user listener to count logoutSuccess calls. It
 * then presses the demo's logout button and checks that the game hears exactly one logout, the
 * login flag clears, and the stored token and account become empty strings.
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

import sellalia.sdk.HTGame;
import sellalia.sdk.SDKInfo;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkModeApp.class)
public class LogoutTest {

    @Test
    public void logoutClearsTheSessionAndTellsTheGame() throws Exception {
        TestApp.serverSettings("{}");
        MainActivity main = TestApp.start();
        int[] logouts = TestApp.countLogouts();
        TestApp.register(main);
        assertTrue(HTGame.isLogin());

        main.findViewById(R.id.logout).performClick();
        TestApp.until("the game hears of the logout", () -> logouts[0] == 1);
        assertFalse(HTGame.isLogin());
        assertEquals("", SDKInfo.token);
        assertEquals("", SDKInfo.account);
    }
}
