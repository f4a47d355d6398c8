/*
 * Serves WebView resource requests in three tiers, for URLs whose file extension the
 * CacheExtensionConfig allows. First it tries a file under the assets directory, matched by file
 * name or by trailing path. Otherwise it asks an OkHttp client with a disk cache, which answers
 * from that cache or the network and stores what it fetches. The Builder fixes every setting when
 * build runs. initAssetsData must run before assets can match, because the asset list stays empty
 * until then. A null return from interceptRequest leaves the request to the WebView.
 */
package com.talneto.mlbbgl.cachewebviewlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.talneto.mlbbgl.cachewebviewlib.config.CacheExtensionConfig;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截WebView的资源请求：先从assets缓存目录，再从磁盘缓存，最后从网络获取并存入磁盘缓存
 **/
public class WebViewCacheInterceptor {

    private static final String TAG = "WebViewCacheInterceptor";
    /**
     * This is 100 MiB (104,857,600 bytes), and it also serves as the fallback when a size of zero
     * or less is set.
     */
    private static final long DEFAULT_CACHE_SIZE = 100 * 1024 * 1024;

    private final Context mContext;
    private final File mCachePath;
    private final boolean mAssetsSuffixMod;
    private final boolean mDebug;
    private final String mAssetsDir;
    private final CacheExtensionConfig mCacheExtensionConfig;
    private final OkHttpClient mHttpClient;
    /**
     * This list is replaced as a whole by initAssetsData. Until then it is empty, so every allowed
     * request goes to OkHttp.
     */
    private List<String> mAssetsFiles = new ArrayList<>();

