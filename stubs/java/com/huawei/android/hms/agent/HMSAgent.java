/* Stand-in for the HMS agent (Huawei's game sign-in and pay service), not the real SDK: see README. */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

/**
 * Connect and update checks succeed at once; sign-in answers with the player placed on {@link Game#player};
 * pay answers unpaid unless a caller sets {@link Pay#result}.
 */
public final class HMSAgent {
    public static final int SUCCESS = 0;

    public static boolean init(Context context) {
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(SUCCESS);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(SUCCESS);
    }

    public static final class Game {
        /** Login's answer when nobody is signed in on the device. */
        public static final int NOT_SIGNED_IN = 7018;

        /** The player signed in on the device, or null. */
        public static GameUserData player;
        public static boolean floatWindowShown;
        public static GamePlayerInfo savedPlayerInfo;
        private static LoginHandler loginHandler;

        public static void login(LoginHandler handler, int forceLogin) {
            loginHandler = handler;
            if (player == null) {
                handler.onResult(NOT_SIGNED_IN, null);
            } else {
                handler.onResult(SUCCESS, player);
            }
        }

        /** Another player signs in on the device: the last login's handler hears of it. */
        public static void changePlayer(GameUserData newPlayer) {
            player = newPlayer;
            if (loginHandler != null) {
                loginHandler.onChange();
            }
        }

        public static void showFloatWindow(Activity activity) {
            floatWindowShown = true;
        }

        public static void hideFloatWindow(Activity activity) {
            floatWindowShown = false;
        }

        public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler) {
            savedPlayerInfo = info;
            handler.onResult(SUCCESS);
        }
    }

    public static final class Pay {
        /** The user left the pay screen without paying. */
        public static final int PAY_CANCELED = 30000;

        /** The answer the next pay gets. */
        public static int result = PAY_CANCELED;
        public static PayReq lastRequest;

        public static void pay(PayReq request, PayHandler handler) {
            lastRequest = request;
            handler.onResult(result, new PayResultInfo());
        }
    }
}
