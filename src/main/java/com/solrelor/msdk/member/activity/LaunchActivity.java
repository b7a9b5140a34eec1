/*
 * Entry screen offering account login, phone registration, password recovery, WeChat login, guest
 * login and a version check. Each handler either opens another activity and finishes this one, or
 * makes a network call whose callback stores the account and opens AssistActivity with a
 * LoginResult. WeChat login takes two steps: onWXLogin sends the authorization request, and the
 * returned code arrives later through onNewIntent under Extra_WXAuthCode. The loadingProgress
 * field is shared by the WeChat and guest callbacks, each of which dismisses it before acting on
 * the result.
 */
package com.solrelor.msdk.member.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrelor.datahub.TDreamDHSDK;
import com.solrelor.msdk.TDreamMSDK;
import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.net.NetworkUtils;
import com.solrelor.msdk.framework.security.IAccountPersister;
import com.solrelor.msdk.framework.security.accounts.VisitorAccount;
import com.solrelor.msdk.framework.ui.MessageBox;
import com.solrelor.msdk.framework.ui.TDBaseActivity;
import com.solrelor.msdk.member.api.GuestRegisterRequest;
import com.solrelor.msdk.member.models.GuestRegisterResult;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.services.IAuthenticationService;
import com.solrelor.msdk.widgets.events.CheckConfigEventMessage;
import com.solrelor.msdk.widgets.talkingdatasdk.TalkingDataConstant;
import com.solrelor.msdk.widgets.talkingdatasdk.TalkingDataUtils;

import java.util.Date;

public class LaunchActivity extends TDBaseActivity {
	private static final String TAG = "LaunchActivity_Tag";
	/**
	 * 微信登陆的
	 */
	public static final String Extra_WXAuthCode = "WXAuthCode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts are looked up by name through getResId rather than by R constants. The launch
		// layout is inflated into the td_blank wrapper, and the wrapper becomes the content view.
		View viewWraper = getLayoutInflater().inflate(getResId("layout","td_blank"), null);
		getLayoutInflater().inflate(getResId("layout","td_activity_launch"),(ViewGroup) viewWraper);
		setContentView(viewWraper);
		
