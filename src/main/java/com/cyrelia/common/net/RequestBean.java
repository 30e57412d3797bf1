/*
 * Builds a parameter map for an HTTP API, adds shared identifying fields with an MD5 signature,
 * and sends the map by GET or POST through HttpUtil. A caller adds plain or signed parameters on
 * Builder, then calls build, which runs addCommonParams. Only after that does it call get or post.
 * A non-empty response body is parsed by ResponseParser and handed to the stored HttpCallBack.
 * cancel clears that callback, so results that arrive later are ignored.
 */
package com.cyrelia.common.net;

import android.content.Context;
import android.util.Pair;

import com.sdk.sq.net.HttpRequestCallBack;
import com.sdk.sq.net.HttpUtil;
import com.sq.sdk.tool.util.MD5Util;
import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DeviceInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestBean implements ICancelable {

    private Context mContext = SQContextWrapper.getApplicationContext();
    private HttpCallBack mCallBack;
    private HashMap<String, String> mParams = new HashMap<>();
    /**
     * Signed parameters are kept in the order they were added. Their values are appended to the
     * signature string in that order, so changing the order of the calls changes the sign.
     */
    private ArrayList<Pair<String,String>> mSignParams = new ArrayList<>();

    private RequestBean(){
        // Just ignore.
    }

    /**
     * The sign is the lowercase MD5 of a string with no separators: pid, gid, refer, dev, the app
     * version name, the time in seconds, the app key, and then the values of the signed
     * parameters. For example, pid "1", gid "2", refer "r", dev "d", version "3.0", time "1700"
     * and key "k" give "12rd3.01700k" before hashing.
     */
    private void addCommonParams() {

        SqWanConfigBean sqWanConfig = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        // Without a config the method returns before putting anything, so the request carries only
        // the caller's parameters and no sign.
        if (sqWanConfig == null) {
            SqLogUtil.i("读取配置文件为空，SqWanConfigBean");
            return;
        }
        String pid = sqWanConfig.getPartner();
        String gid = sqWanConfig.getGameId();
        String referCode = sqWanConfig.getRefer();

        String sVersion = SqDeviceUtil.getVersionName(mContext);
        String time = System.currentTimeMillis() / 1000 + "";
        String appKey = SqSdkCommonDataRam.getInstance().getAppKey();
        String device = DeviceInfo.getDev();
        SqLogUtil.d("now dev is " + device);

        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(pid);
        signBuilder.append(gid);
        signBuilder.append(referCode);
        signBuilder.append(device);
        signBuilder.append(sVersion);
        signBuilder.append(time);
        signBuilder.append(appKey);

        // 有额外的参数需要进行MD5签名，重新生成sign; device为单独提出来的参数，不需要进行md5，排除即可
        mSignParams.remove(new Pair<String, String>("dev", device));
        // The remove above uses Pair.equals, which compares both fields. It therefore drops only
        // the first ("dev", device) pair whose value matches the current device. That pair goes
        // because dev is already in the fixed part of the string.
        if (!mSignParams.isEmpty()){
            SqLogUtil.d("参与签名的参数不为空，需要添加额外的签名参数");
            for (Pair<String, String> param : mSignParams){
                signBuilder.append(param.second);
            }
        }

        String unSignstr = signBuilder.toString();

        String sign = MD5Util.encode(unSignstr).toLowerCase();
        SqLogUtil.d("sign = " + sign);

        // These puts run after the Builder's, so a caller parameter with any of these keys is
        // replaced.
        mParams.put("pid", pid);
        mParams.put("gid", gid);
        mParams.put("refer", referCode);
        mParams.put("version", sVersion);
        mParams.put("time", time);
        mParams.put("sign", sign);
        mParams.put("dev", device);


        SqInfoBean sqInfo = SqSdkCommonDataRam.getInstance().getSqInfo();
        if (sqInfo != null) {
            mParams.put("sversion", sqInfo.sdkVersion);
        }

        // scut is always put, carrying whatever getCodeOfLogin returns.
        String code = SqSdkCommonDataRam.getInstance().getCodeOfLogin();
        mParams.put("scut", code);
    }

    public static class Builder{

        private RequestBean targetBean;

        public Builder() {
            targetBean = new RequestBean();
        }

        /**
         * build must come before get or post, because only this call adds the shared fields and
         * the sign.
         */
        public RequestBean build() {

            targetBean.addCommonParams();

            return targetBean;
        }

        public Builder addParam(String key, String value) {
            targetBean.mParams.put(key, value);
            return this;
        }

        /**
         * 用于具体请求方法内部，添加参数以及参与签名的方法
         * @param key 参数名
         * @param value 参数值
         * @return Builder
         */
        public Builder addSignedParam(String key, String value){
            // The pair goes into both collections: mSignParams for signing and mParams for
            // sending.
            targetBean.mSignParams.add(new Pair<String, String>(key, value));

            return addParam(key, value);
        }
    }

    private void logParam() {
        for (String key : mParams.keySet()) {
            SqLogUtil.i("logParam : key = " + key + ", value = " + mParams.get(key));
        }
    }

    /**
     * get 请求
     */
    public ICancelable get(String url, HttpCallBack callBack) {

        // The callback is kept in a field rather than captured, so that cancel can clear it. Both
        // handlers below read mCallBack at the moment of delivery.
        mCallBack = callBack;

        SqLogUtil.i("get : " + url);

        HttpUtil.getInstance(mContext).get(url, mParams, new HttpRequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {

            SqLogUtil.i("get : " + result);

            // A null or empty body becomes an error with a fixed message instead of being parsed.
            if (result != null && !"".equals(result)) {

                Response response = new ResponseParser().parse(result);

                if (mCallBack != null) {
                    mCallBack.onRequestSuccess(response);
                }
            } else {

                if (mCallBack != null) {
                    mCallBack.onRequestError("返回数据为空");
                }
            }

            }

            @Override
            public void onRequestError(String errorMessage) {

                SqLogUtil.i("网络请求失败 msg --> " + errorMessage);

                if (mCallBack != null) {
                    mCallBack.onRequestError(errorMessage);
                }
            }
        });

        return this;
    }


    /**
     * post 请求
     */
    public ICancelable post(String url, HttpCallBack callBack) {

        SqLogUtil.i("post : " + url);
        mCallBack = callBack;

        HttpUtil.getInstance(mContext).post(url, mParams, new HttpRequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {

                SqLogUtil.i("post : " + result);

                if (result != null && !"".equals(result)) {

                    Response response = new ResponseParser().parse(result);

                    if (mCallBack != null) {
                        mCallBack.onRequestSuccess(response);
                    }
                } else {

                    if (mCallBack != null) {
                        mCallBack.onRequestError("返回数据为空");
                    }
                }

            }

            @Override
            public void onRequestError(String errorMessage) {

                SqLogUtil.i("网络请求失败 msg --> " + errorMessage);

                if (mCallBack != null) {
                    mCallBack.onRequestError(errorMessage);
                }
            }
        });

        return this;
    }

    /**
     * This passes the raw callback straight to HttpUtil, so no parsing, empty check or cancel
     * applies to it.
     */
    public void post(String url, HttpRequestCallBack callBack) {
        HttpUtil.getInstance(mContext).post(url, mParams, callBack);
    }
    @Override
    public void cancel() {

        // Once this is cleared, responses that arrive later find mCallBack null and are dropped.
        if (mCallBack != null) {
            mCallBack = null;

        }
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }
}
