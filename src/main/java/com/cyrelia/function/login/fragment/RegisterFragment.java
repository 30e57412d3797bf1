/*
 * Registers a platform account: after the agreement box, name and password checks and a confirmed
 * privacy dialog, it sends the registration request. On success it stores the name and password as
 * the current account, puts them at the front of the saved history, and then either logs in or
 * binds the new account to the stored guest token, depending on mType. Each outcome of the request
 * chain calls stopLoading and then mListener.onResult, with 0 as the second argument on success
 * and 1 on failure. setType, setListener and setSwitchListener must be called before the user
 * acts, because the listeners are used without null checks.
 */
package com.cyrelia.function.login.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.constants.UrlSqPlatform;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.disk.account.AccountHistoryBean;
import com.cyrelia.common.data.disk.account.CustomInfoBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.util.SqBundleUtil;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.function.init.ui.PrivacyDialog;
import com.cyrelia.function.login.LoginPageSwitchListener;
import com.cyrelia.function.login.fragment.base.BaseSqLoginFragment;
import com.cyrelia.function.login.util.AccountUtil;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;
import com.cyrelia.platform37.PlatformConstants;
import com.cyrelia.platform37.R;

import org.json.JSONObject;

/**
 * 平台账号注册页面
 */
public class RegisterFragment extends BaseSqLoginFragment implements View.OnClickListener {
    /**
     * 注册类型
     */
    public static final int TYPE_REGISTER = 0;       //常规注册
    /**
     * Only TYPE_REGISTER is compared against mType; any other value, this one included, takes the
     * bind branches in onClick and startRegister.
     */
    public static final int TYPE_BIND_REGISTER = 1;  //绑定时的注册

    private EditText mEtName;
    private EditText mEtPwd;
    private ImageView mCheckBox;

    private LoginPageSwitchListener mSwitchListener;
    private SqResultListener mListener;

