/*
 * Hosts the game in a full-screen WebView. It fetches the game resource URL from the server, loads
 * it with a cache-busting suffix, and exposes JsToAndroidBridge to the page. onCreate sets things
 * up in a fixed order. The network reply is handled on the UI thread, where a code 0 reply
 * initialises the platform SDK, loads the page and passes server flags to the bridge and SDK.
 * Lifecycle callbacks are forwarded to the SDK singleton and pause or resume any video.
 * Preferences give the bridge key-value storage. The WebView client keeps navigation to the game
 * URL inside the view and sends other links to external apps.
 */
package com.dortavio.fzhy;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.beldafen.huoyen.R;
import com.dortavio.imp.ISdkPlatform;
import com.dortavio.imp.LdJson;
import com.dortavio.imp.LdUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class ShellActivity extends FullscreenActivity {

    public static final String TAG = "com.dortavio.fzhy";
    private TextView mTxt;
    private WebView mWebView;
    private VideoView mVideoView;
    private JsToAndroidBridge mJsBridge;
    private Bundle mBundle;
    /**
     * The exact URL last loaded, suffix included; shouldOverrideUrlLoading compares request URLs
     * to it. It stays null until the first code 0 reply.
     */
    private String gameUrl;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback here calls the framework first and then forwards the same event
        // to the SDK singleton.
        ISdkPlatform.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until PlayVideo first runs; after that it refers to the most recently created video
        // view.
        if (mVideoView != null ) {
            mVideoView.start();
        }
        ISdkPlatform.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null ) {
            mVideoView.stopPlayback();
        }
        ISdkPlatform.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ISdkPlatform.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ISdkPlatform.getInstance().onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ISdkPlatform.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ISdkPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back never reaches the default handler, so it does not finish the activity; the page
        // decides what back does through onKeyDownBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LdUtil.callJs("onKeyDownBack", mWebView);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be ready before RequestGameUrl, which reads the test index through the bridge;
        // getPreferences keeps a file private to this activity class.
        sharedPreferences= getPreferences(Context.MODE_PRIVATE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep the screen on
        // Views are looked up straight after super.onCreate, so the layout holding gameView,
        // textView and fLayout must already be set by then.
        mWebView = findViewById(R.id.gameView);
        mBundle = savedInstanceState;
        // Settings and the bridge must exist before any load, and the bridge must exist before
        // RequestGameUrl asks it for the URL; reordering these calls breaks that.
        InitSettings();
        AddJsInterface();
        AndroidBug5497Workaround.assistActivity(this);
        RequestGameUrl();
        setClickReload();
    }
    private void setClickReload()
    {
        mTxt = findViewById(R.id.textView);
        mTxt.append("If you can't enter the game,please");

        SpannableString ssb = new SpannableString(" click here ");
        CustomClickSpan clickSpan = new CustomClickSpan(mWebView);
        // The span covers all 12 characters of " click here ". The movement method set below is
        // what routes taps on the text to the span.
        ssb.setSpan(clickSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxt.append(ssb);
        mTxt.append("to refresh");
        mTxt.setMovementMethod(CustomLinkMovementMethod.getInstance());
    }
    public void setStorge(String key,String val)
    {
        // commit writes synchronously and blocks until the value is saved, unlike apply.
        sharedPreferences.edit().putString(key, val).commit();
    }
    public String getStorge(String key,String defVal)
    {
       return sharedPreferences.getString(key, defVal);
    }
    private void RequestGameUrl()
    {
        // A new client is built on every attempt, including each retry.
        OkHttpClient okHttpClient = new OkHttpClient();
        String mainUrl = mJsBridge.getMainUrl();
        LdUtil.log(mainUrl);
        final Request request = new Request.Builder()
                .url(mainUrl)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        // OkHttp runs both callbacks on a background thread, so view work is posted rather than
        // done here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // ask again until the server answers
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This check stops the 3-second retry loop once the activity is destroyed;
                        // until then retries continue without limit.
                        if (!isDestroyed()) {
                            Toast.makeText(ShellActivity.this, "Network error, retrying", Toast.LENGTH_SHORT).show();
                            RequestGameUrl();
                        }
                    }
                }, 3000);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // read the whole body here: the main thread may not use the network
                try {
                    // Buffers the whole body up to end of stream, so string() later on the UI
                    // thread reads from memory.
                    response.body().source().request(Long.MAX_VALUE);
                } catch (IOException e) {
                    // A failed read is handled like a network failure, so it schedules the same
                    // retry.
                    onFailure(call, e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DealResponse(response);
                    }
                });
            }
        });
    }
    private  void DealResponse(Response response)
    {
        // Only 2xx replies whose JSON code is 0 lead anywhere. Other statuses and codes end here
        // with no retry, unlike network failures.
        if (response.isSuccessful()) {
            LdJson dataResponse = new LdJson();
            try {
                dataResponse.addJsonStr(response.body().string());
                int code = dataResponse.getInt("code");
                if(code==0) {
                    ISdkPlatform.getInstance().Init(this,mWebView,mBundle);
                    LdJson  retData =new LdJson();
                    // data is a JSON string nested inside the reply and is parsed as a second
                    // object; its res_url is the page to load.
                    retData.addJsonStr(dataResponse.getStr("data"));
                    String res_url = retData.getStr("res_url");
                    onLoadUrl(res_url);
                    mJsBridge.setResponse(retData);
                    ISdkPlatform.getInstance().setResponse(retData);
                }
            } catch (IOException e) {

            }
        }
    }
    private void onLoadUrl(String url)
    {
        // Appends seconds since the epoch as v, e.g. 5000 ms gives ?v=5, so each launch uses a
        // different URL. This assumes res_url has no query of its own.
        String loadUrl = url +"?v="+ TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        LdUtil.log(loadUrl);
        mWebView.loadUrl(loadUrl);
        // Stored with the suffix so the match in shouldOverrideUrlLoading is exact.
        gameUrl = loadUrl;
    }

    private void InitSettings() {
        // Stays black until onPageFinished switches it to transparent.
        mWebView.setBackgroundColor(Color.BLACK);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);

        // 是否支持缩放，默认true
        webSettings.setSupportZoom(true);
        // 是否显示内置缩放控件,在setSupportZoom=true 的前提下
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        webSettings.setAllowFileAccess(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setGeolocationEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Fixes text at 100 percent, so the system font size setting does not rescale page text.
        webSettings.setTextZoom(100);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page audio and video start without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may not read other files or other origins, even though file access itself
            // is on.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources instead of
            // blocking them all.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {

                // Every request goes to the cache library; if this callback returns null, WebView
                // fetches the resource itself.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Only the exact current game URL is loaded in place, through the cache library
                // after the pending load is stopped. Returning true below means WebView never
                // follows a link by itself.
                if(gameUrl.equals(request.getUrl().toString()))
                {
                    mWebView.stopLoading();
                    WebViewCacheInterceptorInst.getInstance().loadUrl(view,  request.getUrl().toString());
                }else
                {
                    // any other link is handed to an external app
                    LdUtil.log("already interceptRequest url" + request.getUrl().toString());
                    Intent intent = new Intent();
                    intent.setData(request.getUrl());
                    intent.setAction(Intent.ACTION_VIEW);
                    // Opens in whichever app handles ACTION_VIEW for that URI.
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once loaded, transparent page areas show whatever lies behind the WebView in the
                // layout.
                mWebView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "" + error.toString());
                // Only main-frame failures reload; failed subresources are just logged.
                if (request.isForMainFrame()) {
                    mWebView.reload();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view,
                                            WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.d(TAG, "" + errorResponse.toString());
                // HTTP error statuses on the main document reload the same way.
                if (request.isForMainFrame()) {
                    mWebView.reload();
                }
            }

        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWebView.requestFocus();
                // Focus is taken so keyboard input goes to the page; returning false still leaves
                // the touch to the WebView.
                return false;
            }
        });
    }

    public void Rebot() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // CLEAR_TASK with NEW_TASK removes the current task's activities, so the launch activity
        // starts fresh in the same process.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void Exit() {
        // Ends the process at once, so onDestroy and the SDK's lifecycle forwarding do not run.
        System.exit(0);
    }

    public void HideSplash() {
       // Hides the reload hint text; the bridge's reload command calls this.
       mTxt.setVisibility(View.GONE);
    }


    private void AddJsInterface() {
        mJsBridge = new JsToAndroidBridge(this);
        // This name is the JavaScript global through which the page reaches callFunc.
        mWebView.addJavascriptInterface(mJsBridge, "JsToAndroidBridge");
    }

    public void PlayVideo(String videoUrl) {
        // Each call creates a new VideoView. It is added last to fLayout, so it draws over the
        // earlier children and fills the frame.
        mVideoView = new VideoView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        FrameLayout fLayout = findViewById(R.id.fLayout);
        fLayout.addView(mVideoView, layoutParams);

        mVideoView.setVideoURI(Uri.parse(videoUrl));
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.start();

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                FrameLayout fLayout = findViewById(R.id.fLayout);
                // When playback finishes the view is removed and suspended, and then the page is
                // told through videoOver.
                fLayout.removeView(mVideoView);
                mVideoView.setVisibility(View.GONE);
                mVideoView.suspend();
                LdUtil.callJs("videoOver", mWebView);
            }
        });
    }

    public void cleanCache(View v){
        // The View argument is unused; this clears the cache library's stored resources.
        WebViewCacheInterceptorInst.getInstance().clearCache();
    }
}
