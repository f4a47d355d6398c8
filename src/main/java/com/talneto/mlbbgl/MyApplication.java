/*
 * Holds the app-wide initSDK, which starts the Tencent X5 web engine setup on the application
 * context. Both completion callbacks only log, so no caller waits on them or learns the result.
 */
package com.talneto.mlbbgl;

import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends Application {

    /**
     * 渠道SDK初始化成功后由Html5WebViewActivity调用：初始化X5内核环境
     **/
    public void initSDK() {
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d("MyApplication", "X5 onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.d("MyApplication", "X5 onViewInitFinished: " + isX5);
            }
        });
    }
}
