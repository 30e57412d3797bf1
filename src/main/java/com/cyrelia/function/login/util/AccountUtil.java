/*
 * Checks account names and passwords before they are used for login or registration. A name must
 * match 4 to 20 letters, digits or underscores, must not be all digits, and must not start with
 * lowercase "tw", "hk" or "mc". A password only has to pass SqStringUtil.isNull.
 */
package com.cyrelia.function.login.util;

import com.sq.sdk.tool.util.SqStringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号校验工具类
 */

public class AccountUtil {


    /**
     * 账号格式：4-20位字母、数字或下划线
     */
    private static final String ACCOUNT_NAME_REGEX = "^[a-zA-Z0-9\\_]{4,20}$";

    /**
     * 以下字符串不可以做为账号开头
     */
    private static final String[] FORBIDDEN_PREFIXES = {"tw", "hk", "mc"};


    /**
     * 判断 Account 是否合法
     * 1、不可以纯数字
     * 2、不能tw，hk，mc开头
     * 3、不可有特殊字符
     *
     * @param account Account
     * @return true合格  false不合格
     */
    public static boolean isValidAccountName(String account) {
        if (SqStringUtil.isNull(account)) {
            return false;
        }
        // The pattern is compiled again on every call; matches() needs the whole string to fit, so
        // "ab" (too short) and "user-1" (hyphen) both fail.
        Pattern pattern = Pattern.compile(ACCOUNT_NAME_REGEX);
        Matcher matcher = pattern.matcher(account);

        if (matcher.matches()) {
            //不能纯数字
            if (SqStringUtil.isNumeric(account)) {
                return false;
            } else {
                //不能以指定字符串开头
                for (int i = 0; i < FORBIDDEN_PREFIXES.length; i++) {
                    // startsWith is case-sensitive, so "twuser" is rejected but "TWuser" passes.
                    if (account.startsWith(FORBIDDEN_PREFIXES[i])) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断 pwd 是否合法
     *
     * @param pwd 密码
     * @return true合法 false不合法
     */
    public static boolean isValidPwd(String pwd) {
        if (SqStringUtil.isNull(pwd)) {
            return false;
        }
        return true;
    }
}
