/*
 * Checks that when the server breaks the update download off partway, the app shows the "下载失败"
 * toast and opens no install screen.
 */
package sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateCutOffTest {

    @Test
    public void aDownloadThatBreaksOffIsReportedAndNotInstalled() throws Exception {
        // The server lays verCode 2 and gameUp true over its init answer's 0 and false to ask for
        // an update, and cutDownload makes it send half the file and then drop the connection.
        TestApp.serverSettings("{\"verCode\":2,\"gameUp\":true,\"cutDownload\":true}");
        MainActivity main = TestApp.launch();
        // Any toast starting with "下载" ends the wait, so the next line can still tell a failure
        // from another download message.
        TestApp.until("the download's end", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载"));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull("no install screen", shadowOf(main).peekNextStartedActivity());
    }
}
