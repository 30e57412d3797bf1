// Stand-in for the SDK server's role report and statistics endpoints: every request is kept by StubServer
// (requests(path)) and answered ok; a request missing its required fields gets state 10002.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class RoleApi {

    public static void register(StubServer s) {
        s.post("/role/report", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(Map<String, String> p) {
                return answer(p, "uid", "type", "serverId", "roleId");
            }
        });
        s.post("/stat/event", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(Map<String, String> p) {
                return answer(p, "event");
            }
        });
    }

    private static StubServer.Reply answer(Map<String, String> p, String... required) {
        for (String key : required) {
            if (StubServer.isEmpty(p.get(key))) {
                return StubServer.fail(10002, "params error: " + key);
            }
        }
        return StubServer.ok(new LinkedHashMap<String, Object>());
    }
}
