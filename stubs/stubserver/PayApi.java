// Stand-in for the SDK's pay server: orders, s-layer payments (paid), the order lookup for a Play purchase and the
// delivery check, kept in memory. Unknown orders get 30078; settled orders and bad receipts are refused.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayApi {
    static final int ERR_PARAM = 20000;
    static final int ERR_SETTLED = 30004;
    static final int ERR_UNKNOWN_ORDER = 30078;
    static final int ERR_RECEIPT = 10002;

    private static final Pattern PRODUCT_ID = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"");

    private static class Order {
        String moid;
        String uuid;
        String productId;
        String dev;
        String paid;
        String purchaseToken;
        boolean delivered;
    }

    private final StubServer server;
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Order> byMoid = new HashMap<>();
    private final Map<String, Order> byUuid = new HashMap<>();
    private int nextId = 500000;

    private PayApi(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer s) {
        PayApi api = new PayApi(s);
        s.post("/pay/order", api::order);
        s.post("/pay/spay", api::sPay);
        s.post("/pay/find", api::find);
        s.post("/pay/deliver", api::deliver);
    }

    /** Platform.pay: an order for a logged-in user's product. */
    private synchronized StubServer.Reply order(Map<String, String> p) {
        if (server.tokens.get(p.get("token")) == null) return StubServer.fail(LoginApi.ERR_TOKEN, "登入已失效");
        if (StubServer.isEmpty(p.get("dpid"))) return StubServer.fail(ERR_PARAM, "缺少商品");
        Order o = new Order();
        o.moid = "M" + (++nextId);
        o.uuid = UUID.randomUUID().toString().replace("-", "");
        o.productId = p.get("dpid");
        o.dev = p.get("dev");
        orders.add(o);
        byMoid.put(o.moid, o);
        byUuid.put(o.uuid, o);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("moid", o.moid);
        data.put("uuid", o.uuid);
        data.put("productId", o.productId);
        return StubServer.ok(data);
    }

    /** GooglePayHttpUtil.sPay: the s-layer payment id of an open order. */
    private synchronized StubServer.Reply sPay(Map<String, String> p) {
        Order o = byMoid.get(p.get("moid"));
        if (o == null) return StubServer.fail(ERR_UNKNOWN_ORDER, "訂單不存在");
        if (o.delivered) return StubServer.fail(ERR_SETTLED, "訂單已發貨");
        if (o.paid == null) o.paid = "P" + (++nextId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("paid", o.paid);
        return StubServer.ok(data);
    }

    /** GooglePayHttpUtil.findOrder: the newest open, s-layer paid order of this device for the purchase's product. */
    private synchronized StubServer.Reply find(Map<String, String> p) {
        String productId = p.get("productId");
        String token = p.get("purchaseToken");
        if (StubServer.isEmpty(productId) || StubServer.isEmpty(token)) return StubServer.fail(ERR_PARAM, "缺少參數");
        for (Order o : orders) {
            if (token.equals(o.purchaseToken)) return StubServer.fail(ERR_SETTLED, "訂單已發貨");
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (!o.delivered && o.paid != null && productId.equals(o.productId) && o.dev != null && o.dev.equals(p.get("dev"))) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("uuid", o.uuid);
                data.put("paid", o.paid);
                return StubServer.ok(data);
            }
        }
        return StubServer.fail(ERR_UNKNOWN_ORDER, "訂單不存在");
    }

    /** SqPayHelper.consumeOrders: deliver once per order, for a receipt of the order's product. */
    private synchronized StubServer.Reply deliver(Map<String, String> p) {
        Order o = byUuid.get(p.get("uuid"));
        if (o == null) return StubServer.fail(ERR_UNKNOWN_ORDER, "訂單不存在");
        if (o.delivered) return StubServer.fail(ERR_RECEIPT, "訂單已發貨");
        Matcher m = PRODUCT_ID.matcher(String.valueOf(p.get("receipt")));
        if (!m.find() || !o.productId.equals(m.group(1)) || StubServer.isEmpty(p.get("purchaseToken"))) {
            return StubServer.fail(ERR_RECEIPT, "收據無效");
        }
        o.delivered = true;
        o.purchaseToken = p.get("purchaseToken");
        return StubServer.ok(new LinkedHashMap<String, Object>());
    }
}
