/*
 * Callback receiving a numeric code, a message and typed data.
 */
package com.solrelor.msdk.framework.core;

public interface IResponse<T> {
    void onResponse(int responseCode, String responseMessage, T data);
}
