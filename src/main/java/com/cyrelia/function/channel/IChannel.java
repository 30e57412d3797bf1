/*
 * Contract a channel implementation fulfils: Activity lifecycle callbacks, forwarded permission
 * and activity results, and the SDK actions of init, login, account switch, pay, pending-purchase
 * delivery and role reporting. Only init takes a listener for its outcome. The other methods
 * return nothing, so their results must travel through the channel's own callbacks.
 */
package com.cyrelia.function.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.data.bean.OrderBean;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqPayBean;

/**
 * 渠道接口：Platform 把每个调用交给安装的渠道
 */
public interface IChannel {

    void onCreate(Bundle savedInstanceState);

    void afterCheckPermission(Context context);

    void init(Context context, SqResultListener listener);

    void queryInventoryAndDiliver();

    void login();

    void changeAccount();

    void pay(SqPayBean sqPayBean, OrderBean orderBean, Bundle resultBeanBundle);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroyed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void submitPlayerInfo(RoleInfoBean info, int type);
}
