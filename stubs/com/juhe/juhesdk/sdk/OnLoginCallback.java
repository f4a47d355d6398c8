// Stand-in for the JuheSDK channel SDK's sign-in callback, which no registry serves: the members the app calls only.
package com.juhe.juhesdk.sdk;

public interface OnLoginCallback {
    void onLoginSuccess(String ret);

    void onLoginFailed(int status, String response);

    void onLogoutSuccess(String response);

    void onHaveNewMessages();
}
