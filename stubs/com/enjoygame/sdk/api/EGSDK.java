/*
 * Stand-in for the EnjoyGame sign-in and billing SDK, which can't be had here.
 * Only the members the app calls; each call writes a line to the log. Billing answers
 * unpaid unless a test's own call sets the answer with setPayResult.
 */
package com.enjoygame.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class EGSDK {
    private static final String TAG = "EGSDK";
    private static final int UNPAID = 1;
    private static EGSDK sInstance;

    private LoginCallback mLoginCallback;
    private UserInfo mUser;
    private int mPayResult = UNPAID;

    public interface LoginCallback {
        void onLoginResult(int result, UserInfo userInfo);
    }

    public interface BindindCallback {
        void onBindResult(int code, UserInfo userInfo);
    }

    public interface PayCallback {
        void onPayResult(int code);
    }

    public static class UserInfo {
        public String cp_uid;
        public boolean is_account_bound;
        public boolean is_email_bound;
    }

    public static EGSDK getInstance() {
        if (sInstance == null) {
            sInstance = new EGSDK();
        }
        return sInstance;
    }

    public void setLoginCallback(LoginCallback callback) {
        mLoginCallback = callback;
    }

    public void init(Activity activity, String appId, String appKey, String channelId, Bundle savedInstanceState) {
        Log.d(TAG, "init appId=" + appId + " channelId=" + channelId);
    }

    public void login() {
        mUser = new UserInfo();
        mUser.cp_uid = UUID.randomUUID().toString();
        Log.d(TAG, "login " + mUser.cp_uid);
        mLoginCallback.onLoginResult(0, mUser);
    }

    public void switchAccount() {
        Log.d(TAG, "switchAccount");
        mUser = null;
        mLoginCallback.onLoginResult(3, null);
    }

    public void bindingUser(String type, BindindCallback callback) {
        Log.d(TAG, "bindingUser " + type);
        if (mUser == null) {
            callback.onBindResult(1, null);
            return;
        }
        if ("email".equals(type)) {
            mUser.is_email_bound = true;
        } else {
            mUser.is_account_bound = true;
        }
        callback.onBindResult(4, mUser);
    }

    // only a test calls this; the app always meets the default, unpaid
    public void setPayResult(int code) {
        mPayResult = code;
    }

    public void pay(Map<String, String> info, PayCallback callback) {
        Log.d(TAG, "pay " + info);
        callback.onPayResult(mPayResult);
    }

    public void openUCenter() {
        Log.d(TAG, "openUCenter");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void destroy() {
        Log.d(TAG, "destroy");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
