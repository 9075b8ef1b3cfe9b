package sellalia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sellalia.sdk.THTManager;
import sellalia.sdk.view.HTSplashActivity;
import sellalia.test.MainActivity;

/** Starts the app as Android does and drives the main looper while the server stand-in answers. */
public final class TestApp {
    private static final OkHttpClient client = new OkHttpClient();

    /** Replaces the server stand-in's settings, waiting until it listens. */
    public static void serverSettings(String json) throws Exception {
        Request request = new Request.Builder().url("http://api.gamesdk.example/stub/settings")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        for (int i = 0; ; i++) {
            try (Response response = client.newCall(request).execute()) {
                return;
            } catch (java.io.IOException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Runs the main looper, its clock 20 ms on every turn, until the condition holds (network answers arrive
     * from other threads).
     */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            idleFor(20);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the launcher activity of the manifest and plays the splash screen it starts. */
    public static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent splash = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(HTSplashActivity.class, splash).setup();
        idleFor(2500);
        return main;
    }

    /** Launches the app and waits until the game has heard the init result. */
    public static MainActivity start() throws InterruptedException {
        MainActivity main = launch();
        until("the init result", () -> THTManager.getInstance().getInitCode() == 992);
        return main;
    }
}
