/*
 * Creates a guest that the server knows from a channel login, stores it on the device, and expects
 * opening login to offer binding. The binding dialog takes a letters-and-digits account and two
 * masked passwords, and rejects a mismatch with a toast. On a match it closes, shows the new
 * account in a hint, and stores it as SDKInfo.account and on the first stored user. The server
 * must then log that account in as the guest.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.sh.shwebview.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sellalia.http.HttpManager;
import sellalia.http.callback.StringCallBack;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.model.ChannelUserInfo;
import sellalia.sdk.utils.HTMD5Util;
import sellalia.sdk.utils.HTUserUtil;
import sellalia.sdk.utils.Httputil;
import sellalia.sdk.view.HTAccoountHintDialog;
import sellalia.sdk.view.HTBindingDialog;
import sellalia.sdk.view.HTBindingHintDialog;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkModeApp.class)
public class GuestBindingTest {

    @Test
    public void aGuestIsAskedToBindAndGetsAnAccount() throws Exception {
        TestApp.serverSettings("{}");
        MainActivity main = TestApp.start();
        // a guest whom the server knows from a channel login, stored on the device without an account
        String channelUserId = "hw" + TestApp.newAccount();
        // A one-slot array filled by the callback; the wait below polls it.
        JSONObject[] guest = {null};
        // Posted straight through HttpManager, so the guest exists at the server without any SDK
        // screen being opened.
        HttpManager.getInstance().post("https://api.sdk-host.example/sdk/loginFromChannel", true, null,
                new ChannelUserInfo(channelUserId, "guest", "", "").getMap(), new StringCallBack() {
                    @Override
                    public void onSucceed(String result, String time) {
                        // Takes the first object of the reply's data array, which must carry
                        // userId and token.
                        guest[0] = Httputil.getJson(result).optJSONArray("data").optJSONObject(0);
                    }
                });
        TestApp.until("the guest", () -> guest[0] != null);
        HTUserUtil.saveSQLUserInfo(main, guest[0].getString("userId"), guest[0].getString("token"), channelUserId, "", "");

        TestApp.openLogin(main);
        TestApp.idleFor(3000);
        // TestApp.dialog is polled until it returns a binding hint.
        TestApp.until("the binding hint", () -> TestApp.dialog(HTBindingHintDialog.class) != null);
        TestApp.dialog(HTBindingHintDialog.class).findViewById(R.id.ht_remind_binding).performClick();

        HTBindingDialog binding = TestApp.dialog(HTBindingDialog.class);
        TestApp.assertLettersAndDigitsOnly(binding.findViewById(R.id.ht_binding_account));
        TestApp.assertPasswordField(binding.findViewById(R.id.ht_binding_passsword));
        TestApp.assertPasswordField(binding.findViewById(R.id.ht_binding_passsword2));
        String account = TestApp.newAccount();
        TestApp.type(binding, R.id.ht_binding_account, account);
        TestApp.type(binding, R.id.ht_binding_passsword, "secret01");
        // With two different passwords, the click must be refused with the passwords-differ toast.
        TestApp.type(binding, R.id.ht_binding_passsword2, "secret02");
        binding.findViewById(R.id.ht_bingding_tv).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        TestApp.type(binding, R.id.ht_binding_passsword2, "secret01");
        binding.findViewById(R.id.ht_bingding_tv).performClick();

        TestApp.until("the account hint", () -> TestApp.dialog(HTAccoountHintDialog.class) != null);
        HTAccoountHintDialog hint = TestApp.dialog(HTAccoountHintDialog.class);
        // The hint must show the account that was just bound.
        assertEquals(account, ((TextView) hint.findViewById(R.id.ht_amount_hint_tv)).getText().toString());
        assertFalse(binding.isShowing());
        assertEquals(account, SDKInfo.account);
        // The first stored user must now carry the bound account.
        assertEquals(account, HTUserUtil.getUserInfo(main).get(0).account);
        // Logs in at the server with the MD5 of the password. The reply's userId must be the
        // guest's, which shows the account was bound to the guest rather than newly made.
        JSONObject login = TestApp.serverPost("/sdk/login",
                "{\"account\":\"" + account + "\",\"password\":\"" + HTMD5Util.md5("secret01") + "\"}");
        assertEquals("the server binds the account to the guest", guest[0].getString("userId"),
                login.getJSONArray("data").getJSONObject(0).getString("userId"));
        hint.findViewById(R.id.ht_account_close).performClick();
        assertFalse(hint.isShowing());
    }
}
