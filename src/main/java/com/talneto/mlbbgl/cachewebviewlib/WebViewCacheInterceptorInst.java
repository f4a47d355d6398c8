/*
 * Keeps one process-wide WebViewCacheInterceptor that callers reach through getInstance, and
 * forwards every call to it. init must come first: mInterceptor stays null until then, so any
 * other method would throw NullPointerException. Calling init again replaces the interceptor,
 * including its asset list, which must then be loaded again.
 */
package com.talneto.mlbbgl.cachewebviewlib;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * WebViewCacheInterceptor的全局单例，init(builder)之后使用
 **/
public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor mInterceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        // build runs here, so Builder changes made after init have no effect.
        mInterceptor = builder.build();
    }

    public void initAssetsData() {
        mInterceptor.initAssetsData();
    }

    public void loadUrl(WebView webView, String url) {
        mInterceptor.loadUrl(webView, url);
    }

    public WebResourceResponse interceptRequest(String url) {
        return mInterceptor.interceptRequest(url);
    }

    public File getCachePath() {
        return mInterceptor.getCachePath();
    }

    public void clearCache() {
        mInterceptor.clearCache();
    }
}
