/*
 * Saves and restores the last signed-in identity through a private SharedPreferences file named by
 * SharedPreferencesName. AccountEditorManager picks an editor that suits the identity, and that
 * editor does the reading and writing; this class only validates and delegates.
 * getLastVisitorAccount skips that choice and reads through a VisitorAccountEditor directly. It
 * accepts the result only when it is a valid visitor identity.
 */
package com.solrelor.msdk.framework.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrelor.msdk.framework.security.accounts.AccountType;
import com.solrelor.msdk.framework.security.accounts.VisitorAccount;
import com.solrelor.msdk.framework.security.editors.AccountEditor;
import com.solrelor.msdk.framework.security.editors.AccountEditorManager;
import com.solrelor.msdk.framework.security.editors.VisitorAccountEditor;
import com.solrelor.msdk.framework.ui.ActivityContext;

public class AccountPersister implements IAccountPersister {
    public static final String SharedPreferencesName = "TD_LoggedAccount";

    private ActivityContext _activityContext;

    public AccountPersister(ActivityContext activityContext) {
        _activityContext = activityContext;
    }

    private SharedPreferences getSharedPreferences() {
        // Fetched anew on each call from the activity context's app context, so nothing is cached
        // here.
        return _activityContext.getAppContext().getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
    }

    public void saveAccount(IIdentity loggedAccount) {
        if (loggedAccount != null && loggedAccount.isValidated()) {
            // When the manager returns no editor for this identity, nothing is written.
            AccountEditor accountEditor = AccountEditorManager.createAccountEditor(loggedAccount, getSharedPreferences());
            if (accountEditor != null) {
                accountEditor.sumbitChanges();
            }
        }
    }

    public IIdentity getAccount() {
        return null;
    }

    public IIdentity getLastLoggedAccount() {
        IIdentity loggedAccount = null;

        // The result stays null when no editor is produced or the editor loads nothing.
        AccountEditor accountEditor = AccountEditorManager.createAccountEditor(getSharedPreferences());
        if (accountEditor != null) {
            loggedAccount = accountEditor.loadAccount();
        }

        return loggedAccount;
    }

    public VisitorAccount getLastVisitorAccount() {
        VisitorAccount visiterAccount = null;

        // 创建VisitorAccountEditor
        VisitorAccountEditor editor = new VisitorAccountEditor(null, getSharedPreferences());

        // 获取最后一次保存游客参数
        IIdentity identity = editor.loadAccount();

        // 判断游客参数是否有效
        if (identity != null && identity.isValidated() && identity.getAccountType() == AccountType.Visitor) {
            // The account-type check above guards this cast; any other identity, or none at all,
            // leaves the result null.
            visiterAccount = (VisitorAccount) identity;
        }

        return visiterAccount;
    }

    public VisitorAccount getGuestAccount() {
        return null;
    }

}
