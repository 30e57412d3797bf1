/*
 * Sends a signed POST to an HTTP API, with the parameters held in a key-sorted TreeMap. Builder
 * collects parameters and two flags. build can add shared device, locale and config fields, and
 * copies the toast flag. post then computes the sign over every parameter, adds it, and sends the
 * map through HttpUtil. A non-empty result is parsed by ResponseParser and passed to the stored
 * HttpCallBack. When the server reports a non-zero state, it can also show the server's message as
 * a toast.
 */
package com.cyrelia.common.net;

import android.content.Context;
import android.widget.Toast;

import com.sdk.sq.net.HttpRequestCallBack;
import com.sdk.sq.net.HttpUtil;
import com.sq.sdk.tool.app.SqThreadHelper;
import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.MD5Util;
import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqDeviceUtil;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.bean.SqInfoBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.disk.DeviceInfo;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.platform37.R;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SqRequestBean implements ICancelable {

    private Context mContext;
    private HttpCallBack mCallBack;
    private boolean mToastErrMsg = false;//是否toast后台返回的errorMsg
    /**
     * TreeMap keeps the keys in natural order, which gives generateSign the same string whatever
     * order the parameters were added in.
     */
    private TreeMap<String, String> mParams = new TreeMap<>();

    private SqRequestBean(){
        mContext = SQContextWrapper.getApplicationContext();
    }

    public static class Builder{

        private SqRequestBean targetBean;
        /**
         * By default the shared parameters are on and the toast is off. Both flags take effect
         * only in build.
         */
        private boolean isUseCommonParams = true;
        private boolean toastErrMsg = false;

        public Builder() {
            targetBean = new SqRequestBean();
        }

        public SqRequestBean build() {
            // The shared fields are put after the caller's parameters, so they replace any caller
            // value with the same key.
            if (isUseCommonParams){
                targetBean.addCommonParams();
            }
            targetBean.mToastErrMsg = toastErrMsg;
            return targetBean;
        }

        public Builder addParams(Map<String, String> params){
            targetBean.mParams.putAll(params);
            return this;
        }

        public Builder addParam(String key, String value) {
            targetBean.mParams.put(key, value);
            return this;
        }

        public Builder useCommonParams(boolean isUseCommonParams){
            this.isUseCommonParams = isUseCommonParams;
            return this;
        }

        public Builder toastErrMsg(boolean toastErrMsg){
            this.toastErrMsg = toastErrMsg;
            return this;
        }
    }

    private void logParam(){
        for(String key:mParams.keySet()){
            SqLogUtil.i("logParam : key = "+key+", value = "+mParams.get(key));
        }
    }

    /**
     * post 请求
     * @param url 网址
     * @param callback 请求结果返回
     * @return 可取消的请求
     */
    public ICancelable post(String url, HttpCallBack callback){
        SqLogUtil.i("post : "+url);
        // The sign is computed before "sign" itself is put, so on the first post it covers exactly
        // the other parameters.
        String sign = generateSign();
        mParams.put("sign",sign);
        mCallBack = callback;
        HttpUtil.getInstance(mContext).post(url, mParams, new HttpRequestCallBack() {

            @Override
            public void onRequestSuccess(String content) {
                SqLogUtil.i("SqRequestBean post : "+content);
                if(content!=null && !"".equals(content)){
                    final Response response = new ResponseParser().parse(content);
                    // State 0 counts as success. For any other state, the message is shown when
                    // toastErrMsg was set, and the callback still receives the response. The toast
                    // goes through postRunInUiThread so that it runs on the UI thread.
                    if (response.getState() != 0 && mToastErrMsg){
                        SqThreadHelper.postRunInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    if(mCallBack!=null){
                        mCallBack.onRequestSuccess(response);
                    }
                }else{
                    if(mCallBack!=null){
                        mCallBack.onRequestError(mContext.getString(R.string.str_sy37_data_empty));
                    }
                }
            }

            @Override
            public void onRequestError(String errorMessage) {
                SqLogUtil.i("网络请求失败 msg --> "+errorMessage);
                // A null error message is not forwarded, so in that case the caller gets no
                // callback at all.
                if(mCallBack!=null && errorMessage !=null){
                    mCallBack.onRequestError(errorMessage);
                }
            }
        });

        return this;
    }

    /**
     * 生成sign值
     * @return sign值
     */
    private String generateSign(){
        // The sorted parameters are joined as key=value pairs with "&", then "&" and the app key
        // are appended, and the result is hashed to lowercase MD5. For example, {gid=2, pid=1}
        // with key k gives "gid=2&pid=1&k". At least one parameter is needed, because with an
        // empty map deleteCharAt(0) throws StringIndexOutOfBoundsException.
        Set<String> keys = mParams.keySet();
        StringBuilder builder = new StringBuilder();
        for (String key : keys){
            String value = mParams.get(key);
            builder.append("&").append(key).append("=").append(value);
        }
        // This removes the leading "&" added before the first pair.
        builder.deleteCharAt(0);

        String appKey = SqSdkCommonDataRam.getInstance().getAppKey();
        builder.append("&");
        builder.append(appKey);
        String unsignedStr = builder.toString();
        String sign = MD5Util.encode(unsignedStr).toLowerCase();
        SqLogUtil.e("sign="+sign);
        return sign;
    }

    private void addCommonParams() {

        SqWanConfigBean sqWanConfig = SqSdkCommonDataRam.getInstance().getSqWanConfig();
        SqInfoBean sqInfo = SqSdkCommonDataRam.getInstance().getSqInfo();

        Context context = SQContextWrapper.getApplicationContext();
        // version here is the host app's numeric version code, unlike RequestBean, which sends the
        // version name.
        String version = AppUtils.getAppVersionCode(context, context.getPackageName()) + "";
        mParams.put("pid", sqWanConfig.getPartner());
        mParams.put("gid", sqWanConfig.getGameId());
        mParams.put("refer", sqWanConfig.getRefer());
        mParams.put("dev", DeviceInfo.getDev());
        mParams.put("sversion", sqInfo.sdkVersion);
        mParams.put("version", version);
        mParams.put("locale",SqDeviceUtil.getLocalLanguage(mContext));
        mParams.put("timezone", SqDeviceUtil.getCurrentTimeZone());
        mParams.put("country",SqDeviceUtil.getCountry(SQContextWrapper.getApplicationContext()));
        // The time is in seconds and is set when build runs, not when post sends.
        mParams.put("time", System.currentTimeMillis() / 1000 + "");
    }

    @Override
    public void cancel() {
        if (mCallBack != null){
            mCallBack = null;
        }
    }
}
