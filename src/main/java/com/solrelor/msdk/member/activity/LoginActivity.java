/*
 * Username and password login screen. intiView fills the fields from the first history account,
 * wires the show-password checkbox and sets the close button from an intent extra. onLogin checks
 * the input with LoginModel, calls IAuthenticationService.Login and, on success, opens
 * AssistActivity with the LoginResult. The other handlers open registration, password recovery or
 * LaunchActivity, and always finish this screen.
 */
package com.solrelor.msdk.member.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.framework.net.NetworkUtils;
import com.solrelor.msdk.framework.security.AccountInfo;
import com.solrelor.msdk.framework.security.IAccountContext;
import com.solrelor.msdk.framework.ui.MessageBox;
import com.solrelor.msdk.framework.ui.TDBaseActivity;
import com.solrelor.msdk.member.models.LoginModel;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.services.IAuthenticationService;

import java.util.List;

public class LoginActivity extends TDBaseActivity {
	private static final String TAG = "LoginActivity_Tag";
	/**
	 * Key for the name of the screen that opened this one. onBack reads it, and it is passed on to
	 * registration.
	 */
	public static final String Extra_Back_Activity = "Extra_Back_Activity";
	private EditText txtUserId;
	private EditText txtPassword;
	private CheckBox ckShowOrHidePassword;
	private ImageView btnClose;
	/**
	 * Boolean extra. When it is absent it defaults to false, which hides the close button.
	 */
	public static final String Extra_WindowClosable = "WindowClosable";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewWraper = getLayoutInflater().inflate(getResId("layout","td_blank"), null);
		getLayoutInflater().inflate(getResId("layout","td_activity_login"),(ViewGroup) viewWraper);
		setContentView(viewWraper);
		setWidthResponsed();
		intiView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			// Pressing Home ends the whole app process.
			Process.killProcess(Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}
	private void intiView(){
	
		txtUserId = (EditText)findViewById(getResId("id","txtUserId"));
		txtPassword = (EditText)findViewById(getResId("id","txtPassword"));
		btnClose = (ImageView)findViewById(getResId("id","btnClose"));
		ckShowOrHidePassword = (CheckBox)findViewById(getResId("id","ckShowOrHidePassword"));
		ckShowOrHidePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// A text variation only applies when combined with TYPE_CLASS_TEXT, so both
					// checkbox branches set the class along with the visible or masked variation.
					txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}else{
					txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}
				
			}
		});
		IAccountContext context = getWorkContext().getService(IAccountContext.class);
		List<AccountInfo> memberAccounts =  context.getHistoryAccounts();
		// Only the first history entry, index 0, is used to fill in both fields; an empty history
		// leaves them blank.
		if(memberAccounts.size() > 0){
			txtUserId.setText(memberAccounts.get(0).getUserid());
			txtPassword.setText(memberAccounts.get(0).getPassword());
		}
		
		Intent intent = getIntent();
		// With no intent, the close button keeps whatever visibility the layout gives it.
		if(intent != null){
			boolean isClosable = intent.getBooleanExtra(LoginActivity.Extra_WindowClosable, false);
			if(isClosable){
				btnClose.setVisibility(View.VISIBLE);
			}
			else{
				btnClose.setVisibility(View.INVISIBLE);
			}
		}
	}
	private ProgressDialog loadingProgress;
	public void onLogin(View view){
		if(!NetworkUtils.isConnected(LoginActivity.this)){
			MessageBox.show(LoginActivity.this, "当前网络异常，请确保网络连接正常后，稍后重试。");
			return;
		}
		// Builds the model from the raw field text. If validation fails, the first broken rule is
		// shown and the method returns before any dialog or request.
		LoginModel model = new LoginModel(txtUserId.getText().toString(),txtPassword.getText().toString());
		if(!model.isValidated()){
			MessageBox.show(LoginActivity.this, model.getFirstBrokenRule().getRule());
			Log.d("onLogin_Tag",model.getFirstBrokenRule().getRule());
			return;
		}
		// Hides the keyboard before the modal progress dialog covers the screen.
		hideSoftInput(view);
		loadingProgress = ProgressDialog.show(LoginActivity.this,null,"正在登录...");
		IWorkContext context = this.getWorkContext();
		IAuthenticationService authService = context.getService(IAuthenticationService.class);
		authService.Login(model.getUserId(), model.getPasswrod(), new IResponse<LoginResult>(){

			@Override
			public void onResponse(int statusCode, String message, LoginResult loginResult) {
				// The dialog is dismissed before checking the status, so it also closes on
				// failure. On failure the typed values stay in the fields for a retry.
				loadingProgress.dismiss();
				if(statusCode == ResponseCode.LOGIN_SUCCESS){
					Intent intent = new Intent(LoginActivity.this,AssistActivity.class);
					intent.putExtra(AssistActivity.Extra_LoginResult, loginResult);
					startActivity(intent);
					LoginActivity.this.finish();
				}
				else{
					MessageBox.show(LoginActivity.this, message);
				}
			}
			
		});
		
	}
	
	public void onTryRegister(View view){
		
		this.hideSoftInput(view);
		Intent registerIntent = new Intent(LoginActivity.this,PhoneRegisterActivity.class);
		// Passes the full class name as the back target, then finishes this screen.
		registerIntent.putExtra(Extra_Back_Activity,LoginActivity.class.getName());
		startActivity(registerIntent);
		LoginActivity.this.finish();
	}
	
	public void onTryFindPassword(View view) {
		Intent findPasswordIntent = new Intent(LoginActivity.this,FindPasswordActivity.class);
		startActivity(findPasswordIntent);
		LoginActivity.this.finish();
	}
	
	public void onBack(View view){
		Intent flashScreen;
		// Reads the back-target extra, starts LaunchActivity and finishes this screen.
		String toBackActivityName = this.getIntent().getStringExtra(Extra_Back_Activity);
		if(LaunchActivity.class.getName().equalsIgnoreCase(toBackActivityName)){
			flashScreen = new Intent(LoginActivity.this,LaunchActivity.class);
		}else{
			flashScreen = new Intent(LoginActivity.this,LaunchActivity.class);
		}
		startActivity(flashScreen);
		LoginActivity.this.finish();
		
	}
	
	
	
}
