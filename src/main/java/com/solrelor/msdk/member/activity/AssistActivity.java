/*
 * Post-login confirmation screen: it shows the logged-in account, and when a countdown ends it
 * passes the stored login result to the SDK's pending login response and closes. The shared
 * LoginDownCountor drives the flow, and every path that gives control back to this screen resets
 * or starts it. While it runs, the user can open a list of saved accounts, log in as one of them,
 * or go to LaunchActivity. A visitor account that is not bound may first get a delayed bind
 * prompt, depending on a saved setting. Without an access token in the intent's login result, the
 * account list opens at once with a close button and no countdown starts.
 */
package com.solrelor.msdk.member.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelor.msdk.framework.WorkContext;
import com.solrelor.msdk.framework.configs.GlobalSettings;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.framework.security.AccountInfo;
import com.solrelor.msdk.framework.security.IAccountContext;
import com.solrelor.msdk.framework.security.IAccountPersister;
import com.solrelor.msdk.framework.security.IIdentity;
import com.solrelor.msdk.framework.security.accounts.AccountType;
import com.solrelor.msdk.framework.security.accounts.VisitorAccount;
import com.solrelor.msdk.framework.ui.MessageBox;
import com.solrelor.msdk.framework.ui.TDBaseActivity;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.member.api.BindPhoneBindReqeust;
import com.solrelor.msdk.member.api.BindPhoneSendCaptchaRequest;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.services.IAuthenticationService;

import java.util.List;

/**
 * Every dialog is built once in intiView and only hidden or shown afterwards; onDestroy dismisses
 * them.
 */
public class AssistActivity extends TDBaseActivity {
    private static final String TAG = "AssistAct_TAG";
    /**
     * Intent extra key for a serializable LoginResult; when it is absent, mLoginResult stays null
     * and intiView takes the branch that opens the account list straight away.
     */
    public static final String Extra_LoginResult = "Extra_LoginResult";

    private TextView txtSwitchAccount;
    private TextView txtUserId;
    /**
     * Read once from the work context in intiView and not replaced when another saved account logs
     * in; the bind branches use its type and bind flags, and the phone-bind requests use its user
     * id and login token.
     */
    private IIdentity mLoggedAccount;
    private Dialog mSwitchHistoryMembersDialog;
    private Dialog mVisitorBindDialog;
    private Dialog mBindPhoneDialog;
    /**
     * Three-second timer; when it finishes, the login is reported and the activity closes, so each
     * cancel of it postpones that report until a later start or reset.
     */
    private LoginDownCountor mLoginDownCountor;
    private VisitorBindDialogTimer mVisitorBindDialogTimer;
    private PhoneBindDialogTimer mPhoneBindDialogTimer;
    private GlobalSettings mGlobalSettings;
    /**
     * Delivered to the SDK callback when the countdown finishes; a successful switch to a saved
     * account replaces it with that login's result.
     */
    private LoginResult mLoginResult;
    /**
     * Set true only in the visitor-bind branch of intiView, and also required by the condition of
     * the phone-bind branch that follows it.
     */
    private boolean isContinuous;
    // Set once the login countdown has ticked, so onResume can restart it after onPause.
    private boolean isLoginCounting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is inflated into a blank wrapper, and the wrapper becomes the content
        // view; the dialogs below use the same pattern.
        View viewWraper = getLayoutInflater().inflate(getResId("layout", "td_blank"), null);
        getLayoutInflater().inflate(getResId("layout", "td_activity_assist"), (ViewGroup) viewWraper);

