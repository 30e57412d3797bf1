package com.cyrelia.function.login;

import android.content.Intent;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.widget.EditText;

import com.cyrelia.function.login.fragment.CustomerBindFragment;
import com.cyrelia.function.login.fragment.RegisterFragment;
import com.cyrelia.platform37.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.tg.hdqym.gp.AppTestBase;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/** Drives the login dialog the way a player does, from Unity's requestLogin. */
public abstract class LoginTestBase extends AppTestBase {
    protected void type(int id, String text) {
        ((EditText) page().getView().findViewById(id)).setText(text);
    }

    /** From the account page: registers name (password "pw-" + name) and agrees. */
    protected void register(String name) {
        click(R.id.bt_register);
        waitPage(RegisterFragment.class);
        type(R.id.et_account, name);
        type(R.id.et_pwd, "pw-" + name);
        click(R.id.tv_login_now);
        agree();
    }

    /** How many successful token checks reached Unity's onLogin. */
    protected static int logins() {
        int n = 0;
        synchronized (UnityPlayer.sMessages) {
            for (String line : UnityPlayer.sMessages) {
                if (line.startsWith("UnitySendMessage GameManagerGO onLogin") && line.contains("\"state\":0")) {
                    n++;
                }
            }
        }
        return n;
    }

    protected static void waitLogins(int n) {
        waitFor(() -> logins() == n);
    }

    /** A login result reached SDKTaiwanProxy and it was a failure, i.e. result (1, 1). */
    protected boolean failed() {
        return (logged("普通登陆") || logged("游戏内切换账号")) && !loggedIn();
    }

    /** Stops the app and starts it again with what it stored. */
    protected void restart() {
        controller.pause().stop().destroy();
        ShadowLog.clear();
        startApp();
    }

    /** A guest registers and logs in; on the next start the server still calls it unbound: the bind page. */
    protected CustomerBindFragment guestThenBindPage() {
        login();
        restart();
        activity.requestLogin(PHP_URL);
        return waitPage(CustomerBindFragment.class);
    }

    /** The sign-in activity the app started for a result (Google's or Facebook's). */
    protected ShadowActivity.IntentForResult startedForResult() {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    protected void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /** Facebook's answer to its login activity: a token for userId, as its login screen returns it. */
    protected static Intent facebookAnswer(ShadowActivity.IntentForResult started, String userId) throws Exception {
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-" + userId, "1001001001", userId, Collections.singletonList("public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS), null, null);
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, token));
    }
}
