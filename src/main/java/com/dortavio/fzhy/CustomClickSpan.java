/*
 * A clickable text span that, when tapped, reloads whatever page the WebView given to its
 * constructor shows.
 */
package com.dortavio.fzhy;

import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;

public class CustomClickSpan extends ClickableSpan {
    private WebView mWebView;

    public CustomClickSpan(WebView webView) {
        mWebView = webView;
    }

    @Override
    public void onClick(View widget) {
        mWebView.reload();
    }
}
