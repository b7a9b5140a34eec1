/*
 * Holds the signed-in identity for a work context and keeps a short list of recently used member
 * accounts. The current identity is always wrapped in a LoggedAccount: it starts as a wrapped
 * GuestAccount and is reset to one on signOut. signIn stores a validated identity and hands it to
 * the IAccountPersister service; for member accounts it also records the identity in an
 * AccountRepository. That repository is created lazily from the work context's app context, and
 * getHistoryAccounts and deleteHistoryAccount read and edit the same instance.
 */
package com.solrelor.msdk.framework.security;

import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.framework.security.accounts.AccountType;
import com.solrelor.msdk.framework.security.accounts.GuestAccount;
import com.solrelor.msdk.framework.security.accounts.LoggedAccount;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AccountContext implements IAccountContext {
    private IWorkContext mWorkContext;

    private LoggedAccount mLoggedAccount;

    private AccountRepository mAccountRepository;

    /**
     * Builds the repository on the first call that finds an app context. Until then it returns
     * null, so callers that use the result need the app context to be set.
     */
    private AccountRepository getAccountRepository() {
        if (mAccountRepository == null && mWorkContext.getAppContext() != null) {
            mAccountRepository = new AccountRepository(mWorkContext.getAppContext());
        }
        return mAccountRepository;
    }

    public AccountContext(IWorkContext workContext) {
        mWorkContext = workContext;
        mLoggedAccount = new LoggedAccount(new GuestAccount());
    }

    public IIdentity getLoggedAccount() {
        return mLoggedAccount;
    }

    public void signIn(IIdentity loggedAccount) {
        // An identity that fails isValidated is ignored entirely: the current account stays as it
        // was and nothing is persisted.
        if (loggedAccount != null && loggedAccount.isValidated()) {
            mLoggedAccount = new LoggedAccount(loggedAccount);

            // save the logged account.
            mWorkContext.getService(IAccountPersister.class).saveAccount(loggedAccount);

            //历史账号
            if (loggedAccount.getAccountType() == AccountType.Member) {
                // Only member accounts enter the history, and the repository timestamps the entry
                // and puts it at the front.
                getAccountRepository().insert(mLoggedAccount);
            }
        }
    }

    public void signOut() {
        // Only the in-memory identity is reset; the saved account and the history are left
        // untouched.
        mLoggedAccount = new LoggedAccount(new GuestAccount());

    }

    @Override
    public List<AccountInfo> getHistoryAccounts() {
        // Walks the repository list in stored order, newest insert first. It skips flagged
        // entries, keeps the first entry per user id and stops at three. Example: entries for a,
        // b, a, c, d give a, b, c.
        List<AccountInfo> allAccounts = getAccountRepository().getAccounts();
        Hashtable<String, AccountInfo> distinctAccounts = new Hashtable<>();
        ArrayList<AccountInfo> histroyAccoutns = new ArrayList<>();

        for (AccountInfo accountInfo : allAccounts) {
            if (accountInfo.isDeleted()) {
                continue;
            }
            if (!distinctAccounts.containsKey(accountInfo.getUserid())) {
                distinctAccounts.put(accountInfo.getUserid(), accountInfo);

                histroyAccoutns.add(accountInfo);

                if (histroyAccoutns.size() == 3) {
                    break;
                }
            }
        }

        return histroyAccoutns;
    }

    @Override
    public void deleteHistoryAccount(AccountInfo accountInfo) {
        getAccountRepository().delete(accountInfo);
    }
}
