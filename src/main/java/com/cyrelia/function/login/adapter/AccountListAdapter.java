/*
 * Backs the dropdown of previously used accounts on the login screen. It keeps account names and
 * passwords in two parallel lists inside an AccountHistoryBean, where index i of one list matches
 * index i of the other, and holds the current account aside in mCurName and mCurPwd. setData loads
 * the history without the current account, onSelect swaps the current account with a picked row,
 * and delete and addDataNotNotify edit both lists together. getView tags each row with its
 * position, and onClick turns taps into Listener callbacks, leaving the list edits to whoever
 * handles them.
 */
package com.cyrelia.function.login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.SqStringUtil;
import com.cyrelia.common.data.disk.SpUserInfo;
import com.cyrelia.common.data.disk.account.AccountHistoryBean;
import com.cyrelia.common.ui.widget.RTextView;
import com.cyrelia.platform37.R;

public class AccountListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Starts as a new bean so the field is non-null before setData is called.
     */
    private AccountHistoryBean mAccountHistoryBean = new AccountHistoryBean();
    private Listener mListener;

    /**
     * The current account is kept out of the list; onSelect and addDataNotNotify put it back into
     * the history.
     */
    private String mCurName;
    private String mCurPwd;

    public AccountListAdapter(Context context) {
        mContext = context;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * A null or empty bean returns early and leaves the previous data and current account as they
     * were. Otherwise the caller's bean is edited in place and kept, so changes show through
     * getAccountHistoryBean.
     */
    public void setData(AccountHistoryBean bean, SpUserInfo spUserInfo) {
        if (bean == null ||
                bean.getAccountList() == null || bean.getAccountList().size() == 0)
            return;
        mCurName = spUserInfo.getSqCurrentAccount();
        mCurPwd = spUserInfo.getSqCurrentPwd();
        SqLogUtil.i("当前有账号："
                + "name = " + mCurName);


        // The current account is shown separately, so drop it from the history list
        for (int i = 0; i < bean.getAccountList().size(); i++) {
            SqLogUtil.i("保存的账号：" + bean.getAccountList().get(i));
            // Only the first match is removed, and the break also stops the loop from running past
            // a shifted index. Example: accounts [a,b,c] with current b removes index 1 from both
            // lists, leaving [a,c].
            if (mCurName != null && mCurName.equals(bean.getAccountList().get(i))) {
                bean.getAccountList().remove(i);
                bean.getPwdList().remove(i);
                SqLogUtil.i("当前账号已经删除..."
                        + " cur size = " + bean.getAccountList().size());
                break;
            }
        }

        mAccountHistoryBean = bean;

        notifyDataSetChanged();
    }

    /**
     * Swaps the current account with the selection: the old current is appended, the selection
     * becomes current, and its first occurrence is removed. Example: current a, history [b,c],
     * select c gives [b,c,a], then index 1 is removed, giving [b,a] with current c.
     */
    public void onSelect(String selectName, String selectPwd) {
        SqLogUtil.i("以前的当前：" + "name = " + mCurName);

        mAccountHistoryBean.getAccountList().add(mCurName);
        mAccountHistoryBean.getPwdList().add(mCurPwd);

        mCurName = selectName;
        mCurPwd = selectPwd;
        SqLogUtil.i("现在的当前：" + "name = " + mCurName);


        // Remove by index so the password list stays aligned with the account list
        int index = mAccountHistoryBean.getAccountList().indexOf(selectName);
        if (index >= 0) {
            mAccountHistoryBean.getAccountList().remove(index);
            mAccountHistoryBean.getPwdList().remove(index);
        }

        SqLogUtil.i("把选中的移除：" + "name = " + mCurName);
        notifyDataSetChanged();
    }

    /**
     * Removes the same index from both lists to keep them aligned, so the account is expected to
     * be in the list.
     */
    public void delete(String account) {
        int index = mAccountHistoryBean.getAccountList().indexOf(account);
        mAccountHistoryBean.getAccountList().remove(index);
        mAccountHistoryBean.getPwdList().remove(index);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the view. The current account
     * is appended if it is missing. The new name goes to index 0 of both lists unless it is empty
     * or already listed.
     */
    public void addDataNotNotify(String name, String pwd) {
        if (!SqStringUtil.isNull(mCurName) && !SqStringUtil.isNull(mCurPwd))
            if (!mAccountHistoryBean.getAccountList().contains(mCurName)) {
                mAccountHistoryBean.getAccountList().add(mCurName);
                mAccountHistoryBean.getPwdList().add(mCurPwd);
            }

        if (!SqStringUtil.isNull(name) && !SqStringUtil.isNull(pwd))
            if (!mAccountHistoryBean.getAccountList().contains(name)) {
                mAccountHistoryBean.getAccountList().add(0, name);
                mAccountHistoryBean.getPwdList().add(0, pwd);
            }

        SqLogUtil.e("[addDataNotNotify] : size = " + mAccountHistoryBean.getAccountList().size());
    }

    public AccountHistoryBean getAccountHistoryBean() {
        return mAccountHistoryBean;
    }

    /**
     * With no current account stored, at least LIMIT_SHOW_HISTORY (2) entries are needed; with one
     * stored, a single entry is enough.
     */
    public boolean isVisible() {
        if (SqStringUtil.isNull(mCurName) || SqStringUtil.isNull(mCurPwd))//没有账号信息
        {
            return mAccountHistoryBean != null &&
                    mAccountHistoryBean.getAccountList() != null &&
                    mAccountHistoryBean.getAccountList().size() >= LIMIT_SHOW_HISTORY;
        } else//有账号信息
        {
            return mAccountHistoryBean != null &&
                    mAccountHistoryBean.getAccountList() != null &&
                    mAccountHistoryBean.getAccountList().size() >= 1;
        }
    }

    @Override
    public int getCount() {
        return mAccountHistoryBean != null && mAccountHistoryBean.getAccountList() != null ? mAccountHistoryBean.getAccountList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAccountHistoryBean != null && mAccountHistoryBean.getAccountList() != null ? mAccountHistoryBean.getAccountList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled row; a reused row has its text, tags and
            // click handlers overwritten below.
            convertView = View.inflate(mContext, R.layout.sy37_item_account_list_layout, null);
        }

        RTextView tvAccount = convertView.findViewById(R.id.tv_account);
        tvAccount.setText(mAccountHistoryBean.getAccountList().get(position));
        // The position tag lets onClick map the tapped view back to its row.
        tvAccount.setTag(position);
        tvAccount.setOnClickListener(this);

        ImageView ivDelete = convertView.findViewById(R.id.iv_delete);
        ivDelete.setTag(position);
        ivDelete.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Delete passes the account name and a row tap passes the position; this adapter changes
        // no data here.
        if (v.getId() == R.id.iv_delete) {
            int position = (Integer) v.getTag();
            if (mListener != null)
                mListener.onDeleteAccount(mAccountHistoryBean.getAccountList().get(position));
        } else if (v.getId() == R.id.tv_account) {
            int position = (Integer) v.getTag();
            if (mListener != null)
                mListener.onAccountSelect(position);
        }
    }

    public interface Listener {
        void onAccountSelect(int position);

        void onDeleteAccount(String account);
    }

    private static final int LIMIT_SHOW_HISTORY = 2;
}
