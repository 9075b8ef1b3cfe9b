/*
 * Holds the SDK version string that HTApplication logs when attaching.
 */
package sellalia.sdk;

/**
 * 记录SDK版本信息;
 */
public class SDKVersion {
    public static final String version = "1.3.7";
}
