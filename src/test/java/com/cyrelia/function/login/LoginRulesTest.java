/*
 * Robolectric tests of the account login page and of failing logins, run against the local test
 * server and the captured Unity messages from LoginTestBase. accountPage starts the app, asks for
 * login with PHP_URL and moves from the other-login page to the account page. The tests check
 * toasts, page changes, server requests and login counts; several stop the server or use a port
 * with no listener to force failures.
 */
package com.cyrelia.function.login;

import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrelia.common.data.disk.account.AccountHistoryBean;
import com.cyrelia.function.login.dialog.CustomerWebDialog;
import com.cyrelia.function.login.fragment.AccountLoginFragment;
import com.cyrelia.function.login.fragment.OtherLoginFragment;
import com.cyrelia.platform37.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login pages' rules and the ways login fails. */
public class LoginRulesTest extends LoginTestBase {

    private AccountLoginFragment accountPage() {
        startApp();
        activity.requestLogin(PHP_URL);
        waitPage(OtherLoginFragment.class);
        click(R.id.bt_sq_login);
        // Returns the account page once it is shown.
        return waitPage(AccountLoginFragment.class);
    }

    @Test
    public void badNameAndEmptyPasswordAreRefusedWithTheirToasts() {
        accountPage();
        // "tw_player" is refused by the name check and then an empty password by the password
        // check; neither sends a request, as the last assertion checks on /user/loginSq.
        type(R.id.et_account, "tw_player");
        type(R.id.et_pwd, "pw123456");
        click(R.id.bt_go_login);
        assertEquals(activity.getString(R.string.str_sy37_account_check), ShadowToast.getTextOfLatestToast());
        type(R.id.et_account, "player01");
        type(R.id.et_pwd, "");
        click(R.id.bt_go_login);
        assertEquals(activity.getString(R.string.str_sy37_pwd_check), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/user/loginSq").isEmpty());
    }

    @Test
    public void passwordEyeShowsPasswordAndForgetPasswordOpensCustomerPage() {
        accountPage();
        click(R.id.iv_pwd_state);
        // After the eye is pressed the password field uses HideReturnsTransformationMethod, so the
        // text is shown.
        assertTrue(((EditText) page().getView().findViewById(R.id.et_pwd)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(R.id.tv_forget_pwd);
        CustomerWebDialog web = (CustomerWebDialog) ShadowDialog.getLatestDialog();
        // The dialog's content root holds the WebView as its second child; the expected prefix is
        // the test server's customer page with its ids.
        ViewGroup root = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl()
                .startsWith("http://127.0.0.1:18480/web/customer?pid=1&gid=1001&"));
    }

    @Test
    public void wrongPasswordAndTakenNameFailThenRightPasswordLogsIn() {
        accountPage();
        // Registers and logs in as player01, then switches account to try the same name again.
        register("player01");
        waitLogins(1);
        activity.changeAccount();
        waitPage(AccountLoginFragment.class);
        type(R.id.et_pwd, "wrong");
        click(R.id.bt_go_login);
        waitFor(this::failed); // (1, 1); the page stays
        ShadowLog.clear();
        // Log output from the first failure is cleared before the second attempt is waited on.
        register("player01");
        waitFor(this::failed); // (1, 1) again: the name is taken

        // Pressing login goes back to the account page, where the right password gives the second
        // login.
        click(R.id.bt_go_login);
        waitPage(AccountLoginFragment.class);
        type(R.id.et_pwd, "pw-player01");
        click(R.id.bt_go_login);
        waitLogins(2);
    }

    @Test
    public void historyAddsPicksAndDeletesAccounts() {
        AccountHistoryBean.save(new AccountHistoryBean()); // its file name is fixed once per class loader: clear what earlier tests left
        accountPage();
        register("player01");
        waitLogins(1);
        activity.changeAccount();
        waitPage(AccountLoginFragment.class);
        register("player02");
        waitLogins(2);
        activity.changeAccount();
        waitPage(AccountLoginFragment.class);

        // With player02 logged in last, the history list holds one entry, player01; picking it
        // fills both name and password.
        click(R.id.iv_account_history);
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.layout_account_history).getVisibility());
        ListView list = page().getView().findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_account).performClick();
        assertEquals("player01", ((EditText) page().getView().findViewById(R.id.et_account)).getText().toString());
        assertEquals("pw-player01", ((EditText) page().getView().findViewById(R.id.et_pwd)).getText().toString());

        // Reopened after player01 is picked, the list holds player02; deleting it empties both the
        // list and the saved history.
        click(R.id.iv_account_history);
        assertEquals("player02", list.getAdapter().getItem(0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(AccountHistoryBean.load().getAccountList().contains("player02"));
    }

    @Test
    public void failedTokenCheckStillAnswersUnity() {
        startApp();
        activity.requestLogin("http://127.0.0.1:18481/37sdk"); // nothing listens there
        waitPage(OtherLoginFragment.class);
        click(R.id.bt_custom);
        agree();
        // Even though the token check cannot reach any server, Unity still gets an onLogin
        // message, and logins() stays 0.
        waitFor(() -> UnityPlayer.sMessages.stream().anyMatch(m -> m.startsWith("UnitySendMessage GameManagerGO onLogin")));
        assertEquals(0, logins());
    }

    @Test
    public void serverDownFailsGuestAutoLogin() {
        // Logs in once and restarts, then the server is stopped so the guest's automatic login
        // must fail.
        login();
        restart();
        server.stop();
        activity.requestLogin(PHP_URL);
        waitFor(this::failed);
    }

    @Test
    public void agreementThatCannotBeFetchedIsToasted() {
        startApp();
        activity.requestLogin(PHP_URL);
        waitPage(OtherLoginFragment.class);
        // The server is stopped after the page opens, so fetching the agreement for custom login
        // fails and its toast is shown.
        server.stop();
        click(R.id.bt_custom);
        waitFor(() -> activity.getString(R.string.str_sy37_agreement_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
