/*
 * Bridges the game scripts' calls into the SDK: each public method parses its JSON text and hands
 * it to the DreamManager or DreamPay singleton. The static activity field is set in onCreate, so
 * it holds the most recently created instance until another one is created.
 */
package com.jalroto.main;

import android.app.Activity;
import android.os.Bundle;

import com.jalroto.sdks.dream.DreamManager;
import com.jalroto.sdks.dream.DreamPay;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's main activity. The game's scripts call these methods, each with a JSON text, and the
 * results come back to them through UnitySendMessage.
 */
public class UAMain extends UnityPlayerActivity {

    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    public void init(String json) throws JSONException {
        // Malformed JSON throws JSONException here, before either manager call runs.
        JSONObject params = new JSONObject(json);
        DreamManager.shareManager().initParams(params);
        DreamManager.shareManager().init(params);
    }

    public void login(String json) throws JSONException {
        DreamManager.shareManager().login(new JSONObject(json));
    }

    /**
     * The json argument is ignored because logout takes no parameters.
     */
    public void logout(String json) {
        DreamManager.shareManager().logout();
    }

    public void share(String json) throws JSONException {
        DreamManager.shareManager().share(new JSONObject(json));
    }

    public void pay(String json) throws JSONException {
        // When initParams returns false, pay is skipped and this method does nothing further.
        if (DreamPay.sharePayInstance().initParams(new JSONObject(json))) {
            DreamPay.sharePayInstance().pay();
        }
    }
}
