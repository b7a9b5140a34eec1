/*
 * Identity for an account signed in with user id and password, carrying a login token; it is the
 * only kind AccountContext adds to the history list. The display name is the user id, bind status
 * is fixed at 1, and no platform id or auto-login token is kept.
 */
package com.solrelor.msdk.framework.security.accounts;

import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.utility.StringUtils;

public class MemberAccount implements IIdentity {
    private String userId;

    private String password;

    private String token;

    private Boolean hasMobileBind;

    private int adultTag;

    /**
     * The mobile-bind flag starts false and changes only through setMobileBind; the adult tag
     * starts at 0.
     */
    public MemberAccount(String userId, String password, String token) {
        this.userId = userId;
        this.password = password;
        this.token = token;
        this.hasMobileBind = false;
    }

    @Override
    public String getTokenForAutoLogin() {
        return null;
    }

    public String getPfId() {
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public int getAdultTag() {
        return adultTag;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public void setAdultTag(int iAdultTag) {
        this.adultTag = iAdultTag;

    }

    /**
     * User id, password and token must all be non-empty; this gates both saving and history in
     * AccountContext.signIn.
     */
    public Boolean isValidated() {
        return StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(token);
    }

    public String getLoginToken() {
        return token;
    }

    public int getAccountType() {
        return AccountType.Member;
    }

    public int getBindStatus() {
        return 1;
    }

    public String getDisplayName() {
        return userId;
    }

    public boolean hasMobileBind() {
        return hasMobileBind;
    }

    public void setMobileBind(boolean mobileBind) {
        this.hasMobileBind = mobileBind;
    }

}
