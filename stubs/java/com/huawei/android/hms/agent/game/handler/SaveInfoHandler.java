/* Stand-in for the HMS agent (Huawei's game sign-in and pay service), not the real SDK: see README. */
package com.huawei.android.hms.agent.game.handler;

public interface SaveInfoHandler {
    void onResult(int retCode);
}
