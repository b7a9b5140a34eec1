/*
 * Wrapper that forwards IIdentity calls to the identity given at construction. AccountContext
 * stores the current user only in this form, and AccountRepository.insert takes it. setAdultTag is
 * forwarded to the wrapped identity, but setMobileBind has an empty body, so the bind flag can
 * only change through the wrapped object.
 */
package com.solrelor.msdk.framework.security.accounts;

import com.solrelor.msdk.framework.security.IIdentity;

public class LoggedAccount implements IIdentity {
    private IIdentity _loggedAccount;

    /**
     * Holds the reference as given, so later changes to the wrapped object show through this
     * wrapper.
     */
    public LoggedAccount(IIdentity loggedAccount) {
        _loggedAccount = loggedAccount;
    }

    @Override
    public String getUserId() {
        return _loggedAccount.getUserId();
    }

    @Override
    public int getAdultTag() {
        return _loggedAccount.getAdultTag();
    }

    @Override
    public String getPassword() {
        return _loggedAccount.getPassword();
    }

    public Boolean isValidated() {
        return _loggedAccount.isValidated();
    }

    public String getLoginToken() {
        return _loggedAccount.getLoginToken();
    }

    public int getAccountType() {
        return _loggedAccount.getAccountType();
    }

    public int getBindStatus() {
        return _loggedAccount.getBindStatus();
    }

    public String getDisplayName() {
        return _loggedAccount.getDisplayName();
    }

    public boolean hasMobileBind() {
        return _loggedAccount.hasMobileBind();
    }

    public void setMobileBind(boolean mobileBind) {
    }

    @Override
    public void setAdultTag(int iAdult) {
        _loggedAccount.setAdultTag(iAdult);
    }

    @Override
    public String getPfId() {
        return _loggedAccount.getPfId();
    }

    @Override
    public String getTokenForAutoLogin() {
        return _loggedAccount.getTokenForAutoLogin();
    }

}
