/*
 * Robolectric tests of the activity's resource caching, run against a local MockWebServer.
 * Requests go through the activity's WebView client exactly as the WebView sends them. The tests
 * check assets hits, disk-cache hits, what is left to the WebView, deletion through deleteFile and
 * the clearCache bridge call, and the removal of old cache files at launch. cached maps a URL to
 * the two files that OkHttp's cache writes for it.
 */
package com.talneto.mlbbgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final MockWebServer server = new MockWebServer();
    private Page page;

    @Before
    public void launch() throws IOException {
        server.start();
        page = Page.launch();
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    private static String read(InputStream in) throws IOException {
        // The stream is closed after reading. ISO_8859_1 maps each byte to one char, so binary
        // bodies such as images compare byte for byte.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Asks the activity's WebView client for the URL as the WebView does: its body, or null if left to the WebView. */
    private String intercept(String url) throws IOException {
        WebResourceResponse response = shadowOf(page.view).getWebViewClient().shouldInterceptRequest(page.view,
                new WebResourceRequest() {
                    public Uri getUrl() {
                        return Uri.parse(url);
                    }

                    public boolean isForMainFrame() {
                        return false;
                    }

                    public boolean isRedirect() {
                        return false;
                    }

                    public boolean hasGesture() {
                        return false;
                    }

                    public String getMethod() {
                        return "GET";
                    }

                    public Map<String, String> getRequestHeaders() {
                        return Collections.emptyMap();
                    }
                });
        return response == null ? null : read(response.getData());
    }

    private File cached(String url, String suffix) {
        // OkHttp's Cache names each entry after a hash of its URL, writing metadata to ".0" and
        // the body to ".1". The test expects the activity to keep them under cache_path_name.
        return new File(new File(page.activity.getCacheDir(), "cache_path_name"), Cache.key(HttpUrl.get(url)) + suffix);
    }

    private String fetched(String path, String body) throws IOException {
        // no-store would normally forbid storing the response, so the cache tests pass only when
        // responses are cached despite their headers, as CacheType.FORCE does.
        server.enqueue(new MockResponse().setBody(body).addHeader("Cache-Control", "no-store"));
        String url = server.url(path).toString();
        assertEquals(body, intercept(url));
        return url;
    }

    @Test
    public void aFetchedFileIsStoredAndThenServedFromTheDiskCache() throws Exception {
        String url = fetched("/game/config.json", "{\"level\":1}");
        // The second read is served from disk, which is why the server counts only one request.
        assertEquals("{\"level\":1}", intercept(url));
        assertEquals(1, server.getRequestCount());
        assertTrue(cached(url, ".0").isFile() && cached(url, ".1").isFile());
    }

    @Test
    public void otherTypesErrorsAndDeadServersAreLeftToTheWebView() throws Exception {
        // html is not on the extension list, so the request is refused before any network call.
        assertNull(intercept(server.url("/game/index.html").toString()));
        assertEquals(0, server.getRequestCount());
        // A 404 reaches the server, but its response is not handed to the WebView.
        server.enqueue(new MockResponse().setResponseCode(404));
        assertNull(intercept(server.url("/game/missing.json").toString()));
        assertEquals(1, server.getRequestCount());
        String gone = server.url("/game/gone.json").toString();
        // With the server stopped the connection fails, and the request is again left to the
        // WebView.
        server.shutdown();
        assertNull(intercept(gone));
    }

    @Test
    public void aFileInTheAssetsCacheFolderIsServedWithoutARequest() throws Exception {
        // Path matching example: the request path /game/atlas/ui/init/bg_server.jpg ends with the
        // asset path atlas/ui/init/bg_server.jpg under the cache assets folder.
        assertEquals(read(page.activity.getAssets().open("cache/atlas/ui/init/bg_server.jpg")),
                intercept(server.url("/game/atlas/ui/init/bg_server.jpg").toString()));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void deleteFileAndTheBridgesClearCacheRemoveCachedFiles() throws Exception {
        String first = fetched("/game/a.json", "{}");
        String second = fetched("/game/b.json", "[]");
        // Given a URL, the activity's deleteFile is expected to remove only that URL's cache
        // entry.
        assertTrue(page.activity.deleteFile(first));
        assertFalse(cached(first, ".0").exists() || cached(first, ".1").exists());
        assertTrue(cached(second, ".0").exists());
        // The answer may come from another of the app's threads, so this waits up to 5 s of real
        // time.
        assertEquals(List.of("javascript:cb(0)"), page.call("clearCache", "{\"callback\":\"cb\"}", 5000));
        assertFalse(cached(second, ".0").exists() || cached(second, ".1").exists());
    }

    @Test
    public void launchDeletesCacheFilesOlderThanThirtyDays() throws Exception {
        File dir = new File(page.activity.getCacheDir(), "cache_path_name");
        File old = new File(dir, "old.0");
        File recent = new File(dir, "recent.0");
        assertTrue(dir.mkdirs() && old.createNewFile() && recent.createNewFile());
        // 31 and 29 days sit on either side of a 30-day limit.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 31 * DAY));
        assertTrue(recent.setLastModified(System.currentTimeMillis() - 29 * DAY));
        Page.launch();
        // Deletion is expected to finish after launch returns, so the test polls for up to about 5
        // s.
        for (int i = 0; i < 500 && old.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
