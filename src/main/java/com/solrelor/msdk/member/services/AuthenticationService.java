/*
 * Implements the member auth operations by starting the matching API request and translating its
 * callback for the caller. Each method returns at once. True means a request was started, and
 * false means local checks rejected the input; the real outcome arrives later through the
 * IResponse. On a successful login or registration, the service builds a MemberAccount or
 * WXAccount and stores it on the shared work context with setLoggedAccount. This happens before
 * the caller is notified, so the account is already set when the caller's callback runs.
 */
package com.solrelor.msdk.member.services;

import android.util.Log;

import com.solrelor.msdk.framework.core.IResponse;
import com.solrelor.msdk.framework.core.ResponseCode;
import com.solrelor.msdk.framework.core.IWorkContext;
import com.solrelor.msdk.framework.security.accounts.MemberAccount;
import com.solrelor.msdk.framework.security.accounts.WXAccount;
import com.solrelor.msdk.framework.utility.StringUtils;
import com.solrelor.msdk.member.api.ChangePasswordRequest;
import com.solrelor.msdk.member.api.GetLoginTicketRequest;
import com.solrelor.msdk.member.api.LoginRequest;
import com.solrelor.msdk.member.api.PhoneRegisterRequest;
import com.solrelor.msdk.member.api.ResetFindPasswordRequest;
import com.solrelor.msdk.member.api.UsernameRegisterSetPasswordRequest;
import com.solrelor.msdk.member.api.WXAutoLoginRequest;
import com.solrelor.msdk.member.api.WXLoginRequest;
import com.solrelor.msdk.member.models.ChangePasswordResult;
import com.solrelor.msdk.member.models.LoginResult;
import com.solrelor.msdk.member.models.RegisterResult;
import com.solrelor.msdk.member.models.WXAutoLoginResult;
import com.solrelor.msdk.member.models.WXLoginResult;

public class AuthenticationService implements IAuthenticationService
{
	private final static String TAG = "AuthService_Tag";

	/**
	 * Supplies the app id for every request and receives the logged-in account.
	 */
	private IWorkContext _workContext;

	public AuthenticationService(IWorkContext workContext)
	{
		this._workContext = workContext;
	}

	@Override
	public boolean Login(final String userId, final String password, final IResponse<LoginResult> response)
	{
		// Login is two requests in sequence. A ticket is fetched first, and the actual login is
		// sent with that ticket only on GET_LOGIN_TICKET_SUCCESS.
		GetLoginTicketRequest getLoginTicketRequest = new GetLoginTicketRequest(
				this._workContext.getAppId(),
				new IResponse<String>()
				{
					@Override
					public void onResponse(int responseCode, String responseMessage, final String ticket)
					{
						Log.d(TAG, "getLoginTicketRequest responseCode is " + responseCode);
						Log.d(TAG, "getLoginTicketRequest ticket received: " + (ticket != null));
						if (responseCode == ResponseCode.GET_LOGIN_TICKET_SUCCESS)
						{
							Log.d(TAG, "LoginRequest");
							LoginRequest loginRequest = new LoginRequest(_workContext.getAppId(), userId, password, ticket, new IResponse<LoginRequest.RequestResult>()
							{
								@Override
								public void onResponse(int responseCode, String responseMessage, LoginRequest.RequestResult requestResult)
								{
									if (responseCode == ResponseCode.LOGIN_SUCCESS)
									{
										// The password is stored on the account together with the
										// token, mobile-bind flag and adult tag from the login
										// reply.
										MemberAccount account = new MemberAccount(userId, password, requestResult.getAccessToken());
										account.setMobileBind(requestResult.hasMobileBind());
										account.setAdultTag(requestResult.getAdultTag());
										_workContext.setLoggedAccount(account);
									}

									if (response!=null)
									{
										// The caller gets the response code unchanged, and a
										// LoginResult is built from requestResult for every code,
										// not only for success.
										response.onResponse(responseCode, responseMessage, new LoginResult(requestResult.getAccessToken()));
									}
								}
							});
						} else
						{
							if (response!=null)
							{
								// A ticket failure is reported as LOGIN_ERROR, but the ticket
								// request's own message is passed through.
								response.onResponse(ResponseCode.LOGIN_ERROR, responseMessage, null);
							}
						}
					}
				});

		return true;
	}

	@Override
	public boolean register(String userId, String password, String visitor, String uname, String usid, final IResponse<RegisterResult> response)
	{
		// An empty id or password is rejected synchronously. The callback fires with
		// ACCOUNT_REGISTER_ERROR before the method returns false, and no request is made.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(password))
		{
			if (response!=null)
			{
				response.onResponse(ResponseCode.ACCOUNT_REGISTER_ERROR, "账号或密码为空", null);
			}
			return false;
		}

		UsernameRegisterSetPasswordRequest request =
				new UsernameRegisterSetPasswordRequest(this._workContext.getAppId(), userId, password, visitor, uname, usid, new IResponse<String>()
				{
					@Override
					public void onResponse(int responseCode, String responseMessage, String requestResult)
					{
						if (responseCode == ResponseCode.ACCOUNT_REGISTER_SUCCESS)
						{
							// 返回格式为 "token#成年标记"
							String[] array = requestResult.split("#");
							// The reply must be a token, then #, then an integer. For example,
							// abc#1 splits into token abc and adult tag 1.
							String token = array[0];
							Integer iAdultTag = Integer.parseInt(array[1]);
							MemberAccount account = new MemberAccount(userId, password, token);
							account.setAdultTag(iAdultTag);
							// The adult tag goes only onto the stored account; the RegisterResult
							// handed back carries just the token.
							_workContext.setLoggedAccount(account);

							if (response!=null)
							{
								response.onResponse(responseCode, responseMessage, new RegisterResult(token));
							}
						} else if (responseCode == ResponseCode.ACCOUNT_BIND_REGISTER_SUCCESS)
						{
							// A bind-register success returns the token part but stores no
							// account, so the logged account is left as it was.
							final RegisterResult registerResult = new RegisterResult(requestResult.split("#")[0]);
							if (response!=null)
							{
								response.onResponse(responseCode, responseMessage, registerResult);
							}
						} else
						{
							if (response!=null)
							{
								response.onResponse(responseCode, responseMessage, null);
							}
						}
					}
				});

		return true;
	}

