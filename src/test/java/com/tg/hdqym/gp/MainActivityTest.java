/*
 * Robolectric tests on MainActivity that use AppTestBase's startApp, idle and waitFor helpers. One
 * test cancels the exit prompt and expects the game to keep running. The other restarts the app
 * and inspects the recorded launch intent.
 */
package com.tg.hdqym.gp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's own exit dialog and restart. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void exitGameAsksFirstAndCancelKeepsTheGame() {
        startApp();
        activity.exitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否退出遊戲", shadowOf(dialog).getMessage().toString());
        // Cancel is the negative button, and idle(50) gives the dismissal time to run before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restartStartsTheLauncherActivityAgain() {
        startApp();
        activity.restartApplication();
        // The restart intent may be recorded later, so the test polls with peek, which leaves the
        // intent queued for getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
