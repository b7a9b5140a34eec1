/*
 * Integer codes returned by getAccountType; AccountContext compares against Member to choose
 * history entries.
 */
package com.solrelor.msdk.framework.security.accounts;

public interface AccountType {
    int Guest = 0;
    int Visitor = 1;
    int Member = 2;
    int WXUser = 3;
}
