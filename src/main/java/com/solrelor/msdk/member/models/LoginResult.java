/*
 * Serializable wrapper that carries only the access token from a login.
 */
package com.solrelor.msdk.member.models;

import java.io.Serializable;

public class LoginResult implements Serializable
{
	private String accessToken;

	public LoginResult(String token)
	{
		this.accessToken = token;
	}

	public String getAccessToken()
	{
		return this.accessToken;
	}
}
