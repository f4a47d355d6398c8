/*
 * Robolectric tests of the activity's launch, configuration and navigation. They cover how the
 * game URL is built from manifest meta-data, the channel string, the time and the saved
 * orientation, and the error shown when the meta-data is missing. They also check how the WebView
 * client splits links between in-view loads and outside apps, and use addViewer to make
 * Robolectric's package manager resolve a view intent.
 */
package com.talneto.mlbbgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Html5WebViewActivityTest {

    /**
     * The cast assumes the activity set a bitmap drawable on the background view.
     */
    private static Bitmap background(Page page) {
        ImageView bg = page.activity.findViewById(R.id.bgImageView);
        return ((BitmapDrawable) bg.getDrawable()).getBitmap();
    }

    @Test
    public void launchLoadsTheGameUrlBehindTheLoadingScreen() throws Exception {
        Page page = Page.launch();
        // The game URL comes from the YOFI_GAME_URL meta-data in the manifest, read here just as
        // the activity does.
        String gameUrl = page.activity.getPackageManager().getApplicationInfo(page.activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("YOFI_GAME_URL");
        // The expected URL is gameUrl + "&channelid=" + channel + "&round=" + seconds +
        // "&orientation=1", so only the round value varies between runs.
        String prefix = gameUrl + "&channelid=" + page.activity.getString(R.string.channel) + "&round=";
        String url = page.loadedUrl();
        assertTrue(url, url.startsWith(prefix) && url.endsWith("&orientation=1"));
        // round is a Unix time in seconds, so it is compared with currentTimeMillis / 1000 and
        // allowed to be up to 60 s away.
        long round = Long.parseLong(url.substring(prefix.length(), url.length() - "&orientation=1".length()));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - round) < 60);
        assertTrue(page.view.getSettings().getJavaScriptEnabled());
        // The activity object itself is expected to be the registered "yofi" interface.
        assertSame(page.activity, shadowOf(page.view).getJavascriptInterface("yofi"));
        // Orientation 1 is expected to pick a landscape background, wider than it is tall.
        assertTrue(background(page).getWidth() > background(page).getHeight());
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.progress_label).getVisibility());
    }

    @Test
    public void withoutTheGameUrlTheLaunchToastsAConfigErrorAndLoadsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // The meta-data is removed before Page.launch, so the activity starts with no game URL.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("YOFI_GAME_URL");
        Page page = Page.launch();
        assertEquals("配置错误!", ShadowToast.getTextOfLatestToast());
        assertNull(page.loadedUrl());
    }

    @Test
    public void theSavedOrientationSetsTheNextLaunchsBackgroundAndUrl() {
        // The saved value outlives the activity that stored it, so the next launch picks it up in
        // both its URL and its background.
        Html5WebViewActivity.saveOrientation(0, Page.launch().activity);
        Page page = Page.launch();
        assertTrue(page.loadedUrl(), page.loadedUrl().endsWith("&orientation=0"));
        assertTrue(background(page).getHeight() > background(page).getWidth());
    }

    @Test
    public void theBackKeyExitsThroughTheSdk() {
        Page page = Page.launch();
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is expected to finish the activity.
        assertTrue(page.activity.isFinishing());
    }

    /**
     * Registers a view-only activity for the given URI scheme, so intent resolution finds an app
     * that handles that scheme.
     */
    private static void addViewer(Context context, String scheme) throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Viewer");
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void linksLoadInTheViewOnlyOnTheGamesHostAndOtherSitesOpenOutside() throws Exception {
        Page page = Page.launch();
        addViewer(page.activity, "https");
        WebViewClient client = shadowOf(page.view).getWebViewClient();
        // localhost:8080 is expected to be the configured game host. The client returns true in
        // both cases because it handles each link itself: game-host links load in the view, and
        // other hosts leave the loaded URL unchanged and start an activity whose data is the link.
        assertTrue(client.shouldOverrideUrlLoading(page.view, "http://localhost:8080/game/next.html"));
        assertEquals("http://localhost:8080/game/next.html", page.loadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(page.view, "https://example.com/"));
        assertEquals("http://localhost:8080/game/next.html", page.loadedUrl());
        assertEquals("https://example.com/", shadowOf(page.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void checkAppInstalledTellsWhetherAnAppViewsTheUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        addViewer(context, "viewer");
        // This is true only when some activity handles the URI's scheme; "nothing" has no handler.
        assertTrue(Html5WebViewActivity.checkAppInstalled(context, "viewer://open"));
        assertFalse(Html5WebViewActivity.checkAppInstalled(context, "nothing://open"));
    }
}
