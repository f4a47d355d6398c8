// Stand-in for the JuheSDK channel SDK's callback, which no registry serves: the members the app calls only.
package com.juhe.juhesdk.sdk;

public interface IFlashCallback {
    void onSuccess(String response);

    void onFailed(int status, String response);
}