    /**
     * Defaults to plain registration when setType is never called.
     */
    private int mType = TYPE_REGISTER;
    private AccountHistoryBean mAccountHistoryBean;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sy37_register_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_login_now).setOnClickListener(this);      //注册按钮
        view.findViewById(R.id.bt_go_login).setOnClickListener(this);
        view.findViewById(R.id.bt_go_main).setOnClickListener(this);

        mEtName = view.findViewById(R.id.et_account);
        mEtPwd = view.findViewById(R.id.et_pwd);

        TextView tvAgreement = view.findViewById(R.id.tv_agreement);
        initTvAgreement(tvAgreement);

        initAgreement(view);
        initAccountHistory();
    }

    /**
     * 获取账号历史，注册成功后更新保存
     */
    private void initAccountHistory() {
        // A null load is replaced with a fresh bean so that startRegister can always add to its
        // lists.
        final AccountHistoryBean bean = AccountHistoryBean.load();
        if (bean == null) {
            mAccountHistoryBean = new AccountHistoryBean();
        } else {
            mAccountHistoryBean = bean;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_go_login) {
            SdkStatisticHelper.sendEvent(false, "account_login");
            // Both navigation buttons pick their target page from mType, so a registration screen
            // opened for binding leads to different pages than a plain one.
            if (mType == TYPE_REGISTER) {
                mSwitchListener.onSwitch(2);
            } else {
                SqLogUtil.d("绑定登录");
                mSwitchListener.onSwitch(4);
            }
        } else if (id == R.id.bt_go_main) {
            SdkStatisticHelper.sendEvent(false, "user_login");
            if (mType == TYPE_REGISTER) {
                mSwitchListener.onSwitch(0);
            } else {
                SqLogUtil.d("绑定游客");
                mSwitchListener.onSwitch(3);
            }
        } else if (id == R.id.tv_login_now) {
            SdkStatisticHelper.sendEvent(false, "ar_login");
            onRegister();
        }
    }

    /**
     * 注册操作
     */
    private void onRegister() {//没有选择服务协议
        // Checks run in a fixed order: agreement, then name, then password. The first failure
        // shows its toast and stops, so only one message is shown per tap.
        if (!mCheckBox.isSelected()) {
            Toast.makeText(getContext(), getString(R.string.str_sy37_agreement_notice), Toast.LENGTH_SHORT).show();
            return;
        }

        // The text is read once into final locals so that the dialog callback registers exactly
        // these values, even if the fields are edited while the dialog is open.
        final String name = mEtName.getText().toString();
        final String pwd = mEtPwd.getText().toString();

        if (!AccountUtil.isValidAccountName(name)) {
            Toast.makeText(getContext(), getString(R.string.str_sy37_account_check), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AccountUtil.isValidPwd(pwd)) {
            Toast.makeText(getContext(), getString(R.string.str_sy37_pwd_check), Toast.LENGTH_SHORT).show();
            return;
        }

        // Registration starts only from the dialog's confirm callback; if the dialog is dismissed
        // without confirming, no request is sent.
        PrivacyDialog.show(mContext, UrlSqPlatform.UAGREE, new PrivacyDialog.OnSureClickCallback() {
            @Override
            public void onSureClick() {
                startRegister(name, pwd);
            }
        });
    }

    /**
     * 注册的类型 0表示注册返回主页 1表示绑定的注册
     *
     * @param type 注册的类型
     */
    public void setType(int type) {
        mType = type;
    }

    private void startRegister(final String name, final String pwd) {
        // loading() is paired with stopLoading() on every exit of the callbacks below, including
        // both nested requests.
        loading();
        SqSdkHttpUtil.registerSq(new HttpCallBack() {
            @Override
            public void onRequestSuccess(Response response) {
                SqLogUtil.i("register ： " + response.getState());
                // Only state 0 counts as success. Any other state skips the try block and reaches
                // the failure report at the end of this method.
                if (response.getState() == 0) {
                    final SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
                    try {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        final String ptoken = jsonObject.optString("ptoken");
                        final String puid = jsonObject.optString("puid");
                        userInfo.setSqCurrentAccount(name);
                        userInfo.setSqCurrentPwd(pwd);

                        // The name and password are each inserted at index 0, with no duplicate
                        // check, so the two lists stay aligned: entry i of the password list
                        // belongs to entry i of the account list, with the newest first.
                        mAccountHistoryBean.getAccountList().add(0, name);
                        mAccountHistoryBean.getPwdList().add(0, pwd);
                        AccountHistoryBean.save(mAccountHistoryBean);
                        // The puid and ptoken from the registration response are the credentials
                        // passed on to the follow-up login or bind request.
                        if (mType == TYPE_REGISTER) {
                            SqSdkHttpUtil.oauthLogin("self", "appid", puid, ptoken, "refresh_token", new HttpCallBack() {
                                @Override
                                public void onRequestSuccess(Response response) {
                                    if (response.getState() == 0) {
                                        try {
                                            // If saving the login response throws, failure is
                                            // reported and the method returns, so no success is
                                            // reported for a login whose user info was not stored.
                                            SpUserInfo.save(response.getData(), userInfo, 3);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            stopLoading();
                                            mListener.onResult(1, 1, null);
                                            return;
                                        }
                                        stopLoading();
                                        mListener.onResult(1, 0,
                                                SqBundleUtil.bundle4Cp(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_REGISTER, userInfo.getToken(), userInfo.getUserId()));
                                        onTipsSuccess();
                                    } else {
                                        stopLoading();
                                        mListener.onResult(1, 1, null);
                                    }
                                }

                                @Override
                                public void onRequestError(String msg) {
                                    stopLoading();
                                    mListener.onResult(1, 1, null);
                                }
                            });
                        } else {
                            // The bind request uses the token from the stored guest info, linking
                            // the new account to that guest session.
                            final String token = CustomInfoBean.load().token;
                            SqSdkHttpUtil.oauthBind("self", token, "appid", puid, ptoken, "refresh_token", new HttpCallBack() {
                                @Override
                                public void onRequestSuccess(Response response) {
                                    SqLogUtil.i("onLogin bind ok : " + response.getData());
                                    if (response.getState() == 0) {
                                        // The user info is fetched again here and the login type,
                                        // password and name are saved through it, since the bind
                                        // path does not go through SpUserInfo.save.
                                        final SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
                                        userInfo.saveLoginType(3);
                                        userInfo.savePassword(pwd);
                                        userInfo.saveUserName(name);

                                        userInfo.setSqCurrentAccount(name);
                                        userInfo.setSqCurrentPwd(pwd);
                                        stopLoading();
                                        mListener.onResult(1, 0,
                                                SqBundleUtil.bundle4Cp(PlatformConstants.LoginType.PLATFORM_LOGIN_TYPE_REGISTER,
                                                        userInfo.getToken(), userInfo.getUserId()));
                                        onTipsSuccess();
                                    } else {
                                        stopLoading();
                                        mListener.onResult(1, 1, null);
                                    }
                                }

                                @Override
                                public void onRequestError(String msg) {
                                    stopLoading();
                                    mListener.onResult(1, 1, null);
                                }
                            });
                        }
                        // This return is needed because the nested request reports its own result
                        // later; without it, the failure report below would also fire right after
                        // a successful registration.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This point is reached on a non-zero state or when parsing throws, for example
                // when the response data is not valid JSON, and the failure is reported once.
                stopLoading();
                mListener.onResult(1, 1, null);
            }

            @Override
            public void onRequestError(String msg) {
                stopLoading();
                mListener.onResult(1, 1, null);
            }
        }, name, pwd);
    }

    /**
     * The box starts selected, so registration is allowed until the user clears it; the click
     * handler toggles it through onAgreement.
     */
    private void initAgreement(View v) {
        mCheckBox = v.findViewById(R.id.cb_agreement);
        mCheckBox.setSelected(true);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreement();
            }
        });
    }

    private void onAgreement() {
        mCheckBox.setSelected(!mCheckBox.isSelected());
        if (mCheckBox.isSelected()) {
            mCheckBox.setImageResource(R.drawable.sy37_content_icon_check);
        } else {
            mCheckBox.setImageDrawable(null);
        }
    }

    public void setSwitchListener(LoginPageSwitchListener listener) {
        mSwitchListener = listener;
    }

    public void setListener(SqResultListener listener) {
        mListener = listener;
    }
}
