/*
 * Connects a host activity and its web view to the EGSDK account and payment SDK, the Fb logger
 * and TalkingData analytics. onAppCreate starts TalkingData. InnerInit registers the login
 * callback, starts EGSDK with channel_id, creates a TalkingData account from the device id, and
 * then fires the first-run and open events through onSdkOk. Each command handler takes an LdJson
 * request, posts its SDK work to the UI thread and returns a fixed value straight away, so results
 * arrive later. Login and bind results reach mWebView through onOpUser, onLoginOut or
 * LdUtil.callJs, and mAccount is shared by the level and enter-game handlers.
 */
package com.dortavio.imp;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.enjoygame.sdk.api.EGSDK;
import com.enjoygame.sdk.third.facebook.Fb;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class SdkPlatform extends ISdkPlatform {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";

    private static final String TALKINGDATA_APPID = "YOUR_TALKINGDATA_APP_ID";
    private static final String TALKINGDATA_CHNNELID = "play.google.com";
    private static final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";

    private static final String FIRST_APP = "first_app";

    private TDGAAccount mAccount;
    private String channel_id = "104";


    @Override
    public void onAppCreate(Application application) {
        // Starts the TalkingData client when the application is created, using the app id and the
        // fixed store channel string.
        TalkingDataGA.init(application, TALKINGDATA_APPID, TALKINGDATA_CHNNELID);
    }

    /**
     * The lifecycle methods forward each activity callback one-to-one to the EGSDK singleton.
     * onDestroy maps to destroy().
     */
    @Override
    public void onStart() {
        EGSDK.getInstance().onStart();
    }

    @Override
    public void  onResume() {
        EGSDK.getInstance().onResume();
    }

    @Override
    public void onPause() {
        EGSDK.getInstance().onPause();
    }

    @Override
    public void onStop() {
        EGSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        EGSDK.getInstance().destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        EGSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGSDK.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    //<editor-fold desc="initSdk">
    @Override
    protected final void InnerInit(Bundle savedInstanceState) {

        // Registered before init. Result 0 builds an onLoginSuccess message, sends the user fields
        // through onOpUser and then calls mActiivty.hide(). Result 3 reports a logout. Any other
        // code is ignored.
        EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
            @Override
            public void onLoginResult(int result, EGSDK.UserInfo userInfo) {
                if (result == 0) {
                    LdJson ldJson = new LdJson();
                    ldJson.addStr("cmd", "onLoginSuccess");
                    onOpUser(userInfo, ldJson);
                    mActiivty.hide();
                } else if (result == 3) {
                    onLoginOut();
                }
            }
        });
        // Reads channel_id at this moment, so a later setResponse does not reach EGSDK.
        EGSDK.getInstance().init(mActiivty, APP_ID,APP_KEY, channel_id,savedInstanceState);

        String deviceId = TalkingDataGA.getDeviceId(mActiivty);
        // mAccount starts out keyed by the device id. onEnterGame later replaces it with a
        // role-keyed account.
        mAccount = TDGAAccount.setAccount(deviceId);

        // Runs last, so the install and open events fire after both SDKs have been set up.
        onSdkOk();
    }

    //初始化SDK完成
    @Override
    protected void onSdkOk() {
        // The marker is stored before the install events are logged, so App Installs is logged
        // only while the stored value is empty. The next launch finds "1" and skips this block.
        if (isFirstApp()) {
            mActiivty.setStorge(FIRST_APP, "1");
            onFBCustomEvent(AFConstants.APP_INSTALL);
            onAFCustomEvent(AFConstants.APP_INSTALL);
        }

        // Open events fire on every launch, after the install events on a first run.
        onFBCustomEvent(AFConstants.APP_OPEN);
        onAFCustomEvent(AFConstants.APP_OPEN);
        onTalkingDataCustomEvent("onCreate");
    }

    private boolean isFirstApp() {
        // An empty default means a missing key counts as a first run. Any non-empty stored value,
        // not only "1", marks the app as already opened.
        String firstApp = mActiivty.getStorge(FIRST_APP, "");
        if(firstApp.length() > 0){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void setResponse(LdJson ldJson) {
        // Takes the channel from the response's "chargeex" field and overwrites the default "104".
        channel_id = ldJson.getStr("chargeex");
    }

    //</editor-fold>

    //<editor-fold desc="custom event">
    @Override
    public String onRoleLvlUp(final LdJson ldJson) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //fb log
                int level = ldJson.getInt("level");
                LdUtil.log("fb logger level" + level);
                // Each level update goes to both the Fb logger and the current TalkingData
                // account.
                Fb.getInstance().loggerLevel(level);
                //talkingdata
                mAccount.setLevel(level);
            }
        });
        return null;
    }

    @Override
    public String onTutorial(final LdJson ldJson) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LdUtil.log("fb logger tutorial");
                // Logs completion of the tutorial to Fb. The request fields are not read.
                Fb.getInstance().loggerTutorial();
            }
        });
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="custom event">
    @Override
    public String onCustomEvent(final LdJson ldJson) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String eventStr = ldJson.getStr("event");
                final String market = ldJson.getStr("market");
                // Routes by the "market" field. For example, {"event":"x","market":"TD"} becomes
                // TalkingDataGA.onEvent("x"), and any market other than FB, AF or TD is dropped.
                if(market.equals("FB")){
                    onFBCustomEvent(eventStr);
                }else if(market.equals("AF")){
                    onAFCustomEvent(eventStr);
                }else if(market.equals("TD")){
                    onTalkingDataCustomEvent(eventStr);
                }
            }
        });
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="facebook custom event">
    private void onFBCustomEvent(String eventStr) {
        LdUtil.log("fb logger eventStr" + eventStr);
        Fb.getInstance().logEvent(eventStr);
    }
    //</editor-fold>

    //<editor-fold desc="apsflyer custom event">
    private void onAFCustomEvent(String eventStr) {
    }
    //</editor-fold>

    //<editor-fold desc="talkingdata custom event">
    private void onTalkingDataCustomEvent(String eventStr) {
        // Trims surrounding whitespace, so " onCreate " is logged as "onCreate".
        TalkingDataGA.onEvent(eventStr.trim());
    }
    //</editor-fold>

    //<editor-fold desc="doOpenCenter">
    @Override
    public String doOpenCenter(LdJson ldJson) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // Opens the EGSDK user centre on the UI thread. The request is not read.
               EGSDK.getInstance().openUCenter();
            }
        });
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="doFeed">
    @Override
    public String doFeed(LdJson ldJson) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> infoMap = new HashMap<>();
                // Only the "url" field is shared, under the key "Url". The feed result code is
                // received but not acted on.
                infoMap.put("Url", ldJson.getStr("url"));

                Fb.FeedCallback feedCallback = new Fb.FeedCallback() {
                    @Override
                    public void onFeedResult(int code) {

                    }
                };
                Fb.getInstance().feed(infoMap, feedCallback);
            }
        });
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="doPay">
    @Override
    public String doPay(LdJson ldJson) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> infoMap = new HashMap<>();
                // Copies the request fields into the map keys EGSDK expects. Most keep their
                // names, but "ext" becomes "pay_description".
                infoMap.put("goods_id", ldJson.getStr("goods_id"));

                String goods_name = ldJson.getStr("goods_name");

                infoMap.put("goods_name", goods_name);

                infoMap.put("role_id", ldJson.getStr("role_id"));
                infoMap.put("role_level", ldJson.getStr("role_level"));

                infoMap.put("server_id", ldJson.getStr("server_id"));

                infoMap.put("pay_description", ldJson.getStr("ext"));

                infoMap.put("notify_cp_url", ldJson.getStr("notify_cp_url"));

                // cost and currency are captured as finals so the asynchronous pay callback can
                // use them after run() has returned.
                final double money= ldJson.getDouble("cost");
                final String currency = ldJson.getStr("currency");

                EGSDK.getInstance().pay(infoMap, new EGSDK.PayCallback() {
                    @Override
                    public void onPayResult(int code) {
                        // Only result code 0 is logged to Fb as a purchase. For example, cost 4.99
                        // with currency "USD" logs logPurchase(4.99, "USD").
                        if (code == 0) {
                            LdUtil.log("money:"+money +" currency:" + currency);
                            Fb.getInstance().logPurchase(money,currency);
                        }
                    }
                });
            }
        });
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="绑定账号">
    @Override
    public String doBindAccount(LdJson ldJson) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = ldJson.getStr("type");
                // Every bind result, whatever its code, is forwarded to the page as onBindAccount
                // with the user fields, if onOpUser receives a non-null user.
                EGSDK.getInstance().bindingUser(type, new EGSDK.BindindCallback() {
                    @Override
                    public void onBindResult(int i, EGSDK.UserInfo userInfo) {
                        LdJson ldJson = new LdJson();
                        ldJson.addStr("cmd", "onBindAccount");
                        onOpUser(userInfo, ldJson);
                    }
                });
            }
        });
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="登录/绑定成功通知游戏">
    protected void onOpUser(EGSDK.UserInfo userInfo, LdJson ldJson) {
        // A null user sends nothing. The bound flags are encoded as "1" or "0", and the cp_uid is
        // sent as plat_uid.
        if (userInfo != null) {
            ldJson.addStr("plat_uid", userInfo.cp_uid);
            ldJson.addStr("isBindAccount", userInfo.is_account_bound ? "1" : "0");
            ldJson.addStr("isBindEmail", userInfo.is_email_bound ? "1" : "0");

            //通信用得主线程
            mActiivty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posting to the UI thread keeps the web view call on the main thread even
                    // when an SDK callback arrives on another thread.
                    LdUtil.callJs(ldJson, mWebView);
                }
            });
        }
    }
    //</editor-fold>

    //<editor-fold desc="logout">
    protected void onLoginOut(){
        // Sends only the cmd field, with no user data.
        LdJson ldJson = new LdJson();
        ldJson.addStr("cmd", "onLoginOut");

        //通信用得主线程
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LdUtil.callJs(ldJson, mWebView);
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="显示登陆窗口">
    @Override
    public String login(LdJson ldJson) {
        LdUtil.log("to login at once ");

        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the EGSDK login. The result comes back through the callback registered in
                // InnerInit.
                EGSDK.getInstance().login();
            }
        });
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="切换账号">
    @Override
    public String logout(LdJson ldJson) {
        LdUtil.log("to logout at once ");

        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Account switching goes through the logout command. A resulting result code 3
                // reaches onLoginOut through the login callback.
                EGSDK.getInstance().switchAccount();
            }
        });
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="创建角色">
    @Override
    public String onCreateRole(LdJson ldJson) {
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="进入游戏">
    @Override
    public String onEnterGame(LdJson ldJson) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Reads roleId and roleLvl.
                String player_id = ldJson.getStr("roleId");
                int lvl = ldJson.getInt("roleLvl");
                //talkingdata
                mAccount = TDGAAccount.setAccount(player_id);

                //角色等级
                mAccount.setLevel(lvl);
            }
        });
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="充值成功">
    @Override
    public String onRechargeSuccess(LdJson ldJson) {
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="退出游戏">
    @Override
    public String exit(LdJson ldJson) {
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="绑定用户">
    public String bindUser(LdJson ldJson) {
        // Uses the same EGSDK binding call as doBindAccount but reports differently: only code 4
        // sends the "bindSuccess" string to the page, with no user fields, and other codes send
        // nothing.
        mActiivty.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = ldJson.getStr("type");
                EGSDK.getInstance().bindingUser(type, new EGSDK.BindindCallback() {
                    @Override
                    public void onBindResult(int code, EGSDK.UserInfo info) {
                        if (code == 4) {
                            //绑定成功
                            LdUtil.callJs("bindSuccess", mWebView);
                        }
                    }
                });
            }
        });

        return "";
    }
    //</editor-fold>
}
