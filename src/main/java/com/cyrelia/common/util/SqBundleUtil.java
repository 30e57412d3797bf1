package com.cyrelia.common.util;

import android.os.Bundle;

public class SqBundleUtil {

    /**
     * 登录成功时交给游戏（SqResultListener）的数据
     */
    public static Bundle bundle4Cp(String loginType, String token, String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("login_type", loginType);
        bundle.putString("token", token);
        bundle.putString("uid", uid);
        return bundle;
    }
}
