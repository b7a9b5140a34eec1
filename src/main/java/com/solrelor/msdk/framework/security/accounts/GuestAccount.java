/*
 * Placeholder identity used when nobody is signed in: fixed user id and display name, no tokens or
 * password. isValidated is always false, so AccountContext.signIn and AccountPersister.saveAccount
 * both ignore it. Its setters do nothing, so the adult tag stays 0 and the mobile-bind flag stays
 * false.
 */
package com.solrelor.msdk.framework.security.accounts;

import com.solrelor.msdk.framework.security.IIdentity;

public final class GuestAccount implements IIdentity {
    private static final String Name = "Default_Guest";

    @Override
    public String getTokenForAutoLogin() {
        return null;
    }

    @Override
    public String getPfId() {
        return null;
    }

    @Override
    public String getUserId() {
        return Name;
    }

    @Override
    public int getAdultTag() {
        return 0;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public void setAdultTag(int iAdult) {
    }

    @Override
    public Boolean isValidated() {
        return false;
    }

    @Override
    public String getLoginToken() {
        return null;
    }

    @Override
    public int getAccountType() {
        return AccountType.Guest;
    }

    @Override
    public int getBindStatus() {
        return 0;
    }

    @Override
    public String getDisplayName() {
        return "guest";
    }

    @Override
    public boolean hasMobileBind() {
        return false;
    }

    @Override
    public void setMobileBind(boolean mobileBind) {
    }

}
