/*
 * Shows an account-and-password form that either logs in or binds an account, chosen by mType,
 * which must be set before the view is created. onViewCreated finds the views, wires clicks,
 * pre-fills the current account (login mode only) and loads the saved account history into a
 * drop-down list adapter. Submitting validates the input, shows loading, then chains two network
 * calls: loginSq, then oauthLogin or oauthBind with the returned ptoken and puid. Network failures
 * stop loading and report onLoginFail to mLoginListener, while page changes go through
 * mSwitchListener. The history drop-down is capped at five visible rows.
 */
package com.cyrelia.function.login.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.SqStringUtil;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.disk.account.AccountHistoryBean;
import com.cyrelia.common.data.disk.account.CustomInfoBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.HttpCallBack;
import com.cyrelia.common.net.Response;
import com.cyrelia.common.ui.widget.RTextView;
import com.cyrelia.function.SqSdkHttpUtil;
import com.cyrelia.function.login.LoginPageSwitchListener;
import com.cyrelia.function.login.adapter.AccountListAdapter;
import com.cyrelia.function.login.dialog.CustomerWebDialog;
import com.cyrelia.function.login.fragment.base.BaseCustomLoginFragment;
import com.cyrelia.function.login.util.AccountUtil;
import com.cyrelia.function.statistics.sdk.SdkStatisticHelper;
import com.cyrelia.platform37.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录
 */
public class AccountLoginFragment extends BaseCustomLoginFragment implements AccountListAdapter.Listener, View.OnClickListener {
    private EditText mEtAccount;
    private EditText mEtPwd;
    private ImageView mIvMoreHistory;
    private ImageView mIvPwdState;
    /**
     * Holds the account history rows; created once per fragment instance and reused if the view is
     * rebuilt, and built on the application context rather than the activity.
     */
    private AccountListAdapter mAccountListAdapter;
    private ListView mAccountListView;
    /**
     * Container of the history drop-down; only onVisibleHistory shows or hides it.
     */
    private View mLayoutAccountHistory;
    private RTextView mBtRegister;
    private RTextView mBtGoMain;

    /**
     * Not null-checked anywhere, so setSwitchListener must run before the user can press the
     * register or other-login buttons.
     */
    private LoginPageSwitchListener mSwitchListener;

    /**
     * Maximum rows shown before the history list must scroll; setListViewHeight sizes the list to
     * at most this many rows.
     */
    private static final int COUNT_VISIBLE_ITEM = 5;

    public static final String KEY_TYPE = "KEY_TYPE";

    /**
     * Mode values for mType; the mode decides pre-filling, which request onLogin sends and which
     * codes onClick passes to mSwitchListener.
     */
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_BIND = 1;

    /**
     * Defaults to login; initView reads it only once from onViewCreated, so setType must be called
     * before the view is created for bind mode to skip pre-filling.
     */
    private int mType = TYPE_LOGIN;

    public void setType(int type) {
        mType = type;
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.sy37_account_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // viewById must run first: initClick uses mIvMoreHistory, initView uses the edit texts,
        // and initAccountHistory ends in onVisibleHistory, which touches the buttons and history
        // layout.
        super.onViewCreated(view, savedInstanceState);
        viewById(view);
        initClick(view);

        initView();

        initAccountHistory(view);
    }

    /**
     * Bind mode leaves both fields empty; login mode pre-fills only when both the stored current
     * account and password are non-null.
     */
    private void initView() {
        if (mType == TYPE_BIND) {
            return;
        }

        SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
        if (SqStringUtil.isNull(userInfo.getSqCurrentAccount()) || SqStringUtil.isNull(userInfo.getSqCurrentPwd())) {
            return;
        }
        mEtAccount.setText(userInfo.getSqCurrentAccount());
        mEtPwd.setText(userInfo.getSqCurrentPwd());
        // Puts the cursor after the last character, e.g. a stored 8-character password gives
        // selection 8.
        mEtPwd.setSelection(userInfo.getSqCurrentPwd().length());
    }

    private void viewById(View view) {
        mLayoutAccountHistory = view.findViewById(R.id.layout_account_history);
        mEtAccount = view.findViewById(R.id.et_account);
        mEtPwd = view.findViewById(R.id.et_pwd);
        mIvPwdState = view.findViewById(R.id.iv_pwd_state);
        mBtRegister = view.findViewById(R.id.bt_register);
        mBtGoMain = view.findViewById(R.id.bt_go_main);
        mIvMoreHistory = view.findViewById(R.id.iv_account_history);
    }

