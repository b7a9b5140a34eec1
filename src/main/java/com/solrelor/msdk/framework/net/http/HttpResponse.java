/*
 * Callback that receives a request's raw response text.
 */
package com.solrelor.msdk.framework.net.http;

public interface HttpResponse {
    void onResponse(String rawResponse);
}
