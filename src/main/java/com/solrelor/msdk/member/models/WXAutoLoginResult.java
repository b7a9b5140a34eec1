/*
 * Public fields filled from a WeChat auto-login reply.
 */
package com.solrelor.msdk.member.models;

/**
 * 微信自动登录请求返回参数
 */
public class WXAutoLoginResult
{
    public String userId;
    public String Token;
    public String nackName;
}
