package com.dortavio.fzhy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.beldafen.huoyen.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.concurrent.Callable;

/** Starts the app as the launcher does, playing the device's part for the running tasks. */
class Launcher {

    static ActivityController<ShellActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        // ShellActivity is reported as the top task, as on a device after a launcher start.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ShellActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // Uses the manifest's launch intent, the one a launcher sends.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ShellActivity.class, intent).setup();
    }

    /** Launches the app and waits until the game page is loaded. */
    static ShellActivity launchGame() throws Exception {
        ShellActivity activity = launch().get();
        final ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.gameView));
        // Fails the test if no page has loaded within ten seconds.
        assertTrue(idleUntil(10000, () -> webView.getLastLoadedUrl() != null));
        return activity;
    }

    /** Runs the main looper until the condition holds or the time (ms) passes. */
    static boolean idleUntil(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so an already true condition returns at
        // once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Sleeping lets background threads advance between idles of the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** Calls the bridge that ShellActivity put on its WebView, as the page does. */
    static String call(ShellActivity activity, String json) {
        WebView webView = (WebView) activity.findViewById(R.id.gameView);
        return ((JsToAndroidBridge) shadowOf(webView).getJavascriptInterface("JsToAndroidBridge")).callFunc(json);
    }

    static int logCount(String tag, String msg) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only exact messages count, not prefixes.
            count += item.msg.equals(msg) ? 1 : 0;
        }
        return count;
    }
}
