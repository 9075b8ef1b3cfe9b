/*
 * Application base class that runs each lifecycle callback through a private helper.
 * attachBaseContext gives the THTManager singleton this application and the base context, and it
 * also sets a flag. onCreate reads that flag and logs an error if the attach path never ran, then
 * initialises HMSAgent. The flag therefore depends on attachBaseContext running before onCreate.
 */
package sellalia.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.huawei.android.hms.agent.HMSAgent;

import sellalia.sdk.utils.HTLog;

/**
 * 类HTApplication.java的实现描述：接口基本信息;
 */
public class HTApplication extends Application {
    /**
     * This is set only in htAttachBaseContext, and htOnCreate reads it to detect whether that path
     * ran.
     */
    private boolean attachBase = false;

    @Override
    public void onCreate() {
        htOnCreate();
        // HMSAgent is initialised after super.onCreate has run inside htOnCreate.
        HMSAgent.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        htAttachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        htOnConfigurationChanged(newConfig);
    }

    private void htAttachBaseContext(Context base) {
        // setInfo is called before super.attachBaseContext, so at that moment the application's
        // own base context is not yet attached.
        THTManager.getInstance().setInfo(this, base);
        this.attachBase = true;
        super.attachBaseContext(base);
        HTLog.e("HTApplication  attachBaseContext");
        HTLog.e("星禾Version: " + SDKVersion.version);
    }

    private void htOnConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HTLog.e("HTApplication  onConfigurationChanged");
    }

    private void htOnCreate() {
        super.onCreate();
        if (!attachBase) {
            HTLog.e("Application.error:  未接入Application");
        } else {
            HTLog.e("HTApplication  onCreate");
        }
    }

}
