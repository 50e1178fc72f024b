package com.gartabex.android;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command: starts the backend replacements on loopback, starts the app through its
 * Application and launcher activity under Robolectric, and prints the screen that shows and its
 * text. Run with: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
    }

    @Test
    public void start() throws Exception {
        Activity screen = AppHost.launch(3000);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
