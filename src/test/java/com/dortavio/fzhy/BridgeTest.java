/*
 * Robolectric tests that drive the page-to-native bridge after a full game load. Each command is
 * checked by its return value, the last JavaScript run in the game WebView, views, started
 * intents, or log lines under the SDK and analytics tags. Every test starts a fresh GameServer and
 * loads the game first, and stops the server afterwards. call goes through Launcher to the
 * activity's bridge, and lastJs and lastMessage read back what native code sent to the page.
 */
package com.dortavio.fzhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.beldafen.huoyen.R;
import com.enjoygame.sdk.api.EGSDK;
import com.tendcloud.tenddata.TalkingDataGA;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Page commands through JsToAndroidBridge.callFunc, after the game has loaded. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private GameServer server;
    private ShellActivity activity;

    @Before
    public void loadGame() throws Exception {
        // The server must be up before launchGame, which waits up to ten seconds for a page load.
        server = new GameServer();
        activity = Launcher.launchGame();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String call(String json) {
        return Launcher.call(activity, json);
    }

    private String lastJs() {
        return shadowOf((WebView) activity.findViewById(R.id.gameView)).getLastEvaluatedJavascript();
    }

    private JSONObject lastMessage(String cmd) throws Exception {
        String js = lastJs();
        // Messages to the page have the form cmd(json), as LdUtil.callJs builds them; on a
        // mismatch the assertion shows the actual script.
        assertTrue(js, js.startsWith(cmd + "("));
        // This strips "cmd(" and the closing ")": for onLoginSuccess({...}) it keeps the text from
        // index 15 up to one before the end.
        return new JSONObject(js.substring(cmd.length() + 1, js.length() - 1));
    }

    @Test
    public void valuesAndTestIndex() {
        assertEquals("100", call("{\"cmd\":\"getClientType\"}"));
        assertEquals("0", call("{\"cmd\":\"getChannelId\"}"));
        assertEquals("1000", call("{\"cmd\":\"getPackId\"}"));
        assertEquals("https://game-server.example", call("{\"cmd\":\"getRootUrl\"}"));
        assertEquals("1.0", call("{\"cmd\":\"getVersionName\"}"));
        // The test index starts at 0, and setTestIdx takes it as a string field; the next read
        // shows the new value.
        assertEquals("0", call("{\"cmd\":\"getTestIdx\"}"));
        call("{\"cmd\":\"setTestIdx\",\"testIdx\":\"2\"}");
        assertEquals("2", call("{\"cmd\":\"getTestIdx\"}"));
    }

    @Test
    public void screenCommands() {
        call("{\"cmd\":\"reload\"}");
        assertEquals(View.GONE, activity.findViewById(R.id.textView).getVisibility());

        call("{\"cmd\":\"playVideo\",\"url\":\"https://game-server.example/test0/intro.mp4\"}");
        FrameLayout fLayout = (FrameLayout) activity.findViewById(R.id.fLayout);
        // The video view is taken as the last child, the one playVideo is expected to add on top.
        VideoView video = (VideoView) fLayout.getChildAt(fLayout.getChildCount() - 1);
        assertEquals("https://game-server.example/test0/intro.mp4", shadowOf(video).getVideoURIString());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(-1, fLayout.indexOfChild(video));
        assertEquals("videoOver()", lastJs());

        call("{\"cmd\":\"restart\"}");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShellActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void unknownCommandsAndBadJsonReturnNothing() {
        assertEquals("", call("{\"cmd\":\"noSuchCommand\"}"));
        // Each failure returns "" and logs one line under "LdUtil": CallMethod logs the unknown
        // name, and LdJson.addJsonStr logs the text it cannot parse.
        assertEquals(1, Launcher.logCount("LdUtil", "no native method: noSuchCommand"));
        assertEquals("", call("not json"));
        assertEquals(1, Launcher.logCount("LdUtil", "bad json: not json"));
    }

    @Test
    public void signInAndBinding() throws Exception {
        // Before login, logout answers onLoginOut, and both binding commands leave that as the
        // last script, so nothing new reaches the page without a user.
        call("{\"cmd\":\"logout\"}");
        assertEquals("onLoginOut({\"cmd\":\"onLoginOut\"})", lastJs());
        call("{\"cmd\":\"doBindAccount\",\"type\":\"email\"}");
        call("{\"cmd\":\"bindUser\",\"type\":\"email\"}");
        assertEquals("onLoginOut({\"cmd\":\"onLoginOut\"})", lastJs());

        call("{\"cmd\":\"login\"}");
        JSONObject login = lastMessage("onLoginSuccess");
        assertTrue(login.getString("plat_uid").length() > 0);
        assertEquals("0", login.getString("isBindAccount"));
        assertEquals("0", login.getString("isBindEmail"));

        call("{\"cmd\":\"doBindAccount\",\"type\":\"email\"}");
        JSONObject bound = lastMessage("onBindAccount");
        // Binding by email sets only the email flag in onBindAccount; bindUser with "account" then
        // gets a bare bindSuccess() call.
        assertEquals("1", bound.getString("isBindEmail"));
        assertEquals("0", bound.getString("isBindAccount"));
        call("{\"cmd\":\"bindUser\",\"type\":\"account\"}");
        assertEquals("bindSuccess()", lastJs());
    }

    @Test
    public void paymentLogsAPurchaseOnlyWhenPaid() {
        String order = "{\"cmd\":\"doPay\",\"goods_id\":\"g1\",\"goods_name\":\"Gems\",\"role_id\":\"r1\",\"role_level\":\"3\","
                + "\"server_id\":\"s1\",\"ext\":\"order-7\",\"notify_cp_url\":\"https://game-server.example/notify\","
                + "\"cost\":6.99,\"currency\":\"USD\"}";
        call(order);
        // The first order meets the default pay answer: it must reach the "EGSDK" log, with ext as
        // pay_description, but log no purchase under "Fb".
        assertEquals(1, ShadowLog.getLogsForTag("EGSDK").stream().filter(item -> item.msg.startsWith("pay ")
                && item.msg.contains("pay_description=order-7") && item.msg.contains("goods_id=g1")).count());
        assertEquals(0, ShadowLog.getLogsForTag("Fb").stream().filter(item -> item.msg.startsWith("logPurchase")).count());

        // Code 0 is taken as paid here; the finally block puts back 1 so the shared instance
        // returns to unpaid even if the call throws.
        EGSDK.getInstance().setPayResult(0);
        try {
            call(order);
        } finally {
            EGSDK.getInstance().setPayResult(1);
        }
        assertEquals(1, Launcher.logCount("Fb", "logPurchase 6.99 USD"));
    }

    @Test
    public void shareAndUserCentre() {
        call("{\"cmd\":\"doFeed\",\"url\":\"https://game-server.example/share\"}");
        assertEquals(1, Launcher.logCount("Fb", "feed {Url=https://game-server.example/share}"));
        call("{\"cmd\":\"doOpenCenter\"}");
        assertEquals(1, Launcher.logCount("EGSDK", "openUCenter"));
    }

    @Test
    public void analytics() {
        // The device id is read first because a level-up before onEnterGame is expected to be
        // logged with that id as the account.
        String device = TalkingDataGA.getDeviceId(activity);
        call("{\"cmd\":\"onRoleLvlUp\",\"level\":5}");
        assertEquals(1, Launcher.logCount("Fb", "loggerLevel 5"));
        assertEquals(1, Launcher.logCount("TalkingDataGA", "account " + device + " setLevel 5"));
        call("{\"cmd\":\"onTutorial\"}");
        assertEquals(1, Launcher.logCount("Fb", "loggerTutorial"));

        call("{\"cmd\":\"onCustomEvent\",\"event\":\"win\",\"market\":\"FB\"}");
        // For the "TD" market the event name is expected to be trimmed, and an unknown market such
        // as "XX" logs nothing under either tag.
        call("{\"cmd\":\"onCustomEvent\",\"event\":\" boss \",\"market\":\"TD\"}");
        call("{\"cmd\":\"onCustomEvent\",\"event\":\"lost\",\"market\":\"XX\"}");
        assertEquals(1, Launcher.logCount("Fb", "logEvent win"));
        assertEquals(1, Launcher.logCount("TalkingDataGA", "onEvent boss"));
        assertEquals(0, Launcher.logCount("Fb", "logEvent lost") + Launcher.logCount("TalkingDataGA", "onEvent lost"));

        call("{\"cmd\":\"onEnterGame\",\"roleId\":\"r42\",\"roleLvl\":7}");
        assertEquals(1, Launcher.logCount("TalkingDataGA", "setAccount r42"));
        assertEquals(1, Launcher.logCount("TalkingDataGA", "account r42 setLevel 7"));
    }
}
