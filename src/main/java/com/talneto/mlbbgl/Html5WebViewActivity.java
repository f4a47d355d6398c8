/*
 * Runs an HTML5 game page in an X5 WebView (com.tencent.smtt) and connects the page's script to
 * JuheSDK. onCreate reads the saved orientation, shows a matching background and starts JuheSDK.
 * Only when that init succeeds does init() set up crash reporting, the WebView, the resource cache
 * and the game URL. The page calls the methods exposed under the name yofi with a JSON string.
 * Most of them read an optional callback name, forward the request to JuheSDK and answer by
 * loading javascript:callback(code,...), where 0 means success and 1 means failure. Every
 * lifecycle, result and permission callback of the activity is also passed on to JuheSDK.
 */
package com.talneto.mlbbgl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.juhe.juhesdk.middle.data.GameData;
import com.juhe.juhesdk.middle.data.PayInfo;
import com.juhe.juhesdk.notchlib.NotchScreenManager;
import com.juhe.juhesdk.sdk.IFlashCallback;
import com.juhe.juhesdk.sdk.JuheSDK;
import com.juhe.juhesdk.sdk.OnLoginCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.talneto.mlbbgl.cachewebviewlib.CacheType;
import com.talneto.mlbbgl.cachewebviewlib.WebViewCacheInterceptor;
import com.talneto.mlbbgl.cachewebviewlib.WebViewCacheInterceptorInst;
import com.talneto.mlbbgl.cachewebviewlib.config.CacheExtensionConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Html5WebViewActivity extends Activity {

    /**
     * Assigned only in init(), so it stays null if JuheSDK init fails. The bridge is registered on
     * it in the same method, and every reply to the page is posted through it.
     */
    private WebView webView;
    /**
     * Loading text shown over the background until the page calls startGame. showLoadingLog
     * changes its text and showStartBGImage shows it again.
     */
    private TextView progressLabel;
    /**
     * Found in onCreate, before JuheSDK init, so the background is visible while the SDK starts.
     */
    private ImageView bgImageView;
    /**
     * Decoded from assets in onCreate. It is null if the asset cannot be opened, and setBitmap
     * then clears the image for that orientation.
     */
    Bitmap portraitBitmap;
    Bitmap landscapeBitmap;
    //0 为 竖屏 ，1 为 横屏
    int mOrientation = 1;
    //游戏域名，只有该域名的页面在本视图中加载
    private String gameHost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.yofi_html5_webview);
        // getOrientation returns 2 when nothing was saved, so a first launch falls through the
        // check below to landscape (1). Only a stored 0 selects portrait.
        mOrientation = getOrientation(this);
        if (mOrientation != 0 && mOrientation != 1) {
            mOrientation = 1;
        }
        try {
            // Both images are read in one try block. If the portrait asset is missing, the
            // landscape one is never decoded either, and both fields stay null.
            final AssetManager am = getAssets();//掉用本地资源文件夹的图片
            InputStream part = am.open("bg_server_part.jpg");
            portraitBitmap = BitmapFactory.decodeStream(part);
            part.close();
            InputStream land = am.open("bg_server_land.jpg");
            landscapeBitmap = BitmapFactory.decodeStream(land);
            land.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bgImageView = findViewById(R.id.bgImageView);
        setBitmap(mOrientation);

        // init() runs only from onSuccess. On failure the status is logged and the activity keeps
        // showing the background, with no page loaded.
        JuheSDK.init(this, new IFlashCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("init success", response);
                init();
            }

            @Override
            public void onFailed(int status, String response) {
                Log.d("init onFailed", status + "");
            }
        }, savedInstanceState);

    }

    private void init() {
        String app_id = "YOUR_BUGLY_APP_ID";
        // Crash reporting is started with debug output off, and only after JuheSDK init has
        // succeeded.
        CrashReport.initCrashReport(getApplicationContext(), app_id, false);
        ((MyApplication) this.getApplication()).initSDK();
        webView = findViewById(R.id.wv_pay);
        // Lets media on the page start playing without a user tap first.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        //清除之前的缓存
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

        progressLabel = findViewById(R.id.progress_label);
        // Every resource request and every link the page follows passes through this client before
        // the WebView acts on it.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("JuheSdk", "setWebViewClient onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            // Handles every navigation itself and always returns true, so the WebView never
            // follows a link on its own. A URL on gameHost is loaded again through the cache
            // interceptor. Any other URL is handed to an external activity when one resolves for
            // ACTION_VIEW, and is dropped without notice when none does. If gameHost is null
            // because no game URL was configured, every link counts as foreign.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //其它网址交给外部应用打开
                if (gameHost != null && gameHost.equals(Uri.parse(url).getHost())) {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                } else if (checkAppInstalled(Html5WebViewActivity.this, url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;

            }

            // Both overloads route each request URL to the interceptor, which answers from its
            // cache configuration. This newer overload takes the URL from the request object.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
                String url = webResourceRequest.getUrl().toString();
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String s) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(s);
            }

        });
        // Script dialogs and full-screen custom views are only logged here. The custom view passed
        // to onShowCustomView is never attached.
        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("JuheSdk", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }


            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                Log.i("JuheSdk", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("JuheSdk", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("JuheSdk", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

        });

        // JavaScript is needed for both the game and the yofi bridge. DOM storage and the app
        // cache keep page data between runs, and the app cache and geolocation data live in
        // private app directories.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        //启动应用缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes this activity's @JavascriptInterface methods to the page as the object yofi, for
        // example yofi.login('{"callback":"onLogin"}'). Each method receives the raw JSON text and
        // parses it itself.
        webView.addJavascriptInterface(this, "yofi");

        //添加缓存解析
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        //不使用assets后缀解析
        builder.isAssetsSuffixMod(false);
        //设置debug
        builder.setDebug(false);
        // The builder has to be fully configured before init(builder) is called below. Both
        // timeouts are given in seconds.
        builder.setCachePath(new File(getCacheDir(), "cache_path_name"))                   //设置缓存路径
                .setCacheSize(Integer.MIN_VALUE)                    //设置缓存大小
                .setConnectTimeoutSecond(30)                        //设置超时时间
                .setReadTimeoutSecond(30)                           //同上
                .setCacheType(CacheType.FORCE);                     //设置缓存模式
        //配置缓存后缀名
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        // Adds these file extensions to those the interceptor caches, covering data, audio, font,
        // atlas and archive files that the game loads.
        cacheExtensionConfig.addExtension("json").addExtension("wave").addExtension("ttf").addExtension("bin").addExtension("atlas").addExtension("mp3").addExtension("ogg").addExtension("zip").addExtension("mem");
        builder.setAssetsDir("cache");//设置Assets内缓存文件夹名称
        builder.setCacheExtensionConfig(cacheExtensionConfig);                  //使用自定义后缀名
        // init has to come before initAssetsData and before every loadUrl through the interceptor,
        // because all of them use the singleton configured here.
        WebViewCacheInterceptorInst.getInstance().init(builder);
        //初始化assets缓存数据
        WebViewCacheInterceptorInst.getInstance().initAssetsData();

        if (getIntent() != null) {
            // Seconds since the epoch, appended as round so each launch requests a different URL.
            long round = System.currentTimeMillis() / 1000;

            // The game URL comes from the manifest meta-data key YOFI_GAME_URL. gameHost is taken
            // before the channel is appended. The channel id is the string resource named channel,
            // looked up by name through getIdentifier.
            String gameurl = getMetaDataFromApplication(Html5WebViewActivity.this, "YOFI_GAME_URL");
            if (gameurl != null) {
                gameHost = Uri.parse(gameurl).getHost();
                gameurl = gameurl + "&channelid=" + getResources().getString(getResources().getIdentifier("channel", "string", getPackageName()));
                Log.v("gameurl", gameurl);
            }

            String url = null;
            if (gameurl != null) {
                // Chooses the separator for round and orientation. For example, a configured URL
                // ending in ?sid=3, with channel c7, round 1000 and landscape, becomes
                // ...?sid=3&channelid=c7&round=1000&orientation=1.
                if (gameurl.indexOf("?") != -1) {
                    url = gameurl + "&round=" + round + "&orientation=" + mOrientation;
                } else {
                    url = gameurl + "?round=" + round + "&orientation=" + mOrientation;
                }
                WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                Log.v("游戏地址=", url);
            } else {
                // Without YOFI_GAME_URL, nothing is loaded and only a short toast appears.
                Toast.makeText(this, "配置错误!", Toast.LENGTH_SHORT).show();
            }
        }

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        // Old cache files are pruned on a separate thread, so the file scan does not hold up the
        // main thread during startup.
        new Thread(new Runnable() {

            @Override
            public void run() {
                scanAndDeleteCacheFile();
            }
        }).start();
    }

    /**
     * Deletes entries directly inside the interceptor's cache directory that were last modified
     * more than 2592000 seconds (30 × 86400) ago. Times are compared in whole seconds: a file
     * modified 2592001 seconds ago is deleted, and one at exactly 2592000 is kept. Subfolders are
     * not entered. listFiles returns null for a missing directory, which skips the loop.
     */
    private void scanAndDeleteCacheFile() {
        long round = System.currentTimeMillis() / 1000;
        long all = 2592000;//30天
        File cacheDir = WebViewCacheInterceptorInst.getInstance().getCachePath();
        File[] flist = cacheDir.listFiles();
        if (flist != null) {
            for (File mFile : flist) {
                if ((round - (mFile.lastModified() / 1000)) > all) {
                    mFile.delete();
                }
            }
        }
    }

    /**
     * Despite its name, this returns true whenever any activity resolves an ACTION_VIEW intent for
     * the URL, for example a browser for an http link. It does not look for one particular app.
     */
    public static boolean checkAppInstalled(Context context, String url) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ComponentName info = viewIntent.resolveActivity(context.getPackageManager());
        if (info == null) {
            return false;
        }
        return true;
    }

    /**
     * Activity的生命周期
     **/
    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback calls super first and then passes the same event to JuheSDK, so
        // the SDK sees every transition of this activity.
        JuheSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JuheSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system bars again each time the activity returns to the foreground, before
        // JuheSDK is told of the resume.
        hideBottomUIMenu();
        JuheSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JuheSDK.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JuheSDK.onDestroy(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JuheSDK.onStop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("TAG", "调用了onActivityResult:requestCode= " + requestCode + "resultCode=" + resultCode);
        // Results of activities started from this activity reach JuheSDK through this call, with
        // the request and result codes unchanged.
        JuheSDK.onActivityResult(this, requestCode, resultCode, intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JuheSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown. It starts JuheSDK's exit flow and returns
        // false, while other keys keep the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                JuheSDK.exitGame();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only logs the string the page passes in.
     */
    @JavascriptInterface
    public void yofi(String str) {
        Log.d("string", str);

    }

    /**
     * Called by the page when the game has finished loading. It hides the loading label and
     * background on the main thread, then replies callback(0).
     */
    @JavascriptInterface
    public void startGame(String data) {

        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

        //前端游戏加载完成隐藏界面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLabel.setVisibility(View.GONE);
                bgImageView.setVisibility(View.GONE);
            }
        });

        // getString throws for a missing key, so callback is still null here unless a non-empty
        // name was given. It is turned into an empty string, and the length check below then sends
        // no reply. Most bridge methods below repeat this pattern.
        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        if (callback != null && callback.length() > 0) {
            final String jsCallback = callback;
            webView.post(new Runnable() {

                @Override
                public void run() {
                    String loadUrl = "javascript:" + jsCallback + "(0)";
                    webView.loadUrl(loadUrl);
                }
            });
        }

    }

    /**
     * Waits 3000 ms and then starts JuheSDK.login, whose callbacks all reply through the same
     * callback name. A success result with code 0 answers callback(0, result JSON), and any other
     * code answers callback(1). A logout answers callback(4), and new messages answer callback(5).
     */
    @JavascriptInterface
    public void login(String data) {
        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }
        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        // This Handler is bound to the looper of the thread that calls login, and the delayed
        // login runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("---------->我是handler的延迟操作");
                JuheSDK.login(Html5WebViewActivity.this, new OnLoginCallback() {
                    @Override
                    public void onLoginSuccess(String ret) {
                        try {
                            // The result has to be JSON with an int code, a string accessToken and
                            // a string msg. If any of them is missing, the catch below replies
                            // callback(1) instead. accessToken is read only to enforce that it is
                            // present.
                            JSONObject obj = new JSONObject(ret);
                            final int code = obj.getInt("code");
                            // 返回中必须包含accessToken
                            obj.getString("accessToken");
                            String msg = obj.getString("msg");
                            Log.d("LittleDemo", "code:" + code + " | msg:" + msg);

                            if (jsCallback != null && jsCallback.length() > 0) {
                                //登录
                                if (code == 0) {
                                    webView.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // For example, with callback onLogin and result
                                            // {"code":0,"msg":"ok","accessToken":"t"}, this loads
                                            // javascript:onLogin(0,{...}). The object text is
                                            // inlined, so the page receives an object literal, not
                                            // a string.
                                            String loadUrl = "javascript:" + jsCallback + "(0," + obj.toString() + ")";
                                            webView.loadUrl(loadUrl);
                                        }
                                    });
                                } else {
                                    //登录失败
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });


                                    webView.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            String loadUrl = "javascript:" + jsCallback + "(1)";
                                            webView.loadUrl(loadUrl);
                                        }
                                    });
                                }
                            }
                            // Runs after every login result that parsed, whatever its code and
                            // even when there is no callback. It calls the page function
                            // deviceName with Build.MODEL inside single quotes.
                            final String modelStr = Build.MODEL;
                            webView.post(new Runnable() {

                                @Override
                                public void run() {
                                    String loadUrl = "javascript:deviceName('" + modelStr + "')";
                                    webView.loadUrl(loadUrl);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            if (jsCallback != null && jsCallback.length() > 0) {
                                webView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        String loadUrl = "javascript:" + jsCallback + "(1)";
                                        webView.loadUrl(loadUrl);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onLoginFailed(int status, String response) {
                        //登录失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        if (jsCallback != null && jsCallback.length() > 0) {
                            webView.post(new Runnable() {

                                @Override
                                public void run() {
                                    String loadUrl = "javascript:" + jsCallback + "(1)";
                                    webView.loadUrl(loadUrl);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLogoutSuccess(String response) {
                        if (jsCallback != null && jsCallback.length() > 0) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    String loadUrl = "javascript:" + jsCallback + "(4)";
                                    webView.loadUrl(loadUrl);
                                }
                            });
                        }

                    }

                    @Override
                    public void onHaveNewMessages() {
                        if (jsCallback != null && jsCallback.length() > 0) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    String loadUrl = "javascript:" + jsCallback + "(5)";
                                    webView.loadUrl(loadUrl);
                                }
                            });
                        }

                    }
                });
            }
        }, 3000);//延迟3秒执行

    }

    /**
     * Parses data like the other methods but only calls JuheSDK.logout. The page hears the outcome
     * as callback(4) through the callback registered in login.
     */
    @JavascriptInterface
    public void logout(String data) {

        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        JuheSDK.logout();
    }


    /**
     * Builds a PayInfo from param, always calls JuheSDK.pay, and answers callback(0) on success or
     * callback(1) on failure. callback is read first, so a request without a callback key throws
     * before param is read and pays with a PayInfo that has no fields set.
     */
    @JavascriptInterface
    public void pay(String data) {
        final PayInfo info = new PayInfo();
        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }

            // A missing param makes getJSONObject throw into the catch below. An empty param
            // object skips the copy.
            if (dt.getJSONObject("param") != null && dt.getJSONObject("param").length() > 0) {
                JSONObject param = dt.getJSONObject("param");

                // All values are read before any setter runs. One missing field, or a roleLevel
                // that is not an int, therefore leaves every field of info unset.
                String cpOrderId = param.getString("cpOrderId");
                String amount = param.getString("amount");
                String productId = param.getString("productId");
                String productName = param.getString("productName");
                String serverId = param.getString("serverId");
                String serverName = param.getString("serverName");
                String roleId = param.getString("roleId");
                String roleName = param.getString("roleName");
                int roleLevel = param.getInt("roleLevel");
                String extraParam = param.getString("extraParam");
                info.setCpOrderId(cpOrderId);
                info.setAmount(amount);
                info.setProductId(productId);
                info.setProductName(productName);
                info.setServerId(serverId);
                info.setServerName(serverName);
                info.setRoleId(roleId);
                info.setRoleName(roleName);
                info.setRoleLevel(roleLevel);
                info.setExtraParam(extraParam);
            }

        } catch (JSONException e) {
            // 忽略格式错误
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        JuheSDK.pay(this, info, new IFlashCallback() {
            @Override
            public void onSuccess(String response) {

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String loadUrl = "javascript:" + jsCallback + "(0)";
                        webView.loadUrl(loadUrl);
                    }
                });

            }

            @Override
            public void onFailed(int status, String response) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String loadUrl = "javascript:" + jsCallback + "(1)";
                        webView.loadUrl(loadUrl);
                    }
                });
            }
        });
    }

    /**
     * Fills GameData from param and passes it to JuheSDK.submitGameData along with the int
     * submitType. Any missing key or wrong type throws before the submit, so nothing is sent.
     */
    @JavascriptInterface
    public void submitGameData(String data) {
        Log.d("submitGameData", data);
        final GameData gameData = new GameData();
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("param") != null && dt.getString("param").length() > 0) {
                JSONObject param = dt.getJSONObject("param");
                String roleId = param.getString("roleId");
                String roleName = param.getString("roleName");
                int roleLevel = param.getInt("roleLevel");
                // roleCreateTime may arrive as a JSON string or a number, because getString
                // returns the number's text before Long.valueOf parses it.
                long roleCreateTime = Long.valueOf(param.getString("roleCreateTime"));
                String serverId = param.getString("serverId");
                String serverName = param.getString("serverName");
                int battlePoint = param.getInt("battlePoint");
                int vipLevel = param.getInt("vipLevel");
                gameData.setRoleId(roleId);
                gameData.setRoleName(roleName);
                gameData.setRoleLevel(roleLevel);
                gameData.setRoleCreateTime(roleCreateTime);
                gameData.setServerId(serverId);
                gameData.setServerName(serverName);
                gameData.setBattlePoint(battlePoint);
                gameData.setVipLevel(vipLevel);
                int type = param.getInt("submitType");
                JuheSDK.submitGameData(gameData, type);
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }
    }

    /**
     * param holds the stage as text or a number; for example, {"param":"2"} and {"param":2} both
     * pass 2 to JuheSDK.gameStage. A missing param skips the call.
     */
    @JavascriptInterface
    public void gameStage(String data) {

        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("param") != null && dt.getString("param").length() > 0) {
                int state = Integer.parseInt(dt.getString("param"));
                JuheSDK.gameStage(state);
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

    }


    /**
     * Replies callback(0,YoFiSDK). The second argument is written into the script as a bare name,
     * not a quoted string.
     */
    @JavascriptInterface
    public void getSDKName(String data) {
        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        if (jsCallback != null && jsCallback.length() > 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + jsCallback + "(0,YoFiSDK)");
                }
            });
        }
    }


    /**
     * Asks JuheSDK for the server state. When the result parses and holds an int state, the whole
     * JSON object goes to the page as callback(0,{...}). An unparsable result, a result without
     * state, or a failed request replies callback(1).
     */
    @JavascriptInterface
    public void getServerState(String data) {
        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        JuheSDK.getServerState(this, new IFlashCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    // 返回中必须包含state
                    obj.getInt("state");
                    if (jsCallback != null && jsCallback.length() > 0) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + jsCallback + "(0," + obj + ")");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (jsCallback != null && jsCallback.length() > 0) {
                        webView.post(new Runnable() {

                            @Override
                            public void run() {
                                String loadUrl = "javascript:" + jsCallback + "(1)";
                                webView.loadUrl(loadUrl);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(int status, String response) {
                if (jsCallback != null && jsCallback.length() > 0) {
                    webView.post(new Runnable() {

                        @Override
                        public void run() {
                            String loadUrl = "javascript:" + jsCallback + "(1)";
                            webView.loadUrl(loadUrl);
                        }
                    });
                }
            }
        });
    }


    /**
     * Copies every key of param except name into a Bundle as strings, with getString turning
     * numbers and booleans into their text. A missing param stops before the loop.
     */
    @JavascriptInterface
    public void eventRecord(String data) {
        Bundle bundle = new Bundle();
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getJSONObject("param") != null && dt.getJSONObject("param").length() > 0) {
                JSONObject param = dt.getJSONObject("param");
                Iterator<String> iter = param.keys();
                while (iter.hasNext()) {
                    String name = iter.next();
                    if (name.equals("name")) {
                        param.getString("name");
                    } else {
                        bundle.putString(name, param.getString(name));
                    }
                }
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }
    }


    @JavascriptInterface
    public void getPhoneNum(String data) {
        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        if (jsCallback != null && jsCallback.length() > 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String mPhoneNum = "";
                    webView.loadUrl("javascript:" + jsCallback + "(0," + mPhoneNum + ")");
                }
            });
        }
    }

    @JavascriptInterface
    public void getAge(String data) {
        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        if (jsCallback != null && jsCallback.length() > 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + jsCallback + "(0,0)");
                }
            });
        }
    }


    @JavascriptInterface
    public void showUserCenter(String data) {
        JuheSDK.showUserCenter();
    }

    /**
     * Undoes what startGame hides: on the main thread it sets the label to the game_loading string
     * and shows the label and background again, then replies callback(0).
     */
    @JavascriptInterface
    public void showStartBGImage(String data) {

        //显示加载背景
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLabel.setText(getString(R.string.game_loading));
                progressLabel.setVisibility(View.VISIBLE);
                bgImageView.setVisibility(View.VISIBLE);
            }
        });

        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        if (jsCallback != null && jsCallback.length() > 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String loadUrl = "javascript:" + jsCallback + "(0)";
                    webView.loadUrl(loadUrl);
                }
            });
        }
    }


    /**
     * param is read before callback, so a request without param gets neither a reply nor a contact
     * request. JuheSDK.showContact runs only when roleId, roleName, serverId and serverName are
     * all present and non-empty. No reply is sent in either case.
     */
    @JavascriptInterface
    public void showContact(String data) {
        String roleId = null;
        String roleName = null;
        String serverId = null;
        String serverName = null;

        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            JSONObject param = dt.getJSONObject("param");
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
            if (param.getString("roleId") != null && param.getString("roleId").length() > 0) {
                roleId = param.getString("roleId");
            }
            if (param.getString("roleName") != null && param.getString("roleName").length() > 0) {
                roleName = param.getString("roleName");
            }
            if (param.getString("serverId") != null && param.getString("serverId").length() > 0) {
                serverId = param.getString("serverId");
            }
            if (param.getString("serverName") != null && param.getString("serverName").length() > 0) {
                serverName = param.getString("serverName");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        if (roleId != null && roleName != null && serverId != null && serverName != null) {
            JuheSDK.showContact(roleId, roleName, serverId, serverName);
        }
    }


    @JavascriptInterface
    public void isTourist(String data) {
        Boolean isTourist = false;
        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        if (jsCallback != null && jsCallback.length() > 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String mTourist = "0";
                    if (isTourist) {
                        mTourist = "1";
                    } else {
                        mTourist = "0";
                    }
                    webView.loadUrl("javascript:" + jsCallback + "(0," + mTourist + ")");
                }
            });
        }

    }

    /**
     * Reads versionName on the calling thread. Replies callback(0,'<versionName>') with the name
     * in single quotes, or callback(1) when the version came back empty.
     */
    @JavascriptInterface
    public void getVersion(String data) {
        final String version = getAppVersionName(this);
        String callback = null;
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                callback = dt.getString("callback");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;

        if (jsCallback != null && jsCallback.length() > 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (version != null && version.length() > 0) {
                        webView.loadUrl("javascript:" + jsCallback + "(0,'" + version + "')");
                    } else {
                        webView.loadUrl("javascript:" + jsCallback + "(1)");
                    }
                }
            });
        }

    }

    /**
     * Replaces the loading label text with param. When param is missing or the JSON is invalid,
     * the label is set to an empty string rather than left unchanged.
     */
    @JavascriptInterface
    public void showLoadingLog(String data) {
        String labelText = "";
        try {
            JSONObject dt = new JSONObject(data);
            if (dt.getString("param") != null && dt.getString("param").length() > 0) {
                labelText = dt.getString("param");
            }
        } catch (JSONException e) {
            // 忽略格式错误
        }
        final String finalLabelText = labelText;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLabel.setText(finalLabelText);
            }
        });
    }

    /**
     * Clears the interceptor cache on a new thread, then sends a message to a Handler created on
     * the calling thread. Its handleMessage parses callback and replies callback(0). Because data
     * is parsed only after clearing, a malformed request still clears the cache but gets no reply.
     */
    @JavascriptInterface
    public void clearCache(final String data) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String callback = null;
                try {
                    JSONObject dt = new JSONObject(data);
                    if (dt.getString("callback") != null && dt.getString("callback").length() > 0) {
                        callback = dt.getString("callback");
                    }
                } catch (JSONException e) {
                    // 忽略格式错误
                }

                if (callback == null || callback.length() <= 0) {
                    callback = "";
                }
                final String jsCallback = callback;

                if (jsCallback != null && jsCallback.length() > 0) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            String loadUrl = "javascript:" + jsCallback + "(0)";
                            webView.loadUrl(loadUrl);
                        }
                    });
                }
            }
        };

        new Thread(new Runnable() {

            @Override
            public void run() {
                deleteDirectory();
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }


    /**
     * Stores the orientation under the key orientien, which getOrientation reads in the next
     * onCreate. commit writes synchronously, so the value is persisted when this returns.
     */
    @JavascriptInterface
    public static void saveOrientation(int type, Activity mActivity) {
        SharedPreferences spf = mActivity.getSharedPreferences("YoFiSdk", MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putInt("orientien", type);
        edit.commit();
    }

    /**
     * Returns 2 when nothing has been saved. onCreate maps that value, and any other value besides
     * 0 or 1, to landscape (1).
     */
    public static int getOrientation(Activity context) {
        SharedPreferences spf = context.getSharedPreferences("YoFiSdk", MODE_PRIVATE);
        return spf.getInt("orientien", 2);
    }

    /**
     * 0 shows the portrait image. Every other value shows the landscape one, including an
     * unclamped 2.
     */
    private void setBitmap(int orientation) {
        if (orientation == 0) {
            bgImageView.setImageBitmap(portraitBitmap);
        } else {
            bgImageView.setImageBitmap(landscapeBitmap);
        }
    }

    private String createOrderId() {

        return md5("abced" + Long.toString(new GregorianCalendar().getTimeInMillis()));
    }

    /**
     * Returns the lower-case, 32-character hex MD5 of the string's bytes in the platform default
     * charset, or null if MD5 is unavailable. Each of the 16 digest bytes becomes two characters,
     * high nibble first.
     */
    private String md5(String string) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            // 获得摘要
            byte[] strTemp = md.digest();
            // 把摘要转换成十六进制的字符串形式
            char str[] = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = strTemp[i];
                // byte0 is sign-extended to int before the shift, so the & 0xf keeps only the high
                // nibble. For example, 0xA3 becomes 0xFFFFFFA3, shifts to 0x0FFFFFFA and masks to
                // 0xA, writing 'a'; the next line then writes '3' for the low nibble.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap getAssetsImage() {
        Bitmap image = null;
        final AssetManager am = getAssets();
        try {
            // Decodes one bundled background from the assets cache folder. It returns null if the
            // asset cannot be opened.
            String filename = "cache/atlas/ui/init/bg_server.jpg";
            image = BitmapFactory.decodeStream(am.open(filename));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Returns false when the path does not exist or File construction throws, for example on a
     * null path. It returns true otherwise, including for directories.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * From API 12 to 18, only the navigation bar is hidden. From API 19, immersive mode keeps the
     * bars hidden until the user swipes from an edge, lays content out behind them and makes
     * navigation translucent. Below API 12 nothing changes.
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // low api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    /**
     * Overrides Activity.deleteFile so that a key names an entry in the interceptor cache, stored
     * as md5(key) with the suffixes .0 and .1, and both files are deleted when present. If .1 is
     * absent, the result is whether .0 was deleted. If .1 exists, the result is true only when .1
     * was deleted and .0 was deleted or is already gone.
     */
    @Override
    public boolean deleteFile(String key) {
        String md5Name = md5(key);
        Boolean result = false;
        File cacheDir = WebViewCacheInterceptorInst.getInstance().getCachePath();
        File targetFile = new File(cacheDir, md5Name + ".0");
        if (targetFile.isFile()) {
            if (targetFile.exists()) {
                result = targetFile.delete();
            }
        }
        targetFile = new File(cacheDir, md5Name + ".1");
        if (targetFile.isFile()) {
            if (targetFile.exists()) {
                // Using & instead of && means targetFile.delete() runs even when the left side is
                // false.
                result = (result || !new File(cacheDir, md5Name + ".0").exists()) & targetFile.delete();
            }
        }

        Log.d("deleteFile:", result ? "true" : "false   filePath:" + key);
        return result;
    }


    /**
     * Empties the whole interceptor cache. clearCache calls this from a background thread.
     */
    public void deleteDirectory() {
        WebViewCacheInterceptorInst.getInstance().clearCache();

    }


    /**
     * Returns the manifest versionName, or an empty string when it is null or empty or when the
     * package lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if ((versionName == null) || (versionName.length() <= 0)) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 获取meta中的信息
     */
    public static String getMetaDataFromApplication(Activity context, String key) {
        // Returns null when the application has no meta-data bundle (the resulting
        // NullPointerException is caught), when the key is absent or its value is not a string, or
        // when the package lookup fails.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context
                            .getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException nameNot) {
            nameNot.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
