/*
 * Holds global SDK settings and user data in public static fields, which any code may read or
 * replace. The two instance methods build the name and path of the update APK from appName,
 * sdkPath and gameName. Both write gameName into appName when appName is empty, so that change
 * persists for every later reader.
 */
package sellalia.sdk;

import android.text.TextUtils;

import sellalia.sdk.model.UserInfo;

import java.util.ArrayList;

/**
 * 类SDKInfo.java的实现描述：SDK动态配置信息;
 */
public class SDKInfo {
    public static int flash= 1;
    public static String channelID = "";
    public static String htAppId = "";
    public static String signKey = "";
    public static long versionCode = 0;

    public static String channelName = "";
    public static String p_a_yU_r_l = "";
    public static int openReal = 0;
    public static String contactInfo = "";
    public static String imei = "";
    public static String gameID = "";
    public static String gameName = "";
    public static String packName = "";
    public static String newsUrl = "";
    public static String idNumber = "";
    public static String account = "";
    public static String token = "";
    public static String userId = "";
    public static String channelUID = "";
    public static String appName = "";
    public static String userType = "";
    public static String sdkPath = "";
    public static String rootPath = "";

    /**
     * True in sdk mode: the SDK's own screens serve login and pay instead of the channel's.
     */
    public static boolean mandatorySDK = false;//强制使用SDK

    /**
     * This single static list is shared by all callers.
     */
    public static ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
    /**
     * 获取更新APK 文件名
     */
    public String getUpdateFileName() {
        // An empty or null appName is replaced by gameName and stays replaced. With gameName "Foo"
        // the result is "Foo.apk", and a null gameName makes concat throw.
        if (TextUtils.isEmpty(appName)) {
            appName = gameName;
        }
        return appName.concat(".apk");
    }

    /**
     * 获取更新APK 文件路径
     */
    public String getUpdateFilePath() {
        if (TextUtils.isEmpty(appName)) {
            appName = gameName;
        }
        // With sdkPath "/sdk" and appName "Foo", this gives "/sdk/Foo.apk", with no check for a
        // trailing slash.
        return sdkPath.concat("/").concat(appName).concat(".apk");
    }
}
