/*
 * Runs a three-step password recovery, switching panels in one layout: account entry, SMS code
 * entry, then new password entry. A lookup of the account's bound phone opens the SMS panel. The
 * SMS send, either direct or behind an image-captcha dialog, stores a token. Checking the code and
 * resetting the password both send that token. A successful reset logs in with the new password
 * and hands the LoginResult to AssistActivity. A 60-second countdown owns the enabled state and
 * label of the SMS send button, and a background fetch fills the captcha image and the cookie sent
 * with the SMS request.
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.framework.data.NameValueCollection;
import com.solrelor.msdk.framework.net.NetworkUtils;
import com.solrelor.msdk.framework.net.QueryStringBuilder;
import com.solrelor.msdk.framework.ui.DensityUtils;
import com.solrelor.msdk.framework.ui.MessageBox;
import com.solrelor.msdk.framework.ui.TDBaseActivity;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.member.api.FindPasswordResetPasswordRequest;
import com.solrelor.msdk.member.api.FindPasswordSendCaptchaRequest;
import com.solrelor.msdk.member.api.FindPasswordValidateCaptchaRequest;
import com.solrelor.msdk.member.api.FindPasswordValidatePhoneRequest;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.services.IAuthenticationService;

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
 * The public on* methods take a View and are not called anywhere in this class; each one validates
 * input for its panel and starts one request, whose result arrives in an onFinished or onResponse
 * callback.
 */
public class FindPasswordActivity extends TDBaseActivity {

    private static final String TAG = "FindPwdAct_TAG";
    private EditText txtUserId;
    private ProgressDialog loadingProgress;

    /**
     * Order fixes the panel indices used by setActiveContainer: 0 is account entry, 1 is SMS code
     * entry, 2 is new password entry.
     */
    private List<LinearLayout> mFindPasswordContainers = new ArrayList<LinearLayout>();
    private TextView txtPhoneDescription;
    private EditText txtCaptcha;
    private Button btnCaptcha;
    private EditText txtNewPassword;
    private EditText txtNewPasswordConfirm;
    /**
     * Set only by a successful SMS send and overwritten by each later one; the SMS-code check and
     * the password reset both send whatever value it holds.
     */
    private String mCaptchaToken;
    private SendPhoneCaptchaDownCountor mSendPhoneCaptchaDownCountor;
    private Dialog mUnbindPhoneDialog;
    private Dialog mCaptachaDialog;
    private ImageView mCaptchaImage;
    private EditText mCaptchaEditText;
    /**
     * Written on the captcha fetch's background thread and read when the dialog's confirm button
     * is clicked, so it belongs to the most recent fetch that returned a matching Set-Cookie
     * header.
     */
    private String mCaptchaCookie;

    /**
     * The greedy group runs from "ticket=" to the last semicolon in the header, so "ticket=abc;
     * path=/;" yields "ticket=abc; path=/", while a header with no trailing semicolon does not
     * match at all.
     */
    private static final Pattern COOKIE_PATTERN = Pattern.compile("(ticket=.*);");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The blank layout is inflated first and the activity layout is inflated into it as its
        // root, so the content view is the wrapper holding the form.
        View viewWraper = getLayoutInflater().inflate(getResId("layout", "td_blank"), null);
        getLayoutInflater().inflate(
                getResId("layout", "td_activity_find_password"), (ViewGroup) viewWraper);
        setContentView(viewWraper);

