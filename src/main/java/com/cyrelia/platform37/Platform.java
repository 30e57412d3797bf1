/*
 * Game-facing entry point that forwards most calls to the channel held by the application object,
 * looked up again on each call. init must run first: it stores the activity and result listener
 * that pay and openActionWebView use later, and sets up the shared SDK data. pay creates an order
 * on the server and passes the server's order data to the channel, or reports a failed payment to
 * the stored listener.
 */
package com.cyrelia.platform37;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrelia.SqApplication;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.data.bean.OrderBean;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.net.SqRequestBean;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.function.channel.IChannel;
import com.cyrelia.function.login.dialog.CustomerWebDialog;
import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqLogUtil;

import org.json.JSONObject;

/**
 * SDK 对游戏的入口：每个调用交给 Application 安装的渠道（SqApplication.setChannel）
 */
public class Platform {
    private static Platform sInstance;
    private Activity mActivity;
    private SqResultListener mListener;

    public static synchronized Platform getInstance() {
        if (sInstance == null) {
            sInstance = new Platform();
        }
        return sInstance;
    }

    /**
     * Read on every call, so a channel set on the application later is picked up.
     */
    private IChannel channel() {
        return SqApplication.getInstance().getChannel();
    }

    public void init(Activity activity, String appKey, SqResultListener listener) {
        mActivity = activity;
        mListener = listener;
        // The context wrapper and common data are set up before the channel's init and
        // afterCheckPermission run.
        SQContextWrapper.setActivity(activity);
        SqSdkCommonDataRam.getInstance().init(activity, appKey);
        channel().init(activity, listener);
        channel().afterCheckPermission(activity);
    }

    public void login() {
        channel().login();
    }

    public void changeAccount() {
        channel().changeAccount();
    }

    /**
     * 先在服务器下单，下单成功后由渠道支付；下单失败以支付失败回调
     */
    public void pay(final SqPayBean payBean) {
        SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
        // The bundle carries orderId on every outcome; moid is added only when the server order
        // succeeds.
        final Bundle resultBundle = new Bundle();
        resultBundle.putString("orderId", payBean.getOrderId());
        // Keys are the server's short field names; numbers are sent as their String.valueOf text,
        // with token and uid taken from the stored user info.
        new SqRequestBean.Builder()
                .addParam("token", String.valueOf(userInfo.getToken()))
                .addParam("uid", String.valueOf(userInfo.getUserId()))
                .addParam("doid", payBean.getOrderId())
                .addParam("dpid", payBean.getProductId())
                .addParam("dpt", payBean.getProductName())
                .addParam("dcn", payBean.getCurrencyName())
                .addParam("dmoney", String.valueOf(payBean.getMoney()))
                .addParam("dradio", String.valueOf(payBean.getRadio()))
                .addParam("dsid", payBean.getServerId())
                .addParam("dsname", payBean.getServerName())
                .addParam("drid", String.valueOf(payBean.getRoleId()))
                .addParam("drname", payBean.getRoleName())
                .addParam("drlevel", String.valueOf(payBean.getRoleLevel()))
                .addParam("dext", payBean.getExtend())
                .build()
                .post(UrlSqPlatform.PAY_ORDER, new HttpCallBack() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        try {
                            if (response.getState() == 0) {
                                // A missing moid, uuid or productId throws here and is handled
                                // below as an order failure.
                                JSONObject data = new JSONObject(response.getData());
                                resultBundle.putString("moid", data.getString("moid"));
                                // On success the method returns here and the payment result is
                                // left to the channel.
                                channel().pay(payBean, new OrderBean(data.getString("moid"), data.getString("uuid"),
                                        data.getString("productId")), resultBundle);
                                return;
                            }
                            SqLogUtil.e("下单失败: " + response.getMessage());
                        } catch (Exception e) {
                            SqLogUtil.e("下单数据错误: " + e.getMessage());
                        }
                        // Reached when state is not 0 or the data could not be read; type 2 with
                        // code 1 is the same failed-payment result as the request-error path.
                        mListener.onResult(2, 1, resultBundle);
                    }

                    @Override
                    public void onRequestError(String msg) {
                        SqLogUtil.e("下单失败: " + msg);
                        mListener.onResult(2, 1, resultBundle);
                    }
                });
    }

    /**
     * type：0 创建角色，1 角色升级，2 进入游戏
     */
    public void reportRoleInfo(RoleInfoBean roleInfoBean, int type) {
        channel().submitPlayerInfo(roleInfoBean, type);
    }

    public void openActionWebView(String url) {
        String token = SqSdkCommonDataRam.getInstance().getUserInfo().getToken();
        // The URL gets the current token added and is shown in a dialog on the activity stored by
        // init.
        new CustomerWebDialog(mActivity, UrlUtil.constructWebUrlParam(mActivity, url, token)).show();
    }

    /**
     * The game's activity passes its results in here so the channel sees them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        channel().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        channel().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
