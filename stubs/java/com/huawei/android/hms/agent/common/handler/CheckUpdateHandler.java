/* Stand-in for the HMS agent (Huawei's game sign-in and pay service), not the real SDK: see README. */
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rst);
}