        setWidthResponsed();
        intiView();
    }

    private void intiView() {

        // The three adds must come before setActiveContainer(0), which looks up its index in this
        // list.
        this.mFindPasswordContainers.add((LinearLayout) this.findViewById(getResId("id", "findPasswordContainer")));
        this.mFindPasswordContainers.add((LinearLayout) this.findViewById(getResId("id", "findPasswordCaptchaContainer")));
        this.mFindPasswordContainers.add((LinearLayout) this.findViewById(getResId("id", "findPasswordResetContainer")));
        this.setActiveContainer(0);
        txtUserId = (EditText) this.findViewById(getResId("id", "txtUserId"));
        // Cannot be cancelled by back or an outside touch, so its confirm button is the only way
        // to close it; it is hidden, not dismissed, so later shows reuse the same window.
        this.mUnbindPhoneDialog = new Dialog(this, getResId("style", "td_dialog_style"));
        this.mUnbindPhoneDialog.setContentView(getLayoutInflater().inflate(getResId("layout", "td_dialog_find_password_unbind"), (ViewGroup) getLayoutInflater().inflate(getResId("layout", "td_blank"), null)));
        this.mUnbindPhoneDialog.setCancelable(false);
        this.mUnbindPhoneDialog.findViewById(getResId("id", "btnConfirm")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mUnbindPhoneDialog.hide();
            }
        });
        txtPhoneDescription = (TextView) this.findViewById(getResId("id", "txtPhoneDescription"));
        txtCaptcha = (EditText) this.findViewById(getResId("id", "txtCaptcha"));
        btnCaptcha = (Button) this.findViewById(getResId("id", "btnCaptcha"));
        // Counts 60 seconds in 1-second ticks; it is started here by neither path, only by a
        // confirm in the image dialog or by onSendPhoneCaptcha.
        this.mSendPhoneCaptchaDownCountor = new SendPhoneCaptchaDownCountor(60 * 1000, 1 * 1000);


        mCaptachaDialog = new Dialog(this, getResId("style", "td_dialog_style"));
        mCaptachaDialog.setContentView(getLayoutInflater().inflate(
                getResId("layout", "td_dialog_captcha"), (ViewGroup) getLayoutInflater().inflate(getResId("layout", "td_blank"), null)));

        mCaptchaImage = (ImageView) mCaptachaDialog.findViewById(getResId("id", "imgCaptcha"));
        mCaptchaEditText = (EditText) mCaptachaDialog.findViewById(getResId("id", "txtCaptcha"));

        mCaptachaDialog.findViewById(getResId("id", "btnConfirm")).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String imageCaptcha = mCaptchaEditText.getText().toString();
                        String captchaCookie = mCaptchaCookie;

                        // An empty entry keeps the dialog open. Otherwise the SMS request carries
                        // the entered code and the image's cookie, and the button stays disabled
                        // until the countdown's onFinish, or a failed send, re-enables it.
                        if (StringUtils.isEmpty(imageCaptcha)) {
                            MessageBox.show(FindPasswordActivity.this, "请输入图片中的验证码！");
                        } else {
                            mCaptachaDialog.hide();
                            btnCaptcha.setEnabled(false);
                            mSendPhoneCaptchaDownCountor.start();
                            sendPhoneCaptcha(new FindPasswordSendCaptchaRequest.RequestParams(txtUserId.getText().toString(), imageCaptcha, captchaCookie));
                        }

                    }
                }
        );

        // Cancel only hides the dialog, so no SMS is sent and the countdown is not touched.
        mCaptachaDialog.findViewById(getResId("id", "btnCancel")).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCaptachaDialog.hide();
                    }
                });

        // Tapping the image loads a new one; refreshCaptchaImage makes the image unclickable while
        // a load is in flight.
        mCaptchaImage.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshCaptchaImage();
                    }
                });


        txtNewPassword = (EditText) this.findViewById(getResId("id", "txtNewPassword"));
        txtNewPasswordConfirm = (EditText) this.findViewById(getResId("id", "txtNewPasswordConfirm"));

        CheckBox ckTogglePassword = (CheckBox) this.findViewById(getResId("id", "ckTogglePassword"));

        // Both password fields switch together, so the visible and masked states of new and
        // confirm never differ.
        ckTogglePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    txtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    txtNewPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    txtNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    txtNewPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * Shows the panel at the given index and sets all others to GONE; hidden panels keep their
     * field contents. An index outside 0 to 2 makes the list lookup throw, and the null check only
     * covers a panel that findViewById did not find.
     */
    private void setActiveContainer(int containerIndex){

        LinearLayout container = mFindPasswordContainers.get(containerIndex);
        if(container != null){
            for (int location = 0; location < this.mFindPasswordContainers.size(); location++) {
                LinearLayout childContainer = this.mFindPasswordContainers.get(location);

                if(location == containerIndex){
                    childContainer.setVisibility(View.VISIBLE);
                } else {
                    childContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * First step: rejects an empty account, then asks the server whether the account has a bound
     * phone; with a phone it shows the returned number and opens panel 1, without one it shows the
     * non-cancellable unbind dialog, and a failed request shows the server's message.
     */
    public void onTrySendCaptcha(View view) {

        if (StringUtils.isEmpty(txtUserId.getText().toString())) {
            MessageBox.show(this, "用户名不能为空");
            return;
        }

        this.hideSoftInput(view);
        // Clearing focus keeps the account field from holding focus while panel 0 is hidden.
        txtUserId.clearFocus();

        FindPasswordValidatePhoneRequest.RequestParams requestParams = new FindPasswordValidatePhoneRequest.RequestParams(txtUserId.getText().toString());
        new FindPasswordValidatePhoneRequest(requestParams, new FindPasswordValidatePhoneRequest.FindPasswordValidatePhoneResponse() {
            @Override
            public void onFinished(FindPasswordValidatePhoneRequest.RequestResult result) {
                if (result.isSuccess()) {
                    if (result.hasMobileBind()) {
                        String content = StringUtils.format("该账号已绑定了您的{0}手机号", result.getPhone());
                        txtPhoneDescription.setText(content);
                        setActiveContainer(1);
                    } else {
                        mUnbindPhoneDialog.show();
                    }
                } else {
                    MessageBox.show(FindPasswordActivity.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Sends the SMS with only the account, without an image captcha; a missing network connection
     * stops it before the countdown is touched.
     */
    public void onSendPhoneCaptcha(View view) {
        if (!NetworkUtils.isConnected(this)) {
            MessageBox.show(this, "当前网络异常，请确保网络连接正常后，稍后重试。");
            return;
        }

        this.hideSoftInput(view);

        // reset disables the send button and restarts the 60-second countdown before the request
        // goes out, so repeated taps during the wait cannot send again.
        this.mSendPhoneCaptchaDownCountor.reset();


        sendPhoneCaptcha(new FindPasswordSendCaptchaRequest.RequestParams(txtUserId.getText().toString()));
    }

    /**
     * Shared by both send paths. Success keeps the returned token for the later steps; failure
     * calls stop, which cancels the countdown and runs onFinish so the button is enabled again
     * with its retry label at once.
     */
    private void sendPhoneCaptcha(FindPasswordSendCaptchaRequest.RequestParams requestParams) {
        new FindPasswordSendCaptchaRequest(requestParams, new FindPasswordSendCaptchaRequest.FindPasswordSendCaptchaResponse() {
            @Override
            public void onFinished(FindPasswordSendCaptchaRequest.RequestResult result) {
                if (result.isSuccess()) {
                    mCaptchaToken = result.getCaptchaToken();
                } else {
                    mSendPhoneCaptchaDownCountor.stop();
                    MessageBox.show(FindPasswordActivity.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Second step: sends the typed SMS code with the stored token, and only a successful check
     * opens panel 2; an empty code stops here with a message.
     */
    public void onTryResetPassword(View view) {
        if (StringUtils.isEmpty(txtCaptcha.getText().toString())) {
            MessageBox.show(this, "请填写短信验证码");
            return;
        }

        txtCaptcha.clearFocus();

        FindPasswordValidateCaptchaRequest.RequestParams requestParams =
                new FindPasswordValidateCaptchaRequest.RequestParams(txtCaptcha.getText().toString(), mCaptchaToken);
        new FindPasswordValidateCaptchaRequest(requestParams, new FindPasswordValidateCaptchaRequest.FindPasswordValidateCaptchaResponse() {
            @Override
            public void onFinished(FindPasswordValidateCaptchaRequest.RequestResult result) {
                if (result.isSuccess()) {
                    setActiveContainer(2);
                } else {
                    MessageBox.show(FindPasswordActivity.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Final step: the new password must be non-empty, at least 6 characters long and equal to the
     * confirmation, so "abc12" (5 characters) is refused and "abc123" passes; the account, new
     * password and token then go to the reset request.
     */
    public void onResetPassword(View view) {

        if (TextUtils.isEmpty(txtNewPassword.getText())) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (txtNewPassword.getText().toString().length() < 6) {
            MessageBox.show(this, "新密码长度至少为6位字符");
            return;
        } else if (!txtNewPassword.getText().toString().equals(txtNewPasswordConfirm.getText().toString())) {
            Toast.makeText(this, "新密码二次输入不一致,请重新输入。", Toast.LENGTH_SHORT).show();
            return;
        }

        this.hideSoftInput(view);

        // Kept in a field so the asynchronous callback can close it; each call replaces it with a
        // new dialog.
        loadingProgress = ProgressDialog.show(this, null, "密码重置中...");

        FindPasswordResetPasswordRequest.RequestParams requestParams =
                new FindPasswordResetPasswordRequest.RequestParams(
                        txtUserId.getText().toString(),
                        txtNewPassword.getText().toString(),
                        mCaptchaToken);
        new FindPasswordResetPasswordRequest(requestParams, new FindPasswordResetPasswordRequest.FindPasswordResetPasswordResponse() {
            @Override
            public void onFinished(FindPasswordResetPasswordRequest.RequestResult result) {

                loadingProgress.dismiss();

                if (result.isSuccess()) {
                    // 重设密码成功后直接登录
                    final IWorkContext workContext = getWorkContext();
                    final IAuthenticationService authService = workContext.getService(IAuthenticationService.class);
                    // Logs in with the account and password fields as they read when the reset
                    // result arrives, which is the just-set password unless the user edited the
                    // fields meanwhile.
                    authService.Login(txtUserId.getText().toString(),
                            txtNewPassword.getText().toString(),
                            new IResponse<LoginResult>() {
                                @Override
                                public void onResponse(int responseCode, String responseMessage, LoginResult loginResult) {
                                    loadingProgress.dismiss();
                                    if (responseCode == ResponseCode.LOGIN_SUCCESS) {

                                        // On login success the LoginResult travels to
                                        // AssistActivity as an extra and this activity finishes,
                                        // leaving the recovery screen out of the back stack.
                                        Intent intent = new Intent(FindPasswordActivity.this, AssistActivity.class);
                                        intent.putExtra(AssistActivity.Extra_LoginResult, loginResult);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        MessageBox.show(FindPasswordActivity.this, responseMessage);
                                    }
                                }
                            });

                } else {
                    MessageBox.show(FindPasswordActivity.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Opens the image-captcha dialog and loads a fresh image, but only with a network connection
     * and a non-empty account, since the dialog's confirm sends an SMS for that account.
     */
    public void onSendCaptcha(View view) {

        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "当前网络异常，请确保网络连接正常后，稍后重试。", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(txtUserId.getText())) {
            Toast.makeText(this, "请正确填写账号", Toast.LENGTH_SHORT).show();
            return;
        }

        mCaptachaDialog.show();
        refreshCaptchaImage();
    }

    /**
     * Builds the captcha image query from screen size. With a 1080-pixel-wide screen and a 10-dip
     * padding of 30 pixels, width is 1080 - 4 * 30 = 960. If 66 dip is 198 pixels, height is 198
     * and fontsize is 99. onlynum is 0 or 1, drawn from a Random seeded with the current time in
     * milliseconds.
     */
    private String buildCaptchaApiUrl() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int padding = DensityUtils.dip2px(this, 10);
        NameValueCollection params = new NameValueCollection();
        params.put("onlynum", new Random(new Date().getTime()).nextInt(2));
        params.put("width", dm.widthPixels - 4 * padding);
        params.put("height", DensityUtils.dip2px(this, 66));
        params.put("fontsize", DensityUtils.dip2px(this, 66) / 2);

        QueryStringBuilder queryStringBuilder = new QueryStringBuilder(params);
        Log.d(TAG, "query is " + queryStringBuilder.toString());
        return "http://member.example/api/captcha.php?" + queryStringBuilder.toString();
    }

    /**
     * Clears the old entry, blocks image taps, then fetches a new image off the main thread; the
     * bitmap and clickability are restored on the main thread in onPostExecute.
     */
    private void refreshCaptchaImage() {

        mCaptchaImage.setClickable(false);
        mCaptchaEditText.setText("");
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                URL url = null;
                Bitmap bitmap = null;

                try {
                    url = new URL(buildCaptchaApiUrl());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream is = connection.getInputStream();
                    // The body is decoded before the cookie header is read; decodeStream yields
                    // null for data it cannot decode, and that null is what onPostExecute shows.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    // When the header is absent, tryGetString's empty-string fallback means the
                    // pattern simply does not match and the previous cookie is kept.
                    String setCookieValue = connection.getHeaderField("Set-Cookie");
                    Matcher cookieMatcher = COOKIE_PATTERN.matcher(StringUtils.tryGetString(setCookieValue, ""));
                    if (cookieMatcher.find()) {
                        mCaptchaCookie = cookieMatcher.group(1);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnected on every path, so a failed request leaves no connection open.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // Null when the connection or decode failed.
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null bitmap clears the image; clickability comes back either way, so the user
                // can tap to retry after a failure.
                mCaptchaImage.setImageBitmap(bitmap);
                mCaptchaImage.setClickable(true);
            }
        }.execute();
    }



    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialogs' windows from outliving the activity.
        if (mCaptachaDialog != null) {
            mCaptachaDialog.dismiss();
        }
        if (mUnbindPhoneDialog != null) {
            mUnbindPhoneDialog.dismiss();
        }

        super.onDestroy();
    }


    /**
     * Starts account recovery and finishes this activity, so back from there does not return here.
     */
    public void onTryFindAccount(View view) {
        Intent intent = new Intent(this, FindAccountActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns to account entry; the account field keeps its text because the panels are only
     * hidden.
     */
    public void onBackFindPassword(View view) {
        this.setActiveContainer(0);
    }

    /**
     * Returns from the new-password panel to the SMS panel; mCaptchaToken is kept, so a new SMS is
     * not needed to check the code again.
     */
    public void onBackFindPasswordCaptcha(View view) {
        this.setActiveContainer(1);
    }


    /**
     * Opens the login screen and finishes this activity instead of relying on the back stack.
     */
    public void onBack(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }


    /**
     * Drives the SMS send button: each tick shows the remaining seconds, and onFinish enables the
     * button and shows its retry label.
     */
    private class SendPhoneCaptchaDownCountor extends CountDownTimer {
        public SendPhoneCaptchaDownCountor(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction before rounding, so 59400 ms remaining shows as
            // 59.
            btnCaptcha.setText(String.valueOf(Math.round(millisUntilFinished / 1000)) + "秒");
        }

        @Override
        public void onFinish() {
            btnCaptcha.setEnabled(true);
            btnCaptcha.setText("重新获取");
        }

        /**
         * CountDownTimer.cancel does not call onFinish, so it is called here to restore the button
         * right away.
         */
        public void stop() {
            this.cancel();
            onFinish();
        }

        /**
         * Cancelling before start makes a send during a running countdown begin a fresh 60 seconds
         * instead of running two timers.
         */
        public void reset() {
            btnCaptcha.setEnabled(false);
            this.cancel();
            this.start();
        }
    }

}
