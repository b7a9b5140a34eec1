/*
 * Immutable pair of a transaction ID and a balance, both fixed at construction and exposed through
 * getters.
 */
package com.solrelor.msdk.billing.models.platform;

public class PlatformProcessResult {

    private final int transactionId;

    private final int balance;

    public PlatformProcessResult(int transactionId, int balance){
        this.transactionId = transactionId;
        this.balance = balance;
    }

    public int getBalance() {
        return balance;
    }

    public int getTransactionId(){
        return transactionId;
    }

}
