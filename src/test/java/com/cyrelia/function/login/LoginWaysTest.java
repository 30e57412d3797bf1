/*
 * Drives each login way end to end against the test `server`. The player's clicks move through the
 * login dialog's pages, and the Google or Facebook activity the app starts for a result is
 * answered by hand. A login counts only when Unity's onLogin message carries state 0. Most tests
 * then restart the app with what it stored and call requestLogin again, so the count rises by one
 * only if the stored login works with no clicks. The server's recorded requests show which
 * endpoint and provider each step used.
 */
package com.cyrelia.function.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cyrelia.common.ui.widget.ReadViewSwitcher;
import com.cyrelia.function.init.ui.PrivacyDialog;
import com.cyrelia.function.login.fragment.AccountLoginFragment;
import com.cyrelia.function.login.fragment.OtherLoginFragment;
import com.cyrelia.platform37.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each login way from Unity's requestLogin to Unity's onLogin, and the next start's automatic login. */
public class LoginWaysTest extends LoginTestBase {

    @Test
    public void guestRegistersThenUnboundGuestGoesOnAsGuest() {
        // Leaves one guest login done and the bind page open.
        guestThenBindPage();
        // Staying a guest logs in again without binding, so one quick registration leads to two
        // calls to /user/login.
        click(R.id.bt_custom);
        // waitLogins waits for exactly 2: the first start's guest login plus this one.
        waitLogins(2);
        assertEquals(1, server.requests("/user/freg").size());
        assertEquals(2, server.requests("/user/login").size());
    }

    @Test
    public void accountRegistersThenLogsInAutomatically() {
        startApp();
        activity.requestLogin(PHP_URL);
        waitPage(OtherLoginFragment.class);
        // The account button opens the account-login page, and register goes from there to the
        // register page.
        click(R.id.bt_sq_login);
        waitPage(AccountLoginFragment.class);
        register("player01");
        waitLogins(1);

        // restart destroys the activity and clears the log, but stored data stays, so the next
        // requestLogin logs in from it.
        restart();
        activity.requestLogin(PHP_URL);
        waitLogins(2);
        // The automatic login sends the stored user name to /user/loginSq.
        assertEquals("player01", server.requests("/user/loginSq").get(0).get("uname"));
    }

    @Test
    public void googleCancelledFailsThenAccountLogsIn() throws Exception {
        startApp();
        activity.requestLogin(PHP_URL);
        waitPage(OtherLoginFragment.class);
        click(R.id.bt_gp_login);
        ShadowActivity.IntentForResult signIn = startedForResult();
        // The app starts Google's sign-in under request code 10001, the same code the Google bind
        // test delivers its result with.
        assertEquals(10001, signIn.requestCode);
        // A cancelled status in the result extra makes the app report a failed login and show the
        // Google failure toast.
        answer(signIn, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        // failed() holds once a login result was logged but no login went through.
        waitFor(this::failed);
        assertEquals(activity.getString(R.string.str_sy37_login_gp_fail), ShadowToast.getTextOfLatestToast());

        click(R.id.bt_gp_login);
        answer(startedForResult(), Activity.RESULT_OK, googleAnswer());
        // Unlike the bind tests, a new Google login needs agree() before it is counted.
        agree();
        waitLogins(1);
        assertEquals("google", server.requests("/oauth/login").get(0).get("provider"));

        restart();
        activity.requestLogin(PHP_URL);
        // On the next start the app opens Google's sign-in by itself, and answering with the same
        // account gives the second login.
        answer(startedForResult(), Activity.RESULT_OK, googleAnswer());
        waitLogins(2);
    }

    @Test
    public void facebookCancelledFailsThenTokenLogsIn() throws Exception {
        startApp();
        activity.requestLogin(PHP_URL);
        waitPage(OtherLoginFragment.class);
        click(R.id.bt_fb_login);
        // A cancelled result reaches the Facebook callback's onCancel, which reports onFbLoginFail
        // and so the Facebook failure toast.
        answer(startedForResult(), Activity.RESULT_CANCELED, null);
        waitFor(this::failed);
        assertEquals(activity.getString(R.string.str_sy37_login_fb_fail), ShadowToast.getTextOfLatestToast());

        click(R.id.bt_fb_login);
        ShadowActivity.IntentForResult login = startedForResult();
        // facebookAnswer builds its result from the request carried in this launch intent, so the
        // token answers this very login.
        answer(login, Activity.RESULT_OK, facebookAnswer(login, "fb-1"));
        agree();
        waitLogins(1);
        assertEquals("facebook", server.requests("/oauth/login").get(0).get("provider"));

        restart(); // the SDK keeps the access token: logged in without the login screen
        activity.requestLogin(PHP_URL);
        // checkAutoLogin finds the token the SDK kept, which facebookAnswer made valid for an
        // hour, and sends it straight to /oauth/login.
        waitLogins(2);
        // The second /oauth/login call carries the kept token's Facebook user id as puid.
        assertEquals("fb-1", server.requests("/oauth/login").get(1).get("puid"));
    }

    @Test
    public void bindPageBindsGuestToFacebook() throws Exception {
        guestThenBindPage();
        click(R.id.bt_fb_login);
        ShadowActivity.IntentForResult login = startedForResult();
        // In bind mode the token goes to /oauth/bind with the stored guest's token, and success
        // counts as the second login.
        answer(login, Activity.RESULT_OK, facebookAnswer(login, "fb-2"));
        waitLogins(2);
        assertEquals("facebook", server.requests("/oauth/bind").get(0).get("provider"));
    }

    @Test
    public void bindPageBindsGuestToGoogle() throws Exception {
        guestThenBindPage();
        click(R.id.bt_gp_login);
        // Play services' part (connect, sign the cached account out, the account picker) is played here
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, googleAnswer());
        // callOnActivityResult delivers to the activity directly, so no started intent has to be
        // found first.
        waitLogins(2);
        assertEquals("google", server.requests("/oauth/bind").get(0).get("provider"));
    }

