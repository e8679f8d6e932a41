package com.dortavio.fzhy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (the README's start command, not part of the test run): launches ShellActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Launcher.launch();
    }
}
