/*
 * Builds, in its constructor, a signed event message for SDK initialization whose JSON data holds
 * the screen width and height plus the event name sdk_init. The JSON is logged and serialized into
 * the message. Extras are then taken from the datahub global config and the msdk framework device
 * id.
 */
package com.solrelor.msdk.widgets.events;

import android.util.Log;

import com.solrelor.datahub.core.GlobelConfig;
import com.solrelor.datahub.core.WorkContext;
import com.solrelor.datahub.events.SignedEventMessage;
import com.solrelor.datahub.events.signing.SigningMethodManager;
import com.solrelor.datahub.os.IDeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class InitEventMessage extends SignedEventMessage {

    public InitEventMessage() {
        super("", SigningMethodManager.getDefaultMethod(), "");
        WorkContext context = WorkContext.getInstance();
        GlobelConfig globelConfig = context.getGlobelConfig();
        // The device manager is looked up in the datahub WorkContext service registry and cast;
        // both screen fields are read from its device info.
        IDeviceManager deviceManager = (IDeviceManager) context.getService(IDeviceManager.class);
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("scr_width", deviceManager.getDeviceInfo().Device_Width);
            jsonData.put("scr_height", deviceManager.getDeviceInfo().Device_Height);
            jsonData.put("event", "sdk_init");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("jsonData_tag", "jsonData is " + jsonData.toString());
        setData(jsonData.toString());
        addDataExtra("game_id", globelConfig.appId);
        addDataExtra("", globelConfig.channelId);
        addDataExtra("", String.valueOf(1));
        addDataExtra("device_id", com.solrelor.msdk.framework.WorkContext.getInstance().getDeviceId());
    }
}
