package com.cyrelia.function.login;

/**
 * 登录页面的结果回调
 */
public interface LoginListener {
    /**
     * @param loginType 0 绑定, 1 账号, 2 注册(快速注册), 3 GP, 4 FB, 5 游客
     */
    void onLoginSuccess(int loginType);

    void onLoginFail();
}
