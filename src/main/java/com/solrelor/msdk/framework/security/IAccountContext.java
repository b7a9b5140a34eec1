/*
 * Contract for tracking the signed-in identity and the short list of remembered accounts,
 * implemented by AccountContext.
 */
package com.solrelor.msdk.framework.security;

import java.util.List;

public interface IAccountContext {
    IIdentity getLoggedAccount();

    void signIn(IIdentity identity);

    void signOut();

    List<AccountInfo> getHistoryAccounts();

    void deleteHistoryAccount(AccountInfo accountInfo);
}
