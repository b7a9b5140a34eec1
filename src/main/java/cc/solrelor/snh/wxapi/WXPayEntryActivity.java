/*
 * Receives WeChat Pay results and hands them back to the payment center screen. The IWXAPI parses
 * each launching or new intent and calls onResp. For a payment response, the WeChat error code
 * becomes a ResponseCode and a display message. These are sent as extras to PayCenterActivity,
 * which is started with CLEAR_TOP, and then this activity finishes. While the SDK handles the
 * intent, the pay center layout is shown full screen without a title bar.
 */
package cc.solrelor.snh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.solrelor.snh.R;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.billing.activity.PayCenterActivity;
import com.solrelor.msdk.billing.models.PaymentMethod;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.utility.StringUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity_Tag";
	
    private IWXAPI api;
    
    /**
     * Filled by the switch in onResp and read right after it to build the result intent.
     */
    private String message;
    private int responseCode;
    private TextView txtLoggedAccont;
    
    /**
     * Becomes true only for an ERR_OK payment response and decides whether the completed extra is
     * sent.
     */
    private boolean mPayCompleted = false;
    
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, otherwise Android throws when
        // the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.td_activity_pay_center);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        txtLoggedAccont = (TextView) findViewById(R.id.txtLoggedAccont);
        
        api = WXAPIFactory.createWXAPI(this, TDreamMSDK.getConfig().getWXAppID());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent is stored first so that getIntent matches the response now handed to the
        // API.
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp response) {
		
		Log.d(TAG, "onPayFinish, errCode:" + response.errCode 
				+ ", errStr:" + response.errStr);
		
		// 5: 微信支付
		if(response.getType() == 5){
    		
            // Each WeChat error code maps to one ResponseCode. ERR_COMM, ERR_USER_CANCEL and any
            // unlisted code append the SDK's errStr to the message, while ERR_OK does not. For
            // example, a cancel yields PAY_CANCEL, and an unlisted code yields PAY_UNKNOWN.
            switch (response.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                	message = "支付结果：" + "成功！";
                	responseCode = ResponseCode.PAY_SUCCESS;
                    mPayCompleted = true;
                	break;

                case BaseResp.ErrCode.ERR_COMM:
                	message = "支付结果：" + "错误！" 
                			+ StringUtils.tryGetString(response.errStr, "");
                	responseCode = ResponseCode.PAY_ERROR;
                	break;
                	
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                	message = "支付结果：" + "用户取消！" 
            				+ StringUtils.tryGetString(response.errStr, "");
                	responseCode = ResponseCode.PAY_CANCEL;
                	break;

                default:
                	message = "支付结果：" + "未知！" 
							+ StringUtils.tryGetString(response.errStr, "");
                	responseCode = ResponseCode.PAY_UNKNOWN;
                	break;
            }
            
            //重启支付中心并传递支付结果
    		Intent intent = new Intent(this, PayCenterActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.putExtra(PayCenterActivity.EXTRA_PAYMENT_RESPONSECODE, responseCode);
    		intent.putExtra(PayCenterActivity.EXTRA_PAYMENT_RESPONSEMESSAGE, message);
    		intent.putExtra(PayCenterActivity.EXTRA_PAYMENT_METHOD, 
    				PaymentMethod.WeiXinPay);
    		// The completed extra is present only after a successful payment, so PayCenterActivity
    		// finds it missing for errors, cancels and unknown results.
    		if(mPayCompleted){
    			intent.putExtra(PayCenterActivity.EXTRA_PAYMENT_COMPLETED, mPayCompleted);
    		}
    		
    		startActivity(intent);
            
            // Finishing after the launch removes this entry screen, so going back does not return
            // to it.
            finish();
		}
    }
}
