/*
 * Robolectric tests of how the game page gets loaded. Each test starts a GameServer before it and
 * stops it after; some tests change the server's pack id, delay its body, or stop and replace it.
 * They check the URL the WebView loads, the startup log lines, that the main thread does not block
 * on a slow answer, retries with a toast, and the WebViewClient's cache, link handling and reloads
 * on error.
 */
package com.dortavio.fzhy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldafen.huoyen.R;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class GameLoadTest {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = new GameServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String loadedUrl(ShellActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.gameView)).getLastLoadedUrl();
    }

    /**
     * A minimal request for the client's callbacks: a path ending in .html counts as the main
     * frame, which is how the page is told apart from its resources below.
     */
    private static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return Uri.parse(url).getPath().endsWith(".html"); }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static byte[] read(InputStream in) throws Exception {
        // Okio reads the whole stream into one array for a byte-by-byte comparison.
        return Okio.buffer(Okio.source(in)).readByteArray();
    }

    @Test
    public void theGameLoadsFromTheServerAndTheSdkStarts() throws Exception {
        ShellActivity activity = Launcher.launchGame();

        // The page URL carries the test index in the folder name and a numeric ?v= query, for
        // example test0/index.html?v=123.
        assertTrue(loadedUrl(activity).matches("https://game-server\\.example/test0/index\\.html\\?v=\\d+"));
        assertEquals(1, Launcher.logCount("EGSDK", "init appId=YOUR_APP_ID channelId=104"));
        assertEquals(1, Launcher.logCount("Fb", "logEvent App Installs"));
        assertEquals(1, Launcher.logCount("Fb", "logEvent Firstopen"));
        assertEquals(GameServer.SHENHE, Launcher.call(activity, "{\"cmd\":\"getShenhe\"}"));
        assertEquals(GameServer.MAINTAIN, Launcher.call(activity, "{\"cmd\":\"getMaintain\"}"));
        assertEquals(GameServer.MAINTAIN_STR, Launcher.call(activity, "{\"cmd\":\"getMaintainStr\"}"));

        // After a second launch "App Installs" is still logged only once in total, while
        // "Firstopen" is logged once per launch.
        Launcher.launchGame();
        assertEquals(1, Launcher.logCount("Fb", "logEvent App Installs"));
        assertEquals(2, Launcher.logCount("Fb", "logEvent Firstopen"));
    }

    @Test
    public void theStoredTestIndexReachesTheNextRequest() throws Exception {
        // The index set through the bridge is expected to persist across launches and to select
        // the test3 folder on the next load.
        Launcher.call(Launcher.launchGame(), "{\"cmd\":\"setTestIdx\",\"testIdx\":\"3\"}");

        assertTrue(loadedUrl(Launcher.launchGame()).startsWith("https://game-server.example/test3/index.html?v="));
    }

    @Test
    public void aNonZeroCodeLoadsNothing() throws Exception {
        // After the server has answered once with this pack id, and another half second of idling,
        // nothing may be loaded and the SDK must not be initialised.
        server.packId = "1001";
        ShellActivity activity = Launcher.launch().get();

        assertTrue(Launcher.idleUntil(10000, () -> server.resUrlAnswers == 1));
        Launcher.idleUntil(500, () -> false);
        assertNull(loadedUrl(activity));
        assertEquals(0, Launcher.logCount("EGSDK", "init appId=YOUR_APP_ID channelId=104"));
    }

    @Test
    public void theMainThreadDoesNotWaitForASlowAnswer() throws Exception {
        // The body is delayed 3 s. The loop waits up to 10 s for the headers, then 300 ms more, so
        // the request is in flight before the looper is idled.
        server.bodyDelayMillis = 3000;
        final ShellActivity activity = Launcher.launch().get();
        for (int i = 0; i < 1000 && !server.headersSent; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();

        // Idling must end within a second and leave the page unloaded, which shows the answer is
        // read off the main thread; the load arrives later.
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertNull(loadedUrl(activity));
        assertTrue(Launcher.idleUntil(10000, () -> loadedUrl(activity) != null));
    }

    @Test
    public void anUnreachableServerIsAskedAgainUntilTheGameLoads() throws Exception {
        // With the server stopped before launch the first request fails; each wait step advances
        // the main looper one second, so retry delays can pass.
        server.stop();
        final ShellActivity activity = Launcher.launch().get();

        assertTrue(Launcher.idleUntil(10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Network error, retrying".equals(ShadowToast.getTextOfLatestToast());
        }));
        server = new GameServer();
        assertTrue(Launcher.idleUntil(10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return loadedUrl(activity) != null;
        }));
    }

    @Test
    public void theWebViewClientCachesFollowsAndReloads() throws Exception {
        ShellActivity activity = Launcher.launchGame();
        WebView webView = (WebView) activity.findViewById(R.id.gameView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String gameUrl = loadedUrl(activity);
        WebResourceRequest script = get("https://game-server.example/test0/game.js");
        byte[] file = Files.readAllBytes(Paths.get("stubs/www/game.js"));

        // A resource is served from a cache filled on its first request, while the main-frame page
        // URL returns null so the WebView loads it itself.
        assertArrayEquals(file, read(client.shouldInterceptRequest(webView, script).getData()));
        assertNull(client.shouldInterceptRequest(webView, get(gameUrl)));
        server.stop();
        // With the server stopped the script still comes from the cache; clicking the third child
        // of fLayout is expected to clear it, so the same request then gets null.
        assertArrayEquals(file, read(client.shouldInterceptRequest(webView, script).getData()));
        ((ViewGroup) activity.findViewById(R.id.fLayout)).getChildAt(2).performClick();
        assertNull(client.shouldInterceptRequest(webView, script));
        server = new GameServer();

        webView.loadUrl("about:blank");
        // The game's own URL is loaded in place, and any other link goes to the system as an
        // ACTION_VIEW intent; both calls return true.
        assertTrue(client.shouldOverrideUrlLoading(webView, get(gameUrl)));
        assertEquals(gameUrl, loadedUrl(activity));
        assertTrue(client.shouldOverrideUrlLoading(webView, get("https://example.org/news")));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        WebResourceError refused = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        };
        // A connection error on the main-frame page triggers exactly one reload.
        client.onReceivedError(webView, get(gameUrl), refused);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // a missing image or script does not reload the page
        WebResourceRequest image = get("https://game-server.example/test0/missing.png");
        client.onReceivedError(webView, image, refused);
        client.onReceivedHttpError(webView, image, new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null, null));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }
}
