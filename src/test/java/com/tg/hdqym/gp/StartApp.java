package com.tg.hdqym.gp;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/**
 * The README's start example: starts the server stand-in and the app, then does Unity's part —
 * waits for the init result and asks for the login with the stand-in's verify URL.
 * Run with `mvn -B test -Pstart` (not part of the test run).
 */
public class StartApp extends AppTestBase {

    @Test
    public void run() {
        startApp();
        System.out.println("SDK result: init " + (proxy().isInitOk() ? "OK (0, 0)" : "failed (0, 1)"));
        activity.requestLogin(PHP_URL);
        idle(500);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("shown: " + fragment.getClass().getSimpleName());
        }
    }
}
