/*
 * Runs a two-step username registration screen: step one checks the username length locally and
 * then asks the server whether it can be used, and only on success shows the password step. Both
 * steps live in one layout as two containers, and setActiveContainer makes exactly one of them
 * visible. onRegister checks the passwords and the network, then calls
 * IAuthenticationService.register; if the intent flagged a visitor bind, it also sends the last
 * validated visitor's user id. Either success code hands a LoginResult to AssistActivity and
 * finishes this screen. The back buttons use the Extra_Back_Activity extra to choose where to
 * return.
 */
package com.solrelor.msdk.member.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.framework.net.NetworkUtils;
import com.solrelor.msdk.framework.security.IAccountPersister;
import com.solrelor.msdk.framework.security.accounts.MemberAccount;
import com.solrelor.msdk.framework.security.accounts.VisitorAccount;
import com.solrelor.msdk.framework.ui.MessageBox;
import com.solrelor.msdk.framework.ui.TDBaseActivity;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.member.api.UsernameRegisterValidateUsernameRequest;
import com.solrelor.msdk.member.models.LoginModel;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.models.RegisterResult;
import com.solrelor.msdk.member.services.IAuthenticationService;

import java.util.ArrayList;
import java.util.List;

public class UsernameRegisterActivity extends TDBaseActivity {
    /**
     * Intent extra holding a fully qualified activity class name; onTryPhoneRegister passes it on
     * unchanged and onBack compares it with LoginActivity's name.
     */
    public static final String Extra_Back_Activity = "Extra_Back_Activity";
    /**
     * The key string differs from the field name, so senders must use this constant rather than
     * guess the literal.
     */
    public static final String Extra_Is_Visitor_Bind_Register="Extra_Is_Visitor_Register";

    private static final String TAG = "UsernameRegAct_Tag";

    /**
     * Boxed Boolean read in intiView with a default of false; onRegister unboxes it, so it must be
     * set before any button can fire.
     */
    private Boolean isVisitorBindRegister;
    /**
     * Order matters: index 0 is the username step and index 1 the password step, and every
     * setActiveContainer call relies on these positions.
     */
    private List<LinearLayout> mUsernameRegisterContainers = new ArrayList<LinearLayout>();

    private EditText txtUsername;
    private EditText txtPassword;
    private EditText txtPasswordConfirm;
    private EditText txtName;
    private EditText txtSid;

    private ProgressDialog loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration layout is inflated into a td_blank root, and that wrapper becomes the
        // content view.
        View viewWraper = getLayoutInflater().inflate(getResId("layout", "td_blank"), null);

