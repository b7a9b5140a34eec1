/*
 * Screen for changing a member account's password. onCreate builds the layout, and initView binds
 * the fields, pre-fills the user id from the last logged-in validated member account, and links
 * the checkbox to password visibility. onConfirm validates input, shows a progress dialog and
 * calls the authentication service. The service's result, or a cancel from onBack/onClose, is
 * forwarded to the change-password callback held by the activity context.
 */
package com.solrelor.msdk.member.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.framework.net.NetworkUtils;
import com.solrelor.msdk.framework.security.IAccountPersister;
import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.security.accounts.AccountType;
import com.solrelor.msdk.framework.ui.MessageBox;
import com.solrelor.msdk.framework.ui.TDBaseActivity;
import com.solrelor.msdk.member.models.ChangePasswordResult;
import com.solrelor.msdk.member.services.IAuthenticationService;

public class ChangePasswordActivity extends TDBaseActivity {
    
    private CheckBox ckTogglePassword;
    private EditText txtUserId;
    private EditText txtNewPassword;
    private EditText txtOldPassword;
    private EditText txtNewPasswordConfirm;
    private ProgressDialog loadingProgress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Resources are looked up by name through getResId; the screen layout is inflated into the
        // td_blank wrapper, whose root must be a ViewGroup or the cast on the next line fails.
        View viewWraper = getLayoutInflater().inflate(getResId("layout", "td_blank"), null);
        getLayoutInflater().inflate(getResId("layout", "td_activity_change_password"), (ViewGroup) viewWraper);
        setContentView(viewWraper);
        setWidthResponsed();
        
        // Must follow setContentView, since findViewById only finds views already in the content
        // hierarchy.
        initView();
    }
    
    private void initView(){
        txtUserId = (EditText) findViewById(getResId("id", "txtUserId"));
        txtOldPassword = (EditText) findViewById(getResId("id", "txtOldPassword"));
        txtNewPassword = (EditText) findViewById(getResId("id", "txtNewPassword"));
        txtNewPasswordConfirm = (EditText) findViewById(getResId("id", "txtNewPasswordConfirm"));
        ckTogglePassword = (CheckBox) findViewById(getResId("id", "ckTogglePassword"));
        IAccountPersister accountPersister = getWorkContext().getService(IAccountPersister.class);
        IIdentity lastLoggedAccount = accountPersister.getLastLoggedAccount();
        // Pre-fill happens only for a non-null, validated account of type Member; otherwise the
        // user id field stays empty for manual entry.
        if(lastLoggedAccount != null && lastLoggedAccount.isValidated() && lastLoggedAccount.getAccountType() == AccountType.Member){
            txtUserId.setText(lastLoggedAccount.getUserId());
        }
        // Only the three password fields switch input type; the user id field keeps its own type
        // in both states.
        ckTogglePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {  
                    //输入框显示成可见密码    
                    txtOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  
                    txtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  
                    txtNewPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  
                }else{  
                    txtOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  

                    txtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);   
                    txtNewPasswordConfirm
                            .setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);  
                }
            }
        });
    }
    /**
     * The callback gets CHANGE_PASSWORD_CANCEL with null description and result; when no callback
     * is stored, nothing is reported.
     */
    private void onChangePasswordCancelled() {
        final IResponse<ChangePasswordResult> changePasswordReponse = getActivityContext().getTryChangePasswordReponse();
        if (changePasswordReponse != null) {
            changePasswordReponse.onResponse(ResponseCode.CHANGE_PASSWORD_CANCEL, null, null);
        }
    }
    public void onBack(View view) {
        onClose(view);
    }
    public void onClose(View view) {
        // Cancel is reported before finish() so the callback runs while this activity is still
        // alive.
        onChangePasswordCancelled();
        finish();
    }
    /**
     * Checks run in order and stop at the first failure: connectivity, user id, old password, new
     * password, minimum length, confirmation match. Only the first failure is shown. An empty
     * confirmation field is caught by the equality check, because an empty new password has
     * already returned.
     */
    public void onConfirm(View view) {
        if(NetworkUtils.isConnected(this) == false){
            Toast.makeText(this, "当前网络异常，请确保网络连接正常后，稍后重试。", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(txtUserId.getText())){
            Toast.makeText(this, "请正确填写手机号或用户名", Toast.LENGTH_SHORT).show();
            return ;
        }
        if(TextUtils.isEmpty(txtOldPassword.getText())){
            Toast.makeText(this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
            return ;
        }
        if(TextUtils.isEmpty(txtNewPassword.getText())){
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return ;
        }
        // Length is counted in chars. For example, "abc12" has 5 and is rejected, and this one
        // message appears in a MessageBox instead of a toast.
        if(txtNewPassword.getText().toString().length() < 6){
            MessageBox.show(this, "新密码长度至少为6位字符");
            return ;
        }
        if(txtNewPassword.getText().toString().equals(txtNewPasswordConfirm.getText().toString()) == false){
            Toast.makeText(this, "新密码二次输入不一致,请重新输入。", Toast.LENGTH_SHORT).show();
            return ;
        }

        // Stored in a field so the response callback can dismiss it; it is shown before the
        // request starts.
        loadingProgress = ProgressDialog.show(this, null, "密码修改中...");
        IWorkContext workContext = getWorkContext();
        IAuthenticationService authenticationService = workContext.getService(IAuthenticationService.class);
        // The user id and passwords are sent exactly as typed, with no trimming.
        authenticationService.changePassword(txtUserId.getText().toString(), txtOldPassword.getText().toString(), txtNewPassword.getText().toString(), new IResponse<ChangePasswordResult>(){

            @Override
            public void onResponse(int resultCode, String resultDescription, ChangePasswordResult response){
                // The dialog is closed and the server's description shown for every result code,
                // success or not; the stored callback, if any, gets the same code.
                loadingProgress.dismiss();
                MessageBox.show(ChangePasswordActivity.this, resultDescription);
                // The callback is read from the activity context at response time, not captured
                // when the request started.
                IResponse<ChangePasswordResult> changePasswordReponse = getActivityContext().getTryChangePasswordReponse();
                if (changePasswordReponse != null) {
                    changePasswordReponse.onResponse(resultCode, resultDescription, response);
                }
            }
        });
    }
}
