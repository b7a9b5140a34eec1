/*
 * Identity for a WXAccount sign-in holding two tokens: token serves as the login token, and
 * tokenForAutoLogin is returned by getTokenForAutoLogin. Every other concrete kind here returns
 * null from that method. The display name is a fixed label, bind status is fixed at 1, and
 * hasMobileBind is always false because setMobileBind ignores its argument.
 */
package com.solrelor.msdk.framework.security.accounts;

import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.utility.StringUtils;

public class WXAccount implements IIdentity {
    /**
     * @Fields token : 微信的token
     */
    private String token;

    /**
     * @Fields tokenForAutoLogin : 鉴权的token（用于自动登陆）
     */
    private String tokenForAutoLogin;

    // CHECKSTYLE:OFF
    private String userId;

    // CHECKSTYLE:ON
    private int adultTag;

    /**
     * The third argument becomes tokenForAutoLogin and the second becomes the login token.
     */
    public WXAccount(String userId, String token, String xtoken) {
        this.tokenForAutoLogin = xtoken;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public String getTokenForAutoLogin() {
        return tokenForAutoLogin;
    }

    public String getPfId() {
        return null;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void setAdultTag(int iAdult) {
        this.adultTag = iAdult;
    }

    @Override
    public int getAdultTag() {
        return this.adultTag;
    }

    public String getPassword() {
        return null;
    }

    /**
     * The auto-login token plays no part in validity; a user id and a login token suffice.
     */
    public Boolean isValidated() {
        return StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(token);
    }

    public String getLoginToken() {
        return token;
    }

    public int getAccountType() {
        return AccountType.WXUser;
    }

    public int getBindStatus() {
        return 1;
    }

    public String getDisplayName() {
        return "微信用户";
    }

    public boolean hasMobileBind() {
        return false;
    }

    public void setMobileBind(boolean mobileBind) {
    }

}
