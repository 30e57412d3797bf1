package com.cyrelia.common.pay_api;

import android.app.Activity;
import android.content.Intent;

import com.cyrelia.common.data.bean.OrderBean;
import com.cyrelia.common.data.bean.SqPayBean;

/**
 * 支付方式基类：init、onActivityResult、onDestroy 为可选的生命周期回调，子类按需重写
 */
public abstract class BasePayWay {

    public void init(Activity context, InitListener initListener) {
    }

    public abstract void pay(SqPayBean bean, OrderBean orderBean, PayListener payListener);

    public abstract void queryInventoryAndDiliver();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    public interface InitListener {
        void initSuccess();

        void initFail(String msg);
    }

    public interface PayListener {
        void paySuccess(String data);

        void payFail(String msg);
    }
}
