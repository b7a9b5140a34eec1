/*
 * Contract for the member auth operations. Each method starts an asynchronous request, returns a
 * boolean at once, and reports the outcome through its callback.
 */
package com.solrelor.msdk.member.services;

import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.member.api.ResetFindPasswordRequest;
import com.solrelor.msdk.member.models.ChangePasswordResult;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.models.RegisterResult;

public interface IAuthenticationService
{
	boolean Login(String userId, String password, IResponse<LoginResult> response);

	/**
	 * Username registration, where visitor, uname and usid are forwarded unchanged to the request.
	 */
	boolean register(String userId, String password, String visitor, String uname, String usid, IResponse<RegisterResult> response);

    /**
     * Phone registration, which needs a captcha in addition to the phone number and password.
     */
    boolean register(String phone, String password, String captcha, String visitor, IResponse<RegisterResult> response);

    boolean changePassword(String userId, String oldPassword, String newPassword, IResponse<ChangePasswordResult> response);

    /**
     * 微信登录
     */
    boolean WXLogin(String code, IResponse<LoginResult> response);

    /**
     * 微信自动登录
     */
    boolean WXAutoLogin(String xToken, String userId, IResponse<LoginResult> response);

    boolean resetPasswordByFind(String userId, String newPassword, String captcha, ResetFindPasswordRequest.ResetFindPasswordResponse response);
}
