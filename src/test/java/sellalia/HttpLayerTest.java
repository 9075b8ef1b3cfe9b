/*
 * Exercises HttpManager against the ECHO and APK endpoints through a client built with the bundled
 * certificate. The echo replies are read as JSON describing the request: method, query,
 * contentType, body and signed. Tests cover GET, form and plain posts; the download length, a full
 * download with progress and a resumed download; a broken body; and one callback shared by two
 * requests. They also cover clearReference silencing callbacks that are queued or still running, a
 * multipart upload with progress, and cancel by tag compared with a server that is down. Small
 * factories build callbacks that write into the arrays or lists the waits poll.
 */
package sellalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Response;
import sellalia.http.HttpManager;
import sellalia.http.callback.DownloadCallBack;
import sellalia.http.callback.DownloadSizeCallBack;
import sellalia.http.callback.StringCallBack;
import sellalia.http.util.ParamsBuilder;
import sellalia.http.util.URLFileName;
import sellalia.sdk.SDKInfo;
import sellalia.sdk.utils.Httputil;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private static final String ECHO = "https://api.gamesdk.example/stub/echo";
    private static final String APK = "https://api.gamesdk.example/download/update.apk";

    private HttpManager http;

    @Before
    public void trustOnlyTheBundledCertificate() throws Exception {
        // Every test starts from the "{}" server settings; tests that change them restore "{}" in
        // finally blocks.
        TestApp.serverSettings("{}");
        // the first call builds the client; every call below goes through the factory of assets/ht.crt
        http = HttpManager.getInstance(true, RuntimeEnvironment.getApplication());
    }

    @Test
    public void getFormPostAndPlainPostReachTheServer() throws Exception {
        // One slot per request, each filled by its own into callback.
        JSONObject[] answers = new JSONObject[3];
        http.baseGet(ECHO + "?game=1", "get", into(answers, 0));
        http.basePost(ECHO, "post", HttpManager.getFormBuilder().add("role", "r1"), into(answers, 1));
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", "HT1");
        // A null value must arrive as an empty string in the plain post's JSON body.
        params.put("none", null);
        http.ysdkPayCallback(ECHO, params, into(answers, 2));
        TestApp.until("three answers", () -> answers[0] != null && answers[1] != null && answers[2] != null);

        assertEquals("GET", answers[0].getString("method"));
        assertEquals("game=1", answers[0].getString("query"));
        assertTrue(answers[1].getString("contentType").startsWith("application/x-www-form-urlencoded"));
        assertEquals("role=r1", answers[1].getString("body"));
        assertEquals(new JSONObject("{\"orderId\":\"HT1\",\"none\":\"\"}").toString(),
                new JSONObject(answers[2].getString("body")).toString());
        // The echo's signed flag tells whether the request carried headers.
        assertFalse("the plain post has no headers", answers[2].getBoolean("signed"));
    }

    @Test
    public void downloadsWithProgressResumesAndTellsTheLength() throws Exception {
        // -2 means no answer yet and -1 means the length was not obtained, so the wait stops on
        // either outcome.
        long[] length = {-2};
        http.getDownloadContentLength(APK, new DownloadSizeCallBack() {
            @Override
            public void onContentLength(long contentLength, boolean got) {
                length[0] = got ? contentLength : -1;
            }
        });
        TestApp.until("the length", () -> length[0] != -2);
        // 307200 bytes is 300 × 1024.
        assertEquals(307200, length[0]);

        // The bytes APK is expected to serve: i × 31 + 7 cut to a byte, so index 0 is 7 and index
        // 9 is 286 − 256 = 30.
        byte[] expected = new byte[307200];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) (i * 31 + 7);
        }
        List<Integer> progress = new ArrayList<>();
        boolean[] done = {false};
        // Saved as whole.apk under SDKInfo.sdkPath, where the check below reads it.
        http.baseDownload(APK, "download", "whole.apk", download(progress, done));
        // The && reads the progress list only after done is set, and the last tick there must be
        // 100.
        TestApp.until("the download and its last progress", () -> done[0] && progress.get(progress.size() - 1) == 100);
        assertArrayEquals(expected, Files.readAllBytes(new File(SDKInfo.sdkPath, "whole.apk").toPath()));

        // Writes only the first 1000 bytes, as an interrupted download would leave them.
        File part = new File(SDKInfo.sdkPath, "part.apk");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(expected, 0, 1000);
        }
        // Reset so the wait below waits for the resumed download and not the earlier one.
        done[0] = false;
        // The offset is the file length as text, "1000"; the remaining 306200 bytes must be
        // appended so the file matches the whole array.
        http.continueDownload(APK, "part.apk", String.valueOf(part.length()), download(progress, done));
        TestApp.until("the rest of the download", () -> done[0]);
        assertArrayEquals(expected, Files.readAllBytes(part.toPath()));
        // getFileName must give update.apk for APK, which the message attributes to the server.
        assertEquals("the name the server gives", "update.apk", URLFileName.getFileName(APK));
    }

    @Test
    public void aBrokenBodyFailsAndEachAnswerReachesItsOwnRequest() throws Exception {
        Call[] failed = {null};
        String[] succeeded = {null};
        // The cutDownload setting must break the body; the finally block restores "{}" even if the
        // wait throws.
        TestApp.serverSettings("{\"cutDownload\":true}");
        try {
            http.baseGet(APK, "cut", failure(failed, 0, succeeded));
            // Stops on either callback, so the assertion below can report a wrong success instead
            // of hanging.
            TestApp.until("the broken body", () -> failed[0] != null || succeeded[0] != null);
        } finally {
            TestApp.serverSettings("{}");
        }
        assertNull(succeeded[0]);

        // one callback serves two requests that both end before the main thread hears of either
        List<String> queries = new ArrayList<>();
        // Collects the echoed query of each answer; the set comparison below ignores the order of
        // arrival.
        StringCallBack shared = new StringCallBack() {
            @Override
            public void onSucceed(String result, String time) {
                queries.add(Httputil.getJson(result).optString("query"));
            }
        };
        http.baseGet(ECHO + "?first", "first", shared);
        http.baseGet(ECHO + "?second", "second", shared);
        // Both calls end here before the main looper runs, and idleFor then delivers both queued
        // answers.
        awaitCallsWithoutTheMainThread();
        TestApp.idleFor(100);
        assertEquals(new HashSet<>(Arrays.asList("first", "second")), new HashSet<>(queries));
    }

    @Test
    public void clearReferenceStopsEveryLaterCallback() throws Exception {
        // Collects any uncaught exception from any thread so the test can require none; the
        // earlier handler comes back in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            List<String> heard = new ArrayList<>();
            // cleared after the answers are posted to the main thread, before they run
            StringCallBack answered = record(heard);
            http.baseGet(ECHO, "answered", answered);
            StringCallBack refused = record(heard);
            // Port 1 of the ECHO host, where the request must fail, so a failure callback gets
            // queued.
            http.baseGet("https://api.gamesdk.example:1/", "refused", refused);
            DownloadCallBack downloaded = record(heard, "downloaded");
            http.continueDownload(APK, "downloaded.apk", null, downloaded);
            awaitCallsWithoutTheMainThread();
            // All three answers are waiting on the main looper when they are cleared, and the idle
            // below must deliver none of them.
            answered.clearReference();
            refused.clearReference();
            downloaded.clearReference();
            TestApp.idleFor(1000);

            // cleared while the download and the upload are still under way
            DownloadCallBack downloading = record(heard, "downloading");
            http.continueDownload(APK, "downloading.apk", null, downloading);
            downloading.clearReference();
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "roles.txt");
            // 300 KiB of zeros, large enough for the upload to pass through several writes and
            // progress ticks.
            Files.write(file.toPath(), new byte[300 * 1024]);
            ParamsBuilder<ParamsBuilder.FileParams> parts = HttpManager.getFileParamsBuilder();
            parts.add(new ParamsBuilder.FileParams().addKey("file").addFile(file));
            List<String> uploadHeard = new ArrayList<>(); // a progress tick may be on its way before the clear
            StringCallBack uploading = record(uploadHeard);
            http.baseUploa(ECHO, "uploading", parts, true, uploading);
            uploading.clearReference();
            awaitCallsWithoutTheMainThread();
            // Gives any last background work time to post to the main looper before it is idled.
            Thread.sleep(200);
            TestApp.idleFor(1000);

            // The cleared callbacks recorded nothing; for the upload, only a success would count.
            assertEquals(new ArrayList<String>(), heard);
            assertFalse(uploadHeard.contains("succeed"));
            assertEquals(new ArrayList<Throwable>(), crashes);
            // Clearing silences the callback, but the download still writes all 307200 bytes.
            assertEquals(307200, new File(SDKInfo.sdkPath, "downloading.apk").length());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Polls the client's dispatcher up to 3000 times, 10 ms apart, about 30 seconds, without
     * idling the main looper, so callbacks posted there stay queued.
     */
    private void awaitCallsWithoutTheMainThread() throws InterruptedException {
        for (int i = 0; i < 3000 && http.getClient().dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Records each kind of StringCallBack event by name.
     */
    private static StringCallBack record(List<String> heard) {
        return new StringCallBack() {
            @Override
            public void onProgress(int percent, long written, long total) {
                heard.add("progress");
            }

            @Override
            public void onSucceed(String result, String time) {
                heard.add("succeed");
            }

            @Override
            public void onFailure(Call call, IOException e) {
                heard.add("failure");
            }
        };
    }

    /**
     * Records download events prefixed with the given name, such as "downloaded progress".
     */
    private static DownloadCallBack record(List<String> heard, String name) {
        return new DownloadCallBack() {
            @Override
            public void onProgress(int percent, long bytes, long total) {
                heard.add(name + " progress");
            }

            @Override
            public void onResponse(Call call, Response response, boolean written) {
                heard.add(name);
            }
        };
    }

    @Test
    public void uploadsAFileWithProgress() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "role.txt");
        Files.write(file.toPath(), "role data".getBytes(StandardCharsets.UTF_8));
        ParamsBuilder<ParamsBuilder.FileParams> parts = HttpManager.getFileParamsBuilder();
        parts.add(new ParamsBuilder.FileParams().addKey("file").addFile(file));
        // A plain value part next to the file part; its 121 must appear in the echoed body.
        parts.add(new ParamsBuilder.FileParams().addKey("roleId").addValue("121"));
        List<Integer> progress = new ArrayList<>();
        JSONObject[] answer = {null};
        http.baseUploa(ECHO, "upload", parts, true, new StringCallBack() {
            @Override
            public void onProgress(int percent, long written, long total) {
                progress.add(percent);
            }

            @Override
            public void onSucceed(String result, String time) {
                answer[0] = Httputil.getJson(result);
            }
        });
        TestApp.until("the upload", () -> answer[0] != null);

        assertTrue(answer[0].getString("contentType").startsWith("multipart/form-data"));
        String body = answer[0].getString("body");
        assertTrue(body, body.contains("filename=\"role.txt\"") && body.contains("role data") && body.contains("121"));
        // The last reported percent must be 100, whatever came before it.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void cancelByTagAndServerDownEndInOnFailure() throws Exception {
        Call[] failed = new Call[2];
        String[] succeeded = {null};
        // The 3000 ms delay keeps the call running long enough for cancel by its tag to reach it.
        http.baseGet(ECHO + "?delay=3000", "slow", failure(failed, 0, succeeded));
        http.cancel("slow");
        TestApp.until("the cancelled call", () -> failed[0] != null);
        // A cancelled call fails with isCanceled true; the down case below must fail without it.
        assertTrue(failed[0].isCanceled());

        TestApp.serverSettings("{\"down\":1}");
        try {
            http.baseGet(ECHO, "down", failure(failed, 1, succeeded));
            TestApp.until("the failed call", () -> failed[1] != null);
        } finally {
            TestApp.serverSettings("{}");
        }
        assertFalse(failed[1].isCanceled());
        assertNull(succeeded[0]);
    }

    /**
     * Stores the parsed echo at its index; a reply that is not a JSON object stores null, so the
     * wait keeps waiting.
     */
    private static StringCallBack into(JSONObject[] answers, int index) {
        return new StringCallBack() {
            @Override
            public void onSucceed(String result, String time) {
                answers[index] = Httputil.getJson(result);
            }
        };
    }

    /**
     * Stores the failed call at its index, and any success body in one slot shared by all failure
     * callbacks of a test.
     */
    private static StringCallBack failure(Call[] failed, int index, String[] succeeded) {
        return new StringCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed[index] = call;
            }

            @Override
            public void onSucceed(String result, String time) {
                succeeded[0] = result;
            }
        };
    }

    /**
     * Appends each percent and sets done from the written flag, so a response with nothing written
     * leaves done false.
     */
    private static DownloadCallBack download(List<Integer> progress, boolean[] done) {
        return new DownloadCallBack() {
            @Override
            public void onProgress(int percent, long bytes, long total) {
                progress.add(percent);
            }

            @Override
            public void onResponse(Call call, Response response, boolean written) {
                done[0] = written;
            }
        };
    }
}
