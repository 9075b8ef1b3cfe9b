/*
 * Starts the app as the manifest declares it and checks the start path. The application must be an
 * HTApplication whose SDKInfo ids are already set before any activity runs. After TestApp.start
 * brings up MainActivity, THTManager must have seen onCreate, onStart and onResume, and the splash
 * and init results must be stored. The init toast must be the latest toast, and the button row
 * must read in order.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sh.shwebview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sellalia.sdk.HTApplication;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.THTManager;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromTheManifestThroughSplashAndInit() throws Exception {
        TestApp.serverSettings("{}");
        assertTrue(RuntimeEnvironment.getApplication() instanceof HTApplication);
        assertEquals("10001", SDKInfo.htAppId);
        assertEquals("1001", SDKInfo.channelID);
        assertEquals("2001", SDKInfo.gameID);
        assertEquals(1, SDKInfo.versionCode);

        MainActivity main = TestApp.start();

        THTManager manager = THTManager.getInstance();
        assertTrue(manager.onCreate && manager.onStart && manager.onResume);
        assertEquals("splash finished and reported", 992, manager.getSplashFinishsize());
        assertEquals("示例游戏", SDKInfo.gameName);
        assertTrue(SDKInfo.p_a_yU_r_l.endsWith("/page/pay.html"));
        assertEquals("画天SDK初始化成功-HT", ShadowToast.getTextOfLatestToast());

        // The row is found as the login button's parent; each child is cast to Button, so any
        // other view there would throw.
        LinearLayout buttons = (LinearLayout) main.findViewById(R.id.login).getParent();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            labels.add(((Button) child).getText().toString());
        }
        // List.of checks both the labels and their order: login, role info, pay, logout, exit.
        assertEquals(List.of("登录", "角色信息", "支付", "注销", "退出"), labels);
        System.out.println("MainActivity shows the buttons " + labels + " and the toast \""
                + ShadowToast.getTextOfLatestToast() + "\"");
    }
}
