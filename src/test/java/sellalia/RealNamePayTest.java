/*
 * Checks that with openReal set to 2, the SDK asks for a real name before pay. After the
 * login-time prompt is dismissed and role info is set, pressing pay starts no screen and shows the
 * ID-card dialog instead. That dialog rejects a Latin-letter name and a too-short number with
 * toasts. After a valid entry the pay screen starts and SDKInfo keeps the ID number.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.sh.shwebview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sellalia.sdk.SDKInfo;
import sellalia.sdk.pay.HTPayActivity;
import sellalia.sdk.view.HTIDCardDialog;
import sellalia.sdk.view.HTLoadingDialog;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkModeApp.class)
public class RealNamePayTest {

    @Test
    public void requiredRealNameComesBeforePay() throws Exception {
        TestApp.serverSettings("{\"openReal\":2}");
        MainActivity main = TestApp.start();
        TestApp.register(main);
        // Dismissing the login-time prompt leaves the user without an ID number, so the pay press
        // below must ask again.
        TestApp.dialog(HTIDCardDialog.class).findViewById(R.id.ht_id_exit).performClick(); // asked at login too
        main.findViewById(R.id.setGameRoleInfo).performClick();

        main.findViewById(R.id.pay).performClick();
        HTLoadingDialog loading = TestApp.dialog(HTLoadingDialog.class);
        // Only once the loading dialog of the pay-way request has closed is it known that no
        // activity was started.
        TestApp.until("the pay way", () -> !loading.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        HTIDCardDialog idCard = TestApp.dialog(HTIDCardDialog.class);
        TestApp.type(idCard, R.id.ht_id_name, "Li Si");
        TestApp.type(idCard, R.id.ht_id_number, "110101199003070011");
        idCard.findViewById(R.id.ht_id_confirm).performClick();
        assertEquals("姓名不正确", ShadowToast.getTextOfLatestToast());
        TestApp.type(idCard, R.id.ht_id_name, "李四");
        TestApp.type(idCard, R.id.ht_id_number, "1101011990");
        idCard.findViewById(R.id.ht_id_confirm).performClick();
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        TestApp.type(idCard, R.id.ht_id_number, "11010119900307001X");
        idCard.findViewById(R.id.ht_id_confirm).performClick();

        // peek rather than get, so the intent is still there for the class check below.
        TestApp.until("the pay screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(HTPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("11010119900307001X", SDKInfo.idNumber);
    }
}
