// Stand-in for the JuheSDK channel SDK (sign-in, payment, game data, the game's server state), which no registry
// serves and which is not rebuilt here. init succeeds; sign-in fails, payment is unpaid and getServerState fails
// unless a test's own call sets loginAnswer, paid or serverState. It keeps what it was handed, for tests to read.
package com.juhe.juhesdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.juhe.juhesdk.middle.data.GameData;
import com.juhe.juhesdk.middle.data.PayInfo;

public class JuheSDK {
    /** the sign-in answer (JSON) that login hands on; null: sign-in fails */
    public static String loginAnswer;
    /** whether pay answers paid */
    public static boolean paid;
    /** the server's answer (JSON) that getServerState hands on; null: it fails */
    public static String serverState;

    public static Activity activity;
    public static OnLoginCallback loginCallback;
    public static PayInfo payInfo;
    public static GameData gameData;
    public static int submitType;
    public static int gameStage;
    public static int userCenterShown;
    public static String[] contact;

    public static void init(Activity activity, IFlashCallback callback, Bundle savedInstanceState) {
        JuheSDK.activity = activity;
        callback.onSuccess("{}");
    }

    public static void login(Activity activity, OnLoginCallback callback) {
        loginCallback = callback;
        if (loginAnswer == null) {
            callback.onLoginFailed(-1, "sign-in is not available");
        } else {
            callback.onLoginSuccess(loginAnswer);
        }
    }

    public static void logout() {
        if (loginCallback != null) {
            loginCallback.onLogoutSuccess("{}");
            loginCallback = null;
        }
    }

    public static void pay(Activity activity, PayInfo info, IFlashCallback callback) {
        payInfo = info;
        if (paid) {
            callback.onSuccess("{}");
        } else {
            callback.onFailed(-1, "unpaid");
        }
    }

    public static void getServerState(Activity activity, IFlashCallback callback) {
        if (serverState == null) {
            callback.onFailed(-1, "no server state");
        } else {
            callback.onSuccess(serverState);
        }
    }

    public static void submitGameData(GameData data, int type) {
        gameData = data;
        submitType = type;
    }

    public static void gameStage(int stage) {
        gameStage = stage;
    }

    public static void showUserCenter() {
        userCenterShown++;
    }

    public static void showContact(String roleId, String roleName, String serverId, String serverName) {
        contact = new String[]{roleId, roleName, serverId, serverName};
    }

    public static void exitGame() {
        activity.finish();
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
