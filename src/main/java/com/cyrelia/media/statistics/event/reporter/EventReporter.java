/*
 * Singleton that sends attribution events through EventHelper using the application context stored
 * by init. Three inner reporters, reached through getters, share the outer report method, so init
 * must run before any of them reports. Pay and level events carry one value under an AppsFlyer
 * parameter name; the other events send a null map.
 */
package com.cyrelia.media.statistics.event.reporter;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.cyrelia.function.statistics.event.EventHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 角色、等级和支付的归因事件，经 EventHelper 报给 AppsFlyer（事件名在 AppsFlyerHelper.report 中映射）
 */
public class EventReporter {

    private static EventReporter sInstance;
    private Context mContext;
    private final PayReporter mPayReporter = new PayReporter();
    private final RoleEventReporter mRoleEventReporter = new RoleEventReporter();
    private final RoleLevelReporter mRoleLevelReporter = new RoleLevelReporter();

    public static synchronized EventReporter getInstance() {
        if (sInstance == null) {
            sInstance = new EventReporter();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the passed one, so the singleton holds no
        // activity.
        mContext = context.getApplicationContext();
    }

    public PayReporter getPayReporter() {
        return mPayReporter;
    }

    public RoleEventReporter getRoleEventReporter() {
        return mRoleEventReporter;
    }

    public RoleLevelReporter getRoleLevelReporter() {
        return mRoleLevelReporter;
    }

    /**
     * Before init, mContext is null and is passed to EventHelper as is.
     */
    private void report(String event, Map<String, String> values) {
        EventHelper.report(mContext, event, values);
    }

    public class PayReporter {
        public void reportPayInit() {
            report("event_initiated_checkout", null);
        }

        public void reportPayEvent(float money) {
            Map<String, String> values = new HashMap<>();
            // The amount is sent as its String.valueOf text, for example 4.99f becomes "4.99".
            values.put(AFInAppEventParameterName.REVENUE, String.valueOf(money));
            report("event_purchased", values);
        }

        public void reportPayCancel() {
            report("event_purchased_cancel", null);
        }
    }

    public class RoleEventReporter {
        public void reportLogin() {
            report("event_login", null);
        }

        public void reportCreateRole() {
            report("event_create_role", null);
        }
    }

    public class RoleLevelReporter {
        public void levelUp(int level) {
            Map<String, String> values = new HashMap<>();
            values.put(AFInAppEventParameterName.LEVEL, String.valueOf(level));
            report("event_level_achieved", values);
        }
    }
}