        getLayoutInflater().inflate(getResId("layout", "td_activity_username_register"), (ViewGroup) viewWraper);
        setContentView(viewWraper);
        setWidthResponsed();
        // Must run after setContentView, because every findViewById inside it needs the inflated
        // hierarchy.
        intiView();
    }

    private void intiView() {
        isVisitorBindRegister = getIntent().getBooleanExtra(Extra_Is_Visitor_Bind_Register,false);

        mUsernameRegisterContainers.add((LinearLayout) findViewById(getResId("id", "usernameRegisterContainer")));
        mUsernameRegisterContainers.add((LinearLayout) findViewById(getResId("id", "usernameRegisterPasswordContainer")));
        // Starts on the username step and hides the password step.
        setActiveContainer(0);

        txtUsername=(EditText)findViewById(getResId("id","txtUsername"));
        txtPassword=(EditText)findViewById(getResId("id","txtPassword"));
        txtPasswordConfirm=(EditText)findViewById(getResId("id","txtPasswordConfirm"));
        txtName=(EditText)findViewById(getResId("id","txtName"));
        txtSid=(EditText)findViewById(getResId("id","txtSid"));

        CheckBox ckTogglePassword=(CheckBox)findViewById(getResId("id", "ckTogglePassword"));
        // Switches both password fields together between visible text and masked input, so the
        // confirm field always matches the main field.
        ckTogglePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    txtPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    txtPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * Shows the container at index and sets every other one to GONE; an index outside 0..1 makes
     * List.get throw before the loop runs.
     */
    private void setActiveContainer(int index) {
        LinearLayout container = mUsernameRegisterContainers.get(index);
        if (container != null) {
            for (int location = 0; location < mUsernameRegisterContainers.size(); location++) {
                LinearLayout container1 = mUsernameRegisterContainers.get(location);
                if (location == index) {
                    container1.setVisibility(View.VISIBLE);
                } else {
                    container1.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns the highest index whose container is VISIBLE, and 0 when none is visible.
     */
    private int getActiveContainerIndex() {
        int activeIndex = 0;
        for (int location = 0; location < mUsernameRegisterContainers.size(); location++) {
            LinearLayout container = mUsernameRegisterContainers.get(location);
            if (container.getVisibility() == View.VISIBLE) {
                activeIndex = location;
            }
        }
        return activeIndex;
    }

    /**
     * Button handler for step one. Empty input and lengths outside 6 to 16 inclusive are rejected
     * with a message box; for example, 5 characters are rejected and 16 are accepted. Only a
     * successful asynchronous server check moves the screen to the password step.
     */
    public void onTrySetPassword(View view) {
        String username = txtUsername.getText().toString();
        if(StringUtils.isEmpty(username)){
            MessageBox.show(UsernameRegisterActivity.this, "用户名不能为空");
        }else if (username.length() < 6 || username.length() > 16) {
            MessageBox.show(UsernameRegisterActivity.this, "用户名长度应为6-16位字符");
        }else{
            // The focus is cleared before the request starts.
            txtUsername.clearFocus();
            UsernameRegisterValidateUsernameRequest.RequestParams requestParams=new UsernameRegisterValidateUsernameRequest.RequestParams(txtUsername.getText().toString());
            new UsernameRegisterValidateUsernameRequest(requestParams,new UsernameRegisterValidateUsernameRequest.UsernameRegisterValidateUsernameResponse() {
                @Override
                public void onFinished(UsernameRegisterValidateUsernameRequest.RequestResult result) {
                    if (result.isSuccess())
                    {
                        setActiveContainer(1);
                    }else
                    {
                        MessageBox.show(UsernameRegisterActivity.this, result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Button handler for step two. The checks run in order (non-empty, at least 6 characters,
     * equal to the confirm field, network connected), and the first failure shows a message and
     * stops before any request is made.
     */
    public void onRegister(View view){
        if (TextUtils.isEmpty(txtPassword.getText())) {
            MessageBox.show(UsernameRegisterActivity.this, "密码不能为空");
            return;
        }
        if(txtPassword.getText().toString().length() < 6){
            MessageBox.show(UsernameRegisterActivity.this,"密码长度至少为6位字符");
            return;
        }
        if(!txtPassword.getText().toString().equals(txtPasswordConfirm.getText().toString())){
            MessageBox.show(UsernameRegisterActivity.this, "2次密码不一致");
            return;
        }
        //检查网络
        if(!NetworkUtils.isConnected(this))
        {
            MessageBox.show(this, "当前网络异常，请确保网络连接正常后，稍后重试。");
            return;
        }

        // The progress dialog is stored in a field so the asynchronous callback can dismiss it,
        // whatever the result.
        loadingProgress = ProgressDialog.show(this, null, "注册中...");

        // Stays empty unless this is a visitor bind and the last visitor account exists and is
        // validated; in that case the visitor's user id is sent so the server can bind it.
        String visitor="";

        IWorkContext workContext=getWorkContext();
        IAccountPersister accountPersister=workContext.getService(IAccountPersister.class);
        // Declared final because the register callback reads it in the bind-success branch.
        final VisitorAccount lastVisitorAccount=accountPersister.getLastVisitorAccount();
        if(isVisitorBindRegister && lastVisitorAccount!=null && lastVisitorAccount.isValidated()){
            visitor=lastVisitorAccount.getUserId();
        }

        // Captures the typed credentials now, so the bind-success branch can build a MemberAccount
        // from them.
        final LoginModel loginModel=new LoginModel(txtUsername.getText().toString(),txtPassword.getText().toString());
        IAuthenticationService authService=workContext.getService(IAuthenticationService.class);
        authService.register(txtUsername.getText().toString(), txtPassword.getText().toString(),visitor,txtName.getText().toString(),txtSid.getText().toString(), new IResponse<RegisterResult>() {
            @Override
            public void onResponse(int responseCode, String responseMessage, RegisterResult result) {
                loadingProgress.dismiss();
                // Plain registration success: only the access token goes forward, wrapped in a
                // LoginResult, to AssistActivity.
                if (responseCode == ResponseCode.ACCOUNT_REGISTER_SUCCESS) {
                    LoginResult loginResult=new LoginResult(result.getAccessToken());
                    Intent intent=new Intent(UsernameRegisterActivity.this,AssistActivity.class);
                    intent.putExtra(AssistActivity.Extra_LoginResult, loginResult);
                    startActivity(intent);
                    finish();
                }
                else if (responseCode == ResponseCode.ACCOUNT_BIND_REGISTER_SUCCESS) {
                    // In a bind success, the visitor account is marked with bind status 1 and set
                    // as the logged account. The new MemberAccount is then set as the logged
                    // account after it.
                    if(lastVisitorAccount!=null) {
                        lastVisitorAccount.setBindStatus(1);
                        WorkContext.getInstance().setLoggedAccount(lastVisitorAccount);
                    }
                    WorkContext.getInstance().setLoggedAccount(new MemberAccount(loginModel.getUserId(),loginModel.getPasswrod(),result.getAccessToken()));

                    LoginResult loginResult=new LoginResult(result.getAccessToken());
                    Intent intent=new Intent(UsernameRegisterActivity.this,AssistActivity.class);
                    intent.putExtra(AssistActivity.Extra_LoginResult, loginResult);
                    startActivity(intent);
                    finish();
                }else
                {
                    // Any other code shows the server's message, and the user stays on the
                    // password step.
                    MessageBox.show(UsernameRegisterActivity.this,responseMessage);
                }
            }
        });
    }

    /**
     * Switches to phone registration and forwards the same back target, so its back button returns
     * to the same place.
     */
    public void onTryPhoneRegister(View view) {
        Intent intent = new Intent(this, PhoneRegisterActivity.class);
        intent.putExtra(Extra_Back_Activity, getIntent().getStringExtra(Extra_Back_Activity));
        startActivity(intent);
        finish();
    }

    /**
     * Returns to the username step; the text already typed in both steps is kept.
     */
    public void onBackUsernameRegister(View view) {
        setActiveContainer(0);
    }

    /**
     * equalsIgnoreCase returns false for a null extra, so a missing extra also leads to
     * LaunchActivity.
     */
    public void onBack(View view) {
        String activityName=getIntent().getStringExtra(Extra_Back_Activity);
        if(LoginActivity.class.getName().equalsIgnoreCase(activityName))
        {
            startActivity(new Intent(this, LoginActivity.class));
        }else
        {
            startActivity(new Intent(this, LaunchActivity.class));
        }
        finish();
    }
}
