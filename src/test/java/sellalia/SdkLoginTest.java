/*
 * Follows one registration through the SDK login screen with openReal 1 and a news URL set. It
 * checks that the screen finishes and that the session and the stored user list hold the new
 * account and token. The user file must lie in the app's private files directory and not under
 * SDKInfo.sdkPath. The ID-card dialog must store the ID number in both SDKInfo and the saved user,
 * and the news dialog must load its page with a JavaScript object that hands over the user ID.
 * Finally it destroys the game activity, starts a new one, logs out and in again, and checks that
 * the news opens over the new activity.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sh.shwebview.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import sellalia.sdk.HTGame;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.model.UserInfo;
import sellalia.sdk.utils.HTUserUtil;
import sellalia.sdk.view.HTIDCardDialog;
import sellalia.sdk.view.HTPlugActivity;
import sellalia.sdk.view.HTPromptDialog;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkModeApp.class)
public class SdkLoginTest {

    @Test
    public void registerLogsInStoresTheUserAndAsksForRealNameAndNews() throws Exception {
        TestApp.serverSettings("{\"openReal\":1,\"newsUrl\":\"https://api.gamesdk.example/page/news.html\"}");
        MainActivity main = TestApp.start();
        HTPlugActivity login = TestApp.openLogin(main);
        String account = TestApp.newAccount();
        TestApp.type(login, R.id.account_edit_ht, account);
        TestApp.type(login, R.id.password_edit_ht, "secret01");
        login.findViewById(R.id.ht_register_bt).performClick();
        // The game's success toast marks the end of the asynchronous register-and-login round
        // trip; until keeps the looper turning so the network answer gets delivered.
        TestApp.until("login success", () -> "画天SDK登陆成功-HT".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(login.isFinishing());
        assertTrue(HTGame.isLogin());
        assertEquals(account, SDKInfo.account);
        List<UserInfo> stored = HTUserUtil.getUserInfo(main);
        assertEquals(1, stored.size());
        assertEquals(account, stored.get(0).account);
        assertEquals(SDKInfo.token, stored.get(0).token);
        // Reading the raw file shows the account was written to the app's private storage.
        assertTrue(new String(Files.readAllBytes(new File(main.getFilesDir(), "info").toPath())).contains(account));
        assertFalse("nothing on shared storage", new File(SDKInfo.sdkPath, "info").exists());

        HTIDCardDialog idCard = TestApp.dialog(HTIDCardDialog.class);
        assertNotNull("real name is on and the user has no id number", idCard);
        TestApp.type(idCard, R.id.ht_id_name, "张三");
        TestApp.type(idCard, R.id.ht_id_number, "110101199003070011");
        idCard.findViewById(R.id.ht_id_confirm).performClick();
        TestApp.until("the id number stored", () -> !idCard.isShowing());
        assertEquals("110101199003070011", SDKInfo.idNumber);
        assertEquals("110101199003070011", HTUserUtil.getUserInfo(main).get(0).idNumber);

        HTPromptDialog news = TestApp.dialog(HTPromptDialog.class);
        WebView page = news.findViewById(R.id.ht_prompt_web);
        assertEquals("https://api.gamesdk.example/page/news.html", shadowOf(page).getLastLoadedUrl());
        Object newsObject = shadowOf(page).getJavascriptInterface("newsObject");
        // The interface is called by reflection, as page script would call it; setAccessible lets
        // the call through when the object's class itself is not public.
        Method getUserData = newsObject.getClass().getMethod("getUserData");
        getUserData.setAccessible(true);
        assertEquals(SDKInfo.userId, new JSONObject((String) getUserData.invoke(newsObject)).getString("userId"));
        assertFalse(SDKInfo.userId.isEmpty());

        // the game's activity is gone and a new one logs in: the news opens over the new one
        TestApp.game.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class, TestApp.launcherEntry(MainActivity.class)).setup().get();
        // Records the wall-clock time of this logout, waiting first if one was recorded less than
        // 1.5 s before, because the SDK drops calls that come faster.
        TestApp.spaced("logout", 1500);
        next.findViewById(R.id.logout).performClick();
        TestApp.until("logged out", () -> !HTGame.isLogin());
        TestApp.openLogin(next);
        TestApp.idleFor(3000);
        TestApp.until("the news again", () -> TestApp.dialog(HTPromptDialog.class) != null);
        assertSame(next, TestApp.dialog(HTPromptDialog.class).getOwnerActivity());
    }
}
