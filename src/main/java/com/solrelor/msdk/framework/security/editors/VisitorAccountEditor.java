/*
 * Caches a visitor account in SharedPreferences. update writes the platform id, user id, token,
 * bind status, bound uid and mobile-bind flag under visitor_ keys. load reads the same keys back
 * into a new VisitorAccount, so the key names in both methods must match for a saved account to
 * come back intact.
 */
package com.solrelor.msdk.framework.security.editors;

import android.content.SharedPreferences;

import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.security.accounts.VisitorAccount;

/**
 * Visitor Account 的缓存管理器<br/>
 * 
 */
public class VisitorAccountEditor extends AccountEditor {
	
	/**
	 * Null for editors made only to load from preferences; update needs it set.
	 */
	private IIdentity _loggedAccount;

	/**
	 * 创建VisitorAccountEditor对象
	 * @param account Visitor Account的对象，仅读取缓存时可以为null
	 * @param preferences SharedPreferences的实例
	 */
	public VisitorAccountEditor(IIdentity account, SharedPreferences preferences) {
		super(account, preferences);
		_loggedAccount = account;
	}

	@Override
	protected void update(SharedPreferences.Editor editor) {
		editor.putString("visitor_pfid", _loggedAccount.getPfId());
		editor.putString("visitor_id", _loggedAccount.getUserId());
		editor.putString("visitor_token", _loggedAccount.getLoginToken());
		editor.putInt("visitor_bind_status", _loggedAccount.getBindStatus());
		// The cast requires the held account to be a VisitorAccount; any other IIdentity throws
		// ClassCastException here.
		editor.putString("visitor_bind_uid", ((VisitorAccount) _loggedAccount).getBindUid());	
		editor.putBoolean("visitor_has_mobile_bind", _loggedAccount.hasMobileBind());	
	}

	@Override
	protected IIdentity load(SharedPreferences preferences) {
		// Absent keys default to null strings and a bind status of 0, so an empty cache gives a
		// VisitorAccount holding those values.
		VisitorAccount visitorAccount = new VisitorAccount(
				preferences.getString("visitor_id", null),
				preferences.getString("visitor_token", null),
				preferences.getString("visitor_pfid", null),
				preferences.getInt("visitor_bind_status", 0));
		// The bind uid and mobile-bind flag are not constructor arguments, so they are set
		// afterwards; the flag defaults to false when it was never stored.
		visitorAccount.setBindUid(preferences.getString("visitor_bind_uid", null));
		visitorAccount.setMobileBind(preferences.getBoolean("visitor_has_mobile_bind", false));
		return visitorAccount;
	}	
	
}
