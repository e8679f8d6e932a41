/*
 * A lazily created, shared LinkMovementMethod that adds no behaviour of its own, so getInstance
 * only decides which object callers reuse.
 */
package com.dortavio.fzhy;

import android.text.method.LinkMovementMethod;

public class CustomLinkMovementMethod extends LinkMovementMethod {
    private static CustomLinkMovementMethod sInstance;

    public static CustomLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new CustomLinkMovementMethod();
        }
        return sInstance;
    }
}
