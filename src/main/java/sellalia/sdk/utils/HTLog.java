/*
 * Sends error-level messages to Log.e, under the HTSDK tag or a caller's tag, gated by the public
 * static debug flag.
 */
package sellalia.sdk.utils;

import android.util.Log;

/**
 * SDK日志：只在调试开关打开时输出（存在 HTCache/ht 文件时 THTManager 打开开关）
 */
public class HTLog {
	private static final String TAG = "HTSDK";

	public static boolean debug = false;

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(tag, msg);
		}
	}
}
