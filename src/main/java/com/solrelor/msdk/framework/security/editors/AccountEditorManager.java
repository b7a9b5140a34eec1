/*
 * Picks the AccountEditor subclass that caches an account in SharedPreferences, choosing it by
 * account type. The first factory builds an editor around a live account that is about to be
 * saved. The second builds one with no account: it reads the stored type so the cached account can
 * be loaded back. Both return null when the type is not Visitor, Member or WXUser.
 */
package com.solrelor.msdk.framework.security.editors;

import android.content.SharedPreferences;

import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.security.accounts.AccountType;

/**
 * Account 的缓存管理器
 * 
 */
public class AccountEditorManager {
	/**
	 * 创建Account的缓存管理器
	 * @param account 需要缓存的Account对象
	 * @param preferences SharedPreferences的实例对象，会把当前account缓存到该对象指代的文件中
	 * @return 返回AccountEditor的对象，如果account是非法的或者preferences为空，则返回Null
	 */
	public static AccountEditor createAccountEditor(IIdentity account, SharedPreferences preferences){
		AccountEditor accountEditor = null;
		// A null or unvalidated account, or null preferences, skips the type dispatch, so the
		// method returns null.
		if(account != null && account.isValidated() && preferences != null){
			int accountType = account.getAccountType();
			if(accountType == AccountType.Visitor){
				accountEditor = new VisitorAccountEditor(account, preferences);
			}else if(accountType == AccountType.Member){
				accountEditor = new MemberAccountEditor(account, preferences);
			}else if(accountType == AccountType.WXUser){
				accountEditor = new WXAccountEditor(account, preferences);
			}
		}
		return accountEditor;
	}
	
	/**
	 * 创建Account的缓存管理器
	 * @param preferences SharedPreferences的实例对象
	 * @return 返回AccountEditor的对象，如果account存储有非法值，则返回Null
	 */
	public static AccountEditor createAccountEditor(SharedPreferences preferences){
		AccountEditor accountEditor = null;
		// The type is read from these preferences. Each editor gets a null account, and update
		// dereferences that account, so these editors can only load.
		int accountType = AccountEditor.getAccountType(preferences);
		if(accountType == AccountType.Visitor){
			accountEditor = new VisitorAccountEditor(null, preferences);
		}else if(accountType == AccountType.Member){
			accountEditor = new MemberAccountEditor(null, preferences);
		}else if(accountType == AccountType.WXUser){
			accountEditor = new WXAccountEditor(null, preferences);
		}
		return accountEditor;
	}
}
