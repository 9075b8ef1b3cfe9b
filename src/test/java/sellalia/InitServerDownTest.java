/*
 * Checks that with the server down, init fails with an IOException in initMsg and shows two
 * toasts, the network one and then the game's. It then brings the server back and checks that a
 * fresh start of the launcher activity ends in a successful init.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sellalia.sdk.THTManager;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InitServerDownTest {

    @Test
    public void serverDownGivesTheNetworkToastAndInitFail() throws Exception {
        TestApp.serverSettings("{\"down\":1}");
        TestApp.start();

        assertFalse(THTManager.isInitSuccess);
        assertTrue(THTManager.getInstance().initMsg, THTManager.getInstance().initMsg.startsWith("初始化失败: java.io.IOException"));
        assertEquals("the network toast, then the game's", 2, ShadowToast.shownToastCount());
        assertEquals("画天SDK初始化失败-HT", ShadowToast.getTextOfLatestToast());

        // An empty settings object brings the server back; the new MainActivity start has to bring
        // init to success, since until only runs the looper and polls.
        TestApp.serverSettings("{}");
        Robolectric.buildActivity(MainActivity.class, TestApp.launcherEntry(MainActivity.class)).setup();
        TestApp.until("init on the next start", () -> THTManager.isInitSuccess);
    }
}
