/*
 * Wraps one launched activity and the Robolectric shadow of its WebView. call and sent together
 * turn a bridge call into the list of URLs the app loaded afterwards. last records the newest URL
 * already reported, so each load is returned exactly once.
 */
package com.talneto.mlbbgl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game page's part: launches the activity as Android does, calls window.yofi.NAME(json) and collects the
 * javascript: URLs that the app sends back to the page.
 */
class Page {
    final Html5WebViewActivity activity;
    final WebView view;
    private final ShadowWebView web;
    private String last;

    Page(Html5WebViewActivity activity) {
        this.activity = activity;
        // The X5 view's getView gives the Android WebView inside it, which is what Robolectric
        // shadows.
        view = (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.wv_pay)).getView();
        web = shadowOf(view);
        // Starting from the URL loaded at launch keeps the game page from showing up as a bridge
        // answer.
        last = web.getLastLoadedUrl();
    }

    static Page launch() {
        // setup drives the activity through create, start and resume, as Android does at launch.
        return new Page(Robolectric.buildActivity(Html5WebViewActivity.class).setup().get());
    }

    String loadedUrl() {
        return web.getLastLoadedUrl();
    }

    /**
     * Calls the bridge as the page does and returns what the app sent back within 5 s of the app's clock, waiting up
     * to waitMillis of real time for an answer that comes from one of the app's threads.
     */
    List<String> call(String method, String json, long waitMillis) throws Exception {
        Object yofi = web.getJavascriptInterface("yofi");
        // The method is looked up by name with a single String parameter, so an unknown name
        // throws NoSuchMethodException. An exception thrown inside the bridge arrives wrapped in
        // InvocationTargetException.
        yofi.getClass().getMethod(method, String.class).invoke(yofi, json);
        List<String> urls = sent();
        // With waitMillis 0 this loop never runs. Otherwise it polls every 10 ms until a URL
        // appears or the real-time deadline passes.
        for (long end = System.currentTimeMillis() + waitMillis; urls.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            urls = sent();
        }
        return urls;
    }

    List<String> call(String method, String json) throws Exception {
        return call(method, json, 0);
    }

    /** Runs the main looper's tasks due within 5 s, one at a time, collecting each URL loaded. */
    List<String> sent() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> urls = new ArrayList<>();
        // The 5-second window is measured on SystemClock uptime, the clock Robolectric's main
        // looper schedules by.
        long until = SystemClock.uptimeMillis() + 5000;
        Duration next;
        // A zero Duration means nothing is queued. Tasks due beyond the window stay queued for a
        // later call.
        while (!(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= until) {
            looper.runOneTask();
            if (web.getLastLoadedUrl() != last) {
                last = web.getLastLoadedUrl();
                urls.add(last);
            }
        }
        return urls;
    }
}
