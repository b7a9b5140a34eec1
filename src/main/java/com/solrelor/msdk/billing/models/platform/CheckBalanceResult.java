/*
 * The balance is kept in a static field, so every instance reports the value given to the most
 * recently built one.
 */
package com.solrelor.msdk.billing.models.platform;

public class CheckBalanceResult{

    public static int mBalance;

    public CheckBalanceResult(int balance){
        mBalance = balance;
    }

    public int getBalance() {
        return mBalance;
    }
}
