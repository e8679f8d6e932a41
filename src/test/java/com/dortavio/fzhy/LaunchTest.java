/*
 * Robolectric tests of what a plain launch sets up, without waiting for the page: layout and
 * window flags, the reload link, the back key, resizing for the keyboard, and lifecycle calls
 * reaching the SDK. A last test checks that NextWebActivity inflates its layout.
 */
package com.dortavio.fzhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldafen.huoyen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheGameFullScreenWithTheRefreshLine() {
        ShellActivity activity = Launcher.launch().get();

        // The analytics init runs even though no server is started here.
        assertTrue(Launcher.logCount("TalkingDataGA", "init appId=YOUR_TALKINGDATA_APP_ID channelId=play.google.com") > 0);
        FrameLayout fLayout = (FrameLayout) activity.findViewById(R.id.fLayout);
        // The game WebView is expected as the first, bottom-most child of fLayout.
        assertSame(activity.findViewById(R.id.gameView), fLayout.getChildAt(0));
        assertTrue(fLayout.getChildAt(0) instanceof WebView);
        TextView text = (TextView) activity.findViewById(R.id.textView);
        assertEquals("If you can't enter the game,please click here to refresh", text.getText().toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void clickingTheLinkReloadsTheGame() {
        ShellActivity activity = Launcher.launch().get();
        TextView text = (TextView) activity.findViewById(R.id.textView);
        Spanned spanned = (Spanned) text.getText();

        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The first clickable span must cover exactly " click here ", spaces included; clicking it
        // reloads the WebView once, as CustomClickSpan does.
        assertEquals(" click here ", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(text);

        assertEquals(1, shadowOf((WebView) activity.findViewById(R.id.gameView)).getReloadInvocations());
    }

    @Test
    public void backKeyCallsThePage() {
        ShellActivity activity = Launcher.launch().get();

        // The back key is consumed and passed to the page as onKeyDownBack().
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertEquals("onKeyDownBack()", shadowOf((WebView) activity.findViewById(R.id.gameView)).getLastEvaluatedJavascript());
    }

    @Test
    public void gameFollowsTheVisibleFrameWhenTheKeyboardShows() {
        ShellActivity activity = Launcher.launch().get();
        View game = activity.findViewById(R.id.gameView);
        int full = game.getRootView().getHeight();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

        // When the display shrinks to half the root height, as a shown keyboard would make it, the
        // game must resize to match. A drop of only an eighth restores the full height, so small
        // changes count as no keyboard.
        display.setHeight(full / 2);
        game.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full / 2, game.getLayoutParams().height);

        display.setHeight(full - full / 8);
        game.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full, game.getLayoutParams().height);
    }

    @Test
    public void lifecycleReachesTheSdk() {
        ActivityController<ShellActivity> controller = Launcher.launch();
        // A launch alone reaches onResume in the SDK log, and pausing the controller must reach
        // onPause.
        assertTrue(Launcher.logCount("EGSDK", "onResume") > 0);

        controller.pause();
        assertTrue(Launcher.logCount("EGSDK", "onPause") > 0);
    }

    @Test
    public void nextWebActivityOpensWithItsLayout() {
        // setupActivity runs the full create, start and resume cycle; the first child of the
        // content root is the layout's root FrameLayout.
        NextWebActivity activity = Robolectric.setupActivity(NextWebActivity.class);

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }
}
