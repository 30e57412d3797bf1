package com.cyrelia.function.login;

/**
 * 登录弹窗的页面切换
 */
public interface LoginPageSwitchListener {
    /**
     * @param page 0 主页, 1 注册, 2 账号登录, 3 游客绑定, 4 绑定时的账号登录, 5 绑定时的注册
     */
    void onSwitch(int page);
}
