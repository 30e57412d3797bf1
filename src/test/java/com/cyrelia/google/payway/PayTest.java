package com.cyrelia.google.payway;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import com.android.billingclient.api.ProxyBillingActivity;
import com.cyrelia.function.login.fragment.CustomerBindFragment;
import com.cyrelia.function.statistics.RoleAndEventsTest.ShadowAppsFlyerLib;
import com.cyrelia.platform37.R;
import com.tg.hdqym.gp.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay from charge(...), and purchases left with Play backfilled after login. */
@Config(shadows = ShadowAppsFlyerLib.class)
public class PayTest extends AppTestBase {

    private void charge() {
        // "p1" is sent as dpid and is the SKU the fake store sells. 30f comes back as af_revenue
        // "30.0".
        activity.charge("鑽石", "TWD", 1, "s1", "p1", 7L, "role", 3, 30f, 1f);
    }

    private List<Map<String, String>> deliveries() {
        return server.requests("/pay/deliver");
    }

    @Test
    public void chargeOrdersOnceEvery7sAndIsUnpaidWithoutBilling() {
        login();
        charge();
        charge();
        // A second charge right after the first is refused with a toast, so only one order is
        // placed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("点击过于频繁"));
        waitFor(() -> logged("支付失败"));
        assertEquals(1, server.requests("/pay/order").size());
        assertEquals("p1", server.requests("/pay/order").get(0).get("dpid"));
        // With no billing service bound, the pay fails before /pay/spay is ever called.
        assertTrue(server.requests("/pay/spay").isEmpty());
    }

    @Test
    public void paidPurchaseIsStoredDeliveredAndConsumed() {
        // Installed before login, because the backfill after login already calls billing.
        FakePlayStore store = FakePlayStore.install();
        login();
        // Drops the login's events so indexOf finds this charge's af_purchase.
        ShadowAppsFlyerLib.sEvents.clear();
        ShadowAppsFlyerLib.sValues.clear();
        charge();
        // State 0 is a settled purchase. The pending test below uses 4.
        store.buy(activity, "GPA.1", "p1", "t1", 0);
        waitFor(() -> logged("支付成功"));
        assertEquals("30.0", ShadowAppsFlyerLib.sValues.get(ShadowAppsFlyerLib.sEvents.indexOf("af_purchase")).get("af_revenue"));
        assertEquals(1, deliveries().size());
        assertEquals("t1", deliveries().get(0).get("purchaseToken"));
        // NT$30 is the price the fake's SKU details give, so the delivery carries Play's formatted
        // price.
        assertEquals("NT$30", deliveries().get(0).get("price"));
        assertTrue(store.owned.isEmpty());
        // A successful consume removes the token from owned and records it in consumed.
        assertEquals("[t1]", store.consumed.toString());
    }

    @Test
    public void purchaseWhoseOrderCannotBeFoundFails() {
        FakePlayStore store = FakePlayStore.install();
        login();
        charge();
        // Waits until the buy flow is launched, meaning the order was placed, before taking away
        // both the cached uuid and the server.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The cached order uuid is lost and the server can't be reached when Play answers.
        RuntimeEnvironment.getApplication().getSharedPreferences("pay_sku", Context.MODE_PRIVATE).edit().clear().commit();
        server.stop();
        store.buy(activity, "GPA.5", "p1", "t5", 0);
        waitFor(() -> logged("支付失败"));
    }

