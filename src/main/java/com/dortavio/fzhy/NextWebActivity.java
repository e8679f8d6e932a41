/*
 * A bare activity whose only work is inflating activity_next_web as its content view.
 */
package com.dortavio.fzhy;

import android.app.Activity;
import android.os.Bundle;

import com.beldafen.huoyen.R;

public class NextWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_web);
    }
}
