/*
 * Public fields that WXLoginRequest fills from a WeChat login reply.
 */
package com.solrelor.msdk.member.models;

/**
 * 微信登录返回参数
 */
public class WXLoginResult
{
    public String userId;
    public boolean isNewWXUser;
    public String token;
    public String nickName;
    // 自动登录时使用
    public String xToken;
}