    @Test
    public void pendingPurchaseIsBackfilledAfterLogin() {
        FakePlayStore store = FakePlayStore.install();
        login();
        charge();
        // A pending purchase makes the pay fail, and nothing is delivered.
        store.buy(activity, "GPA.2", "p1", "t2", 4);
        waitFor(() -> logged("支付失败"));
        assertTrue(deliveries().isEmpty());
        // Play settles the payment later, and the app's cached order uuid is lost meanwhile.
        store.owned.put("t2", FakePlayStore.purchase("GPA.2", "p1", "t2", 0));
        RuntimeEnvironment.getApplication().getSharedPreferences("pay_sku", Context.MODE_PRIVATE).edit().clear().commit();
        // At the next login the backfill finds t2 settled. Since its uuid is lost, it asks
        // /pay/find before delivering and consuming it.
        restartAndLogin();
        waitFor(() -> store.owned.isEmpty());
        assertEquals(1, server.requests("/pay/find").size());
        // The found uuid is stored again under SKU "p1", and the delivery carried that same uuid.
        String uuid = RuntimeEnvironment.getApplication().getSharedPreferences("pay_sku", Context.MODE_PRIVATE).getString("p1", "");
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, deliveries().get(0).get("uuid"));
    }

    @Test
    public void purchaseWithoutOrderIsNotConsumed() {
        FakePlayStore store = FakePlayStore.install();
        // Owned before login, for SKU "p9", which no order in this test was placed for.
        store.owned.put("t3", FakePlayStore.purchase("GPA.3", "p9", "t3", 0));
        login();
        waitFor(() -> logged("补单成功，gp支付初始化成功"));
        // 30078 from find order, then from the delivery check: the backfill succeeds, nothing is consumed.
        assertEquals("", deliveries().get(0).get("uuid"));
        // The purchase is neither consumed nor removed, so it stays with Play.
        assertTrue(store.consumed.isEmpty());
        assertTrue(store.owned.containsKey("t3"));
    }

    @Test
    public void settledOrderIsNotConsumedAgain() {
        FakePlayStore store = FakePlayStore.install();
        // With a nonzero consume code, every consume fails and the purchase stays owned, so the
        // first pay fails after its delivery.
        store.consumeCode = 6;
        login();
        charge();
        store.buy(activity, "GPA.4", "p1", "t4", 0);
        waitFor(() -> logged("支付失败"));
        // Reset so a consume would now succeed. The purchase still stays owned, showing the app
        // did not consume it again.
        store.consumeCode = 0;
        restartAndLogin();
        // 10002 for the second delivery of the same order: the backfill succeeds without consuming.
        waitFor(() -> logged("补单成功，gp支付初始化成功"));
        assertEquals(2, deliveries().size());
        // Both deliveries name the same order.
        assertEquals(deliveries().get(0).get("uuid"), deliveries().get(1).get("uuid"));
        assertTrue(store.owned.containsKey("t4"));
    }

    /** The next start: the stored guest logs in again and goes on as guest from the bind page. */
    private void restartAndLogin() {
        controller.pause().stop().destroy();
        ShadowLog.clear();
        startApp();
        activity.requestLogin(PHP_URL);
        // The stored guest is still unbound, so the bind page opens, and bt_custom goes on as
        // guest.
        waitPage(CustomerBindFragment.class);
        click(R.id.bt_custom);
        waitFor(this::loggedIn);
    }

    /**
     * Play's billing service as the tests want it (the host has none): SKU details, buy intents,
     * owned purchases and consumption. Bound through Robolectric for billing 4.0.0's bind intent;
     * the obfuscated AIDL interface's methods are named as javap shows them.
     */
    static class FakePlayStore implements InvocationHandler {
        /**
         * Maps purchase token to purchase JSON. getPurchases reports its values, and a successful
         * consume removes the entry. The test's waits read these collections while the fake's
         * calls change them.
         */
        final Map<String, String> owned = new ConcurrentHashMap<>();
        final List<String> consumed = new CopyOnWriteArrayList<>();
        /**
         * RESPONSE_CODE that consumePurchase answers with. Only 0 removes the token.
         */
        volatile int consumeCode;
        /**
         * Returned for bindService. attachInterface makes queryLocalInterface give back the proxy,
         * so the client calls this handler directly.
         */
        private final Binder binder = new Binder();

        static FakePlayStore install() {
            FakePlayStore store = new FakePlayStore();
            try {
                Class<?> aidl = Class.forName("com.google.android.gms.internal.play_billing.zzd");
                IInterface service = (IInterface) Proxy.newProxyInstance(aidl.getClassLoader(), new Class<?>[]{aidl}, store);
                // The descriptor must be the one the client queries, or the proxy isn't found.
                store.binder.attachInterface(service, "com.android.vending.billing.IInAppBillingService");
            } catch (ClassNotFoundException e) {
                // A missing class fails the test at once, rather than later at binding.
                throw new AssertionError(e);
            }
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = "com.android.vending";
            info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
            Application app = RuntimeEnvironment.getApplication();
            // Resolves the billing bind intent to a service in package com.android.vending, so the
            // client's lookup succeeds.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(
                    "com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
            // Binding to that component hands back the fake's binder.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store.binder);
            return store;
        }

        /**
         * Built by concatenation with no escaping, so the arguments must not contain quotes.
         * acknowledged is always false.
         */
        static String purchase(String orderId, String sku, String token, int state) {
            return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.tg.hdqym.gp\",\"productId\":\"" + sku
                    + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}";
        }

        /** Waits for the buy flow the app launched and answers it as Play's purchase screen would. */
        void buy(Activity activity, String orderId, String sku, String token, int state) {
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent launched = shadowOf(activity).getNextStartedActivity();
            // Builds the proxy activity from the launched intent and answers its result directly,
            // so the buy intent's own target is never started.
            ProxyBillingActivity screen = Robolectric.buildActivity(ProxyBillingActivity.class, launched).create().get();
            String json = purchase(orderId, sku, token, state);
            // Added to owned before the answer, so a getPurchases call made while handling it
            // already sees the purchase.
            owned.put(token, json);
            shadowOf(screen).callOnActivityResult(100, Activity.RESULT_OK, new Intent()
                    .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] a) {
            Bundle b = new Bundle();
            // Each answer starts with RESPONSE_CODE 0, and only consumePurchase replaces it.
            b.putInt("RESPONSE_CODE", 0);
            switch (method.getName()) {
                case "asBinder":
                    return binder;
                case "zzb": // isBillingSupported
                    return 0;
                case "zzl": { // getSkuDetails
                    ArrayList<String> details = new ArrayList<>();
                    // a[3] holds the requested SKUs, and each gets a detail with the fixed price
                    // NT$30.
                    for (String sku : ((Bundle) a[3]).getStringArrayList("ITEM_ID_LIST")) {
                        details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"鑽石\",\"price\":\"NT$30\"}");
                    }
                    b.putStringArrayList("DETAILS_LIST", details);
                    return b;
                }
                case "zzg": // getBuyIntent
                    // An empty PendingIntent is enough, because buy() answers the proxy activity
                    // itself.
                    b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                            new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    return b;
                case "zzj": { // getPurchases
                    ArrayList<String> data = new ArrayList<>(owned.values());
                    // The three lists line up by index: an empty item entry and "sig" for each
                    // purchase.
                    b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Collections.nCopies(data.size(), "")));
                    b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                    b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(data.size(), "sig")));
                    return b;
                }
                case "zze": // consumePurchase
                    b.putInt("RESPONSE_CODE", consumeCode);
                    // a[2] is the purchase token. A token not in owned is not added to consumed,
                    // even with code 0.
                    if (consumeCode == 0 && owned.remove((String) a[2]) != null) {
                        consumed.add((String) a[2]);
                    }
                    return b;
                default:
                    // Any other billing call throws, so an unexpected call shows up as a test
                    // failure.
                    throw new UnsupportedOperationException(method.getName());
            }
        }
    }
}
