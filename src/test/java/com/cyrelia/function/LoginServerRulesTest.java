package com.cyrelia.function;

import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.util.SqPwdAesUtil;
import com.tg.hdqym.gp.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The account server's rules, asked through the app's SqSdkHttpUtil in the started app. */
public class LoginServerRulesTest extends AppTestBase {

    private Response call(Consumer<HttpCallBack> request) {
        final Response[] result = new Response[1];
        request.accept(new HttpCallBack() {
            @Override
            public void onRequestSuccess(Response response) {
                result[0] = response;
            }

            @Override
            public void onRequestError(String msg) {
                result[0] = new Response(-1, msg, "");
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    private JSONObject data(Response response) throws Exception {
        assertEquals(response.getMessage(), 0, response.getState());
        return new JSONObject(response.getData());
    }

    @Test
    public void wrongPasswordIsRefused() {
        startApp();
        assertEquals(0, call(cb -> SqSdkHttpUtil.registerSq(cb, "player01", "abc123")).getState());
        assertNotEquals(0, call(cb -> SqSdkHttpUtil.loginSq(cb, "player01", "abc124")).getState());
        assertEquals(0, call(cb -> SqSdkHttpUtil.loginSq(cb, "player01", "abc123")).getState());
    }

    @Test
    public void takenNameIsRefused() {
        startApp();
        assertEquals(0, call(cb -> SqSdkHttpUtil.registerSq(cb, "player01", "abc123")).getState());
        assertNotEquals(0, call(cb -> SqSdkHttpUtil.registerSq(cb, "player01", "other99")).getState());
    }

    @Test
    public void guestIsUnboundUntilBoundToAnAccount() throws Exception {
        startApp();
        JSONObject reg = data(call(SqSdkHttpUtil::fReg));
        String name = reg.getString("uname");
        String pwd = SqPwdAesUtil.aesDecrypt(reg.getString("upwd"), SqSdkCommonDataRam.getInstance().getAppKey());
        JSONObject guest = data(call(cb -> SqSdkHttpUtil.login(cb, name, pwd)));
        assertEquals("0", guest.getString("isbinduname"));

        JSONObject account = data(call(cb -> SqSdkHttpUtil.registerSq(cb, "player02", "abc123")));
        data(call(cb -> SqSdkHttpUtil.oauthBind("self", guest.optString("token"), "appid",
                account.optString("puid"), account.optString("ptoken"), "refresh_token", cb)));
        assertEquals("1", data(call(cb -> SqSdkHttpUtil.login(cb, name, pwd))).getString("isbinduname"));
    }
}