    private WebViewCacheInterceptor(Builder builder) {
        mContext = builder.mContext;
        mCachePath = builder.mCachePath;
        mAssetsSuffixMod = builder.mAssetsSuffixMod;
        mDebug = builder.mDebug;
        mAssetsDir = builder.mAssetsDir;
        mCacheExtensionConfig = builder.mCacheExtensionConfig;
        // A setCacheSize of 0 or a negative value would give an unusable Cache, so it falls back
        // to 100 MiB.
        long cacheSize = builder.mCacheSize > 0 ? builder.mCacheSize : DEFAULT_CACHE_SIZE;
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .cache(new Cache(mCachePath, cacheSize))
                .connectTimeout(builder.mConnectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.mReadTimeoutSecond, TimeUnit.SECONDS);
        // This is a network interceptor, so it rewrites headers before OkHttp's cache decides
        // whether to store the response. Responses answered from the disk cache do not pass
        // through it again.
        if (builder.mCacheType == CacheType.FORCE) {
            //强制缓存：不论服务器的缓存头，成功的响应都存入并视为新鲜
            client.addNetworkInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                // Error responses keep their headers, so a 404 is not pinned in the cache.
                if (!response.isSuccessful()) {
                    return response;
                }
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Expires")
                        .header("Cache-Control", "max-age=" + Integer.MAX_VALUE)
                        .build();
            });
        }
        mHttpClient = client.build();
    }

    /**
     * 列出assets缓存目录下的全部文件（相对该目录的路径）
     **/
    public void initAssetsData() {
        // The list is rebuilt from scratch and then swapped in, so calling this again replaces the
        // entries rather than adding duplicates. With no assets directory set, the list stays
        // empty.
        List<String> files = new ArrayList<>();
        if (mAssetsDir != null) {
            listAssets(mContext.getAssets(), "", files);
        }
        mAssetsFiles = files;
    }

    /**
     * Walks the assets tree depth first and collects paths relative to mAssetsDir.
     * AssetManager.list gives an empty array for a file, so any name with no children counts as a
     * file. For example, with mAssetsDir "cache", the file cache/atlas/ui/init/bg_server.jpg
     * yields "atlas/ui/init/bg_server.jpg". An IOException abandons only the branch being listed.
     */
    private void listAssets(AssetManager am, String path, List<String> files) {
        try {
            String[] names = am.list(path.isEmpty() ? mAssetsDir : mAssetsDir + "/" + path);
            if (names == null || names.length == 0) {
                // The root itself has an empty path and is never recorded as a file, even when the
                // directory is empty.
                if (!path.isEmpty()) {
                    files.add(path);
                }
                return;
            }
            for (String name : names) {
                listAssets(am, path.isEmpty() ? name : path + "/" + name, files);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * Returns null whenever the WebView should load the URL itself: the URL does not parse, the
     * extension is not allowed, or the fetch failed or got an error status.
     */
    public WebResourceResponse interceptRequest(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        List<String> segments = httpUrl.pathSegments();
        String fileName = segments.get(segments.size() - 1);
        // Only the path is examined, so the query string is ignored. For "/game/a.min.js?v=2" the
        // extension is "js". A name without a dot has the extension "".
        String extension = fileName.indexOf('.') == -1 ? "" : fileName.substring(fileName.lastIndexOf('.') + 1);
        if (!mCacheExtensionConfig.canCache(extension)) {
            return null;
        }
        // This guess from the extension is used only for asset hits. A fetched response replaces
        // it with the server's Content-Type when one is present.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The path is rebuilt with a leading "/" so an asset path matches only on a segment
        // boundary. "/game/atlas/x.jpg" ends with "/atlas/x.jpg", but "/game/xatlas/x.jpg" does
        // not.
        String path = "/" + String.join("/", segments);
        for (String asset : mAssetsFiles) {
            // Suffix mode compares only file names, so the first asset with the same name wins
            // whatever its folder. Path mode requires the asset's whole relative path to end the
            // URL path.
            boolean match = mAssetsSuffixMod
                    ? asset.substring(asset.lastIndexOf('/') + 1).equals(fileName)
                    : path.endsWith("/" + asset);
            if (match) {
                try {
                    WebResourceResponse response = new WebResourceResponse(mimeType, null,
                            mContext.getAssets().open(mAssetsDir + "/" + asset));
                    log("assets", url);
                    return response;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // This is a synchronous call on the caller's thread. OkHttp checks its disk cache
            // before touching the network.
            Response response = mHttpClient.newCall(new Request.Builder().url(httpUrl).build()).execute();
            if (!response.isSuccessful()) {
                // The body is not handed on here, so it is closed to release the connection.
                response.close();
                log("error " + response.code(), url);
                return null;
            }
            // A null networkResponse means the disk cache alone answered.
            log(response.networkResponse() == null ? "disk cache" : "network", url);
            MediaType contentType = response.body().contentType();
            String encoding = null;
            if (contentType != null) {
                mimeType = contentType.type() + "/" + contentType.subtype();
                // The charset, when present, becomes the encoding the WebView uses to decode text.
                encoding = contentType.charset() == null ? null : contentType.charset().name();
            }
            // The open body stream passes to the WebView and is not closed here. OkHttp writes the
            // cache entry as that stream is read to the end.
            return new WebResourceResponse(mimeType, encoding, response.body().byteStream());
        } catch (IOException e) {
            // This covers connection failures such as a server that is down when the cache holds
            // no entry.
            log("failed " + e, url);
            return null;
        }
    }

    public File getCachePath() {
        return mCachePath;
    }

    public void clearCache() {
        try {
            // Deletes every stored entry. The cache and client remain usable afterwards.
            mHttpClient.cache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void log(String from, String url) {
        if (mDebug) {
            Log.d(TAG, from + ": " + url);
        }
    }

    /**
     * Collects settings with defaults: 100 MiB cache, 20-second connect and read timeouts, NORMAL
     * cache type, no assets directory, path matching, and the default extension list.
     */
    public static class Builder {
        private final Context mContext;
        private File mCachePath;
        private long mCacheSize = DEFAULT_CACHE_SIZE;
        private long mConnectTimeoutSecond = 20;
        private long mReadTimeoutSecond = 20;
        private CacheType mCacheType = CacheType.NORMAL;
        private boolean mAssetsSuffixMod;
        private boolean mDebug;
        private String mAssetsDir;
        private CacheExtensionConfig mCacheExtensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            // Keeping the application context means the interceptor does not hold on to the
            // Activity that built it.
            mContext = context.getApplicationContext();
            // This default directory applies unless setCachePath is called.
            mCachePath = new File(mContext.getCacheDir(), "CacheWebViewCache");
        }

        public Builder isAssetsSuffixMod(boolean suffixMod) {
            mAssetsSuffixMod = suffixMod;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setCachePath(File cachePath) {
            mCachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            mCacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            mConnectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            mReadTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            mCacheType = cacheType;
            return this;
        }

        /**
         * Leaving this null makes initAssetsData produce an empty list, so no request is ever
         * served from assets.
         */
        public Builder setAssetsDir(String assetsDir) {
            mAssetsDir = assetsDir;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            mCacheExtensionConfig = cacheExtensionConfig;
            return this;
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
