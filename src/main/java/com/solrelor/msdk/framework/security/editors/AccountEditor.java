/*
 * Subclasses decide how one account maps to SharedPreferences keys; the base writes the shared
 * account_type key and delegates the rest to update and load.
 */
package com.solrelor.msdk.framework.security.editors;

import android.content.SharedPreferences;

import com.solrelor.msdk.framework.security.IIdentity;

/**
 * Account 缓存管理器的基类，账号保存在SharedPreferences中
 */
public abstract class AccountEditor {
    private static final String AccountTypeKey = "account_type";

    private IIdentity _account;
    private SharedPreferences _preferences;

    public AccountEditor(IIdentity account, SharedPreferences preferences) {
        _account = account;
        _preferences = preferences;
    }

    /**
     * 把账号写入editor
     */
    protected abstract void update(SharedPreferences.Editor editor);

    /**
     * 从preferences读取账号
     */
    protected abstract IIdentity load(SharedPreferences preferences);

    /**
     * 保存账号及其类型
     */
    public void sumbitChanges() {
        SharedPreferences.Editor editor = _preferences.edit();
        // The type is put before update, so a subclass that writes the same key overrides it.
        editor.putInt(AccountTypeKey, _account.getAccountType());
        update(editor);
        // commit writes synchronously and stores the type and the subclass values together; if
        // update throws, commit is never reached and nothing is saved.
        editor.commit();
    }

    /**
     * 读取保存的账号
     */
    public IIdentity loadAccount() {
        return load(_preferences);
    }

    /**
     * 读取最后保存的账号类型，没有时返回0
     */
    public static int getAccountType(SharedPreferences preferences) {
        return preferences.getInt(AccountTypeKey, 0);
    }
}
