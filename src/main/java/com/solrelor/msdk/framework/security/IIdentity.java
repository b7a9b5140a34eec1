/*
 * Common view of the guest, visitor, member and WXAccount kinds, so callers can read tokens, ids,
 * flags and type without knowing the concrete class; it extends Serializable.
 */
package com.solrelor.msdk.framework.security;

import java.io.Serializable;

public interface IIdentity extends Serializable {
    String getTokenForAutoLogin();

    String getPfId();

    String getUserId();

    int getAdultTag();

    void setAdultTag(int iAdult);

    String getPassword();

    Boolean isValidated();

    String getLoginToken();

    int getAccountType();

    int getBindStatus();

    String getDisplayName();

    boolean hasMobileBind();

    void setMobileBind(boolean mobileBind);
}
