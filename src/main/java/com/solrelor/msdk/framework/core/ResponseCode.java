/*
 * Integer result codes that callers compare against to tell the outcome of share, init, login,
 * ticket, register, captcha, password, pay and bind operations. The share codes are 0, 126 and
 * 127; the rest run upward from 100 in groups of success, error and, where present, cancel or
 * unknown.
 */
package com.solrelor.msdk.framework.core;

public interface ResponseCode {
    /**
     * Fields of an interface are implicitly public static final, so any class can read them as
     * constants without an instance.
     */
    int SHARE_SUCCESS = 0;                                      // 分享成功
    int SHARE_FAILED = 126;                                     // 分享失败
    int SHARE_CANCEL = 127;                                     // 分享取消

    int INIT_SUCCESS = 100;						                // 初始化成功
    int INIT_ERROR = 101;

    int LOGIN_SUCCESS = 102;					                // 登陆成功
    int LOGIN_ERROR = 103;						                // 登陆失败
    int LOGIN_CANCEL = 104;						                // 取消登陆

    int GET_LOGIN_TICKET_SUCCESS = 105;			                // 获取登录票据成功
    int GET_LOGIN_TICKET_ERROR = 106;			                // 获取登录票据失败
    int REGISTER_SUCCESS = 107;					                // 注册成功
    int REGISTER_ERROR = 108;					                // 注册失败
    int REGISTER_CANCEL = 109;					                // 取消注册

    int PHONE_REGISTER_SUCCESS = 110;			                // 手机注册成功
    int PHONE_REGISTER_ERROR = 111;				                // 手机注册失败
    int GET_PHONE_REGISTER_CAPTCHA_SUCCESS = 112;               // 获取手机注册验证码成功
    int GET_PHONE_REGISTER_CAPTCHA_ERROR = 113;                 // 获取手机注册验证码失败

    int ACCOUNT_REGISTER_SUCCESS = 114;				            // 账号注册成功
    int ACCOUNT_REGISTER_ERROR = 115;				            // 账号注册失败

    int SEND_CAPTCHA_SUCCESS = 116;					            // 发送验证码成功
    int SEND_CAPTCHA_ERROR = 117;					            // 发送验证码失败
    int CHANGE_PASSWORD_SUCCESS = 118;					        // 修改密码成功
    int CHANGE_PASSWORD_ERROR = 119;						    // 修改密码失败
    int CHANGE_PASSWORD_CANCEL = 120;						    // 取消修改密码

    int PAY_SUCCESS = 121;				                        // 支付成功
    int PAY_ERROR = 122;						                // 支付失败
    int PAY_CANCEL = 123;						                // 取消支付
    int PAY_UNKNOWN = 124;						                // 支付状态未知

    int ACCOUNT_BIND_REGISTER_SUCCESS = 124;		            // 账号绑定注册成功

    int PHONE_BIND_REGISTER_SUCCESS = 125;			            // 绑定手机成功
}
