/*
 * Bridges game calls arriving through UAGameInterf to TDreamMSDK and reports each result back to
 * Unity by sending a string message to the "SDKObj" object. One shared instance is created on
 * first use by shareManager. initParams must run before init or share, because it stores the
 * UAMain activity that both pass to the SDK. init, login and share only register an IResponse
 * callback and return; the callback later turns the SDK's result code into the string Unity
 * receives.
 */
package com.jalroto.sdks.dream;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.TDreamMSDKConfig;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.wxshare.wxShareContent;
import com.jalroto.interf.UAGameInterf;
import com.jalroto.main.UAMain;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DreamManager implements UAGameInterf{

    private static DreamManager dreamManger = null;
    /**
     * Returns the same instance on every call after the first, creating it on first use.
     */
    public static DreamManager shareManager(){
        if (dreamManger == null){
            dreamManger = new DreamManager();
        }
        return dreamManger;
    }
    //获取对象(Activity)
    private Activity activity;
    public Activity getActivity(){
        return activity;
    }
    //设置对象(Activity)
    public void setActivity( Activity activity){
        this.activity = activity;
    }

    @Override
    public void init(JSONObject sJson) {
        // The configuration uses fixed ids and feature switches, and the incoming JSON is never
        // read, so any change to an id means editing these lines.
        TDreamMSDKConfig config = new TDreamMSDKConfig();
        config.setAppId("YOUR_APP_ID");
        config.setChannelId("103000");
        config.setWXAppID("YOUR_WX_APP_ID");
        config.setTalkingDataEnable(true);
        config.setTalkingDataKey("YOUR_TALKING_DATA_KEY");
        config.setDataHubEnabled(true);//配合DataHub使用
        config.setReYunEnable(false);
        TDreamMSDK.init(getActivity(), config, new IResponse<Void>(){
            @Override
            public void onResponse(int code, String msg, Void data) {
                // Unity receives "1" only for INIT_SUCCESS; every other code, including
                // unrecognised ones, keeps this "2" default.
                String strResult = "2";
                switch (code){
                    case ResponseCode.INIT_SUCCESS:
                        strResult = "1";
                        break;
                    default:
                        break;
                }
                UnityPlayer.UnitySendMessage("SDKObj","OnInit",strResult);
            }
        });
    }

    @Override
    public void login(JSONObject sJson) {
        TDreamMSDK.tryLogin(new IResponse<LoginResult>() {
            @Override
            public void onResponse(int code, String msg, LoginResult data) {
                // For any code other than LOGIN_SUCCESS, OnLogin receives this empty string. data
                // is read only in the success case.
                String accessToken = "";
                switch (code){
                    case ResponseCode.LOGIN_SUCCESS:
                        accessToken = data.getAccessToken();
                        break;
                    default:
                        break;
                }
                UnityPlayer.UnitySendMessage("SDKObj","OnLogin",accessToken);
            }
        });
    }

    @Override
    public void logout() {
        TDreamMSDK.tryLogout();
    }

    @Override
    public void exit() {

    }

    @Override
    public void upUserInfo(JSONObject sJson) {

    }

    @Override
    public void share(JSONObject sJson) {
        try {
            wxShareContent shareContent = new wxShareContent();
            // getString and getInt throw JSONException when "imgPath" or "shareType" is missing.
            // Control then jumps to the catch, the SDK is never called, and nothing is sent to
            // Unity.
            String imgPath = sJson.getString("imgPath");

            shareContent.imgShare = BitmapFactory.decodeFile(imgPath);
            shareContent.p_WX_SHARETYPE = wxShareContent.ENUM_SHARETYPE.WX_SHARETYPE_PIC;
            // shareType picks the destination: 1 maps to SESSIONS, 2 to TIMELINE and 6 to
            // FAVORITE. For any other value, p_WX_SHAREWAY is not assigned here.
            int shareWay = sJson.getInt("shareType");
            if(shareWay == 1)
            {
                shareContent.p_WX_SHAREWAY = wxShareContent.ENUM_SHAREWAY.WX_SHAREWAY_SESSIONS;
            }
            else if(shareWay == 2) {
                shareContent.p_WX_SHAREWAY = wxShareContent.ENUM_SHAREWAY.WX_SHAREWAY_TIMELINE;
            }
            else if(shareWay == 6) {
                shareContent.p_WX_SHAREWAY = wxShareContent.ENUM_SHAREWAY.WX_SHAREWAY_FAVORITE;
            }

            TDreamMSDK.WXShare(getActivity(),shareContent, new IResponse<Integer>(){
                @Override
                public void onResponse(int stateCode, String errmsg, Integer data) {
                    // OnShare receives "status:message". For example, a cancel with message "x"
                    // arrives as "2:x". Codes other than these three send nothing to Unity.
                    if(stateCode == ResponseCode.SHARE_SUCCESS) {
                        UnityPlayer.UnitySendMessage("SDKObj","OnShare","0:" + errmsg);
                    } else if(stateCode == ResponseCode.SHARE_FAILED) {
                        UnityPlayer.UnitySendMessage("SDKObj","OnShare","1:" + errmsg);
                    } else if(stateCode == ResponseCode.SHARE_CANCEL) {
                        UnityPlayer.UnitySendMessage("SDKObj","OnShare","2:" + errmsg);
                    }
                    // The SDK message is shown as a toast for any result code, as long as it is
                    // non-null and non-empty.
                    if(errmsg == null || errmsg.isEmpty() ) {
                    } else {
                        Toast.makeText(DreamManager.this.getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean initParams(JSONObject sJson) {
        // Stores the activity later handed to the SDK. It ignores the JSON and always returns
        // true.
        setActivity(UAMain.activity);
        return true;
    }

    @Override
    public void lifeCycle(int state) {
    }
}
