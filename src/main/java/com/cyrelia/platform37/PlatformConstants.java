/*
 * Holds the login-type strings given to the game with a login result; LoginType is the only nested
 * class, with six constants whose values are short lowercase tags.
 */
package com.cyrelia.platform37;

public class PlatformConstants {

    /**
     * 登录结果中告诉游戏的登录方式
     */
    public static class LoginType {
        public static final String PLATFORM_LOGIN_TYPE_BIND = "bind";
        public static final String PLATFORM_LOGIN_TYPE_ACCOUNT = "account";
        public static final String PLATFORM_LOGIN_TYPE_REGISTER = "register";
        public static final String PLATFORM_LOGIN_TYPE_GP = "gp";
        public static final String PLATFORM_LOGIN_TYPE_FB = "fb";
        public static final String PLATFORM_LOGIN_TYPE_CUSTOM = "custom";
    }
}
