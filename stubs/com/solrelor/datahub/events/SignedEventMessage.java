// Stand-in for the DataHub SDK's SignedEventMessage: an event with a name, a data text, ordered
// extras and a signature (the signing method over data + signing key). toJson gives the body
// TDreamDHSDK posts (shape described at the top of TDreamDHSDK).
package com.solrelor.datahub.events;

import com.solrelor.datahub.events.signing.SigningMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignedEventMessage {

    private final String _name;
    private final SigningMethod _signingMethod;
    private final String _signingKey;
    private String _data = "";
    private final JSONArray _extras = new JSONArray();

    public SignedEventMessage(String name, SigningMethod signingMethod, String signingKey) {
        _name = name;
        _signingMethod = signingMethod;
        _signingKey = signingKey;
    }

    protected void setData(String data) {
        _data = data;
    }

    protected void addDataExtra(String key, String value) {
        try {
            _extras.put(new JSONObject().put("key", key).put("value", value));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toJson() {
        try {
            JSONObject body = new JSONObject();
            body.put("name", _name);
            body.put("type", getClass().getSimpleName());
            body.put("data", _data);
            body.put("extras", _extras);
            body.put("sign", _signingMethod.sign(_data + _signingKey));
            return body.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
