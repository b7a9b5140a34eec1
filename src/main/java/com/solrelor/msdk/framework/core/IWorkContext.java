/*
 * Shared context exposing the app id, the logged-in identity, the app Context and a service lookup
 * by class.
 */
package com.solrelor.msdk.framework.core;

import android.content.Context;

import com.solrelor.msdk.framework.security.IIdentity;

public interface IWorkContext {
    String getAppId();

    IIdentity getLoggedAccount();

    void setLoggedAccount(IIdentity identity);

    <T> T getService(Class<T> clazz);

    Context getAppContext();
}
