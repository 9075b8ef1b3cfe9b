/*
 * Logs in through the channel, sets role info, then pays. The SDK is expected to place the order
 * at the server and hand an HMS PayReq over, without a pay screen of its own. It must also refuse
 * order ids that repeat the last one or are too short.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.sh.shwebview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {

    @Test
    public void channelPayOrdersAtTheServerPaysThroughHmsAndRefusesBadOrderIds() throws Exception {
        TestApp.serverSettings("{\"loginWay\":\"channel\"}");
        MainActivity main = TestApp.start();
        HMSAgent.Game.player = new GameUserData("hw2001", "玩家", 1, 10, "1765500000", "auth-sign");
        main.findViewById(R.id.login).performClick();
        TestApp.until("login success", () -> "画天SDK登陆成功-HT".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.setGameRoleInfo).performClick();
        List<String> finishes = TestApp.payFinishes();

        Locale.setDefault(Locale.GERMANY); // a device whose locale writes decimals with a comma
        // A null from pressPay means no SDK pay screen opened.
        assertNull("no pay screen of the SDK's own", TestApp.pressPay(main));
        TestApp.until("the game's payFinish", () -> finishes.size() == 1);
        PayReq request = HMSAgent.Pay.lastRequest;
        // The id also serves as the failure message, so a short id shows up in the report.
        assertTrue(request.requestId, request.requestId.length() >= 16);
        // The amount must keep a decimal point under the comma locale set above.
        assertEquals("0.01", request.amount);
        assertEquals("钻石", request.productName);
        assertEquals("890086000102", request.merchantId);
        assertTrue(request.url.endsWith("/sdk/channelNotify"));

        // Repeats the id already paid; the next setting gives a six-character id, below the 16
        // characters the first payment met.
        TestApp.serverSettings("{\"loginWay\":\"channel\",\"channelOrderId\":\"" + request.requestId + "\"}");
        TestApp.pressPay(main);
        TestApp.serverSettings("{\"loginWay\":\"channel\",\"channelOrderId\":\"HT1234\"}");
        TestApp.pressPay(main);
        TestApp.idleFor(100);
        // Neither refused order may replace the request or finish another payment.
        assertSame("a repeated or short order id is not paid", request, HMSAgent.Pay.lastRequest);
        assertEquals(1, finishes.size());
    }
}
