/*
 * Saves an account and returns the last saved account or the last visitor account.
 */
package com.solrelor.msdk.framework.security;

import com.solrelor.msdk.framework.security.accounts.VisitorAccount;

public interface IAccountPersister {
    void saveAccount(IIdentity account);

    IIdentity getLastLoggedAccount();

    VisitorAccount getLastVisitorAccount();
}
