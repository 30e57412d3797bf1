/*
 * Robolectric tests of the float ball shown after login. Windows are found by scanning the shadow
 * window manager's views for an exact root class, so the ball is the FrameLayout window and its
 * menu the PopupWindow decor view. The tests drive the ball with synthetic touch events and check
 * its layout x, the menu's gravity and the icon's resource id, using login, waitPage and idle from
 * the shared base.
 */
package com.cyrelia.function.floatview;

import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tg.hdqym.gp.AppTestBase;
import com.cyrelia.function.login.fragment.AccountLoginFragment;
import com.cyrelia.platform37.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The float ball after a login, its menu's side, the account switch, and the idle half-hide. */
public class FloatViewTest extends AppTestBase {

    /** A guest logs in from Unity's requestLogin; returns the ball. */
    private View loginAndBall() {
        login();
        return window(FrameLayout.class);
    }

    /** The window on the screen whose root view is of this class (the ball is a plain FrameLayout). */
    private View window(Class<?> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View v : windows.getViews()) {
            // Exact class match, not instanceof, so FrameLayout subclasses are not taken for the
            // ball; null when no such window exists, which the tests use to check removal.
            if (v.getClass() == type) {
                return v;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static void touch(View ball, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and position matter
        // here.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int iconRes(View ball) {
        // The icon is read as the resource id the first child ImageView's drawable was created
        // from.
        return shadowOf(((ImageView) ((ViewGroup) ball).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ballShownOnLeftAfterLoginAndRemovedOnChangeAccount() {
        View ball = loginAndBall();
        assertNotNull(ball);
        // x of 0 puts the ball at the left edge.
        assertEquals(0, params(ball).x);

        activity.changeAccount();
        waitPage(AccountLoginFragment.class);
        assertNull(window(FrameLayout.class));
    }

    @Test
    public void dragToRightHalfSnapsRightAndMenuSwitchesAccountThere() throws Exception {
        View ball = loginAndBall();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        // Example: on a 480-wide screen the ball is dropped at x 360, past the middle, so it must
        // snap to x 480.
        touch(ball, MotionEvent.ACTION_MOVE, width * 3 / 4f, 100);
        touch(ball, MotionEvent.ACTION_UP, width * 3 / 4f, 100);
        assertEquals(width, params(ball).x);

        ball.performClick();
        View popup = window(Class.forName("android.widget.PopupWindow$PopupDecorView"));
        assertEquals(Gravity.RIGHT, params(popup).gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The first menu item sits three container levels below the popup root; it is the one that
        // switches account.
        View item = ((ViewGroup) ((ViewGroup) ((ViewGroup) popup).getChildAt(0)).getChildAt(0)).getChildAt(0);
        item.performClick();
        waitPage(AccountLoginFragment.class);
        // After the switch both the ball and its popup window are gone.
        assertNull(window(FrameLayout.class));
        assertNull(window(popup.getClass()));
    }

    @Test
    public void idleBallHalfHidesAndPressBringsItBack() {
        View ball = loginAndBall();
        assertEquals(R.drawable.sy37_float_icon, iconRes(ball));
        idle(3100); // the idle time is read from the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the once-a-second check
        // The ball sits on the left, so the left half-hidden icon is expected.
        assertEquals(R.drawable.sy37_float_hide_left, iconRes(ball));

        // A press alone brings back the full icon.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        assertEquals(R.drawable.sy37_float_icon, iconRes(ball));
    }
}
