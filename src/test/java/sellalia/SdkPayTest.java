/*
 * Checks HTGame.pay's field checks, then the pay flow. Each of seven orders missing one field gets
 * its own toast, and the check still works when pay is called off the main thread. Pay is refused
 * without role info, or when the server's appPayWay is "not". A full order opens HTPayActivity,
 * whose web page gets the order data through a JavaScript object; closing the page, like the exit
 * button, reports to the game's payFinish. The contact dialog shows three entries and closes.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.shwebview.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import sellalia.sdk.HTGame;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.model.PayParams;
import sellalia.sdk.pay.HTPayActivity;
import sellalia.sdk.view.HTContactDialog;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkModeApp.class)
public class SdkPayTest {

    @Test
    public void payChecksItsFieldsNeedsTheRoleAndEndsOnThePayPage() throws Exception {
        TestApp.serverSettings("{}");
        MainActivity main = TestApp.start();
        // Each pair names the field order() leaves empty and the toast text expected for it.
        String[][] checks = {{"billNo", "billNo(订单)==null"}, {"amount", "amount(金额)==null"},
                {"extraInfo", "extraInfo(透传参数)==null"}, {"gameMoneyName", "gameMoney(游戏货币名称)==null"},
                {"gameUserID", "gameUserID(游戏用户ID)==null"}, {"productName", "productName(商品名称)==null"},
                {"productId", "productId(商品ID)==null"}};
        for (String[] check : checks) {
            // The SDK drops pay calls closer than 1.5 s of wall-clock time, so each check is
            // spaced.
            TestApp.spaced("pay", 1500);
            HTGame.pay(main, order(check[0]));
            assertEquals(check[1], ShadowToast.getTextOfLatestToast());
        }
        TestApp.spaced("pay", 1500);
        Throwable[] failed = {null};
        // Pay from a non-main thread must not throw; an uncaught exception lands in failed, and
        // join makes it visible before the assertion.
        Thread gameThread = new Thread(() -> HTGame.pay(main, order("billNo")));
        gameThread.setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
        gameThread.start();
        gameThread.join();
        assertNull("pay checks from a game thread", failed[0]);
        TestApp.idleFor(10);
        assertEquals("billNo(订单)==null", ShadowToast.getTextOfLatestToast());

        // Pressed before login, this is refused and nothing is kept, so the first pay press after
        // login still finds no role info.
        main.findViewById(R.id.setGameRoleInfo).performClick(); // before login: refused, nothing kept
        TestApp.register(main);
        List<String> finishes = TestApp.payFinishes();
        assertNull("no role info, no pay", TestApp.pressPay(main));
        main.findViewById(R.id.setGameRoleInfo).performClick();
        // The new settings take effect on the next pay answer; appPayWay "not" leaves the SDK
        // opening no pay screen.
        TestApp.serverSettings("{\"appPayWay\":\"not\"}");
        assertNull("the server stops pay", TestApp.pressPay(main));
        TestApp.serverSettings("{}");
        Intent order = TestApp.pressPay(main);
        assertEquals("测试1", order.getStringExtra("roleName"));

        HTPayActivity payScreen = Robolectric.buildActivity(HTPayActivity.class, order).setup().get();
        assertEquals("0.01", ((TextView) payScreen.findViewById(R.id.ht_amount_tv)).getText().toString());
        payScreen.findViewById(R.id.ht_pay1).performClick();
        TestApp.idleFor(100);
        WebView page = payScreen.findViewById(R.id.ht_pay_webview);
        assertEquals(SDKInfo.p_a_yU_r_l, shadowOf(page).getLastLoadedUrl());
        Object nativeObject = shadowOf(page).getJavascriptInterface("nativeObject");
        JSONObject payData = new JSONObject((String) call(nativeObject, "getPayData"));
        assertEquals("12010101010101", payData.getString("cpOrder"));
        assertEquals("1.0", payData.getString("money"));
        assertEquals("1", payData.getString("serverId"));
        assertEquals(SDKInfo.userId, payData.getString("userId"));
        assertEquals("zfb", payData.getString("payType"));
        // Calling closePage as the page would must finish the screen and report to the game's
        // payFinish exactly once.
        call(nativeObject, "closePage");
        TestApp.until("the game's payFinish", () -> finishes.size() == 1);
        assertTrue(payScreen.isFinishing());

        payScreen = Robolectric.buildActivity(HTPayActivity.class, TestApp.pressPay(main)).setup().get();
        payScreen.findViewById(R.id.pay_contact_ht).performClick();
        HTContactDialog contact = TestApp.dialog(HTContactDialog.class);
        assertEquals(3, ((LinearLayout) contact.findViewById(R.id.contactInfo_layout_ht)).getChildCount());
        contact.findViewById(R.id.ht_contact_exit).performClick();
        assertFalse(contact.isShowing());
        payScreen.findViewById(R.id.ht_pay_exit).performClick();
        TestApp.until("the game's payFinish", () -> finishes.size() == 2);
    }

    /**
     * Builds a full order with only the named field empty: null for string fields and 0 for
     * amount; a name that matches no field gives a complete order.
     */
    private static PayParams order(String missing) {
        PayParams params = new PayParams();
        params.setBillNo(missing.equals("billNo") ? null : "12010101010101");
        params.setAmount(missing.equals("amount") ? 0 : 600);
        params.setExtraInfo(missing.equals("extraInfo") ? null : "extra");
        params.setGameMoneyName(missing.equals("gameMoneyName") ? null : "60钻石");
        params.setGameUserID(missing.equals("gameUserID") ? null : "121");
        params.setProductName(missing.equals("productName") ? null : "钻石");
        params.setProductId(missing.equals("productId") ? null : "11");
        return params;
    }

    /**
     * getMethod finds only public methods, so this reaches any public no-argument method of a
     * JavaScript interface object by name; setAccessible lets the call through when the object's
     * class itself is not public.
     */
    static Object call(Object javascriptObject, String name) throws Exception {
        Method method = javascriptObject.getClass().getMethod(name);
        method.setAccessible(true);
        return method.invoke(javascriptObject);
    }
}