    @Test
    public void bindPageBindsGuestToNewAccount() {
        guestThenBindPage();
        click(R.id.bt_sq_login);
        waitPage(AccountLoginFragment.class);
        register("player02");
        waitLogins(2);
        // server.tokens maps a session token to its uid, so the token sent with the bind gives the
        // guest's uid.
        String guestUid = server.tokens.get(server.requests("/oauth/bind").get(0).get("token"));

        restart(); // now an account: its login lands on the guest's user
        activity.requestLogin(PHP_URL);
        waitLogins(3);
        // The last Unity message must carry the guest's uid, showing the new account was bound
        // onto the guest's user.
        assertTrue(UnityPlayer.sMessages.get(UnityPlayer.sMessages.size() - 1).contains("\"uid\":\"" + guestUid + "\""));
    }

    @Test
    public void agreementPagesInLandscapeScrollsInPortraitAndIsDownloadedOnce() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the cache dir is on external storage
        startApp();
        activity.requestLogin(PHP_URL);
        OtherLoginFragment main = waitPage(OtherLoginFragment.class);
        TextView link = main.getView().findViewById(R.id.tv_agreement);

        // Fires the link's span as a tap on it would.
        clickSpan(link);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        PrivacyDialog portrait = (PrivacyDialog) ShadowDialog.getLatestDialog();
        TextView content = portrait.findViewById(R.id.content);
        // In portrait the whole agreement sits in one text view, beginning with its title.
        assertTrue(content.getText().toString().startsWith("用戶服務協議"));
        portrait.findViewById(R.id.sure).performClick();

        // The current configuration, copied with landscape orientation, is applied through the
        // controller, so the same link opens the paged form.
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        clickSpan(link);
        idle(200);
        PrivacyDialog paged = (PrivacyDialog) ShadowDialog.getLatestDialog();
        ReadViewSwitcher pages = paged.findViewById(R.id.read_view_switcher);
        View pre = paged.findViewById(R.id.pre_page);
        View next = paged.findViewById(R.id.next_page);
        // On the first page only "next" shows; one click on it brings "previous" back.
        assertEquals(View.GONE, pre.getVisibility());
        next.performClick();
        idle(100);
        assertEquals(View.VISIBLE, pre.getVisibility());
        // Clicks next until it hides on the last page, where the switcher reports no further page.
        while (next.getVisibility() == View.VISIBLE) {
            next.performClick();
            idle(50);
        }
        assertFalse(pages.hasNextPage());
        // Two dialogs but one download of the agreement text: the second opening read the stored
        // copy.
        assertEquals(1, server.requests("/static/agreement/user_agreement.txt").size());
    }

    /**
     * Takes the span at index 0, so the text must hold at least one ClickableSpan or the array
     * access throws.
     */
    private static void clickSpan(TextView view) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
    }

    private static Intent googleAnswer() throws Exception {
        // The result extra holds an account with id "gp-1" and an expirationTime far in the
        // future.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(
                "{\"id\":\"gp-1\",\"tokenId\":\"gp-token\",\"expirationTime\":\"9999999999\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"gp-1\"}"));
    }
}
