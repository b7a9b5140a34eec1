/*
 * Outcome with a success flag and a message; success stays false until setSuccess is called, even
 * when the message constructor is used.
 */
package com.solrelor.msdk.framework.core;

public class BaseRequestResult {
    private boolean success;
    private String message;

    /**
     * Leaves message null.
     */
    public BaseRequestResult() {
    }

    public BaseRequestResult(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
