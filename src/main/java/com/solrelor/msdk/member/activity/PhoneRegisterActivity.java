/*
 * Runs phone-number registration as three steps inside one screen, shown by making one of three
 * containers visible. In the first step the server checks the number. In the second an SMS code is
 * requested, either directly or after an image captcha dialog, and the typed code is checked
 * against the token returned with the send. In the third the password form is submitted; on
 * success the new member becomes the logged account and AssistActivity opens. The image captcha
 * cookie and the SMS token live in fields shared between these steps, so the send must succeed
 * before validation or registration can use the token.
 */
package com.solrelor.msdk.member.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalConfig;
import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.NetworkUtils;
import com.solrelor.msdk.framework.net.QueryStringBuilder;
import com.solrelor.msdk.framework.security.IAccountPersister;
import com.solrelor.msdk.framework.security.accounts.MemberAccount;
import com.solrelor.msdk.framework.security.accounts.VisitorAccount;
import com.solrelor.msdk.framework.ui.DensityUtils;
import com.solrelor.msdk.framework.ui.MessageBox;
import com.solrelor.msdk.framework.ui.TDBaseActivity;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.member.api.PhoneRegisterSendCaptchaRequest;
import com.solrelor.msdk.member.api.PhoneRegisterSetPasswordRequest;
import com.solrelor.msdk.member.api.PhoneRegisterValidateCaptchaRequest;
import com.solrelor.msdk.member.api.PhoneRegisterValidatePhone;
import com.solrelor.msdk.member.models.LoginResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen that moves the user through the phone, captcha and password containers in order, while a
 * countdown timer throttles repeated SMS requests.
 */
public class PhoneRegisterActivity extends TDBaseActivity {

    /**
     * Holds a class name; onBack compares it case-insensitively with LoginActivity's name, and any
     * other value, including an absent one, leads back to LaunchActivity.
     */
    public static final String Extra_Back_Activity = "Extra_Back_Activity";
    /**
     * The key string differs from the constant's name, so any sender must use this constant or the
     * exact same literal for the flag to be read.
     */
    public static final String Extra_Is_Visitor_Bind_Register = "Extra_Is_Visitor_Register";

    private static final String TAG = "PhoneRegAct_Tag";
    /**
     * Greedy match, so the group runs from "ticket=" to the last semicolon: "ticket=abc; path=/;
     * HttpOnly" yields "ticket=abc; path=/"; a header with no semicolon gives no match.
     */
    private static final Pattern COOKIE_PATTERN = Pattern.compile("(ticket=.*);");

    /**
     * Boxed and only set in intiView from the intent (default false); onRegister unboxes it, so
     * intiView must have run first.
     */
    private Boolean isVisitorBindRegister;

    /**
     * Filled in intiView in the order phone (0), captcha (1), password (2); every step method
     * addresses containers by these indices.
     */
    private List<LinearLayout> mPhoneRegisterContainers = new ArrayList<LinearLayout>();

    private EditText txtPhone;
    private TextView txtPhoneDescription;
    private EditText txtCaptcha;
    private EditText txtPassword;
    private EditText txtPasswordConfirm;
    private EditText txtName;
    private EditText txtSid;

    private Button btnSendCaptcha;
    /**
     * Runs for 60 seconds with one-second ticks, keeping the SMS send button disabled and labelled
     * with the remaining seconds.
     */
    private SendPhoneCaptchaDownCountor mSendPhoneCaptchaDownCountor;

    /**
     * Ticket cookie taken from the most recent captcha image response; it is sent with the SMS
     * request so the server can pair the typed image answer with that image.
     */
    private String mCaptchaCookie;
    /**
     * Token from the last successful SMS send; validation and final registration both require it,
     * and each successful send overwrites it.
     */
    private String mCaptchaToken;

    /**
     * Created in onRegister and dismissed at the start of the registration callback on both
     * outcomes.
     */
    private ProgressDialog loadingProgress;

    /**
     * Built once in intiView and only hidden between uses, so its image and input views stay
     * reachable; onDestroy dismisses it.
     */
    private Dialog mCaptachaDialog;
    private ImageView mCaptchaImage;
    private EditText mCaptchaEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating with the blank layout as parent attaches the register layout to it and returns
        // the wrapper, which then becomes the content view.
        View viewWraper = getLayoutInflater().inflate(getResId("layout", "td_blank"), null);
        getLayoutInflater().inflate(getResId("layout", "td_activity_phone_register"), (ViewGroup) viewWraper);
        setContentView(viewWraper);