    private void initClick(View view) {
        view.findViewById(R.id.bt_go_main).setOnClickListener(this);
        mIvMoreHistory.setOnClickListener(this);
        view.findViewById(R.id.bt_go_login).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        view.findViewById(R.id.iv_pwd_state).setOnClickListener(this);
        view.findViewById(R.id.bt_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Single click handler for every view wired in initClick, dispatched by view id.
        int id = v.getId();
        if (id == R.id.bt_go_main) {
            SqLogUtil.d("点了登录界面的其他登录模式: " + mType);
            // Login mode passes 0 to the switch listener and bind mode passes 3; the listener
            // decides what page each code opens.
            if (mType == TYPE_LOGIN) {
                SqLogUtil.d("跳到登录主界面");
                mSwitchListener.onSwitch(0);
            } else {
                mSwitchListener.onSwitch(3);
            }
        } else if (id == R.id.iv_account_history) {
            onAccountHistory();
        } else if (id == R.id.bt_go_login) {
            SdkStatisticHelper.sendEvent(false, "al_login");
            onLogin();
        } else if (id == R.id.tv_forget_pwd) {
            SdkStatisticHelper.sendEvent(false, "forget_pw");
            // The dialog is built on the activity from SQContextWrapper, not on this fragment's
            // context.
            CustomerWebDialog dialog = new CustomerWebDialog(SQContextWrapper.getActivity());
            dialog.show();
        } else if (id == R.id.iv_pwd_state) {
            // The icon's selected state doubles as the visibility flag: it is toggled first, then
            // read, so selected shows plain text and unselected masks the password.
            mIvPwdState.setSelected(!mIvPwdState.isSelected());
            mEtPwd.setTransformationMethod(mIvPwdState.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        } else if (id == R.id.bt_register) {
            SdkStatisticHelper.sendEvent(false, "account_register");
            // Register also depends on the mode, passing 5 in bind mode and 1 in login mode.
            if (mType == TYPE_BIND) {
                mSwitchListener.onSwitch(5);
            } else {
                mSwitchListener.onSwitch(1);
            }
        }
    }

    /**
     * 账号登录验证
     */
    private void onLogin() {
        // Failed checks only show a toast and return before loading(), so no loading state is left
        // open.
        String name = mEtAccount.getText().toString();
        String pwd = mEtPwd.getText().toString();
        if (!AccountUtil.isValidAccountName(name)) {
            Toast.makeText(getContext(), getString(R.string.str_sy37_account_check), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AccountUtil.isValidPwd(pwd)) {
            Toast.makeText(getContext(), getString(R.string.str_sy37_pwd_check), Toast.LENGTH_SHORT).show();
            return;
        }

        // From here on, each network result path in requestLogin and requestBind must call
        // stopLoading.
        loading();

        if (mType == TYPE_LOGIN) {
            SqLogUtil.i("onLogin");
            requestLogin(name, pwd);
        } else {
            SqLogUtil.i("onLogin bind");
            requestBind(name, pwd);
        }
    }

    /**
     * 发送绑定
     */
    private void requestBind(String name, String pwd) {
        // Binding needs a saved CustomInfoBean whose token goes to oauthBind; without it loading
        // stops but mLoginListener is not told of a failure.
        final CustomInfoBean bean = CustomInfoBean.load();
        if (bean == null) {
            SqLogUtil.e("onLogin bind : CustomInfoBean is null...");
            stopLoading();
            return;
        }


        //sq登录
        SqSdkHttpUtil.loginSq(new HttpCallBack() {
            @Override
            public void onRequestSuccess(Response response) {
                // A state of 0 is treated as success; any other value ends the flow as a failure.
                if (response.getState() != 0) {
                    AccountLoginFragment.this.stopLoading();
                    AccountLoginFragment.this.mLoginListener.onLoginFail();
                    return;
                }
                try {
                    // optString yields an empty string for a missing key, so a missing ptoken or
                    // puid is sent on as empty; only malformed JSON throws here.
                    JSONObject jsonObject = new JSONObject(response.getData());
                    String token = jsonObject.optString("ptoken");
                    String uid = jsonObject.optString("puid");


                    //bind
                    SqSdkHttpUtil.oauthBind("self", bean.token, "appid", uid, token, "refresh_token", new HttpCallBack() {
                        @Override
                        public void onRequestSuccess(Response response) {
                            // Logs the whole response data before its state is checked.
                            SqLogUtil.i("onLogin bind ok : " + response.getData());
                            if (response.getState() != 0) {
                                AccountLoginFragment.this.stopLoading();
                                AccountLoginFragment.this.mLoginListener.onLoginFail();
                                return;
                            }

                            // After a successful bind the credentials become the stored and
                            // current account with login type 3; unlike requestLogin, the history
                            // list is not updated.
                            SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
                            userInfo.saveLoginType(3);
                            userInfo.savePassword(pwd);
                            userInfo.saveUserName(name);
                            userInfo.setSqCurrentAccount(name);
                            userInfo.setSqCurrentPwd(pwd);

                            // Loading is stopped before the success tip and callback, so the
                            // listener never sees an active loading state.
                            AccountLoginFragment.this.stopLoading();
                            onTipsSuccess();

                            AccountLoginFragment.this.mLoginListener.onLoginSuccess(0);
                        }

                        @Override
                        public void onRequestError(String errorMsg) {
                            // Same effect as the outer error branch: stop loading, then report
                            // failure.
                            AccountLoginFragment.this.onSqRequestError();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    AccountLoginFragment.this.stopLoading();
                    AccountLoginFragment.this.mLoginListener.onLoginFail();
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                AccountLoginFragment.this.stopLoading();
                AccountLoginFragment.this.mLoginListener.onLoginFail();
            }
        }, name, pwd);
    }

    /**
     * 发送登录
     */
    private void requestLogin(final String name, final String pwd) {
        SqSdkHttpUtil.loginSq(new HttpCallBack() {
            @Override
            public void onRequestSuccess(Response response) {
                SqLogUtil.i("onLogin ： " + response.getState());
                if (response.getState() != 0) {
                    AccountLoginFragment.this.stopLoading();
                    AccountLoginFragment.this.mLoginListener.onLoginFail();
                    return;
                }

                // Captured as final so the nested oauthLogin callback can save the server response
                // into the same object.
                final SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
                try {
                    JSONObject jsonObject = new JSONObject(response.getData());
                    String token = jsonObject.optString("ptoken");
                    String uid = jsonObject.optString("puid");
                    // Current account and history are stored as soon as the first request
                    // succeeds, so they stay saved even if oauthLogin fails afterwards.
                    userInfo.setSqCurrentAccount(name);
                    userInfo.setSqCurrentPwd(pwd);
                    // The adapter gets the new entry without refreshing the list; the history is
                    // then written to disk from the adapter's bean.
                    mAccountListAdapter.addDataNotNotify(name, pwd);
                    AccountHistoryBean.save(mAccountListAdapter.getAccountHistoryBean());

                    // Second request, authenticated with the puid and ptoken from the first
                    // response.
                    SqSdkHttpUtil.oauthLogin("self", "appid", uid, token, "refresh_token", new HttpCallBack() {
                        @Override
                        public void onRequestSuccess(Response response) {
                            if (response.getState() != 0) {
                                onSqRequestError();
                            } else {
                                try {
                                    // Stores the oauthLogin response into userInfo with type 3; if
                                    // this throws, the catch turns it into a normal failure.
                                    SpUserInfo.save(response.getData(), userInfo, 3);
                                    AccountLoginFragment.this.stopLoading();
                                    onTipsSuccess();
                                    SdkStatisticHelper.sendEvent(false, "account_login_success");
                                    AccountLoginFragment.this.mLoginListener.onLoginSuccess(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onSqRequestError();
                                }
                            }
                        }

                        @Override
                        public void onRequestError(String errorMsg) {
                            AccountLoginFragment.this.onSqRequestError();
                        }
                    });

                    // Skips the fallback below; the fallback runs only when an exception was
                    // thrown before oauthLogin was started.
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fallback for malformed JSON or any other exception in the block above.
                AccountLoginFragment.this.stopLoading();
                AccountLoginFragment.this.mLoginListener.onLoginFail();
            }

            @Override
            public void onRequestError(String errorMsg) {
                AccountLoginFragment.this.onSqRequestError();
            }
        }, name, pwd);
    }

    /**
     * 登录失败
     */
    private void onSqRequestError() {
        // Shared failure exit used by the nested callbacks: always stop loading before reporting
        // onLoginFail.
        stopLoading();
        mLoginListener.onLoginFail();
    }

    /**
     * history
     */
    private void initAccountHistory(View view) {
        mAccountListView = view.findViewById(R.id.list_view);
        if (mAccountListAdapter == null) {
            mAccountListAdapter = new AccountListAdapter(view.getContext().getApplicationContext());
            mAccountListAdapter.setListener(this);
            mAccountListView.setAdapter(mAccountListAdapter);
            SqLogUtil.i("mAccountListView setAdapter");
        }

        // load returns null when no history is stored, so an empty bean is used to keep the
        // adapter's data non-null.
        AccountHistoryBean accountHistoryBean = AccountHistoryBean.load();
        if (accountHistoryBean == null) {
            accountHistoryBean = new AccountHistoryBean();
        }
        SpUserInfo userInfo = SqSdkCommonDataRam.getInstance().getUserInfo();
        // The adapter receives both the history and the current user info.
        mAccountListAdapter.setData(accountHistoryBean, userInfo);
        // The drop-down starts closed; this also sets the history arrow from adapter.isVisible().
        onVisibleHistory(false);
    }

    @Override
    public void onDeleteAccount(String name) {
        // Deletes the row, writes the changed history to disk, then keeps the drop-down open only
        // while adapter.isVisible() still holds.
        mAccountListAdapter.delete(name);
        AccountHistoryBean.save(mAccountListAdapter.getAccountHistoryBean());
        if (!mAccountListAdapter.isVisible()) {
            onVisibleHistory(false);
        } else {
            onVisibleHistory(true);
        }
    }

    @Override
    public void onAccountSelect(int position) {
        // position indexes two parallel lists, so account and password lists must stay the same
        // length and order.
        AccountHistoryBean accountHistoryBean = mAccountListAdapter.getAccountHistoryBean();
        String name = accountHistoryBean.getAccountList().get(position);
        String pwd = accountHistoryBean.getPwdList().get(position);
        SqLogUtil.i("onAccountSelect：name = " + name);
        // The drop-down is closed before the fields are filled, and the adapter is told of the
        // selection last.
        onVisibleHistory(false);
        mEtAccount.setText(name);
        mEtPwd.setText(pwd);
        mAccountListAdapter.onSelect(name, pwd);
    }

    /**
     * 点击历史记录按钮
     */
    private void onAccountHistory() {
        // Toggle: an open drop-down closes, and a closed one opens only when adapter.isVisible()
        // holds.
        if (mLayoutAccountHistory.getVisibility() == View.VISIBLE || !mAccountListAdapter.isVisible()) {
            onVisibleHistory(false);
        } else {
            onVisibleHistory(true);
        }
    }

    /**
     * 显示隐藏
     */
    private void onVisibleHistory(boolean visible) {
        // Height is recomputed only when opening, so it reflects the current number of rows.
        if (visible) {
            setListViewHeight(mAccountListView);
        }
        // Register and other-login buttons are disabled while the drop-down is open and enabled
        // again when it closes.
        mBtRegister.setEnabled(!visible);
        mBtGoMain.setEnabled(!visible);
        mLayoutAccountHistory.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The arrow that opens the history is hidden when the adapter reports nothing to show.
        mIvMoreHistory.setVisibility(mAccountListAdapter.isVisible() ? View.VISIBLE : View.GONE);

    }

    /**
     * 设置高度
     */
    public void setListViewHeight(ListView listView) {
        // An empty adapter is rejected because the height is measured from row 0.
        if (mAccountListAdapter == null || mAccountListAdapter.getCount() == 0) {
            SqLogUtil.e("setListViewHeight : mAccountListAdapter is null, so err...");
            return;
        }
        // Sets the adapter on the list field while the parameter is measured and resized; callers
        // pass mAccountListView, so both are the same list.
        mAccountListView.setAdapter(mAccountListAdapter);
        View itemView = mAccountListAdapter.getView(0, null, listView);
        // measure(0, 0) passes UNSPECIFIED specs, so row 0 reports its natural height, and every
        // row is assumed to share that height.
        itemView.measure(0, 0);  //计算子项View 的宽高
        int itemHeight = itemView.getMeasuredHeight();
        int itemCount = mAccountListAdapter.getCount();

        int width = (int) itemView.getContext().getResources().getDimension(R.dimen.w_item_account_history_list);
        RelativeLayout.LayoutParams layoutParams;
        int listHeight;
        // With 40 px rows, 3 accounts give 3 × 40 = 120 px; 8 accounts exceed the cap and give 5 ×
        // 40 = 200 px, so the rest scroll.
        if (itemCount <= COUNT_VISIBLE_ITEM) {
            listHeight = itemHeight * itemCount;
            layoutParams = new RelativeLayout.LayoutParams(width, listHeight);

            SqLogUtil.i("itemCount <= COUNT_VISIBLE_ITEM listHeight : " + listHeight);
        } else {
            listHeight = itemHeight * COUNT_VISIBLE_ITEM;
            layoutParams = new RelativeLayout.LayoutParams(width, listHeight);
            SqLogUtil.i("itemCount > COUNT_VISIBLE_ITEM listHeight : " + listHeight);
        }

        // The new params replace the list's old ones: fixed width, right-aligned with a right
        // margin, both read from dimension resources. RelativeLayout params mean the list must sit
        // in a RelativeLayout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = (int) itemView.getContext().getResources().getDimension(R.dimen.margin_right_arrow_account_history_list);
        listView.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setSwitchListener(LoginPageSwitchListener switchListener) {
        mSwitchListener = switchListener;
    }

    private void initAccountList(View view) {
    }
}
