/*
 * Wraps Google Sign-In through a GoogleApiClient to either log in or bind an account, depending on
 * the mode given at construction. The host must call onStart and onStop to connect and disconnect
 * the client. It must also forward onActivityResult, because signIn launches the sign-in intent
 * from the context, cast to Activity, with request code 10001. In login mode the Google id token
 * and account id go to the oauth login endpoint, and the response is saved as user info. In bind
 * mode they are bound to the token of the locally stored custom account. The static isUseAccount
 * flag is shared by all instances: clearAccount makes the next signIn sign out first, forcing the
 * account picker, and the flag then resets to true.
 */
package com.cyrelia.function.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.disk.account.CustomInfoBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.function.login.manager.base.BaseLoginManager;

public class GpLoginManager extends BaseLoginManager implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * 普通登陆
     */
    public static final int GP_TYPE_LOGIN = 0;
    /**
     * 绑定
     */
    public static final int GP_TYPE_BIND = 1;

    private GoogleApiClient mGoogleApiClient;
    private Listener mListener;

    private Context mContext;
    /**
     * GP_TYPE_BIND routes a successful sign-in to bind; any other value routes it to the login
     * request.
     */
    private int mCurType = GP_TYPE_LOGIN;

    /**
     * Static, so it is shared across instances and outlives them; true means sign-in reuses
     * whatever account Google already has signed in.
     */
    private static boolean isUseAccount = true;


    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * The context must be an Activity, since signIn and changeGpAccount cast it to start the
     * sign-in activity.
     */
    public GpLoginManager(Context context, int curType) {
        super(context);
        this.mContext = context;
        this.mCurType = curType;

        init();
    }

    /**
     * The null check lets onStart call this again without building a second client.
     */
    private void init() {
        if (mGoogleApiClient == null) {
            String serverClientId = null;
            ApplicationInfo appInfo = null;
            try {
                // If the package lookup fails, appInfo stays null and the client is still built
                // with a null server client id.
                appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (appInfo != null) {
                Bundle metadata = appInfo.metaData;
                // A missing meta-data bundle or key yields null; this is only logged and the build
                // proceeds.
                serverClientId = metadata == null ? null : metadata.getString("gp_server_client_id");
                if (TextUtils.isEmpty(serverClientId)) {
                    SqLogUtil.e("请检查GpServerClientId的配置");
                }
            }

            // The id token requested here is what later goes to the server in both the login and
            // bind requests.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(serverClientId)
                    .requestEmail()
                    .requestId()    //获取用户的唯一身份
                    .build();
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    public void onStart() {
        SqLogUtil.e("【GoogleApiClient】 connect");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        } else {
            init();
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            SqLogUtil.e("【GpLoginManager】 disconnect");
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Results with any other request code are ignored, so other activity results can share this
     * forwarding.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SqLogUtil.i("requestCode==" + requestCode + ",resultCode==" + resultCode + ",data==" + data);
        //GP登陆的requestCode是10001
        if (requestCode == 10001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    public void signIn() {
        // Three paths: reuse the current account directly; if reuse is off and the client is not
        // connected, connect first and let mConnectCallBack continue; otherwise sign out and then
        // show the picker.
        if (isUseAccount) {
            SqLogUtil.e("调用gp登陆");
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            ((Activity) this.mContext).startActivityForResult(signInIntent, 10001);
        } else if (!mGoogleApiClient.isConnected()) {
            SqLogUtil.e("【GoogleApiClient not connect, connect first】");
            // The callback unregisters itself once connected, so later connects do not trigger
            // another sign-out.
            mGoogleApiClient.registerConnectionCallbacks(mConnectCallBack);
            mGoogleApiClient.connect();
        } else {
            changeGpAccount();
        }
    }

    /**
     * The sign-out status is not checked; the picker is launched on any result, and isUseAccount
     * is restored so later signIn calls go straight to the intent.
     */
    private void changeGpAccount() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                SqLogUtil.e("google 清除账号成功");
                isUseAccount = true;
                final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                ((Activity) mContext).startActivityForResult(signInIntent, 10001);
            }
        });
    }

    /**
     * 不使用Gp已经登录的账号再次登录
     */
    public void clearAccount() {
        isUseAccount = false;
    }

    /**
     * Used only by signIn's not-connected path; a suspended connection is only logged and no
     * sign-in follows.
     */
    private GoogleApiClient.ConnectionCallbacks mConnectCallBack = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            SqLogUtil.e("【GoogleApiClient connected】");
            mGoogleApiClient.unregisterConnectionCallbacks(mConnectCallBack);
            changeGpAccount();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            SqLogUtil.e("【GoogleApiClient connected fail】");
        }
    };

    /**
     * A failed result, or a successful one with a null account, ends in onGpLoginFail; only a
     * non-null account returns early.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            if (account != null) {
                SqLogUtil.i("handleSignInResult:" + result.isSuccess());
                SqLogUtil.i("handleSignInResult ID :" + result.getSignInAccount().getId());
                if (mCurType == GP_TYPE_BIND) {
                    bind(account);
                } else {
                    requestSqOtherLogin(account.getIdToken(), account.getId());
                }
                return;
            }
        } else {
            SqLogUtil.w("gp 没有成功" + result.getStatus());
        }
        if (mListener != null) {
            mListener.onGpLoginFail();
        }
    }

    /**
     * Without a saved CustomInfoBean there is no token to bind to, so it stops loading and returns
     * without calling the listener.
     */
    private void bind(final GoogleSignInAccount account) {
        loading();
        CustomInfoBean bean = CustomInfoBean.load();
        if (bean == null) {
            SqLogUtil.e("账号绑定 : CustomInfoBean is null...");
            stopLoading();
            return;
        }
        // The app id and refresh token are sent as the literal strings shown, and the Google
        // account id and id token are taken from the account.
        SqSdkHttpUtil.oauthBind("google",
                bean.token,
                "appid",
                account.getId(),
                account.getIdToken(),
                "refresh_token",
                new HttpCallBack() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        SqLogUtil.i("gp bindAccount : " + response.getData());
                        if (response.getState() == 0) {
                            SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
                            // Login type 2 is written only when binding succeeds; a non-zero state
                            // reports failure without saving.
                            userInfo.saveLoginType(2);
                            mListener.onGpLoginSuccess(account.getId());
                        } else {
                            mListener.onGpLoginFail();
                        }
                        // Reached for both states; a network error instead goes through
                        // onGpRequestError, which also stops loading.
                        stopLoading();
                    }

                    @Override
                    public void onRequestError(String msg) {
                        SqLogUtil.e("gp bindAccount err : " + msg);
                        onGpRequestError();
                    }
                });
    }

    /**
     * Succeeds only when state is 0 and saveOthers does not throw; otherwise it stops loading and
     * reports failure.
     */
    private void onGpRequestSuccess(Response response, String userId) {
        if (response.getState() == 0) {
            SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
            try {
                SpUserInfo.saveOthers(response.getData(), userInfo, 2);
                stopLoading();
                mListener.onGpLoginSuccess(userId);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopLoading();
        mListener.onGpLoginFail();
    }

    private void onGpRequestError() {
        stopLoading();
        if (mListener != null) {
            mListener.onGpLoginFail();
        }
    }

    /**
     * token is the Google id token and userId is the Google account id; the id is what the
     * listener receives on success.
     */
    private void requestSqOtherLogin(final String token, final String userId) {
        SqLogUtil.i("gp登录成功，准备登录37 : userId = " + userId);
        loading();
        SqSdkHttpUtil.oauthLogin("google",
                "appid",
                userId,
                token,
                "refresh_token",
                new HttpCallBack() {
                    @Override
                    public void onRequestSuccess(Response response) {
                        SqLogUtil.i("登录37 OAUTH_GP requestSqOtherLogin : " + response.getData());
                        onGpRequestSuccess(response, userId);
                    }

                    @Override
                    public void onRequestError(String msg) {
                        SqLogUtil.e("登录37 onRequestError : " + msg);
                        onGpRequestError();
                    }
                });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures are only logged; no listener callback is made, so a pending signIn
        // that is waiting to connect never completes.
        SqLogUtil.i("gp service onConnectionFailed = " + connectionResult.toString());
    }

    /**
     * uid passed to onGpLoginSuccess is the Google account id in both login and bind modes.
     */
    public interface Listener {
        void onGpLoginSuccess(String uid);

        void onGpLoginFail();
    }

}
