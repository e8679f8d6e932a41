/*
 * Base for the platform object that answers commands from the web page and follows the activity
 * lifecycle. getInstance always builds a SdkPlatform, the one subclass it knows. The constructor
 * then asks LdUtil to record, by name, every public method of that runtime class that takes one
 * LdJson and returns String, so callNative can dispatch on the request's "cmd". Init stores the
 * activity and WebView in the shared protected fields before calling InnerInit, so subclasses find
 * both set there.
 */
package com.dortavio.imp;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dortavio.fzhy.ShellActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class ISdkPlatform {
    private static ISdkPlatform sInstance;

    protected ShellActivity mActiivty;
    protected WebView mWebView;
    private Map<String, Method> methods = new HashMap<String, Method>();

    public static ISdkPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new SdkPlatform();
        }
        return sInstance;
    }

    protected ISdkPlatform() {
        // getClass() is the runtime subclass, so commands it adds beyond the abstract ones
        // declared here are registered too.
        LdUtil.registerMetheds(methods, getClass().getName());
    }

    public void Init(ShellActivity activity, WebView webView, Bundle savedInstanceState) {
        mActiivty = activity;
        mWebView = webView;
        // This runs after both fields are set, so InnerInit can use them.
        InnerInit(savedInstanceState);
    }

    // runs the platform method named by req's "cmd"
    public String callNative(LdJson req) {
        return LdUtil.CallMethod(this, methods, req);
    }

    public abstract void onAppCreate(Application application);
    public abstract void onStart();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onStop();
    public abstract void onDestroy();
    public abstract void onSaveInstanceState(Bundle outState);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    protected abstract void InnerInit(Bundle savedInstanceState);
    protected abstract void onSdkOk();
    public abstract void setResponse(LdJson ldJson);

    public abstract String onRoleLvlUp(LdJson ldJson);
    public abstract String onTutorial(LdJson ldJson);
    public abstract String onCustomEvent(LdJson ldJson);
    public abstract String doOpenCenter(LdJson ldJson);
    public abstract String doFeed(LdJson ldJson);
    public abstract String doPay(LdJson ldJson);
    public abstract String doBindAccount(LdJson ldJson);
    public abstract String login(LdJson ldJson);
    public abstract String logout(LdJson ldJson);
    public abstract String onCreateRole(LdJson ldJson);
    public abstract String onEnterGame(LdJson ldJson);
    public abstract String onRechargeSuccess(LdJson ldJson);
    public abstract String exit(LdJson ldJson);
}
