/*
 * Acts as the object the web game calls into from JavaScript, through one entry point that takes a
 * JSON command string. callFunc parses the command and reads its cmd field. It then either runs
 * the matching method of this class through the Method map and LdUtil.CallMethod, or hands the
 * whole request to the platform SDK singleton. Handlers that touch views post their work to the
 * activity's UI thread and return an empty string at once. Server flags arrive through setResponse
 * after the activity parses the resource-URL reply, and persistent values go through the
 * activity's preferences.
 */
package com.dortavio.fzhy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import com.dortavio.imp.ISdkPlatform;
import com.dortavio.imp.LdJson;
import com.dortavio.imp.LdUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class JsToAndroidBridge {
    private ShellActivity mActivity=null;
    private Map<String, Method> methods;
    private static final String CHANNEL_ID="0";
    private static final String PACK_ID="1000";
    private static final String CLIENT_TYPE="100";
    private static final String ROOT_URL="https://game-server.example";
    private static final String TEST_IDX = "test_idx";
    private static final String DEFAULT_TEST_IDX = "0";
    /**
     * Called by the activity after a code 0 reply; until then the shenhe, maintain and maintainStr
     * getters return null.
     */
    public void setResponse(LdJson dataResponese)
    {
        shenhe = dataResponese.getStr("shenhe");
        maintain = dataResponese.getStr("maintain");
        maintainStr = dataResponese.getStr("maintainstr");
    }
    private String shenhe;
    private String maintain;
    private String maintainStr;

    /**
     * The map must be filled before JavaScript can reach callFunc; its keys are what callFunc
     * matches against the cmd field.
     */
    public JsToAndroidBridge(ShellActivity activity) {
        methods = new HashMap<String, Method>();
        mActivity = activity;
        LdUtil.registerMetheds(methods,JsToAndroidBridge.class.getName());
    }
    public String getMainUrl()
    {
        String shell_url = ROOT_URL+ "/account/resurl";
        // With no stored test index this yields
        // ROOT_URL/account/resurl?clienttype=100&channelid=0&packid=1000&test=0. getTestIdx
        // ignores its argument, which is why null is passed.
        return  String.format("%s?clienttype=%s&channelid=%s&packid=%s&test=%s", shell_url, CLIENT_TYPE,
                CHANNEL_ID, PACK_ID, getTestIdx(null));
    }
    public String getClientType(LdJson dataJson) {
        return CLIENT_TYPE;
    }
    public String getChannelId(LdJson dataJson) {return CHANNEL_ID;}
    public String getPackId(LdJson dataJson) {return PACK_ID;}
    public String getShenhe(LdJson dataJson) {
        return  shenhe;
    }
    public String getMaintain(LdJson dataJson) {
        return  maintain;
    }
    public String getMaintainStr(LdJson dataJson) {
        return  maintainStr;
    }
    public String getRootUrl(LdJson dataJson) {
        return  ROOT_URL;
    }
    public String reload(LdJson dataJson) {
        // JavaScript-interface calls arrive off the main thread, so view work is posted to the UI
        // thread and this returns before it runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.HideSplash();
            }
        });
        return "";
    }

    public String setTestIdx(LdJson dataJson) {
        // Stored with commit, so the next getMainUrl, including one after a restart, sends the new
        // index.
        mActivity.setStorge(TEST_IDX,dataJson.getStr("testIdx"));
        return "";
    }
    public String getTestIdx(LdJson dataJson) {
        return mActivity.getStorge(TEST_IDX, DEFAULT_TEST_IDX);
    }
    public String exitGame(LdJson dataJson) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.Exit();
            }
        });
        return "";
    }

    public String playVideo(final LdJson dataJson) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = dataJson.getStr("url");
                mActivity.PlayVideo(url);
            }
        });

        return  "";
    }

    public String getVersionName(LdJson dataJson)
    {
        // Stays an empty string if the package lookup fails.
        String version = "";
        PackageManager manager = mActivity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            version = String.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  version;
    }
    public String restart(LdJson dataJson)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.Rebot();
            }
        });
        return  "";
    }
    /**
     * On API 17 and later only annotated methods are exposed to JavaScript, so the other public
     * handlers are reached through the cmd dispatch below.
     */
    @JavascriptInterface
    public String callFunc(String cmd) {
        LdJson req = new LdJson();
        req.addJsonStr(cmd);
        LdUtil.log("call to Android Native  Func parms:" + cmd);
        String funName= req.getStr("cmd");
        if(methods.containsKey(funName))
        {
            return LdUtil.CallMethod(this,methods,req);
        }else
        {
            // Any cmd not in the map goes to the SDK singleton with the full parsed request, and
            // its string result is returned unchanged.
            return ISdkPlatform.getInstance().callNative(req);
        }
    }
}
