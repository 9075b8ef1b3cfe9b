/*
 * Drives the SDK login screen through its local field checks, one click per case: empty account,
 * empty password, and a 5-character and a 17-character password, each answered by a toast before
 * any request goes out. A wrong password for an account registered directly on the server then
 * gets the server's error toast, while the user stays logged out and the screen stays open.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.sh.shwebview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sellalia.sdk.HTGame;
import sellalia.sdk.utils.HTMD5Util;
import sellalia.sdk.view.HTLoginLoadingDialog;
import sellalia.sdk.view.HTPlugActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkModeApp.class)
public class LoginFormTest {

    @Test
    public void refusesEmptyOrBadlySizedFieldsAndAWrongPassword() throws Exception {
        TestApp.serverSettings("{}");
        String account = TestApp.newAccount();
        // The account is made directly on the server with the MD5 of the password, so only the
        // login path is under test here.
        TestApp.serverPost("/sdk/register", "{\"account\":\"" + account + "\",\"password\":\"" + HTMD5Util.md5("secret01") + "\"}");
        HTPlugActivity login = TestApp.openLogin(TestApp.start());
        View loginButton = login.findViewById(R.id.ht_login_bt);

        loginButton.performClick();
        assertEquals("账户不能为空", ShadowToast.getTextOfLatestToast());
        TestApp.type(login, R.id.account_edit_ht, account);
        loginButton.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        TestApp.type(login, R.id.password_edit_ht, "12345");
        loginButton.performClick();
        assertEquals("账户或密码的长度须为6到16位数", ShadowToast.getTextOfLatestToast());
        TestApp.type(login, R.id.password_edit_ht, "12345678901234567");
        // The previous click showed the same text, so resetting makes the assertion below pass
        // only on a toast from this click.
        ShadowToast.reset();
        loginButton.performClick();
        assertEquals("账户或密码的长度须为6到16位数", ShadowToast.getTextOfLatestToast());
        // No loading dialog shows that the length check stopped the login before a request.
        assertNull("nothing was sent", TestApp.dialog(HTLoginLoadingDialog.class));

        TestApp.type(login, R.id.password_edit_ht, "secret02");
        loginButton.performClick();
        TestApp.until("the server's answer", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(HTGame.isLogin());
        assertFalse(login.isFinishing());
    }
}