        setContentView(viewWraper);
        setWidthResponsed();
        intiView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Home key kills the whole app process, not just this activity.
        if (KeyEvent.KEYCODE_HOME == keyCode) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return super.onKeyDown(keyCode, event);
    }

    private void intiView() {
        mGlobalSettings = WorkContext.getInstance().getGlobalSettings();
        // 3000 ms with 1000 ms ticks; it is only created here, and the branches below decide
        // whether it starts now or later.
        mLoginDownCountor = new LoginDownCountor(3000, 1000);
        mLoggedAccount = this.getWorkContext().getLoggedAccount();
        if (getIntent().hasExtra(Extra_LoginResult)) {
            // The extra must hold a LoginResult, because the cast fails on any other serializable
            // type.
            mLoginResult = (LoginResult) getIntent().getSerializableExtra(Extra_LoginResult);
        }
        // View logged in account.
        txtUserId = (TextView) findViewById(getResId("id", "txtUserId"));
        // Assumes the work context has a logged account; the label is later overwritten with a raw
        // user id when a saved account is chosen.
        txtUserId.setText(mLoggedAccount.getDisplayName());
        txtSwitchAccount = (TextView) findViewById(getResId("id", "txtSwitchAccount"));
        //Init login history dialog
        mSwitchHistoryMembersDialog = new Dialog(AssistActivity.this, getResId("style", "td_dialog_style"));
        // The dialog content is inflated into its own blank wrapper, the same way as the activity
        // layout.
        mSwitchHistoryMembersDialog.setContentView(getLayoutInflater()
                .inflate(getResId("layout", "td_dialog_switch_history_members"),
                        (ViewGroup) getLayoutInflater().inflate(getResId("layout", "td_blank"), null)));
        // Not cancelable, so Back and outside taps leave it open; only its buttons close it or
        // move away.
        mSwitchHistoryMembersDialog.setCancelable(false);
        setDialogWidthResponsed(mSwitchHistoryMembersDialog);
        mSwitchHistoryMembersDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                }
                return false;
            }
        });
        final ListView membersListView = (ListView) mSwitchHistoryMembersDialog.findViewById(getResId("id", "membersListView"));
        // Opaque divider colour with a 1 px height between saved accounts.
        membersListView.setDivider(new ColorDrawable(0xfff0543e));
        membersListView.setDividerHeight(1);
        // The same list object is handed to the adapter and later shrunk by its delete action, so
        // both always see the same entries.
        final List<AccountInfo> accounts = this.getWorkContext().getService(IAccountContext.class).getHistoryAccounts();
        final HistoryMemberAdapter membersAdapter = new HistoryMemberAdapter(AssistActivity.this, getResId("layout", "td_dialog_switch_histroy_members_item"), accounts);
        membersListView.setAdapter(membersAdapter);
        // A tap only records the position in the adapter; the Login button reads it back.
        membersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                membersAdapter.setSelectedPosition(position);
            }
        });
        // With exactly one saved account, it is preselected so Login works without a tap.
        if (accounts.size() == 1) {
            membersAdapter.setSelectedPosition(0);
        }

        //Show the history member list
        final Button btnSwitchLoginButton = (Button) mSwitchHistoryMembersDialog.findViewById(getResId("id", "btnLogin"));
        TextView txtHistoryAccountIsEmpty = (TextView) mSwitchHistoryMembersDialog.findViewById(getResId("id", "txtHistoryAccountIsEmpty"));
        // With no saved accounts, only the empty message shows; the list and the Login button are
        // hidden.
        if (accounts.size() == 0) {
            txtHistoryAccountIsEmpty.setVisibility(View.VISIBLE);
            membersListView.setVisibility(View.GONE);
            btnSwitchLoginButton.setVisibility(View.GONE);
        } else {
            txtHistoryAccountIsEmpty.setVisibility(View.GONE);
            membersListView.setVisibility(View.VISIBLE);
            btnSwitchLoginButton.setVisibility(View.VISIBLE);
        }

        // Switch to the selected history account
        mSwitchHistoryMembersDialog.findViewById(getResId("id", "btnLogin"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "btnLogin");
                        // The adapter is read back from the list view rather than from the
                        // captured variable; both are the same object.
                        HistoryMemberAdapter membersAdapter = (HistoryMemberAdapter) membersListView.getAdapter();
                        AccountInfo accountInfo = membersAdapter.getSelectedItem();
                        // With nothing selected (position -1), the tap does nothing.
                        if (accountInfo != null) {
                            Log.d(TAG, "getUserId is " + accountInfo.getUserid());
                            // The label switches to the chosen user id before the login result is
                            // known, and stays so on failure.
                            txtUserId.setText(accountInfo.getUserid());
                            IWorkContext workContext = getWorkContext();
                            IAuthenticationService authService = workContext.getService(IAuthenticationService.class);
                            // Logs in again with the saved id and password; the result comes back
                            // through this callback.
                            authService.Login(accountInfo.getUserid(), accountInfo.getPassword(), new IResponse<LoginResult>() {
                                @Override
                                public void onResponse(int responseCode, String reason, LoginResult data) {
                                    // On success the new result replaces the old one, and the
                                    // countdown restarts from a full 3 s with the list hidden; on
                                    // failure the reason is shown and the list stays open.
                                    if (responseCode == ResponseCode.LOGIN_SUCCESS) {
                                        mLoginResult = data;
                                        mLoginDownCountor.reset();
                                        mSwitchHistoryMembersDialog.hide();
                                    } else {
                                        MessageBox.show(AssistActivity.this, reason);
                                    }
                                }
                            });
                        }
                    }
                });
        //Login by other account
        mSwitchHistoryMembersDialog.findViewById(getResId("id", "txtTryLogin"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves for the regular login screen without reporting any result to the
                        // SDK.
                        Intent intent = new Intent(AssistActivity.this, LaunchActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        // Already logged in with an access token
        if (mLoginResult != null && !StringUtils.isEmpty(mLoginResult.getAccessToken())) {
            // A visitor with bind status 0 gets the visitor-bind prompt.
            if (mLoggedAccount.getAccountType() == AccountType.Visitor && mLoggedAccount.getBindStatus() == 0) {
                isContinuous = true;
                //Bind dialog
                mVisitorBindDialog = new Dialog(AssistActivity.this, getResId("style", "td_dialog_style"));
                mVisitorBindDialog.setContentView(getLayoutInflater()
                        .inflate(getResId("layout", "td_dialog_visitor_bind"),
                                (ViewGroup) getLayoutInflater().inflate(getResId("layout", "td_blank"), null)));
                // Same non-cancelable setup as the account list.
                mVisitorBindDialog.setCancelable(false);
                setDialogWidthResponsed(mVisitorBindDialog);
                mVisitorBindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        }
                        return false;
                    }
                });
                // Confirm stops the countdown first, so the login is not reported while the bind
                // choice is handled.
                mVisitorBindDialog.findViewById(getResId("id", "btnConfirm"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLoginDownCountor.cancel();
                                mVisitorBindDialog.hide();
                                IAccountPersister accountPersister = AssistActivity.this.getWorkContext().getService(IAccountPersister.class);
                                VisitorAccount visitor = accountPersister.getLastVisitorAccount();
                                // Logs the last saved visitor's details, only when it is present
                                // and validated.
                                if (visitor != null && visitor.isValidated()) {
                                    Log.d(TAG, "getAccountType : " + visitor.getAccountType());
                                    Log.d(TAG, "getUserId : " + visitor.getUserId());
                                    Log.d(TAG, "getBindStatus : " + visitor.getBindStatus());
                                    Log.d(TAG, "isValidated : " + visitor.isValidated());
                                }
                                // A valid visitor goes to PhoneRegisterActivity in visitor-bind
                                // mode, and this activity finishes without calling onLoginSuccess.
                                if (visitor != null && visitor.isValidated()) {
                                    Intent intent = new Intent(AssistActivity.this, PhoneRegisterActivity.class);
                                    intent.putExtra(PhoneRegisterActivity.Extra_Is_Visitor_Bind_Register, true);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    MessageBox.show(AssistActivity.this, "当前游客账号无效");
                                    // No bind flow takes over, so the login countdown runs again.
                                    mLoginDownCountor.reset();
                                }
                            }
                        });
                mVisitorBindDialog.findViewById(getResId("id", "btnCancel"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Declining the bind restarts the countdown from a full 3 s.
                                mVisitorBindDialog.hide();
                                mLoginDownCountor.reset();
                            }
                        });
                CheckBox ckCanVisitorBind = (CheckBox) mVisitorBindDialog.findViewById(getResId("id", "ckRemember"));
                // The box means "don't prompt again", so its checked state is the inverse of
                // canVisitorBind, and each change saves the inverse right away.
                ckCanVisitorBind.setChecked(!mGlobalSettings.canVisitorBind());
                ckCanVisitorBind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mGlobalSettings.setCanVisitorBind(!isChecked).save();
                    }
                });
                // When prompting is allowed, the dialog appears after a 3 s delay and the login
                // countdown is not started; it then starts only through the dialog's Cancel, or
                // through Confirm with an invalid visitor.
                if (mGlobalSettings.canVisitorBind()) {
                    mVisitorBindDialogTimer = new VisitorBindDialogTimer(3000, 1000);
                    mVisitorBindDialogTimer.start();
                } else {
                    mLoginDownCountor.start();
                }
            } else if ((mLoggedAccount.getAccountType() == AccountType.Visitor || mLoggedAccount.getAccountType() == AccountType.Member)
                    && !mLoggedAccount.hasMobileBind() && isContinuous) {
                mBindPhoneDialog = new Dialog(AssistActivity.this, getResId("style", "td_dialog_style"));
                mBindPhoneDialog.setContentView(getLayoutInflater()
                        .inflate(getResId("layout", "td_dialog_bind_phone"),
                                (ViewGroup) getLayoutInflater().inflate(getResId("layout", "td_blank"), null)));
                mBindPhoneDialog.setCancelable(false);
                setDialogWidthResponsed(mBindPhoneDialog);
                mBindPhoneDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        }
                        return false;
                    }
                });

                // The dialog has two steps in one view: phone entry and captcha entry, switched by
                // visibility.
                LinearLayout bindPhoneContainer = (LinearLayout) mBindPhoneDialog.findViewById(getResId("id", "bindPhoneContainer"));
                final LinearLayout bindPhoneCaptchaContainer = (LinearLayout) mBindPhoneDialog.findViewById(getResId("id", "bindPhoneCaptchaContainer"));
                // Opens on the phone-entry step.
                bindPhoneCaptchaContainer.setVisibility(View.GONE);
                final EditText txtPhone = (EditText) mBindPhoneDialog.findViewById(getResId("id", "txtPhone"));
                final EditText txtCaptcha = (EditText) mBindPhoneDialog.findViewById(getResId("id", "txtCaptcha"));
                final TextView txtPhoneDescription = (TextView) mBindPhoneDialog.findViewById(getResId("id", "txtPhoneDescription"));
                // 60 s resend lock for the captcha button, ticking once a second; the button must
                // be attached before any reset or stop, since those use it directly.
                final SendPhoneCaptchaDownCountor sendPhoneCaptchaDownCountor =
                        new SendPhoneCaptchaDownCountor(60000, 1000);
                sendPhoneCaptchaDownCountor.setSendCaptchaButton((Button) mBindPhoneDialog.findViewById(getResId("id", "btnSendCaptcha")));
                mBindPhoneDialog.findViewById(getResId("id", "btnCancel"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel drops focus, hides the dialog and restarts the login
                                // countdown from a full 3 s.
                                txtPhone.clearFocus();
                                mBindPhoneDialog.hide();
                                mLoginDownCountor.reset();
                            }
                        });
                mBindPhoneDialog.findViewById(getResId("id", "btnConfirm"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The countdown is cancelled before the phone number is checked.
                                mLoginDownCountor.cancel();
                                if (StringUtils.isEmpty(txtPhone.getText().toString())) {
                                    MessageBox.show(AssistActivity.this, "请输入手机号");
                                    return;
                                }
                                hideSoftInput(v);
                                txtPhone.clearFocus();
                                // Locks the send button for 60 s before the request, so it cannot
                                // be sent twice.
                                sendPhoneCaptchaDownCountor.reset();
                                BindPhoneSendCaptchaRequest.RequestParams requestParams = new BindPhoneSendCaptchaRequest.RequestParams(
                                        mLoggedAccount.getUserId(), txtPhone.getText().toString(), mLoggedAccount.getLoginToken());
                                Log.d(TAG, "mLoggedAccount.getUserId(): " + mLoggedAccount.getUserId());
                                // Sends the captcha request for the logged account's id and token;
                                // the result arrives in onFinished.
                                new BindPhoneSendCaptchaRequest(requestParams, new BindPhoneSendCaptchaRequest.SendBindPhoneCaptchaResponse() {
                                    @Override
                                    public void onFinished(BindPhoneSendCaptchaRequest.RequestResult result) {

                                        // On success, the captcha step replaces the phone step and
                                        // shows the entered number in red, through Html.fromHtml;
                                        // on failure, stop unlocks the button at once and the
                                        // message is shown.
                                        if (result.isSuccess()) {
                                            // {0} is replaced with the entered phone number before
                                            // the HTML markup is rendered.
                                            String content = StringUtils.format("您的手机号<font color=red>{0}</font>会收到一条带有验证码的短信", txtPhone.getText().toString());
                                            txtPhoneDescription.setText(Html.fromHtml(content));
                                            bindPhoneContainer.setVisibility(View.GONE);
                                            bindPhoneCaptchaContainer.setVisibility(View.VISIBLE);
                                        } else {
                                            sendPhoneCaptchaDownCountor.stop();
                                            MessageBox.show(AssistActivity.this, result.getMessage());
                                        }
                                    }
                                });
                            }
                        });

                // Resend from the captcha step, with the same 60 s lock; success only shows the
                // server's message.
                mBindPhoneDialog.findViewById(getResId("id", "btnSendCaptcha"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideSoftInput(v);
                                sendPhoneCaptchaDownCountor.reset();
                                BindPhoneSendCaptchaRequest.RequestParams requestParams = new BindPhoneSendCaptchaRequest.RequestParams(
                                        mLoggedAccount.getUserId(), txtPhone.getText().toString(), mLoggedAccount.getLoginToken());
                                new BindPhoneSendCaptchaRequest(requestParams, new BindPhoneSendCaptchaRequest.SendBindPhoneCaptchaResponse() {
                                    @Override
                                    public void onFinished(BindPhoneSendCaptchaRequest.RequestResult result) {
                                        if (result.isSuccess()) {
                                            MessageBox.show(AssistActivity.this, result.getMessage());
                                        } else {
                                            sendPhoneCaptchaDownCountor.stop();
                                            MessageBox.show(AssistActivity.this, result.getMessage());
                                        }
                                    }
                                });
                            }
                        });

                // An empty captcha is rejected locally; otherwise the phone, captcha, user id and
                // token go to the bind request.
                mBindPhoneDialog.findViewById(getResId("id", "btnBindPhone"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isEmpty(txtCaptcha.getText().toString())) {
                                    MessageBox.show(AssistActivity.this, "请输验证码");
                                    return;
                                }
                                hideSoftInput(v);
                                BindPhoneBindReqeust.RequestParams requestParams = new BindPhoneBindReqeust.RequestParams(
                                        mLoggedAccount.getUserId(), txtPhone.getText().toString(),
                                        mLoggedAccount.getLoginToken(), txtCaptcha.getText().toString()
                                );
                                new BindPhoneBindReqeust(requestParams, new BindPhoneBindReqeust.BindPhoneReqeustResponse() {
                                    @Override
                                    public void onFinished(BindPhoneBindReqeust.RequestResult result) {
                                        // Only a successful bind closes the dialog and restarts
                                        // the login countdown; a failure keeps the user on the
                                        // captcha step.
                                        if (result.isSuccess()) {
                                            mBindPhoneDialog.hide();
                                            MessageBox.show(AssistActivity.this, result.getMessage());
                                            mLoginDownCountor.reset();
                                        } else {
                                            MessageBox.show(AssistActivity.this, result.getMessage());
                                        }
                                    }
                                });
                            }
                        });

                // Back returns to phone entry without touching the resend lock or the login
                // countdown.
                mBindPhoneDialog.findViewById(getResId("id", "btnBackBindPhone"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideSoftInput(v);
                                bindPhoneContainer.setVisibility(View.VISIBLE);
                                bindPhoneCaptchaContainer.setVisibility(View.GONE);
                            }
                        });

                // Closing resets the dialog to the phone step for next time and starts the login
                // countdown.
                mBindPhoneDialog.findViewById(getResId("id", "btnCloseBindPhone"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideSoftInput(v);
                                mBindPhoneDialog.hide();
                                bindPhoneContainer.setVisibility(View.VISIBLE);
                                bindPhoneCaptchaContainer.setVisibility(View.GONE);
                                mLoginDownCountor.start();
                            }
                        });

                // The same inverted "don't prompt again" meaning as the visitor box, stored as
                // canPhoneBind.
                CheckBox ckCanPhoneBind = (CheckBox) mBindPhoneDialog.findViewById(getResId("id", "ckRemember"));
                ckCanPhoneBind.setChecked(!mGlobalSettings.canPhoneBind());
                ckCanPhoneBind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mGlobalSettings.setCanPhoneBind(!isChecked).save();
                    }
                });

                // When prompting is allowed, the phone-bind dialog appears after 3 s and the
                // countdown waits for it; otherwise the countdown starts now.
                if (mGlobalSettings.canPhoneBind()) {
                    mPhoneBindDialogTimer = new PhoneBindDialogTimer(3000, 1000);
                    mPhoneBindDialogTimer.start();
                } else {
                    mLoginDownCountor.start();
                }
            } else {
                // A logged account that needs no bind prompt starts the countdown straight away.
                mLoginDownCountor.start();
            }
        } else {
            // With no access token there is nothing to report yet, so the list gets a close button
            // that only finishes the activity.
            ImageView btnClose = (ImageView) mSwitchHistoryMembersDialog.findViewById(getResId("id", "btnClose"));
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setClickable(true);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mSwitchHistoryMembersDialog.show();
        }
    }

    /**
     * Click handler for switching accounts: it cancels all three timers, so no login report or
     * bind prompt fires while the list is open; the bind timers are not restarted afterwards.
     */
    public void onTrySwitchAccount(View view) {
        if (mLoginDownCountor != null)
            mLoginDownCountor.cancel();
        if (mVisitorBindDialogTimer != null)
            mVisitorBindDialogTimer.cancel();
        if (mPhoneBindDialogTimer != null)
            mPhoneBindDialogTimer.cancel();
        // Shows the prebuilt account list; a successful login from it resets the countdown.
        mSwitchHistoryMembersDialog.show();
    }

    // When timer finish, notify the SDK that the authentication has completed
    private void onLoginSuccess() {
        IResponse<LoginResult> reponse = getActivityContext().getTryLoginReponse();
        if (reponse != null) {
            // Reports LOGIN_SUCCESS with whichever result is current, either the intent's or the
            // one from a saved-account login.
            reponse.onResponse(ResponseCode.LOGIN_SUCCESS, "登录成功", mLoginResult);
        }
        finish();
    }

    @Override
    protected void onPause() {
        // Cancelled so no login is reported while the activity is not in the foreground; onResume
        // starts it again.
        mLoginDownCountor.cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A countdown that was running restarts from the full 3 s, unless the history list,
        // which cancelled it, is still open.
        if (isLoginCounting && !mSwitchHistoryMembersDialog.isShowing()) {
            mLoginDownCountor.reset();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the activity goes away, so their windows do not outlive it.
        if (mSwitchHistoryMembersDialog != null)
            mSwitchHistoryMembersDialog.dismiss();
        if (mVisitorBindDialog != null)
            mVisitorBindDialog.dismiss();
        if (mBindPhoneDialog != null)
            mBindPhoneDialog.dismiss();
        // A bind dialog still waiting for its delay must not show over a destroyed activity.
        if (mVisitorBindDialogTimer != null)
            mVisitorBindDialogTimer.cancel();
        if (mPhoneBindDialogTimer != null)
            mPhoneBindDialogTimer.cancel();
        // Timers are cancelled before the base class tears down the activity.
        super.onDestroy();
    }

    /**
     * Click handler that finishes without reporting a login result.
     */
    public void onClose(View view) {
        finish();
    }

    /**
     * Holds a single selection as a position, where -1 means nothing is selected.
     */
    private class HistoryMemberAdapter extends ArrayAdapter<AccountInfo> {
        /**
         * Starts at -1, so getSelectedItem returns null until a row is tapped or the single
         * account is preselected.
         */
        private int selectedPosition = -1;
        private List<AccountInfo> accounts;

        public HistoryMemberAdapter(Context context, int resource, List<AccountInfo> objects) {
            super(context, resource, objects);
            // ArrayAdapter keeps this same list, so removing from it here also changes what the
            // adapter shows.
            accounts = objects;
        }

        public void setSelectedPosition(int position) {
            Log.d(TAG, "position is " + position);
            selectedPosition = position;
        }

        public AccountInfo getSelectedItem() {
            // Returns null for -1; any other position is read from the adapter's current contents.
            return selectedPosition == -1 ? null : getItem(selectedPosition);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused; a new row is inflated only when none is given.
            if (view == null) {
                view = getLayoutInflater()
                        .inflate(getResId("layout", "td_dialog_switch_histroy_members_item"), null);
            }
            // The row shows the account's display name and last login date.
            final AccountInfo account = getItem(position);
            TextView txtUserId = (TextView) view.findViewById(getResId("id", "txtUserId"));
            TextView txtDescription = (TextView) view.findViewById(getResId("id", "txtDescription"));
            txtUserId.setText(account.getDisplayName());
            txtDescription.setText(account.getLastestLoginDate());
            ImageView btnDelete = (ImageView) view.findViewById(getResId("id", "btnDelete"));
            // A fresh delete listener is attached on every bind, so a recycled row always deletes
            // the account it currently shows.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "btnDelete item onClick");
                    AlertDialog.Builder alert = new AlertDialog.Builder(AssistActivity.this);
                    alert.setTitle("提示");
                    alert.setMessage(StringUtils.format("删除历史账号{0}？", account.getDisplayName()));
                    alert.setNegativeButton("取消", null);
                    // Deletion happens only after the user confirms; the negative button just
                    // closes the alert.
                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Example: with accounts A, B, C and C selected at 2, deleting A
                            // leaves B, C, and indexOf finds C at 1; deleting C itself gives -1,
                            // which clears the selection.
                            AccountInfo selected = getSelectedItem();
                            accounts.remove(account);
                            // The selection follows its account, or is cleared with it.
                            setSelectedPosition(accounts.indexOf(selected));
                            notifyDataSetChanged();
                            // Removes the account from the saved history as well as from the list
                            // on screen.
                            AssistActivity.this.getWorkContext().getService(IAccountContext.class).deleteHistoryAccount(account);
                            // When the last saved account is deleted, the list's empty state is
                            // shown, then the activity leaves for LaunchActivity.
                            if (accounts.size() == 0) {
                                mSwitchHistoryMembersDialog.findViewById(getResId("id", "txtHistoryAccountIsEmpty")).setVisibility(View.VISIBLE);
                                mSwitchHistoryMembersDialog.findViewById(getResId("id", "membersListView")).setVisibility(View.GONE);
                                mSwitchHistoryMembersDialog.findViewById(getResId("id", "btnLogin")).setVisibility(View.GONE);
                                Intent intent = new Intent(AssistActivity.this, LaunchActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    alert.show();
                }
            });
            return view;
        }
    }

    /**
     * Drives the automatic login report; reset always gives a full 3 s from the moment it is
     * called.
     */
    private class LoginDownCountor extends CountDownTimer {
        public LoginDownCountor(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on the first tick and never cleared, so onResume knows the countdown had begun.
            isLoginCounting = true;
            // Integer division happens before the rounding, so 2999 ms remaining is logged as 2
            // seconds.
            Log.d(TAG, String.valueOf(Math.round(millisUntilFinished / 1000)) + "秒");
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "DownCountor onFinish");
            // Disables the switch-account label so it can't be used as the activity closes.
            txtSwitchAccount.setClickable(false);
            onLoginSuccess();
        }

        /**
         * Cancel before start, so a running countdown restarts instead of running twice.
         */
        public void reset() {
            cancel();
            start();
        }
    }

    /**
     * Shows the remaining seconds on the send button and re-enables it when the time is up.
     */
    private class SendPhoneCaptchaDownCountor extends CountDownTimer {
        private Button btnCaptcha;

        public SendPhoneCaptchaDownCountor(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 45500 ms remaining gives 45500 / 1000 = 45, which is shown on the button
            // with the seconds suffix.
            btnCaptcha.setText(String.valueOf(Math.round(millisUntilFinished / 1000)) + "秒");
        }

        @Override
        public void onFinish() {
            // Unlocks the button and sets it to the retry label.
            btnCaptcha.setEnabled(true);
            btnCaptcha.setText("重新获取");
        }

        /**
         * Ends the lock early by calling onFinish directly, so the button is usable again at once
         * after a failed request.
         */
        public void stop() {
            cancel();
            onFinish();
        }

        /**
         * The button is disabled before the timer restarts, so it stays locked for the full 60 s.
         */
        public void reset() {
            btnCaptcha.setEnabled(false);
            cancel();
            start();
        }

        public void setSendCaptchaButton(Button button) {
            this.btnCaptcha = button;
        }
    }

    /**
     * A pure 3 s delay: ticks do nothing, and when it finishes the visitor-bind dialog is shown if
     * it was built.
     */
    private class VisitorBindDialogTimer extends CountDownTimer {
        public VisitorBindDialogTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The null check covers the case where intiView did not build the dialog.
            if (mVisitorBindDialog != null) {
                mVisitorBindDialog.show();
            }
        }
    }

    /**
     * The same 3 s delay as VisitorBindDialogTimer, but it shows the phone-bind dialog.
     */
    private class PhoneBindDialogTimer extends CountDownTimer {

        public PhoneBindDialogTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Shows the phone-bind dialog only if intiView built it.
            if (mBindPhoneDialog != null) {
                mBindPhoneDialog.show();
            }
        }
    }

}
