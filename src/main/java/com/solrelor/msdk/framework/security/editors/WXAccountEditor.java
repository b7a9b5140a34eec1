/*
 * Caches a WX account in SharedPreferences. update stores the user id, login token and auto-login
 * token under wx_ keys, and load reads those keys back into a new WXAccount, with null for any key
 * never written.
 */
package com.solrelor.msdk.framework.security.editors;

import android.content.SharedPreferences;

import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.security.accounts.WXAccount;

public class WXAccountEditor extends AccountEditor {
	/**
	 * Null for editors made only to load stored preferences; update dereferences it, so it must be
	 * set before saving.
	 */
	private IIdentity _loggedAccount;
	public WXAccountEditor(IIdentity account, SharedPreferences preferences) {
		super(account, preferences);
		_loggedAccount = account;
	}

	@Override
	protected void update(SharedPreferences.Editor editor) {
		editor.putString("wx_name", _loggedAccount.getUserId());
		editor.putString("wx_token", _loggedAccount.getLoginToken());
		editor.putString("wx_token_auto_login", _loggedAccount.getTokenForAutoLogin());
	}

	@Override
	protected IIdentity load(SharedPreferences preferences) {
		return new WXAccount(
				preferences.getString("wx_name", null),
				preferences.getString("wx_token", null),
				preferences.getString("wx_token_auto_login", null));
	}

}
