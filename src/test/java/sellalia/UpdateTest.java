/*
 * Checks the forced-update path. A partial update file is already on disk when the app launches.
 * The app has to finish that file so it matches the server's bytes exactly, then open the package
 * installer on it. Init has to stay unfinished throughout.
 */
package sellalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import com.sh.shwebview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import sellalia.sdk.THTManager;
import sellalia.sdk.view.HTUpdateDialog;
import sellalia.test.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void forcedUpdateResumesTheDownloadAndAsksToInstall() throws Exception {
        TestApp.serverSettings("{\"verCode\":2,\"gameUp\":true}");
        // This uses the same 300 KiB pattern the server fills its update file with: byte i is
        // i*31+7, cut to a byte, so byte 1 is 38. A byte-for-byte compare therefore shows that the
        // kept part and the fetched part joined at the right offset.
        byte[] expected = new byte[300 * 1024];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) (i * 31 + 7);
        }
        File apk = new File(THTManager.getInstance().getSDKInfo().getUpdateFilePath());
        apk.getParentFile().mkdirs();
        // Only the first 1000 bytes are written, so finishing the file means getting the remaining
        // 306200 of 307200 bytes, starting at offset 1000.
        try (FileOutputStream partial = new FileOutputStream(apk)) {
            partial.write(expected, 0, 1000);
        }

        MainActivity main = TestApp.launch();
        TestApp.until("the install screen", () -> shadowOf(main).peekNextStartedActivity() != null);

        HTUpdateDialog dialog = (HTUpdateDialog) ShadowDialog.getLatestDialog();
        ProgressBar progress = dialog.findViewById(R.id.ht_up_progress);
        // the progress ticks every 250 ms, so its last tick may come after the install screen opens
        TestApp.until("the last progress tick", () -> progress.getProgress() == 100);
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        // Unlike the peek used while waiting, getNextStartedActivity takes the intent off
        // Robolectric's queue of started activities.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertFalse("init stops at the update", THTManager.isInitSuccess);
    }
}
