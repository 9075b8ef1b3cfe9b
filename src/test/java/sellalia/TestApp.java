package sellalia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sellalia.sdk.HTGame;
import sellalia.sdk.THTManager;
import sellalia.sdk.listener.HTSDKListener;
import sellalia.sdk.listener.HTUserListener;
import sellalia.sdk.model.LoginInfo;
import sellalia.sdk.view.HTLoadingDialog;
import sellalia.sdk.view.HTPlugActivity;
import sellalia.sdk.view.HTSplashActivity;
import sellalia.test.MainActivity;

/** Starts the app as Android does and drives the main looper while the server stand-in answers. */
public final class TestApp {
    /**
     * One client for all of the test's own posts, apart from the app's calls.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Wall-clock time of the last call of each action name, for spaced.
     */
    private static final java.util.Map<String, Long> lastCalls = new java.util.HashMap<>();
    /** The launcher activity, for its lifecycle. */
    public static ActivityController<MainActivity> game;

    /** Replaces the server stand-in's settings, waiting until it listens. */
    public static void serverSettings(String json) throws Exception {
        serverPost("/stub/settings", json);
    }

    /** Posts to the server stand-in as the test itself (not the app), waiting until it listens. */
    public static JSONObject serverPost(String path, String json) throws Exception {
        Request request = new Request.Builder().url("https://api.gamesdk.example" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // Retries every 100 ms on IOException; after 301 tries, about 30 s, the failure is thrown.
        for (int i = 0; ; i++) {
            try (Response response = client.newCall(request).execute()) {
                // Any HTTP answer ends the retries, even an error status; its body must be JSON.
                return new JSONObject(response.body().string());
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
        // Up to 1500 turns: 30 s of looper time and at least 15 s of wall time for the threads to
        // answer.
        for (int i = 0; i < 1500; i++) {
            idleFor(20);
            // Checked after idling, so even a condition already true moves the clock 20 ms.
            if (condition.getAsBoolean()) {
                return;
            }
            // Idling does not wait for network threads; the real sleep gives them time.
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The manifest's launcher entry of that activity (the app has two). */
    public static Intent launcherEntry(Class<? extends Activity> activity) {
        // Matched by class name because the app declares two launcher entries.
        Intent launchers = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launchers, 0)) {
            if (entry.activityInfo.name.equals(activity.getName())) {
                // A copy of the query, so the action, category and package stay on the intent.
                return new Intent(launchers).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            }
        }
        throw new AssertionError("no launcher entry for " + activity.getName());
    }

    /** Opens the launcher activity of the manifest and plays the splash screen it starts. */
    public static MainActivity launch() {
        game = Robolectric.buildActivity(MainActivity.class, launcherEntry(MainActivity.class)).setup();
        MainActivity main = game.get();
        // the splash is the first start, and a fast update download may start the installer after it: Robolectric
        // hands out only the latest start, so the splash is taken from the front of its list
        java.util.List<Intent> started = ReflectionHelpers.getField(shadowOf(ShadowInstrumentation.getInstrumentation()), "startedActivities");
        // Removed so later getNextStartedActivity calls, which take the latest start, never hand
        // out the splash.
        Intent splash = started.remove(0);
        org.junit.Assert.assertEquals(HTSplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(HTSplashActivity.class, splash).setup();
        // 2500 ms of looper time for the splash to play out.
        idleFor(2500);
        return main;
    }

    /** Launches the app and waits until the game has heard the init result. */
    public static MainActivity start() throws InterruptedException {
        MainActivity main = launch();
        // Init success and failure both end at code 992, so the failing tests use start too.
        until("the init result", () -> THTManager.getInstance().getInitCode() == 992);
        return main;
    }

    /**
     * Waits so that calls of one action lie the given time apart: the SDK drops calls that come faster, and it
     * measures with the wall clock, which the looper's idle does not move.
     */
    public static void spaced(String action, long millis) throws InterruptedException {
        Long last = lastCalls.get(action);
        // A 50 ms margin over the spacing; only the time left is slept. Example: last 1000,
        // spacing 1500, now 2000: sleeps 550 ms.
        if (last != null && last + millis + 50 > System.currentTimeMillis()) {
            Thread.sleep(last + millis + 50 - System.currentTimeMillis());
        }
        // Stamped after the wait, so the next call is spaced from this one.
        lastCalls.put(action, System.currentTimeMillis());
    }

    /** Presses the demo's login button and opens the SDK screen it starts. */
    public static HTPlugActivity openLogin(MainActivity main) throws InterruptedException {
        // Login presses less than 2000 ms apart are dropped.
        spaced("login", 2000);
        main.findViewById(com.sh.shwebview.R.id.login).performClick();
        Intent plug = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(HTPlugActivity.class, plug).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Masked, kept out of keyboard suggestions and still limited to letters and digits. */
    public static void assertPasswordField(EditText field) {
        org.junit.Assert.assertTrue("masked", field.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Only the variation bits are compared; the class bits may differ.
        org.junit.Assert.assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);
        assertLettersAndDigitsOnly(field);
    }

    public static void assertLettersAndDigitsOnly(EditText field) {
        org.junit.Assert.assertTrue("letters and digits only", field.getKeyListener() instanceof DigitsKeyListener);
    }

    /** The showing dialog of that class that opened last. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        // Walked from the end, so the latest one opened wins; closed ones are skipped, and null
        // means none shows.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** A name for a new account on the server stand-in, which keeps its users while it runs. */
    public static String newAccount() {
        // The server keeps its users, so each call needs a name not used before; base 36 of a
        // value below 10^12 gives at most 8 characters after the u.
        return "u" + Long.toString(System.nanoTime() % 1000000000000L, 36);
    }

    /** Registers a new account through the SDK's login screen and waits for the game's success toast. */
    public static String register(MainActivity main) throws InterruptedException {
        HTPlugActivity login = openLogin(main);
        String account = newAccount();
        type(login, com.sh.shwebview.R.id.account_edit_ht, account);
        type(login, com.sh.shwebview.R.id.password_edit_ht, "secret01");
        // Reset so a success toast from an earlier login cannot end the wait.
        ShadowToast.reset();
        login.findViewById(com.sh.shwebview.R.id.ht_register_bt).performClick();
        until("login success", () -> "画天SDK登陆成功-HT".equals(ShadowToast.getTextOfLatestToast()));
        return account;
    }

    /** Counts the game's logoutSuccess calls, handing every call on to the game's own listener. */
    public static int[] countLogouts() {
        // Taken before replacing it, so every call still reaches the game's listener.
        final HTUserListener game = THTManager.getInstance().getHTUserListener();
        final int[] count = {0};
        HTGame.setHTUserListener(new HTUserListener() {
            @Override
            public void success(LoginInfo loginInfo) {
                game.success(loginInfo);
            }

            @Override
            public void cancel(String msg) {
                game.cancel(msg);
            }

            @Override
            public void logoutSuccess() {
                count[0]++;
                game.logoutSuccess();
            }
        });
        return count;
    }

    /** Records what the game's payFinish hears, handing every call on to the game's own listener. */
    public static java.util.List<String> payFinishes() {
        // Taken before replacing it, so every call still reaches the game's listener.
        final HTSDKListener game = THTManager.getInstance().getHTSDKListener();
        final java.util.List<String> heard = new java.util.ArrayList<>();
        HTGame.setHTSDKListener(new HTSDKListener() {
            @Override
            public void payFinish(String msg) {
                heard.add(msg);
                game.payFinish(msg);
            }

            @Override
            public void initSuccess(String msg) {
                game.initSuccess(msg);
            }

            @Override
            public void initFail(String msg) {
                game.initFail(msg);
            }

            @Override
            public void splashFinish() {
                game.splashFinish();
            }
        });
        return heard;
    }

    /**
     * Presses the demo's pay button, waits until the SDK has its answers (the loading dialog closes) and returns
     * the pay screen it opened, or null.
     */
    public static Intent pressPay(MainActivity main) throws InterruptedException {
        // 3000 ms rather than 1500, for the channel's own 3 s between orders.
        spaced("pay", 3000);
        main.findViewById(com.sh.shwebview.R.id.pay).performClick();
        HTLoadingDialog loading = dialog(HTLoadingDialog.class);
        until("the pay answers", () -> !loading.isShowing());
        lastCalls.put("pay", System.currentTimeMillis()); // the channel plug counts its 3 s from its own order call
        // null when no pay screen started, as when pay is refused.
        return shadowOf(main).getNextStartedActivity();
    }
}
