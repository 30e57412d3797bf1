/*
 * Saves the account names and passwords that were used to sign in as one serialized object, in a
 * file under the app's disk cache directory. The two lists are parallel, so the entries at the
 * same index belong together. load reads the object back through SqFileUtil and casts it to this
 * type. save trims the lists and then writes them to the same path.
 */
package com.cyrelia.common.data.disk.account;

import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.util.SqFileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountHistoryBean implements Serializable {

    private static final long serialVersionUID   = -6150056663264073783L;
    /**
     * This is the limit that save checks. Each save removes only one element per list, so a list
     * of 11 becomes 10 but a list of 12 becomes 11.
     */
    private static final int  MAX_NUM            = 10;
    /**
     * The path is built once, when the class is initialized, so SQContextWrapper must already hold
     * the application context by then.
     */
    private static final String FILE = SqFileUtil.getDiskCacheDir(SQContextWrapper.getApplicationContext()) + File.separator + "37_account_history";

    private List<String> accountList;
    private List<String> pwdList;

    public AccountHistoryBean(){
        accountList = new ArrayList<>();
        pwdList = new ArrayList<>();
    }

    public AccountHistoryBean(List<String> accountList, List<String> pwdList){
        this.accountList = accountList;
        this.pwdList = pwdList;
    }

    public List<String> getAccountList(){
        return accountList;
    }

    public List<String> getPwdList(){
        return pwdList;
    }

    public static AccountHistoryBean load() {
        return (AccountHistoryBean) SqFileUtil.readObject(SQContextWrapper.getApplicationContext(), FILE);
    }

    public static void save(AccountHistoryBean accountHistoryBean) {

        // Nothing is written when the bean or either list is null.
        if (accountHistoryBean != null && accountHistoryBean.accountList != null && accountHistoryBean.pwdList != null){

            // The last entry of both lists is removed together, so the name and password at each
            // index stay paired.
            if (accountHistoryBean.accountList.size() > MAX_NUM){
                accountHistoryBean.accountList.remove(accountHistoryBean.accountList.size() - 1);
                accountHistoryBean.pwdList.remove(accountHistoryBean.pwdList.size() - 1);
            }

            SqLogUtil.i("[save_account_history] saveObject accountList " + accountHistoryBean.accountList.size());
            SqLogUtil.i("[save_account_history] saveObject pwdList " + accountHistoryBean.pwdList.size());

            SqFileUtil.saveObject(accountHistoryBean, FILE);
        }
    }
}
