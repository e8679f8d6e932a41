/*
 * Logs under the "LdUtil" tag, builds and uses a name-to-method table for string commands, and
 * runs JavaScript functions in a WebView in two ways.
 */
package com.dortavio.imp;

import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Map;

public class LdUtil {
    private static final String TAG = "LdUtil";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    // every public method of the class that takes one LdJson and returns String, by name
    public static void registerMetheds(Map<String, Method> methods, String className) {
        try {
            // getMethods includes inherited public methods, so superclass methods count too; a
            // class that cannot be found leaves the map unchanged.
            for (Method method : Class.forName(className).getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 1 && params[0] == LdJson.class && method.getReturnType() == String.class) {
                    methods.put(method.getName(), method);
                }
            }
        } catch (ClassNotFoundException e) {
            log("no class " + className);
        }
    }

    // runs the method named by req's "cmd"; "" when the call fails
    public static String CallMethod(Object target, Map<String, Method> methods, LdJson req) {
        String name = req.getStr("cmd");
        Method method = methods.get(name);
        if (method == null) {
            // An absent "cmd" reads as "", which is not in the table, so it ends here as well.
            log("no native method: " + name);
            return "";
        }
        try {
            return (String) method.invoke(target, req);
        } catch (Exception e) {
            log("call " + name + " failed: " + e);
            return "";
        }
    }

    public static void callJs(String fn, WebView webView) {
        webView.evaluateJavascript(fn + "()", null);
    }

    public static void callJs(LdJson msg, WebView webView) {
        // The whole message, its "cmd" included, becomes the argument: {"cmd":"onLoginOut"} runs
        // onLoginOut({"cmd":"onLoginOut"}).
        webView.evaluateJavascript(msg.getStr("cmd") + "(" + msg + ")", null);
    }
}
