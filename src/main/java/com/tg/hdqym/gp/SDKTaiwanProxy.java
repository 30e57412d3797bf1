/*
 * Wraps the platform SDK singleton for MainActivity: it starts SDK initialisation on construction,
 * starts login and payment, reports role data, and turns SDK results delivered through
 * MainActivity.onResult into state. A login result with a bundle carries a token. The token is
 * sent by an OkHttp GET to phpUrl's verifyToken.php together with the partner and game ids from
 * the SDK config. The response body, or a failure text, then goes to Unity's GameManagerGO on the
 * UI thread. initOk gates requestLogin in MainActivity, isLogin chooses between an account switch
 * and a fresh login, and isGameInitOk makes onNotifyGameOk run its notifications at most once.
 */
package com.tg.hdqym.gp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sq.sdk.tool.ui.SqToast;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.platform37.Platform;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SDKTaiwanProxy {
    /**
     * Sent to Unity's setSdkVersion as text before every login result.
     */
    public int sdkVersion = 20;
    private MainActivity activity;
    /**
     * After construction, only an onResult type 0 changes it: true for code 0, false otherwise.
     */
    private Boolean initOk = false;
    /**
     * Latches true on the first onNotifyGameOk; notifyGameID and notifyUnitySDKInfo send nothing
     * until then.
     */
    private boolean isGameInitOk;
    /**
     * Base URL for token verification; MainActivity.requestLogin overwrites it with any non-empty
     * value, and verifyToken stops when it is empty.
     */
    public String phpUrl = ("https://203.0.113.10:18080/37sdk"); //验证地址
    /**
     * Final and false, so the failure text is never toasted and only goes to Unity.
     */
    private final Boolean showToast = false;
    /**
     * Millisecond time before which a new charge is refused; the starting value of 0 lets the
     * first charge through.
     */
    private long waitEndTime = 0;

    /**
     * Set by changeAccount and cleared by the next login result, so that result is logged as an
     * in-game switch.
     */
    private boolean isChangeAccount = false;
    /**
     * True after login code 0 and false after code 1; any other code leaves it unchanged.
     */
    private boolean isLogin = false;
    /**
     * Sent as text to Unity's reportHookID; starts at 0, and onNotifyGameOk branches on the values
     * 1 and 2.
     */
    private int reportStatus;

    public SDKTaiwanProxy(MainActivity activity) {
        this.initOk = false;
        this.isGameInitOk = false;
        this.reportStatus = 0;
        this.activity = activity;
        this.sdkInit();
    }

    public Boolean isInitOk() {
        return this.initOk;
    }

    //初始化
    public void sdkInit() {
        // The activity is passed both as context and as result listener, which is how SDK results
        // come back to onResult.
        Platform.getInstance().init(activity, "YOUR_APP_KEY", activity);
    }

    //切换账号
    public void changeAccount() {
        // The flag is set before the SDK call so the resulting login callback is logged as an
        // in-game switch. With a session, the SDK's account change is used; without one, a plain
        // login. Both are posted to the UI thread.
        isChangeAccount = true;

        if (isLogin) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Platform.getInstance().changeAccount();
                }
            });

        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Platform.getInstance().login();
                }
            });
        }
    }

    public void onResult(int type, int code, Bundle extra){
        // Type 0 is the init result, 1 is login and 2 is payment; other types are ignored.
        switch (type) {
            // 初始化
            case 0: {
                if (code == 0) {
                    SqLogUtil.e("初始化成功");
                    this.initOk = true;
                } else {
                    SqLogUtil.e("初始化失败");
                    this.initOk = false;
                }
                break;
            }

            // 登录
            case 1: {
                // Token verification runs for every login result that has a bundle, whatever its
                // code, and before isLogin is updated.
                if (extra != null) {
                    this.verifyTokenByBundle(extra);
                }

                // Checked first, so a pending changeAccount request is logged as such even when a
                // session exists; the flag is consumed here.
                if(isChangeAccount){
                    isChangeAccount = false;
                    Log.e("debug","游戏内切换账号");
                }else if(isLogin){
                    Log.e("debug","悬浮窗切换账号");
                }else{
                    Log.e("debug","普通登陆");
                }

                if (code == 0) {
                    isLogin = true;
                    break;
                } else if (code == 1) {
                    isLogin = false;
                    break;
                }
                break;
            }

            // 支付
            case 2: {
                // Payment results are only logged; nothing is sent to Unity.
                if (code == 0) {
                    SqLogUtil.e("支付成功");
                } else {
                    SqLogUtil.e("支付失败");
                }

                break;
            }

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the SDK receives results of activities it launched.
        Platform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRestart() {

    }

    public void onStart() {

    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {

    }

    public void onStop() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Platform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 类型1代表onCreate 类型2代表onLevelUp 类型3代表onEnterGame
     */
    public void submitRoleData(int type, int serverId, String serverName, long roleId, String roleName, int roleLevel, int roleBalance, String partyName, int vipLevel, long roleCreateTime, long roleLevelUpTime) {
        // Ids and the balance become strings, and the two times are cast to int seconds before
        // they are stored.
        RoleInfoBean roleInfoBean = new RoleInfoBean();
        roleInfoBean.setServerId(Integer.toString(serverId));  //区服编号
        roleInfoBean.setServerName(serverName);  //区服名
        roleInfoBean.setPartyName(partyName);  //帮派名字，没有可传空
        roleInfoBean.setRoleId(Long.toString(roleId));  //角色id
        roleInfoBean.setRoleName(roleName);  //角色名字
        roleInfoBean.setRoleBalance(Integer.toString(roleBalance));  //玩家的水晶数，没有可传空
        roleInfoBean.setRoleCreateTime((int) roleCreateTime);  //角色创建时间，时间戳，精确到秒
        roleInfoBean.setRoleLevel(roleLevel);  //角色等级
        roleInfoBean.setRoleLevelUpTime((int) roleLevelUpTime);  //角色等级提升的时间，时间戳，精确到秒
        roleInfoBean.setVipLevel(vipLevel);  //角色VIP等级，无则填0

        // Game type codes 1, 2 and 3 map to SDK codes 0, 1 and 2; any other type builds the bean
        // but reports nothing.
        switch (type) {
            //角色创建
            case 1:
                Platform.getInstance().reportRoleInfo(roleInfoBean, 0);
                break;
            //角色升级
            case 2:
                Platform.getInstance().reportRoleInfo(roleInfoBean, 1);
                break;
            //进入游戏
            case 3:
                Platform.getInstance().reportRoleInfo(roleInfoBean, 2);
                break;
            default:

                break;
        }
    }

    public void charge(String productName, String currencyName, int serverId, String serverName, String extend, long roleId, String roleName,
                       int roleLevel, float money, float ratio) {
        SqPayBean sqPayBean = new SqPayBean();
        // The order id is "A" plus the current milliseconds. extend also serves as the product id,
        // and productName as the description. ratio is truncated to int, so 9.9 becomes 9.
        sqPayBean.setOrderId("A" + System.currentTimeMillis()).setProductName(productName).setServerId(Integer.toString(serverId))
                .setServerName(serverName).setExtend(extend).setRoleId(roleId).setRoleName(roleName).setProductDesc(productName)
                .setProductId(extend).setCurrencyName(currencyName).setRoleLevel(roleLevel).setRadio((int) ratio).setMoney(money);
        long startTime = System.currentTimeMillis();
        //防误点
        if(startTime > waitEndTime){
            waitEndTime = startTime + 7000;
            Platform.getInstance().pay(sqPayBean);
        }else{
            int seconds = (int)Math.ceil((waitEndTime - startTime) / (float)1000);
            SqToast.show("点击过于频繁，请" + seconds + "秒后再试.");
        }
    }

    public void shareToWX() {
    }

    public void submitStatisticsInfo(String game_client_version, String game_uid) {
    }

    public void showExitDialog() {
    }


    /// 验证SDK传递的token
    private void verifyTokenByBundle(Bundle extra){
        // A bundle without a token yields null, which string concatenation writes into the URL as
        // "null".
        String token = extra.getString("token");
        this.verifyToken(token);
    }

    /// 验证SDK传递的token
    public void verifyToken(String token) {
        if (this.phpUrl.isEmpty()) {
            SqToast.show("responseStr + phpUrl is empty");
            return;
        }

        SqWanConfigBean wanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        // The URL takes the form phpUrl/verifyToken.php?pid=..&gid=..&token=.., with each value
        // appended as it is.
        String url = this.phpUrl + "/verifyToken.php?";
        String pid = wanConfigBean.getPartner();
        url += "pid=" + pid;
        String gid = wanConfigBean.getGameId();
        url += "&gid=" + gid;
        url += "&token=" + token;

        // A new client is made per call. enqueue runs the request on OkHttp's own threads, so both
        // callbacks post to the UI thread before notifying Unity.
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            Request request = new Request.Builder().get().url(url).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures also go through notifyUnityLoginOK, so Unity receives the "Get 失败"
                    // text in place of a response body and has to tell the two apart.
                    final String failStr = "Get 失败" + e.getMessage();
                    if (showToast) {
                        SqToast.show(failStr);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //回调到unity
                            notifyUnityLoginOK(failStr);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the callback thread because string() does blocking I/O;
                    // only the finished text is posted on.
                    final String responseStr = response.body().string();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //回调到unity
                            notifyUnityLoginOK(responseStr);
                        }
                    });

                }
            });

        } catch (Exception e) {
            // Only errors thrown while building or enqueueing the request land here, such as a URL
            // that OkHttp rejects; network errors arrive through onFailure.
            System.out.println("验证出错" + e.getMessage());
        }
    }

    //通知unity登陆结果
    private void notifyUnityLoginOK(String responseStr) {
        //报告sdk版本
        UnityPlayer.UnitySendMessage("GameManagerGO", "setSdkVersion", sdkVersion + "");

        //登陆后通知
        UnityPlayer.UnitySendMessage("GameManagerGO", "onLogin", responseStr);
    }

    //请求登陆
    public void requestLoginAuth() {
        // The SDK login is always started on the UI thread; the shown caller, requestLogin, checks
        // initOk first.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().login();
            }
        });


    }

    protected void openActionWebView(String actionUrl) {
        Platform.getInstance().openActionWebView(actionUrl);
    }

    protected void onNotifyGameOk() {
        // The latch is set before the notifications, because notifyGameID and notifyUnitySDKInfo
        // send nothing while it is false.
        if (!isGameInitOk) {
            isGameInitOk = true;
            //通知unity资源ID
            this.notifyGameID();

            //通知beta测试
            this.notifyBetaVersion();

            if (this.reportStatus == 1) {
                this.notifyUnitySDKInfo();
            } else if (reportStatus == 2) {
                // For status 2, Unity receives two reportHookID messages, "1" then "2", and
                // reportStatus ends at 2.
                this.reportStatus = 1;
                this.notifyUnitySDKInfo();
                this.reportStatus = 2;
                this.notifyUnitySDKInfo();
            }

        }
    }


    //通知有无BETA测试
    protected void notifyBetaVersion(){
    }

    //通知unity游戏ID
    protected void notifyGameID(){
        // Sends the game id from the SDK config only after the game has reported ready and while
        // reportStatus is 2.
        if(this.isGameInitOk){
            if(this.reportStatus == 2){
                SqWanConfigBean wanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();
                final String gameId = wanConfigBean.getGameId();
                UnityPlayer.UnitySendMessage("GameManagerGO", "notifyGameID", gameId);
                return;
            }
        }
    }

    //通知报告状态
    protected void notifyUnitySDKInfo() {
        // Sends the current reportStatus, so a caller sets the field before calling, as
        // onNotifyGameOk does.
        if(this.isGameInitOk){
            UnityPlayer.UnitySendMessage("GameManagerGO", "reportHookID", reportStatus + "");
        }
    }

}