	@Override
	public boolean register(String phone, String password, String captcha, String visitor, final IResponse<RegisterResult> response)
	{
		// All three fields are required, and empty input is reported synchronously as
		// REGISTER_ERROR.
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(password) || StringUtils.isEmpty(captcha))
		{
			if (response!=null)
			{
				response.onResponse(ResponseCode.REGISTER_ERROR, "账号、密码或验证码为空", null);
			}
			return false;
		}
		final String mobile = phone;
		final String pwd = password;
		//request
		PhoneRegisterRequest request =
				new PhoneRegisterRequest(this._workContext.getAppId(), phone, password, captcha, visitor, new IResponse<String>()
				{
					@Override
					public void onResponse(int responseCode, String responseMessage, String requestResult)
					{
						if (responseCode == ResponseCode.PHONE_REGISTER_SUCCESS)
						{
							// Here the reply string is the token itself, with no # suffix. The
							// account is marked as mobile-bound, with the phone number as its user
							// id.
							MemberAccount account = new MemberAccount(mobile, pwd, requestResult);
							account.setMobileBind(true);
							_workContext.setLoggedAccount(account);

							if (response!=null)
							{
								response.onResponse(responseCode, responseMessage, new RegisterResult(requestResult));
							}
						} else if (responseCode == ResponseCode.PHONE_BIND_REGISTER_SUCCESS)
						{
							final RegisterResult registerResult = new RegisterResult(requestResult);
							if (response!=null)
							{
								response.onResponse(responseCode, responseMessage, registerResult);
							}
						} else
						{
							if (response!=null)
							{
								response.onResponse(responseCode, responseMessage, null);
							}
						}
					}
				});
		return true;
	}

	@Override
	public boolean changePassword(String userId, String oldPassword, String newPassword, final IResponse<ChangePasswordResult> response)
	{
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword))
		{
			if (response!=null)
			{
				response.onResponse(ResponseCode.CHANGE_PASSWORD_ERROR, "账号、密码为空", null);
			}
			return false;
		}
		//request
		ChangePasswordRequest request =
				new ChangePasswordRequest(this._workContext.getAppId(), userId, oldPassword, newPassword, new IResponse<Void>()
				{
					@Override
					public void onResponse(int responseCode, String responseMessage, Void requestResult)
					{
						if (responseCode == ResponseCode.CHANGE_PASSWORD_SUCCESS)
						{
							if (response!=null)
							{
								// Success yields an empty ChangePasswordResult; no stored account
								// is touched here.
								response.onResponse(responseCode, responseMessage, new ChangePasswordResult());
							}
						} else
						{
							if (response!=null)
							{
								response.onResponse(responseCode, responseMessage, null);
							}
						}
					}
				});
		return true;
	}

	@Override
	public boolean resetPasswordByFind(String userId, String password, String captcha, final ResetFindPasswordRequest.ResetFindPasswordResponse response)
	{
		//request
		ResetFindPasswordRequest request =
				new ResetFindPasswordRequest(this._workContext.getAppId(), userId, password, captcha, response);
		// There is no local check here: the caller's response goes straight to the request, so
		// this always returns true.
		return true;
	}

	/**
	 * 微信登录
	 */
	@Override
	public boolean WXLogin(String code, final IResponse<LoginResult> response)
	{
		// 请求微信登录接口
		WXLoginRequest wxLoginRequest = new WXLoginRequest(code, new IResponse<WXLoginResult>()
		{
			@Override
			public void onResponse(int responseCode, String responseMessage, WXLoginResult wxLoginResult)
			{
				if (responseCode == ResponseCode.LOGIN_SUCCESS)
				{
					// 登陆成功
					WXAccount account = new WXAccount(wxLoginResult.userId, wxLoginResult.token, wxLoginResult.xToken);
					// The xToken from the reply is kept on the account alongside the token;
					// WXAutoLogin takes such an xToken as its input.
					_workContext.setLoggedAccount(account);
				}

				if (response!=null)
				{
					// WXLoginRequest never passes a null result, so a LoginResult is built even on
					// failure. Its token is null unless the reply set it before failing.
					response.onResponse(responseCode, responseMessage, new LoginResult(wxLoginResult.token));
				}
			}
		});

		return true;
	}

	/**
	 * 微信自动登录
	 */
	@Override
	public boolean WXAutoLogin(final String xToken, String userId, final IResponse<LoginResult> response)
	{
		// 请求微信自动登录接口
		WXAutoLoginRequest request = new WXAutoLoginRequest(xToken, userId, new IResponse<WXAutoLoginResult>()
		{
			@Override
			public void onResponse(int responseCode, String responseMessage, WXAutoLoginResult wxAutoLoginResult)
			{
				if (responseCode == ResponseCode.LOGIN_SUCCESS)
				{
					// 登陆成功
					WXAccount account = new WXAccount(wxAutoLoginResult.userId, wxAutoLoginResult.Token, xToken);
					// The account keeps the xToken the caller passed in, not a value from the
					// reply.
					_workContext.setLoggedAccount(account);
				}

				if (response!=null)
				{
					response.onResponse(responseCode, responseMessage, new LoginResult(wxAutoLoginResult.Token));
				}
			}
		});

		return true;
	}
}
