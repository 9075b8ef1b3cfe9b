/*
 * Starts the app against a server set to refuse init with a message, then checks that init is
 * marked failed, that initMsg carries the server's message behind the init-failure prefix, and
 * that the latest toast is the game's failure toast.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sellalia.sdk.THTManager;

@RunWith(RobolectricTestRunner.class)
public class InitRefusedTest {

    @Test
    public void initRefusedByTheServerEndsInInitFail() throws Exception {
        TestApp.serverSettings("{\"refuseInit\":\"游戏维护中\"}");
        TestApp.start();

        assertFalse(THTManager.isInitSuccess);
        assertEquals("初始化失败: 游戏维护中", THTManager.getInstance().initMsg);
        assertEquals("画天SDK初始化失败-HT", ShadowToast.getTextOfLatestToast());
    }
}
