/*
 * Stand-in for the SDK's Facebook analytics and sharing, which can't be had here.
 * Only the members the app calls; each call writes what it was given to the log.
 */
package com.enjoygame.sdk.third.facebook;

import android.util.Log;

import java.util.Map;

public class Fb {
    private static final String TAG = "Fb";
    private static Fb sInstance;

    public interface FeedCallback {
        void onFeedResult(int code);
    }

    public static Fb getInstance() {
        if (sInstance == null) {
            sInstance = new Fb();
        }
        return sInstance;
    }

    public void logEvent(String event) {
        Log.d(TAG, "logEvent " + event);
    }

    public void loggerLevel(int level) {
        Log.d(TAG, "loggerLevel " + level);
    }

    public void loggerTutorial() {
        Log.d(TAG, "loggerTutorial");
    }

    public void logPurchase(double money, String currency) {
        Log.d(TAG, "logPurchase " + money + " " + currency);
    }

    public void feed(Map<String, String> info, FeedCallback callback) {
        Log.d(TAG, "feed " + info);
        callback.onFeedResult(0);
    }
}
