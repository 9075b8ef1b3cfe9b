/* Stand-in for the HMS agent (Huawei's game sign-in and pay service), not the real SDK: see README. */
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
    void onResult(int retCode, GameUserData user);

    /** The signed-in player changed. */
    void onChange();
}
