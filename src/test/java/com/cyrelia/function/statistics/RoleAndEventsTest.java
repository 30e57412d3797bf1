/*
 * Checks what the app sends once logged in: role reports to /role/report, SDK statistics to
 * /stat/event, AppsFlyer events, and the URL the action web view loads. AppsFlyer calls land in a
 * shadow that only records them, and PayTest reuses that shadow. Each test logs in first. The
 * @Before method empties the shadow's static lists so no event carries over into the next test.
 */
package com.cyrelia.function.statistics;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.tg.hdqym.gp.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Role reports, attribution events and SDK statistics, the action web page. */
@Config(shadows = RoleAndEventsTest.ShadowAppsFlyerLib.class)
public class RoleAndEventsTest extends AppTestBase {

    /** Keeps what AppsFlyer is asked to track (the library itself needs a dev key and its servers). */
    @Implements(AppsFlyerLib.class)
    public static class ShadowAppsFlyerLib {
        /**
         * Static, since Robolectric gives every AppsFlyerLib object its own shadow. The two lists
         * pair by index: sValues.get(i) holds the values sent with sEvents.get(i).
         */
        public static final List<String> sEvents = new ArrayList<>();
        public static final List<Map<String, Object>> sValues = new ArrayList<>();

        @Implementation
        protected void trackEvent(Context context, String event, Map<String, Object> values) {
            sEvents.add(event);
            sValues.add(values);
        }
    }

    @Before
    public void clearEvents() {
        // Static lists outlive a test, so they are emptied before each one.
        ShadowAppsFlyerLib.sEvents.clear();
        ShadowAppsFlyerLib.sValues.clear();
    }

    private void submit(int type) {
        // Only the type varies between calls. Server id 7, role id 9001, name "hero" and level 12
        // are the values the assertions read back.
        activity.submitRoleData(type, 7, "S7", 9001L, "hero", 12, 300, "guild", 2, 1700000000L, 1700000100L);
    }

    private List<String> stats() {
        List<String> events = new ArrayList<>();
        // Event names of the /stat/event requests, in the order the server received them.
        for (Map<String, String> p : server.requests("/stat/event")) {
            events.add(p.get("event"));
        }
        return events;
    }

    @Test
    public void enterGameReachesTheServerWithTheRole() {
        login();
        // Submit type 3 is reported to the server as type "2" and also counted as the "entergame"
        // statistic.
        submit(3);
        waitFor(() -> logged("角色上报(2): 0 success") && stats().contains("entergame"));
        Map<String, String> report = server.requests("/role/report").get(0);
        assertEquals("2", report.get("type"));
        assertEquals("9001", report.get("roleId"));
        assertEquals("hero", report.get("roleName"));
        assertEquals("7", report.get("serverId"));
        assertEquals("12", report.get("roleLevel"));
        assertEquals(SqSdkCommonDataRam.getInstance().getUserInfo().getUserId(), report.get("uid"));
    }

    @Test
    public void roleWithoutPartyNameIsReported() {
        login();
        // The party name is null here, and a report is still sent.
        activity.submitRoleData(3, 7, "S7", 9001L, "hero", 12, 300, null, 2, 1700000000L, 1700000100L);
        waitFor(() -> logged("角色上报(2): 0 success"));
    }

    @Test
    public void actionWebViewLoadsTheUrlWithItsParameters() {
        login();
        activity.openActionWebView("http://127.0.0.1:18480/web/action?id=5");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's view tree is searched for its WebView, since none is looked up by id.
        String url = shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
        String token = SqSdkCommonDataRam.getInstance().getUserInfo().getToken();
        // The app appends its own parameters with "&" after the given "id=5" and ends with the
        // session token.
        assertTrue(url, url.startsWith("http://127.0.0.1:18480/web/action?id=5&pid=1&gid=1001&refer=sy_00001&dev="));
        assertTrue(url, url.contains("&version=") && url.contains("&sversion=3.0.0&locale=") && url.contains("&time="));
        // The token must be one the test server issued at login.
        assertTrue(url, url.endsWith("&token=" + token) && server.tokens.containsKey(token));
    }

    @Test
    public void createAndLevelUpAreMappedAndOtherTypesSendNothing() {
        login();
        submit(1);
        submit(2);
        submit(9);
        // Types 1 and 2 each send a report, and type 9 sends none. idle(300) gives an unexpected
        // third report time to arrive before the count is checked.
        waitFor(() -> server.requests("/role/report").size() == 2 && stats().contains("create_role"));
        idle(300);
        List<String> types = new ArrayList<>();
        for (Map<String, String> p : server.requests("/role/report")) {
            types.add(p.get("type"));
        }
        // Sorted because the two reports may reach the server in either order.
        Collections.sort(types);
        assertEquals(Arrays.asList("0", "1"), types);
        int levelAchieved = ShadowAppsFlyerLib.sEvents.indexOf("af_level_achieved");
        assertTrue(ShadowAppsFlyerLib.sEvents.contains("event_create_role"));
        // indexOf gives the position of af_level_achieved in sEvents, and the values at that same
        // position carry level 12 as the string "12".
        assertEquals("12", ShadowAppsFlyerLib.sValues.get(levelAchieved).get("af_level"));
    }

    @Test
    public void loginAndPayEventsReachAppsFlyerWithMappedNames() {
        login();
        // Login alone records af_login with AppsFlyer and login_success with the server.
        assertTrue(ShadowAppsFlyerLib.sEvents.contains("af_login"));
        assertTrue(stats().contains("login_success"));
        activity.charge("gem", "TWD", 7, "S7", "ext", 9001L, "hero", 12, 150f, 1f);
        // No fake billing service is installed, so the charge ends in event_purchased_cancel after
        // recording af_initiated_checkout.
        waitFor(() -> ShadowAppsFlyerLib.sEvents.contains("event_purchased_cancel"));
        assertTrue(ShadowAppsFlyerLib.sEvents.contains("af_initiated_checkout"));
    }

    /**
     * Depth-first search returning the first WebView found, or null when the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