        // 适应宽度
        setWidthResponsed();

        // Must follow setContentView, because findViewById searches the content view set above.
        intiView();
    }

    /**
     * 初始化控件
     */
    private void intiView() {
        isVisitorBindRegister = getIntent().getBooleanExtra(Extra_Is_Visitor_Bind_Register, false);

        mPhoneRegisterContainers.add((LinearLayout) findViewById(getResId("id", "phoneRegisterContainer")));
        mPhoneRegisterContainers.add((LinearLayout) findViewById(getResId("id", "phoneRegisterCaptchaContainer")));
        mPhoneRegisterContainers.add((LinearLayout) findViewById(getResId("id", "phoneRegisterPasswordContainer")));
        // Shows the phone step and hides the other two containers.
        setActiveContainer(0);

        // 手机号码输入
        txtPhone = (EditText) findViewById(getResId("id", "txtPhone"));
        txtPhoneDescription = (TextView) findViewById(getResId("id", "txtPhoneDescription"));
        txtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilt after every edit: the current number is placed inside HTML markup in
                // red, and Html.fromHtml turns that markup into styled text.
                String content = StringUtils.format("您的手机号<font color=red>{0}</font>会收到一条带有验证码的短信", txtPhone.getText().toString());
                txtPhoneDescription.setText(Html.fromHtml(content));
            }
        });

        // 验证码输入
        txtCaptcha = (EditText) findViewById(getResId("id", "txtCaptcha"));
        btnSendCaptcha = (Button) findViewById(getResId("id", "btnSendCaptcha"));
        // 60000 ms total with a 1000 ms interval.
        mSendPhoneCaptchaDownCountor = new SendPhoneCaptchaDownCountor(60000, 1000);

        mCaptachaDialog = new Dialog(this, getResId("style", "td_dialog_style"));
        // Same wrapper technique as onCreate, so the dialog layout is attached to a blank parent
        // before use.
        mCaptachaDialog.setContentView(getLayoutInflater().inflate(getResId("layout", "td_dialog_captcha"), (ViewGroup) getLayoutInflater().inflate(getResId("layout", "td_blank"), null)));
        mCaptchaImage = (ImageView) mCaptachaDialog.findViewById(getResId("id", "imgCaptcha"));
        mCaptchaEditText = (EditText) mCaptachaDialog.findViewById(getResId("id", "txtCaptcha"));
        // Confirm checks the image answer, hides the dialog, starts the countdown and requests the
        // SMS with phone, image answer and stored cookie.
        mCaptachaDialog.findViewById(getResId("id", "btnConfirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = txtPhone.getText().toString();
                String imageCaptcha = mCaptchaEditText.getText().toString();
                String imageCaptchaCookie = mCaptchaCookie;

                // An empty answer keeps the dialog open and neither starts the timer nor sends
                // anything.
                if (StringUtils.isEmpty(imageCaptcha)) {
                    MessageBox.show(PhoneRegisterActivity.this, "请输入图片中的验证码！");
                    return;
                }

                // 隐藏对话框
                mCaptachaDialog.hide();

                // 按钮进入倒计时
                btnSendCaptcha.setEnabled(false);
                // The timer starts before the response arrives; if the send fails,
                // sendPhoneCaptcha stops it so the button becomes usable again.
                mSendPhoneCaptchaDownCountor.start();

                IWorkContext workContext = getWorkContext();

                Log.d(TAG, "mPhone is " + phone);
                Log.d(TAG, "imageCaptcha is " + imageCaptcha);
                Log.d(TAG, "imageCaptchaCookie is " + imageCaptchaCookie);
                // 短信验证码请求带上图片验证码及其cookie
                sendPhoneCaptcha(new PhoneRegisterSendCaptchaRequest.RequestParams(workContext.getAppId(), phone, imageCaptcha, imageCaptchaCookie));
            }
        });
        mCaptachaDialog.findViewById(getResId("id", "btnCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaptachaDialog.hide();
            }
        });
        // Tapping the image loads a new one; refreshCaptchaImage disables clicks until that load
        // finishes, so loads do not overlap.
        mCaptchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptchaImage();
            }
        });

        // 密码输入
        txtPassword = (EditText) findViewById(getResId("id", "txtPassword"));
        txtPasswordConfirm = (EditText) findViewById(getResId("id", "txtPasswordConfirm"));
        txtName = (EditText) findViewById(getResId("id", "txtName"));
        txtSid = (EditText) findViewById(getResId("id", "txtSid"));

        // 密码显示切换
        CheckBox ckTogglePassword = (CheckBox) findViewById(getResId("id", "ckTogglePassword"));
        // Both password fields switch together between visible and hidden text variations of the
        // text input class.
        ckTogglePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    txtPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else {
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    txtPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * Makes only the container at index visible and sets every other one to GONE; the index must
     * be 0 to 2, or the list lookup throws IndexOutOfBoundsException.
     */
    private void setActiveContainer(int index) {
        LinearLayout container = mPhoneRegisterContainers.get(index);
        if (container != null) {
            for (int location = 0; location < mPhoneRegisterContainers.size(); location++) {
                LinearLayout container1 = mPhoneRegisterContainers.get(location);
                if (location == index) {
                    container1.setVisibility(View.VISIBLE);
                }
                else {
                    container1.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Scans all containers and returns the highest visible index, or 0 when none is visible.
     */
    private int getActiveContainerIndex() {
        int activeIndex = 0;
        for (int location = 0; location < mPhoneRegisterContainers.size(); location++) {
            LinearLayout container = mPhoneRegisterContainers.get(location);
            if (container.getVisibility() == View.VISIBLE) {
                activeIndex = location;
            }
        }

        return activeIndex;
    }

    /**
     * Step 0 to 1: a local format check, then server validation of the number; only a successful
     * result shows the captcha step, otherwise the server message is shown.
     */
    public void onTrySendPhoneCaptcha(View view) {
        String phone = txtPhone.getText().toString();

        // Input that StringUtils.isNumeric does not accept is rejected before any request is
        // built.
        if (!StringUtils.isNumeric(phone)) {
            MessageBox.show(PhoneRegisterActivity.this, "请正确输入11位手机号");
            return;
        }

        txtPhone.clearFocus();

        PhoneRegisterValidatePhone.RequestParams requestParams = new PhoneRegisterValidatePhone.RequestParams(phone);
        new PhoneRegisterValidatePhone(requestParams, new PhoneRegisterValidatePhone.PhoneRegisterValidatePhoneResponse() {
            @Override
            public void onFinished(PhoneRegisterValidatePhone.RequestResult result) {
                if (result.isSuccess()) {
                    setActiveContainer(1);
                }
                else {
                    MessageBox.show(PhoneRegisterActivity.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Direct send without the image captcha: starts the countdown and requests the SMS with only
     * app id and phone.
     */
    public void onSendPhoneCaptcha(View view) {
        mSendPhoneCaptchaDownCountor.start();

        sendPhoneCaptcha(new PhoneRegisterSendCaptchaRequest.RequestParams(getWorkContext().getAppId(), txtPhone.getText().toString()));
    }

    /**
     * Shared by both send paths. Success stores the token and shows the server message; failure
     * calls stop, which cancels the countdown and restores the button's retry label.
     */
    private void sendPhoneCaptcha(PhoneRegisterSendCaptchaRequest.RequestParams requestParams) {
        new PhoneRegisterSendCaptchaRequest(requestParams, new PhoneRegisterSendCaptchaRequest.SendPhoneRegisterCaptchaResponse() {
            @Override
            public void onFinished(PhoneRegisterSendCaptchaRequest.RequestResult result) {
                if (result.isSuccess()) {
                    mCaptchaToken = result.getCaptchaToken();
                    MessageBox.show(PhoneRegisterActivity.this, result.getMessage());
                }
                else {
                    mSendPhoneCaptchaDownCountor.stop();
                    MessageBox.show(PhoneRegisterActivity.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Step 1 to 2: needs both a typed code and a token from an earlier successful send; the server
     * then checks the code against that token.
     */
    public void onTrySetPassword(View view) {
        if (TextUtils.isEmpty(txtCaptcha.getText())) {
            MessageBox.show(this, "验证码不能为空");
            return;
        }

        // An empty token means no send has succeeded yet, so there is nothing to validate against.
        if (StringUtils.isEmpty(mCaptchaToken)) {
            MessageBox.show(this, "验证码错误");
            return;
        }

        txtCaptcha.clearFocus();

        PhoneRegisterValidateCaptchaRequest.RequestParams requestParams = new PhoneRegisterValidateCaptchaRequest.RequestParams(txtCaptcha.getText().toString(), mCaptchaToken);
        new PhoneRegisterValidateCaptchaRequest(requestParams, new PhoneRegisterValidateCaptchaRequest.PhoneRegisterValidateCaptchaResponse() {
            @Override
            public void onFinished(PhoneRegisterValidateCaptchaRequest.RequestResult result) {
                if (result.isSuccess()) {
                    setActiveContainer(2);
                }
                else {
                    MessageBox.show(PhoneRegisterActivity.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Checks run in order: empty password, length under 6 (for example "abc12" fails), mismatch
     * with the confirmation, then connectivity. The first failure shows a message and returns
     * before the progress dialog appears.
     */
    public void onRegister(View view) {
        // 输入检测
        if (TextUtils.isEmpty(txtPassword.getText())) {
            MessageBox.show(this, "密码不能为空");
            return;
        }

        if (txtPassword.getText().toString().length() < 6) {
            MessageBox.show(this, "密码长度至少为6位字符");
            return;
        }

        if (!txtPassword.getText().toString().equals(txtPasswordConfirm.getText().toString())) {
            MessageBox.show(this, "2次密码不一致");
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            MessageBox.show(this, "当前网络异常，请确保网络连接正常后，稍后重试。");
            return;
        }

        // 收起软键盘
        hideSoftInput(view);
        // Shown only after all checks pass, so every early return leaves no dialog open.
        loadingProgress = ProgressDialog.show(this, null, "注册中...");

        // 构造注册参数
        GlobalConfig config = WorkContext.getInstance().getConfig();
        // Combines app and channel ids from the global config with the typed phone, password, name
        // and sid and the stored SMS token.
        PhoneRegisterSetPasswordRequest.RequestParams requestParams = new PhoneRegisterSetPasswordRequest.RequestParams(config.getAppId(),
                config.getChannelId(),
                txtPhone.getText().toString(),
                txtPassword.getText().toString(),
                mCaptchaToken,
                txtName.getText().toString(),
                txtSid.getText().toString());

        // 未绑定的访客账号随注册一起绑定
        final VisitorAccount lastVisitorAccount;
        IAccountPersister accountPersister = WorkContext.getInstance().getService(IAccountPersister.class);
        lastVisitorAccount = accountPersister.getLastVisitorAccount();
        // The visitor's user id is attached only when the bind flag is set and the last visitor
        // account exists, is validated and has bind status 0; otherwise the registration is plain.
        if (isVisitorBindRegister && lastVisitorAccount != null && lastVisitorAccount.isValidated() && lastVisitorAccount.getBindStatus() == 0) {
            requestParams.setVisitor(lastVisitorAccount.getUserId());
        }

        // 发送注册请求
        new PhoneRegisterSetPasswordRequest(requestParams, new PhoneRegisterSetPasswordRequest.PhoneRegisterSetPasswordResponse() {
            @Override
            public void onFinished(PhoneRegisterSetPasswordRequest.RequestResult result) {
                loadingProgress.dismiss();
                if (result.isSuccess()) {
                    // 处理访客绑定
                    if (result.isBindVisitorRegister()) {
                        // The visitor is marked bound (status 1) and made the logged account, then
                        // replaced a few lines below, so the member account ends up as the logged
                        // one.
                        lastVisitorAccount.setBindStatus(1);
                        lastVisitorAccount.setMobileBind(true);
                        WorkContext.getInstance().setLoggedAccount(lastVisitorAccount);
                    }

                    // 设置登陆账号
                    MemberAccount memberAccount = new MemberAccount(txtPhone.getText().toString(), txtPassword.getText().toString(), result.getAccessToken());
                    memberAccount.setMobileBind(true);
                    memberAccount.setAdultTag(result.getAdultTag());
                    WorkContext.getInstance().setLoggedAccount(memberAccount);

                    // 转到辅助页面
                    LoginResult loginResult = new LoginResult(result.getAccessToken());
                    Intent intent = new Intent(PhoneRegisterActivity.this, AssistActivity.class);
                    intent.putExtra(AssistActivity.Extra_LoginResult, loginResult);
                    startActivity(intent);
                    finish();
                }
                else {
                    MessageBox.show(PhoneRegisterActivity.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Opens the image captcha dialog and loads a fresh image; the dialog's confirm button then
     * sends the SMS.
     */
    public void onSendCaptcha(View view) {
        mCaptachaDialog.show();
        refreshCaptchaImage();
    }

    /**
     * Runs on the background thread of refreshCaptchaImage. onlynum is 0 or 1 from a time-seeded
     * Random; width is screen width minus four 10dp margins, height is 66dp and fontsize half of
     * that. If dip2px gives 30 for 10dp and 198 for 66dp on a 1080-pixel screen, width is 960 and
     * fontsize 99.
     */
    private String buildCaptchaApiUrl() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        NameValueCollection params = new NameValueCollection();
        params.put("onlynum", new Random(new Date().getTime()).nextInt(2));
        params.put("width", dm.widthPixels - DensityUtils.dip2px(this, 10.0F) * 4);
        params.put("height", DensityUtils.dip2px(this, 66.0F));
        params.put("fontsize", DensityUtils.dip2px(this, 66.0F) / 2);
        QueryStringBuilder queryStringBuilder  = new QueryStringBuilder(params);
        Log.d(TAG, "query is " + queryStringBuilder.toString());

        return "https://member.example/api/captcha.php?" + queryStringBuilder.toString();
    }

    /**
     * Clears the typed answer and disables the image, downloads and decodes the picture off the
     * main thread, then shows it and re-enables clicks in onPostExecute.
     */
    private void refreshCaptchaImage() {
        mCaptchaImage.setClickable(false);
        mCaptchaEditText.setText("");

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                URL url = null;
                try {
                    url = new URL(buildCaptchaApiUrl());
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();

                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    // getHeaderField returns the last Set-Cookie value; the stored cookie changes
                    // only on a match, so otherwise the previous ticket is kept.
                    String setCookieValue = conn.getHeaderField("Set-Cookie");
                    Matcher cookieMatcher = COOKIE_PATTERN.matcher(StringUtils.tryGetString(setCookieValue, ""));
                    if (cookieMatcher.find()) {
                        mCaptchaCookie = cookieMatcher.group(1);
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    // Disconnected on every path, so a failed request leaves no connection open.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Null when the request or decoding failed; onPostExecute then clears the image
                // view but still re-enables clicking, so the user can retry.
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                mCaptchaImage.setImageBitmap(bitmap);
                mCaptchaImage.setClickable(true);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here stops its window from outliving the activity.
        if (mCaptachaDialog != null) {
            mCaptachaDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Returns to the phone step; entered text and the stored token are left as they are.
     */
    public void onBackPhoneRegister(View view) {
        setActiveContainer(0);
    }

    /**
     * Returns to the captcha step from the password step without resetting the countdown or token.
     */
    public void onBackPhoneCaptcha(View view) {
        setActiveContainer(1);
    }

    /**
     * Chooses the back target from Extra_Back_Activity, then finishes this screen so it is not
     * left underneath.
     */
    public void onBack(View view) {
        String activityName = getIntent().getStringExtra(Extra_Back_Activity);
        if (LoginActivity.class.getName().equalsIgnoreCase(activityName)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        else {
            startActivity(new Intent(this, LaunchActivity.class));
        }
        finish();
    }

    /**
     * Switches to username registration, forwarding both extras so the back target and the
     * visitor-bind flag carry over.
     */
    public void onTryUsernameRegister(View view) {
        Intent intent = new Intent(this, UsernameRegisterActivity.class);
        intent.putExtra(Extra_Back_Activity, getIntent().getStringExtra(Extra_Back_Activity));
        intent.putExtra(Extra_Is_Visitor_Bind_Register, getIntent().getBooleanExtra(Extra_Is_Visitor_Bind_Register, false));
        startActivity(intent);
        finish();
    }

    /**
     * 发送短信验证码倒计时器
     */
    private class SendPhoneCaptchaDownCountor extends CountDownTimer {
        /**
         * Both durations are in milliseconds and go unchanged to CountDownTimer.
         */
        public SendPhoneCaptchaDownCountor(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnSendCaptcha.setEnabled(false);
            // millisUntilFinished / 1000 is integer division, so 59400 becomes 59 before
            // Math.round and the label reads "59秒".
            btnSendCaptcha.setText(String.valueOf(Math.round(millisUntilFinished / 1000)) + "秒");
        }

        @Override
        public void onFinish() {
            btnSendCaptcha.setEnabled(true);
            btnSendCaptcha.setText("重新获取");
        }

        /**
         * cancel stops further ticks but does not call onFinish, so it is called here by hand to
         * re-enable the button with its retry label.
         */
        public void stop() {
            this.cancel();
            this.onFinish();
        }
    }
}
