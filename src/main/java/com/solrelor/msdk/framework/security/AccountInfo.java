/*
 * Plain record of one remembered account as the history list stores it: display name, user id,
 * password, mobile-bind flag and last login date as text. It also has a deleted flag that is only
 * changed after construction.
 */
package com.solrelor.msdk.framework.security;

import com.solrelor.msdk.framework.utility.StringUtils;

/**
 * @description: 已登录账号信息，用于历史记录显示
 */

public class AccountInfo {
    /**
     * 显示名
     */
    private String displayName;

    /**
     * 账号名
     */
    private String userid;

    /**
     * 密码
     */
    private String password;

    /**
     * 是否有绑定手机
     */
    private Boolean hasMobileBind;

    /**
     * 登录日期
     */
    private String lastestLoginDate;

    /**
     * 是否删除
     */
    private boolean deleted = false;

    //region gettersetter
    public AccountInfo(String displayName, String userid, String password, Boolean hasMobileBind, String lastestLoginDate) {
        this.displayName = displayName;
        this.userid = userid;
        this.password = password;
        this.hasMobileBind = hasMobileBind;
        this.lastestLoginDate = lastestLoginDate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserid() {
        return userid;
    }

    public String getPassword() {
        return password;
    }

    public Boolean hasMobileBind() {
        return hasMobileBind;
    }

    public String getLastestLoginDate() {
        return lastestLoginDate;
    }

    /**
     * Requires every text field to be non-empty; the bind and deleted flags play no part.
     * AccountRepository drops entries that fail this check when it loads its file.
     */
    public Boolean isValidated() {
        return StringUtils.isNotEmpty(displayName) &&
                StringUtils.isNotEmpty(userid) &&
                StringUtils.isNotEmpty(password) &&
                StringUtils.isNotEmpty(lastestLoginDate);
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Set by AccountRepository to hide an entry. Flagged entries stay in memory but are skipped by
     * getHistoryAccounts and left out when the file is next written.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
    //endregion
}
