/*
 * Runs the app once with the in-memory server up and once with it stopped, and checks SDK init,
 * the Unity view and what a login request does.
 */
package com.tg.hdqym.gp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app starts, shows the Unity view and the SDK init reaches SDKTaiwanProxy. */
public class StartTest extends AppTestBase {

    @Test
    public void initSucceedsWithTheServerUp() {
        startApp();
        assertTrue(proxy().isInitOk());
        assertTrue(activity.findViewById(android.R.id.content) != null && activity.mUnityPlayer.isShown());
        assertEquals("1001", server.requests("/sdk/active").get(0).get("gid"));
    }

    @Test
    public void initFailsWithTheServerDownAndLoginDoesNothing() {
        // The server is stopped before startApp, because init already runs during start.
        server.stop();
        startApp();
        assertFalse(proxy().isInitOk());
        activity.requestLogin(PHP_URL);
        idle(200);
        // An empty fragment list shows that the login request added no screen.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
