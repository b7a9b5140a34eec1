/*
 * Carries the token from a registration. adultTag stays null unless setAdultTag is called after
 * construction.
 */
package com.solrelor.msdk.member.models;

public class RegisterResult
{
	private String accessToken;
	private Integer adultTag;

	public RegisterResult(String token)
	{
		this.accessToken = token;
	}

	public String getAccessToken()
	{
		return this.accessToken;
	}

	public void setAdultTag(Integer iAdultTag)
	{
		this.adultTag = iAdultTag;
	}

	public Integer getAdultTag()
	{
		return this.adultTag;
	}
}
