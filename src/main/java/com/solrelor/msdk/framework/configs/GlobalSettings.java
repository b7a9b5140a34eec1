/*
 * Keeps two bind permissions and a logout flag in memory and persists them to the private
 * SharedPreferences file named by SharedPreferences_Name. Call load after construction to read
 * stored values, change them with the setters (which return this for chaining), then call save to
 * write them back; nothing is stored until save. A permission set to false only holds for the
 * calendar day it was set: the getters turn a stored false back into true once the stored date is
 * no longer today.
 */
package com.solrelor.msdk.framework.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrelor.msdk.framework.utility.DateUtils;
import com.solrelor.msdk.framework.utility.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GlobalSettings {
    public static final String SharedPreferences_Name = "TD_GlobalSettings";

    private String canVisitorBindUpdatedDate;           // 设置是否可以绑定游客的日期
    private String canPhoneBindUpdatedDate;             // 设置是否可以绑定手机的日期
    private boolean canVisitorBind = true;              // 是否可以绑定游客，默认为true
    private boolean canPhoneBind = true;                // 是否可以绑定手机，默认为true
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Dates are kept with day precision only, so the day checks ignore time of day.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private boolean isLogout = false;


    public  GlobalSettings(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(SharedPreferences_Name, Context.MODE_PRIVATE);
    }

    public void save() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("canVisitorBind", canVisitorBind);
        editor.putBoolean("canPhoneBind", canPhoneBind);
        editor.putString("canVisitorBindUpdatedDate", canVisitorBindUpdatedDate);
        editor.putString("canPhoneBindUpdatedDate", canPhoneBindUpdatedDate);
        editor.putBoolean("isLogout", isLogout);
        // commit writes synchronously, so the values are stored before save returns.
        editor.commit();
    }

    public GlobalSettings load() {
        canVisitorBind = mSharedPreferences.getBoolean("canVisitorBind", true);
        canPhoneBind = mSharedPreferences.getBoolean("canPhoneBind", true);
        // Empty when never set, which makes the getter return the flag unchanged.
        canVisitorBindUpdatedDate = mSharedPreferences.getString("canVisitorBindUpdatedDate", "");
        canPhoneBindUpdatedDate = mSharedPreferences.getString("canPhoneBindUpdatedDate", "");
        isLogout = mSharedPreferences.getBoolean("isLogout", false);

        return this;
    }


    public boolean canVisitorBind() {
        // A true flag or a missing date is returned directly; only a false flag with a stored date
        // reaches the day check.
        if (!StringUtils.isNotEmpty(canVisitorBindUpdatedDate) || canVisitorBind) return canVisitorBind;

        try {
            // Example: setCanVisitorBind(false) today gives false for the rest of today and true
            // from the next day on, while the stored flag itself stays false until set again.
            return DateUtils.isSameDate(mSimpleDateFormat.parse(this.canVisitorBindUpdatedDate), new Date()) == false;
        }
        catch (ParseException ex) {
        }
        // Reached only when the stored date can't be parsed, so the false flag is kept.
        return canVisitorBind;
    }


    public GlobalSettings setCanVisitorBind(boolean value) {
        this.canVisitorBind = value;
        // Every set, true or false, stamps today's date and so restarts the one-day window.
        this.canVisitorBindUpdatedDate = mSimpleDateFormat.format(new Date());
        return this;
    }


    public boolean canPhoneBind() {
        // Same day-limited rule as canVisitorBind, applied to the phone flag and its own date.
        if (!StringUtils.isNotEmpty(this.canPhoneBindUpdatedDate) || this.canPhoneBind) return this.canPhoneBind;

        try {
            return DateUtils.isSameDate(mSimpleDateFormat.parse(this.canPhoneBindUpdatedDate), new Date()) == false;
        }
        catch (ParseException ex) {
        }
        return this.canPhoneBind;
    }


    public GlobalSettings setCanPhoneBind(boolean value) {
        this.canPhoneBind = value;
        this.canPhoneBindUpdatedDate = mSimpleDateFormat.format(new Date());
        return this;
    }


    /**
     * Unlike the bind setters this stores no date, so the flag holds until changed.
     */
    public GlobalSettings setIsLogout(boolean isLogout) {
        this.isLogout = isLogout;
        return this;
    }

    public boolean hasLogout() {
        return this.isLogout;
    }
}
