/*
 * Immutable holder for a guest registration reply. The constructor sets the user id, guest id,
 * token, platform id, bind status and bound uid, and only getters follow, so the values never
 * change afterwards.
 */
package com.solrelor.msdk.member.models;

public class GuestRegisterResult
{
	private String userId;
	private String guestId;
	private String token;
	private String pfId;
	private int bindStatus;
	private String bindUid;

	public GuestRegisterResult(String userId, String guestId, String token, String pfId, int bindStatus, String bindUid)
	{
		this.userId = userId;
		this.guestId = guestId;
		this.token = token;
		this.pfId = pfId;
		this.bindStatus = bindStatus;
		this.bindUid = bindUid;
	}

	public String getUserId()
	{
		return this.userId;
	}

	public String getGuestId()
	{
		return this.guestId;
	}

	public String getToken()
	{
		return this.token;
	}

	public String getPfId()
	{
		return this.pfId;
	}

	public int getBindStatus()
	{
		return this.bindStatus;
	}

	public String getBindUid()
	{
		return this.bindUid;
	}
}
