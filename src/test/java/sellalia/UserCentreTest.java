/*
 * Walks a newly registered user through the user centre, reached from the exit dialog. It checks
 * the contact rows built from the init answer's QQ, phone and email, and copying a row with a long
 * press. It checks a password change the server first refuses for a wrong old password and then
 * accepts. Finally it checks that logout tells the game once and closes both dialogs.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.shwebview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sellalia.sdk.HTGame;
import sellalia.sdk.user.HTPasswordDialog;
import sellalia.sdk.user.HTUserInfoDialog;
import sellalia.sdk.utils.HTMD5Util;
import sellalia.sdk.view.HTExitDialog;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkModeApp.class)
public class UserCentreTest {

    @Test
    public void userCentreListsContactsChangesThePasswordAndLogsOut() throws Exception {
        // An empty settings object leaves the server's default init answer, which has one QQ, one
        // phone and one email, hence the three contact rows checked below.
        TestApp.serverSettings("{}");
        MainActivity main = TestApp.start();
        int[] logouts = TestApp.countLogouts();
        String account = TestApp.register(main);
        main.findViewById(R.id.exit).performClick();
        HTExitDialog exit = TestApp.dialog(HTExitDialog.class);
        exit.findViewById(R.id.userinfo_exit_ht).performClick();
        HTUserInfoDialog centre = TestApp.dialog(HTUserInfoDialog.class);

        LinearLayout contacts = centre.findViewById(R.id.contactInfo_layout_ht);
        assertEquals(3, contacts.getChildCount());
        assertEquals("  客服QQ: 800800800",
                ((TextView) contacts.getChildAt(0).findViewById(R.id.ht_contact_tv)).getText().toString());
        assertEquals("客服邮箱: service@game-sdk.example", ((TextView) contacts.getChildAt(2)).getText().toString());
        // The middle row is the phone entry, so after the long press the clipboard must hold the
        // server's default number exactly.
        contacts.getChildAt(1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("400-800-8000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        centre.findViewById(R.id.exit_Password_ht).performClick();
        HTPasswordDialog password = TestApp.dialog(HTPasswordDialog.class);
        TestApp.assertPasswordField(password.findViewById(R.id.used_password_edit_ht));
        TestApp.assertPasswordField(password.findViewById(R.id.new_password_edit_ht));
        // The server compares the old password with the one stored at registration, so a wrong one
        // gets the "旧密码错误" error and the dialog must stay open for another try.
        TestApp.type(password, R.id.used_password_edit_ht, "wrongpass1");
        TestApp.type(password, R.id.new_password_edit_ht, "newpass01");
        password.findViewById(R.id.modify_bt_ht).performClick();
        TestApp.until("the server refuses", () -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(password.isShowing());
        TestApp.type(password, R.id.used_password_edit_ht, "secret01");
        password.findViewById(R.id.modify_bt_ht).performClick();
        TestApp.until("the change", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(password.isShowing());
        // Logging in directly against the server with the MD5 of the new password shows the change
        // took effect. The server stores the password as the app sent it, which here is hashed,
        // and code 0 means it matched.
        assertEquals(0, TestApp.serverPost("/sdk/login",
                "{\"account\":\"" + account + "\",\"password\":\"" + HTMD5Util.md5("newpass01") + "\"}").getInt("code"));

        centre.findViewById(R.id.logout_ht).performClick();
        // logouts[0] counts the game's logout callbacks, so the wait ends only when exactly one
        // has arrived.
        TestApp.until("the game hears of the logout", () -> logouts[0] == 1);
        assertFalse(HTGame.isLogin());
        assertFalse(centre.isShowing());
        assertFalse(exit.isShowing());
    }
}
