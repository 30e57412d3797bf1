/*
 * Sends one role-report request that joins the stored user's uid and token, the event type and
 * every field of a RoleInfoBean. The outcome is only logged. Nothing is returned or retried, so
 * callers learn nothing about success.
 */
package com.cyrelia.function.statistics.user;

import android.content.Context;

import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.net.SqRequestBean;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * 角色信息上报到服务器
 */
public class PlayInfoSubmiter {

    /**
     * @param type 0 创建角色，1 角色升级，2 进入游戏
     */
    public static void submit(Context context, RoleInfoBean info, final int type) {
        // Read at call time, so the report carries whichever user is logged in when submit runs.
        SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
        new SqRequestBean.Builder()
                .addParam("uid", String.valueOf(userInfo.getUserId()))
                .addParam("token", String.valueOf(userInfo.getToken()))
                .addParam("type", String.valueOf(type))
                .addParam("serverId", info.getServerId())
                .addParam("serverName", info.getServerName())
                .addParam("roleId", info.getRoleId())
                .addParam("roleName", info.getRoleName())
                .addParam("roleLevel", String.valueOf(info.getRoleLevel()))
                .addParam("roleBalance", info.getRoleBalance())
                .addParam("partyName", info.getPartyName())
                .addParam("vipLevel", String.valueOf(info.getVipLevel()))
                .addParam("roleCreateTime", String.valueOf(info.getRoleCreateTime()))
                .addParam("roleLevelUpTime", String.valueOf(info.getRoleLevelUpTime()))
                .build()
                .post(UrlSqPlatform.ROLE_REPORT, new HttpCallBack() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        // type is final so these callbacks, which may run later, can log which
                        // report they belong to.
                        SqLogUtil.d("角色上报(" + type + "): " + response.getState() + " " + response.getMessage());
                    }

                    @Override
                    public void onRequestError(String msg) {
                        SqLogUtil.e("角色上报失败(" + type + "): " + msg);
                    }
                });
    }
}
