/*
 * Holds the game's main Activity and the callbacks for login, register, pay and change-password
 * results, and binds a floating toolbar service. init stores the Activity and binds the service on
 * the first call only; the binder later delivers the service asynchronously into
 * _floatWindowService. setTryLoginReponse wraps the caller's callback, so a successful login first
 * shows the floating view when the service is connected, then forwards the result unchanged.
 */
package com.solrelor.msdk.framework.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solrelor.msdk.billing.models.PayResult;
import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.member.models.ChangePasswordResult;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.models.RegisterResult;
import com.solrelor.msdk.member.toolbar.FloatWindowService;

/**
 * 保存游戏主Activity、应用上下文以及SDK各操作的回调
 */
public class ActivityContext {
    private Activity _mainActivity;

    private IResponse<LoginResult> _tryLoginReponse;
    private IResponse<RegisterResult> _tryRegisterReponse;
    private IResponse<PayResult> _tryPayResponse;
    private IResponse<ChangePasswordResult> _tryChangePasswordReponse;
    /**
     * Non-null after the first init, which is how later init calls skip a second bind.
     */
    private ServiceConnection _floatWindowConnection;
    /**
     * Null until the service connects and again after it disconnects, so every reader must check
     * it.
     */
    private FloatWindowService _floatWindowService;

    public ActivityContext(IWorkContext workContext) {
    }

    public void init(Activity activity) {
        _mainActivity = activity;
        // 悬浮工具栏服务随主Activity绑定一次，登录成功后显示
        if (_floatWindowConnection == null) {
            _floatWindowConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Only a FloatWindowServiceBinder yields the service; any other binder leaves
                    // the field unchanged.
                    if (service instanceof FloatWindowService.FloatWindowServiceBinder) {
                        _floatWindowService = ((FloatWindowService.FloatWindowServiceBinder) service).getService();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    _floatWindowService = null;
                }
            };
            // The bind uses the first Activity passed to init; later calls only replace
            // _mainActivity.
            activity.bindService(new Intent(activity, FloatWindowService.class), _floatWindowConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public Activity getMainActivity() {
        return _mainActivity;
    }

    public Context getAppContext() {
        // Returns null before init has been called.
        return _mainActivity == null ? null : _mainActivity.getApplicationContext();
    }

    public IResponse<LoginResult> getTryLoginReponse() {
        return _tryLoginReponse;
    }

    public void setTryLoginReponse(final IResponse<LoginResult> response) {
        // A null response clears the callback instead of wrapping null.
        _tryLoginReponse = response == null ? null : new IResponse<LoginResult>() {
            @Override
            public void onResponse(int responseCode, String responseMessage, LoginResult data) {
                // If the service has not connected yet, the floating view is not shown, but the
                // result is still forwarded to the caller.
                if (responseCode == ResponseCode.LOGIN_SUCCESS && _floatWindowService != null) {
                    _floatWindowService.showFloatView();
                }
                response.onResponse(responseCode, responseMessage, data);
            }
        };
    }

    public IResponse<RegisterResult> getTryRegisterReponse() {
        return _tryRegisterReponse;
    }

    public void setTryRegisterReponse(IResponse<RegisterResult> response) {
        _tryRegisterReponse = response;
    }

    public IResponse<PayResult> getTryPayResponse() {
        return _tryPayResponse;
    }

    public void setTryPayResponse(IResponse<PayResult> response) {
        _tryPayResponse = response;
    }

    public IResponse<ChangePasswordResult> getTryChangePasswordReponse() {
        return _tryChangePasswordReponse;
    }
}
