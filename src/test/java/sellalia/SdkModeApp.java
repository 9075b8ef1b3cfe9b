package sellalia;

import android.content.Context;

import sellalia.sdk.HTApplication;

/** The app as it starts after an init answered loginWay sdk: THTManager kept that answer in the preferences. */
public class SdkModeApp extends HTApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // Written before super.attachBaseContext, so the application finds sdk mode as it starts.
        base.getSharedPreferences(base.getPackageName(), 0).edit().putString("AppSDK", "sdk").commit();
        super.attachBaseContext(base);
    }
}
