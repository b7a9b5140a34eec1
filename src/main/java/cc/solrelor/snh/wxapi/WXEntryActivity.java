/*
 * Receives WeChat SDK callbacks for login authorization and message sharing after WeChat returns
 * to the app. Each intent, whether it starts the activity or arrives through onNewIntent, is
 * passed to the IWXAPI, which calls back into onResp. An approved login forwards the authorization
 * code to LaunchActivity. A share outcome is mapped to a ResponseCode and reported to the share
 * callback that TDreamMSDK holds. The activity finishes itself after either kind of response.
 */
package cc.solrelor.snh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.member.activity.LaunchActivity;
import com.jalroto.sdks.dream.DreamManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXEntryActivity_Tag";
	
    private IWXAPI api;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The API is built with the app ID from the SDK config, then parses the launching intent;
        // handleIntent calls back onResp or onReq on this handler.
        api = WXAPIFactory.createWXAPI(this, TDreamMSDK.getConfig().getWXAppID());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the response being handled now,
        // not the one that first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
	public void onReq(BaseReq req) {
	}

    @Override
    public void onResp(BaseResp resp) {
    	String result = "";
    	
    	Log.d(TAG, "getType is " + resp.getType());
    	
    	// 1: 授权登录, 2: 分享消息
    	if(resp.getType() == 1){
    		switch (resp.errCode) {
		        case BaseResp.ErrCode.ERR_AUTH_DENIED:
		            result = "用户拒绝授权！" + StringUtils.tryGetString(resp.errStr, "");
		            finish();
		            break;
		        case BaseResp.ErrCode.ERR_USER_CANCEL:
		            result = "用户取消！" + StringUtils.tryGetString(resp.errStr, "");
		            finish();
		            break;
		        case BaseResp.ErrCode.ERR_OK:
		            finish();
		        	// Only an ERR_OK response is cast to SendAuth.Resp to read its code. CLEAR_TOP
		        	// reuses an existing LaunchActivity in the task and removes the activities
		        	// above it.
		        	String code = ((SendAuth.Resp) resp).code;
		            Intent intent = new Intent(this, LaunchActivity.class);
		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            intent.putExtra(LaunchActivity.Extra_WXAuthCode, code);
		            startActivity(intent);
		            result = "用户同意！";
		            break;
		        default:
		        	result = "未知错误！" + StringUtils.tryGetString(resp.errStr, "");
		        	finish();
		            break;
		     }
    		
    		Log.d(TAG, result);
    	}else if(resp.getType() == 2){
    		// The result is reported only when a share callback is registered, but the activity
    		// finishes either way.
    		if(TDreamMSDK.getWXShareCallBack() != null){
    			// Any code other than ERR_OK and ERR_USER_CANCEL is a failed share.
    			if(resp.errCode == BaseResp.ErrCode.ERR_OK){
    				TDreamMSDK.getWXShareCallBack().onResponse(ResponseCode.SHARE_SUCCESS, "分享成功", 0);
    			}else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
    				TDreamMSDK.getWXShareCallBack().onResponse(ResponseCode.SHARE_CANCEL, "取消分享", 0);
    			}else{
    				TDreamMSDK.getWXShareCallBack().onResponse(ResponseCode.SHARE_FAILED, "分享失败", 0);
    			}
    		}
    		finish();
    	}
    }
    
    public void onClose(View v) {
        // Starts the class of the activity held by DreamManager, clearing anything above an
        // existing instance of it in the task.
        Intent intent = new Intent(this, DreamManager.shareManager().getActivity().getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
