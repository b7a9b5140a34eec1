/*
 * Payment handler contract: callers call pay only when initParams accepts the JSON.
 */
package com.jalroto.interf;

import org.json.JSONObject;

public interface UAPayInterf {

    void pay();
    boolean initParams(JSONObject params);
}
