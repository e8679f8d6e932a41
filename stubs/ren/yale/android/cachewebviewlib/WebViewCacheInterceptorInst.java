/*
 * Small working replacement for the web cache library, which is not served here:
 * an in-memory cache of the page's static files (GET of .js, .css, images, sounds),
 * fetched with OkHttp. Anything else gets null, so the WebView loads it itself.
 */
package ren.yale.android.cachewebviewlib;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewCacheInterceptorInst {
    private static final String TAG = "WebViewCache";
    private static final List<String> STATIC_EXTENSIONS = Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "mp3", "ogg", "wav", "json", "ttf", "woff");
    private static WebViewCacheInterceptorInst sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Files are cached only in memory for this process, with no size limit or expiry, and are lost
     * when the process ends. The library instead keeps them in a disk cache.
     */
    private final Map<String, CachedFile> mCache = new ConcurrentHashMap<String, CachedFile>();

    private static class CachedFile {
        final String mimeType;
        final byte[] bytes;

        CachedFile(String mimeType, byte[] bytes) {
            this.mimeType = mimeType;
            this.bytes = bytes;
        }
    }

    public static synchronized WebViewCacheInterceptorInst getInstance() {
        if (sInstance == null) {
            sInstance = new WebViewCacheInterceptorInst();
        }
        return sInstance;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        String url = request.getUrl().toString();
        String path = request.getUrl().getPath();
        String extension = path == null ? "" : path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (!"GET".equals(request.getMethod()) || !STATIC_EXTENSIONS.contains(extension)) {
            return null;
        }
        CachedFile file = mCache.get(url);
        if (file == null) {
            file = fetch(url);
            if (file == null) {
                return null;
            }
            mCache.put(url, file);
        } else {
            Log.d(TAG, "from cache " + url);
        }
        return new WebResourceResponse(file.mimeType, "UTF-8", new ByteArrayInputStream(file.bytes));
    }

    private CachedFile fetch(String url) {
        try (Response response = mClient.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            MediaType type = response.body().contentType();
            Log.d(TAG, "fetched " + url);
            return new CachedFile(type == null ? "application/octet-stream" : type.type() + "/" + type.subtype(),
                    response.body().bytes());
        } catch (IOException e) {
            Log.d(TAG, "fetch failed " + url + ": " + e);
            return null;
        }
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public void clearCache() {
        mCache.clear();
        Log.d(TAG, "cleared");
    }
}
