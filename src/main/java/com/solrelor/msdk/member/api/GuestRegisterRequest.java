/*
 * Registers a guest account by posting the app id, channel id, gtoken and an OS marker to a
 * guest-registration endpoint, then turns the JSON reply into a callback. The endpoint is chosen
 * by the configured domain type. All work starts in the constructor. It first builds an
 * HttpRequest whose anonymous HttpResponse parses the reply, and only then builds and posts the
 * form, so the handler exists before anything is sent. When ret is zero, the handler publishes a
 * register event, records TalkingData register and login calls, and hands a GuestRegisterResult to
 * the caller. Otherwise it reports REGISTER_ERROR with the decoded server message.
 */
package com.solrelor.msdk.member.api;

import android.util.Log;

import com.solrelor.datahub.TDreamDHSDK;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.http.HttpRequest;
import com.solrelor.msdk.framework.net.http.HttpResponse;
import com.solrelor.msdk.framework.utility.Base64Formatter;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.member.models.GuestRegisterResult;
import com.solrelor.msdk.widgets.events.RegisterEventMessage;
import com.solrelor.msdk.widgets.talkingdatasdk.TalkingDataUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GuestRegisterRequest {

    private static final String TAG = "GuestRegister_Tag";

    /**
     * Nothing is kept on the instance, because constructing it sends the request. The result
     * arrives only through response, which may be null; in that case the reply is still parsed and
     * events are still published, but nobody is told.
     */
    public GuestRegisterRequest(final IResponse<GuestRegisterResult> response) {
        HttpRequest httpRequest = new HttpRequest(new HttpResponse() {

            @Override
            public void onResponse(String rawResponse) {
                Log.d(TAG, "rawResponse is " + rawResponse);
                // These stay null or zero unless the success branch fills them. A partial parse
                // never reaches the caller, because both catch blocks reset isSuccess to false.
                String guestId = null;
                String token = null;
                String pfId = null;
                int is_bind = 0;
                String bind_uid = null;
                String userId = null;
                //成功操作
                Boolean isSuccess = false;
                String message = null;
                // A null or empty reply skips parsing entirely, leaving isSuccess false and
                // message null, so the caller gets REGISTER_ERROR with a null message.
                if (StringUtils.isNotEmpty(rawResponse)) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(rawResponse);
                        // The cast throws ClassCastException if the reply is a JSON array or a
                        // bare value, and the generic Exception catch turns that into the error
                        // path too.
                        JSONObject js = (JSONObject) jsonParser.nextValue();
                        isSuccess = js.getInt("ret") == 0;
                        // Inside this branch getString and getInt throw on any missing key. A
                        // reply lacking guest_id, token, guest_pfid, is_bind or bind_uid therefore
                        // counts as a failure even though ret was 0.
                        if (isSuccess) {
                            guestId = js.getString("guest_id");
                            token = js.getString("token");
                            pfId = js.getString("guest_pfid");
                            is_bind = js.getInt("is_bind");
                            bind_uid = js.getString("bind_uid");
                            // uid is read with optString, so a missing or empty uid falls back to
                            // guest_id. For example, a reply with guest_id g1 and no uid yields
                            // userId g1.
                            if(StringUtils.isEmpty(js.optString("uid"))){
                                userId = guestId;
                            } else {
                                userId = js.optString("uid");
                            }

                            Log.d(TAG, "userId: " + userId);
                            //data hub-SDK
                            TDreamDHSDK.publishEvent(new RegisterEventMessage(userId));


                            //talkingdata
                            TalkingDataUtils.RegisterCount(userId);
                            TalkingDataUtils.setLoginSuccessBusiness(userId);
                            message = "注册成功";
                        } else {
                            // Failure text arrives Base64-encoded under msg and is decoded here. A
                            // missing msg key throws, which sends control to the catch with
                            // message still null.
                            message = Base64Formatter.decode(js.getString("msg"));
                            Log.d(TAG, "message is " + message);
                        }

                    } catch (JSONException e) {
                        isSuccess = false;
                        e.printStackTrace();
                    } catch (Exception e) {
                        isSuccess = false;
                        e.printStackTrace();
                    }
                }
                if (isSuccess) {
                    if (response != null) {
                        Log.d(TAG, "onResponse: " + is_bind);
                        // userId comes first and guestId second, and the two hold the same value
                        // when the server sent no uid.
                        response.onResponse(ResponseCode.REGISTER_SUCCESS, message, new GuestRegisterResult(userId, guestId, token, pfId, is_bind, bind_uid));
                    }
                } else if (response != null) {
                    response.onResponse(ResponseCode.REGISTER_ERROR, message, null);
                }
            }
        });

        NameValueCollection dataCollection = new NameValueCollection();
        dataCollection.put("app_id", WorkContext.getInstance().getAppId());
        dataCollection.put("ch_id", WorkContext.getInstance().getChannelId());
        dataCollection.put("gtoken", WorkContext.getInstance().getGtoken());
        // 1 = Android
        dataCollection.put("os", 1);
        Log.d(TAG, "GuestRegisterRequest: " + dataCollection.get("gtoken"));
        Log.d(TAG, getApiUrl());
        // The form is posted only after the handler is wired. The URL is computed twice, once for
        // the log and once for the post, from the same config lookup.
        httpRequest.post(getApiUrl(), dataCollection);
    }

    private static final String Debug_Intranet_APIUrl = "http://10.10.0.80/auth/sdk/as_guest.php?method=reg";
    private static final String Debug_Internet_APIUrl = "http://203.0.113.10:8080/test1/auth/sdk/as_guest.php?method=reg";
    private static final String Release_APIUrl = "http://auth.sdk-host.example/sdk/as_guest.php?method=reg";

    /**
     * Maps the configured domain type to an endpoint: 1 and 2 pick the two debug hosts, and every
     * other value, including 0 or unknown codes, falls through to the release host.
     */
    private String getApiUrl() {


        GlobalConfig config = WorkContext.getInstance().getConfig();

        String apiUrl = null;

        switch (config.getDomainType()) {
            case 1: // debug intranet
                apiUrl = Debug_Intranet_APIUrl;
                break;
            case 2: // debug internet
                apiUrl = Debug_Internet_APIUrl;
                break;
            default:
                apiUrl = Release_APIUrl;
                break;
        }

        return apiUrl;
    }
}