		setWidthResponsed();
		intiView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing Home ends the whole app process rather than just leaving this screen.
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			Process.killProcess(Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Hides the WeChat login row when the SDK config reports no WeChat support; the null check
	 * lets a layout without that row still work. Also records the SDK popup event.
	 */
	private void intiView(){
		LinearLayout weixinLoginSelected = (LinearLayout)findViewById(getResId("id","linear_WXLogin"));
		Log.d(TAG, "weixinLoginSelected: "+weixinLoginSelected);
		boolean hasWeiXin = TDreamMSDK.getConfig().isHasWeiXin();
		if(weixinLoginSelected != null && !hasWeiXin){
			weixinLoginSelected.setVisibility(View.GONE);
		}
        TalkingDataUtils.setEventCount(TalkingDataConstant.Popup_SDK);
        
		
	}
	/**
	 * Tells LoginActivity which screen opened it, then finishes so this screen does not stay on
	 * the back stack.
	 */
	public void onTryLogin(View view){
		Intent loginIntent = new Intent(LaunchActivity.this,LoginActivity.class);
		loginIntent.putExtra(LoginActivity.Extra_Back_Activity, LaunchActivity.class.getSimpleName());
		startActivity(loginIntent);
		this.finish();
	}
	public void onTryRegister(View view){
		Intent registerIntent = new Intent(LaunchActivity.this,PhoneRegisterActivity.class);
		startActivity(registerIntent);
		this.finish();
	}
	public void onWXLogin(View view){
		// Checks the network before creating the API client, so an offline device only sees the
		// message and nothing is sent.
		if(!NetworkUtils.isConnected(LaunchActivity.this)){
			MessageBox.show(LaunchActivity.this, "当前网络异常，请确保网络连接正常后，稍后重试。");
			return;
		}
		Log.d(TAG, "onWXLogin");
		String appId = WorkContext.getInstance().getConfig().getWXAppID(); 
		Log.d(TAG, appId);
        // The client is created with signature checking on and must be registered with the app id
        // before sendReq, or the request is not accepted.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, appId ,true);
        api.registerApp(appId);

        //判断用户是否安装微信
        if(!api.isWXAppInstalled()){
        	MessageBox.show(LaunchActivity.this, "请先安装微信客户端。");
            return;
        }
        
        //发送授权登录
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the current time in milliseconds, so each request carries a different
        // value.
        req.state = String.valueOf(new Date().getTime());
        api.sendReq(req);
       
	}
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		// Only intents with FLAG_ACTIVITY_CLEAR_TOP are treated as a WeChat authorization return;
		// other intents, or one with no code extra, are ignored.
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0){
			CharSequence code = intent.getCharSequenceExtra(Extra_WXAuthCode);
			if(code != null){
				loadingProgress = ProgressDialog.show(LaunchActivity.this, null, "微信登录中...");
				String wxCode = code.toString();
				Log.d(TAG, "code is "+wxCode);
				WorkContext context = WorkContext.getInstance();
				IAuthenticationService authService = context.getService(IAuthenticationService.class);
				// On LOGIN_SUCCESS the result is passed to the listener from getTryLoginReponse,
				// if one is set, and the screen closes; on any other status the message is shown
				// and the screen stays open for another try.
				authService.WXLogin(wxCode, new IResponse<LoginResult>(){

					@Override
					public void onResponse(int statusCode, String message, LoginResult contentObject) {
						loadingProgress.dismiss();
						if(statusCode == ResponseCode.LOGIN_SUCCESS){
							IResponse<LoginResult> loginResponse = getActivityContext().getTryLoginReponse();
							if(loginResponse != null){
									loginResponse.onResponse(statusCode, message, contentObject);
							}
							LaunchActivity.this.finish();
						}
						else{
							MessageBox.show(LaunchActivity.this, message);
						}
					}
					
				});
			}
		}
	}
	/**
	 * Holds whichever progress dialog is showing now; it is replaced each time a login or guest
	 * request starts.
	 */
	private ProgressDialog loadingProgress;
	public void onTryVisitorLogin(View view){
		
		if(!NetworkUtils.isConnected(LaunchActivity.this)){
			MessageBox.show(LaunchActivity.this, "当前网络异常，请确保网络连接正常后，稍后重试。");
			return;
		}
		IAccountPersister accountPersister = getWorkContext().getService(IAccountPersister.class);
		VisitorAccount lastVisitorAccount = accountPersister.getLastVisitorAccount();
		
		// If no guest account is stored, a new one is registered over the network. Otherwise the
		// stored account is reused with no request, though the network check above still runs
		// first.
		if(lastVisitorAccount == null){
			Log.d(TAG, "lastVisitorAccount is null");
			loadingProgress = ProgressDialog.show(LaunchActivity.this,null,"创建游客中...");
			new GuestRegisterRequest(new IResponse<GuestRegisterResult>(){
				@Override
				public void onResponse(int statusCode, String message,
						GuestRegisterResult contentObject) {
					loadingProgress.dismiss();
					if(statusCode == ResponseCode.REGISTER_SUCCESS){
						// Builds the account from the register result and sets it as the logged
						// account before AssistActivity starts, so it is already in the shared
						// WorkContext when that activity runs.
						VisitorAccount account = new VisitorAccount(contentObject.getUserId(),
								contentObject.getToken(),contentObject.getPfId(),contentObject.getBindStatus());
						account.setBindUid(contentObject.getBindUid());
						WorkContext.getInstance().setLoggedAccount(account);
						Log.d(TAG, "result.getBindUid(): "+contentObject.getBindUid());
						
				        LoginResult loginResult = new LoginResult(account.getLoginToken());
				        Intent intent = new Intent(LaunchActivity.this,AssistActivity.class);
				        intent.putExtra(AssistActivity.Extra_LoginResult, loginResult);
				        startActivity(intent);
				        LaunchActivity.this.finish();
					}else{
						MessageBox.show(LaunchActivity.this, message);
					}
				}
			});
		}else{
			//游客登录成功的消息
			TalkingDataUtils.setLoginSuccessBusiness(lastVisitorAccount.getUserId());
			// Reusing a stored guest records the login event, sets the logged account, and passes
			// its login token in the same way as a new registration.
			WorkContext.getInstance().setLoggedAccount(lastVisitorAccount);
	        LoginResult loginResult = new LoginResult(lastVisitorAccount.getLoginToken());
	        Intent intent = new Intent(LaunchActivity.this,AssistActivity.class);
	        intent.putExtra(AssistActivity.Extra_LoginResult, loginResult);
	        startActivity(intent);
	        LaunchActivity.this.finish();
		}
		
	}

	/**
	 * Shows the SDK version at the bottom of the screen and publishes the current config as a
	 * CheckConfigEventMessage.
	 */
	public void onShowVersion(View view){
		Toast versionToast = Toast.makeText(LaunchActivity.this, TDreamMSDK.getVersion(), Toast.LENGTH_SHORT);
		versionToast.setGravity(Gravity.BOTTOM, 0, 0);
		versionToast.show();
		TDreamDHSDK.publishEvent(new CheckConfigEventMessage(TDreamMSDK.getConfig()));
	}
	
	public void onTryFindPassword(View view) {
		Intent findPasswordIntent = new Intent(LaunchActivity.this,FindPasswordActivity.class);
		startActivity(findPasswordIntent);
		LaunchActivity.this.finish();
	}
	
	/**
	 * Closes without producing any login result.
	 */
	public void onClose(View view) {
		LaunchActivity.this.finish();
	}

	
}
