/*
 * Identity for a visitor sign-in, carrying a platform id, a token and a bind status that can be
 * changed, plus an optional bind uid set after construction. It has no password, and
 * AccountPersister.getLastVisitorAccount restores the most recently saved one.
 */
package com.solrelor.msdk.framework.security.accounts;

import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.utility.StringUtils;

public class VisitorAccount implements IIdentity {
    private String pfId;

    private String userId;

    private String token;

    private int bindStatus;

    private int adultTag;

    private Boolean mobileBind;

    private String bindUid;

    public String getBindUid() {
        return bindUid;
    }

    public void setBindUid(String bindUid) {
        this.bindUid = bindUid;
    }

    /**
     * mobileBind starts false; bindStatus can later change through setBindStatus.
     */
    public VisitorAccount(String userId, String token, String pfId, int bindStatus) {
        this.mobileBind = false;

        this.userId = userId;
        this.token = token;
        this.pfId = pfId;
        this.bindStatus = bindStatus;
    }

    @Override
    public String getTokenForAutoLogin() {
        return null;
    }

    public String getPfId() {
        return pfId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void setAdultTag(int iAdult) {
        adultTag = 3;
    }

    public int getAdultTag() {
        return 0;
    }

    public String getPassword() {
        return null;
    }

    /**
     * Only user id and token are required, so a null pfId still counts as valid.
     */
    public Boolean isValidated() {
        return StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(token);
    }

    public String getLoginToken() {
        return token;
    }

    public int getAccountType() {
        return AccountType.Visitor;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public String getDisplayName() {
        // Adds the platform id to a fixed label, removing every occurrence of guest_ when the id
        // starts with it. For pfId guest_42 the suffix is 42, and a null pfId is appended as the
        // text null.
        return (pfId != null && pfId.startsWith("guest_")) ? "游客账号" + pfId.replace("guest_", "") : "游客账号" + pfId;
    }

    public boolean hasMobileBind() {
        return mobileBind;
    }

    public void setMobileBind(boolean mobileBind) {
        this.mobileBind = mobileBind;
    }

    public void setBindStatus(int linkedStatus) {
        bindStatus = linkedStatus;
    }
}
