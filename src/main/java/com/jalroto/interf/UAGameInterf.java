/*
 * Declares the lifecycle operations a game integration exposes: init, login, logout, share, exit
 * and user-info updates, most taking JSONObject parameters, with initParams alone returning a
 * boolean.
 */
package com.jalroto.interf;

import org.json.JSONObject;

public interface UAGameInterf {

    void logout();
    void init(JSONObject config);
    boolean initParams(JSONObject params);
    void login(JSONObject params);
    void lifeCycle(int status);
    void upUserInfo(JSONObject params);
    void share(JSONObject params);
    void exit();
}
