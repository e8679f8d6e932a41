/*
 * An activity that shows the activity_fullscreen layout and then switches its window to sticky
 * immersive mode, hiding the system bars.
 */
package com.dortavio.fzhy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.beldafen.huoyen.R;

public class FullscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate has set the content view, so the decor view exists when its
        // system UI flags are set.
        hide();
    }

    // hides the status and navigation bars (immersive full screen)
    public void hide() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
