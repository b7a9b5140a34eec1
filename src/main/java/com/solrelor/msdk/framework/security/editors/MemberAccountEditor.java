/*
 * Saves and restores a member account's user id, password and login token under fixed member_
 * keys. update writes the fields into a SharedPreferences editor, and load rebuilds a
 * MemberAccount from the same keys, so the two methods must use the same key names.
 */
package com.solrelor.msdk.framework.security.editors;

import android.content.SharedPreferences;

import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.security.accounts.MemberAccount;

/**
 * Member Account 的缓存管理器
 * 
 */
public class MemberAccountEditor extends AccountEditor {
	/**
	 * Null when the editor was made only to read the cache; update dereferences it, so it must be
	 * set before update runs.
	 */
	private IIdentity _loggedAccount;
	
	/**
	 * 创建MemberAccountEditor对象
	 * @param account Member Account的对象，仅读取缓存时可以为null
	 * @param preferences SharedPreferences的实例
	 */
	public MemberAccountEditor(IIdentity account,
			SharedPreferences preferences) {
		super(account, preferences);
		_loggedAccount = account;
	}

	@Override
	protected void update(SharedPreferences.Editor editor) {
		editor.putString("member_name", _loggedAccount.getUserId());
		editor.putString("member_password", _loggedAccount.getPassword());
		editor.putString("member_token", _loggedAccount.getLoginToken());
	}

	@Override
	protected IIdentity load(SharedPreferences preferences) {
		// Missing keys come back as null, so a cache that was never written yields a MemberAccount
		// built from three nulls.
		return new MemberAccount(
				preferences.getString("member_name", null),
				preferences.getString("member_password", null),
				preferences.getString("member_token", null));
	}

}
