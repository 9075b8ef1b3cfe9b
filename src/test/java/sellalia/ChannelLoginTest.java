/*
 * With the server setting loginWay set to channel, checks that the SDK runs through the HMS plug.
 * Init must succeed, and the floating window must follow pause and resume. onActivityResult must
 * reach the plug's debug log. Login must fail with no device player and succeed with one, and role
 * data must reach HMSAgent. A player change and the logout button must each reach the game's
 * logout counter. Exit must survive a repeated call and a recreation before its positive button
 * finishes the game.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.sh.shwebview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sellalia.sdk.HTGame;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.sdk.listener.HTExitListener;
import sellalia.sdk.utils.HTLog;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

    @Test
    public void channelModeRunsThroughTheHmsPlug() throws Exception {
        TestApp.serverSettings("{\"loginWay\":\"channel\"}");
        MainActivity main = TestApp.start();
        assertTrue("init through the plug", THTManager.isInitSuccess);
        assertTrue(HMSAgent.Game.floatWindowShown);
        TestApp.game.pause();
        assertFalse(HMSAgent.Game.floatWindowShown);
        TestApp.game.resume();
        assertTrue(HMSAgent.Game.floatWindowShown);
        // HTLog writes only while debug is true; without this line the log check below finds
        // nothing.
        HTLog.debug = true;
        shadowOf(main).callOnActivityResult(0, Activity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("HTSDK").stream().anyMatch(log -> log.msg.equals("-----HTPlug-----onActivityResult")));

        // logouts[0] counts the logouts the game has heard; the steps below expect it to reach 1,
        // then 2.
        int[] logouts = TestApp.countLogouts();
        TestApp.spaced("login", 2000);
        main.findViewById(R.id.login).performClick();
        TestApp.idleFor(2000);
        assertFalse("nobody is signed in on the device", HTGame.isLogin());
        HMSAgent.Game.player = new GameUserData("hw1001", "玩家一", 1, 10, "1765500000", "auth-sign");
        TestApp.spaced("login", 2000);
        main.findViewById(R.id.login).performClick();
        TestApp.until("login success", () -> "画天SDK登陆成功-HT".equals(ShadowToast.getTextOfLatestToast()));
        // The HMS player id becomes SDKInfo.channelUID.
        assertEquals("hw1001", SDKInfo.channelUID);

        // Of these arguments, the test checks only that "测试1" arrives as role and "5" as rank in
        // the saved player info.
        HTGame.setGameRoleInfo(main, HTGame.ENTER_SERVER, 2018101012L, "121", "测试1", "5", "1", "一区", "0", "1", "帮会");
        assertEquals("测试1", HMSAgent.Game.savedPlayerInfo.role);
        assertEquals("5", HMSAgent.Game.savedPlayerInfo.rank);

        // A player change on the device is expected to log the SDK out and tell the game once.
        HMSAgent.Game.changePlayer(new GameUserData("hw1002", "玩家二", 1, 3, "1765500001", "auth-sign"));
        TestApp.until("the game hears of the logout", () -> logouts[0] == 1);
        assertFalse(HTGame.isLogin());
        // The logout button, pressed while already logged out, still reaches the game as a second
        // logout.
        main.findViewById(R.id.logout).performClick();
        TestApp.until("the logout button reaches the game", () -> logouts[0] == 2);

        String[] heard = {null};
        // A one-slot array lets the listener record the exit message for the wait below.
        HTExitListener exitListener = new HTExitListener() {
            @Override
            public void exitSuccess(String exitMsg) {
                heard[0] = exitMsg;
            }
        };
        for (int call = 0; call < 2; call++) { // the second call comes while the question still shows
            TestApp.spaced("exit", 1000);
            HTGame.exit(main, exitListener);
            TestApp.idleFor(100);
        }
        TestApp.game.recreate(); // the device turns while the question shows
        TestApp.idleFor(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.until("the game hears of the exit", () -> heard[0] != null);
        assertTrue(TestApp.game.get().isFinishing());
    }
}
