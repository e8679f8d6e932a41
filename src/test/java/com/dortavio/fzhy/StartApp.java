package com.dortavio.fzhy;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (the README's start command, not part of the test run): starts the game server stand-in and launches ShellActivity, which loads the game. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer();
        // finally stops the server even when the game fails to load within ten seconds.
        try {
            Launcher.launchGame();
        } finally {
            server.stop();
        }
    }
}
