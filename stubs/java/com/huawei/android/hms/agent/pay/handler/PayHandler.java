/* Stand-in for the HMS agent (Huawei's game sign-in and pay service), not the real SDK: see README. */
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {
    void onResult(int retCode, PayResultInfo payInfo);
}
