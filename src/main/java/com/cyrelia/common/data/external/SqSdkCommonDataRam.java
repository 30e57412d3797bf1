package com.cyrelia.common.data.external;

import android.content.Context;

import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.util.GoogleAdIdHelper;
import com.sq.sdk.tool.util.SqLogUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK 运行时的公共数据：配置文件、appKey、SDK 信息、用户信息与 GAID
 */
public class SqSdkCommonDataRam {
    /**
     * SDK 配置文件（assets）
     */
    public static final String CONFIG_FILE = "sq_config.properties";

    private static SqSdkCommonDataRam sInstance;
    private Context mContext;
    private String mAppKey;
    private SqWanConfigBean mSqWanConfig;
    private SqInfoBean mSqInfo;
    private SpUserInfo mUserInfo;
    private String mCodeOfLogin = "";
    private final GaidInfo mGaidInfo = new GaidInfo();

    public static synchronized SqSdkCommonDataRam getInstance() {
        if (sInstance == null) {
            sInstance = new SqSdkCommonDataRam();
        }
        return sInstance;
    }

    /**
     * 读取 assets 中的配置；读不到时配置为空，请求地址不变
     */
    public void init(Context context, String appKey) {
        mContext = context.getApplicationContext();
        mAppKey = appKey;
        Properties config = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            config.load(in);
            mSqWanConfig = new SqWanConfigBean(config);
            UrlSqPlatform.setHost(mSqWanConfig.getServerUrl());
        } catch (Exception e) {
            SqLogUtil.e("读取配置文件失败: " + e.getMessage());
        }
        mSqInfo = new SqInfoBean();
        mSqInfo.sdkVersion = config.getProperty("sdkVersion");
    }

    public String getAppKey() {
        return mAppKey;
    }

    public SqWanConfigBean getSqWanConfig() {
        return mSqWanConfig;
    }

    public SqInfoBean getSqInfo() {
        return mSqInfo;
    }

    public synchronized SpUserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = new SpUserInfo();
        }
        return mUserInfo;
    }

    public String getCodeOfLogin() {
        return mCodeOfLogin;
    }

    public GaidInfo getGaidInfo() {
        return mGaidInfo;
    }

    /**
     * Google 广告 id，在后台线程获取
     */
    public class GaidInfo {
        private volatile String gaid = "";

        public void refreshGaid() {
            new GoogleAdIdHelper().getGaid(mContext, new GoogleAdIdHelper.GaidCallBack() {
                @Override
                public void onSuccess(String id) {
                    gaid = id;
                }

                @Override
                public void onFail() {
                    SqLogUtil.w("gaid 获取失败");
                }
            });
        }

        public String getGaid() {
            return gaid;
        }
    }
}
