package com.solrelor.msdk.wxshare;

import android.graphics.Bitmap;

public class wxShareContent {

	public static enum ENUM_SHAREWAY {
		WX_SHAREWAY_SESSIONS,   //分享到好友会话
		WX_SHAREWAY_TIMELINE,  //分享到朋友圈
		WX_SHAREWAY_FAVORITE  //分享到收藏
	}

	/** 分享类型 */
	public static enum ENUM_SHARETYPE {
		WX_SHARETYPE_TXT,   //分享文本
		WX_SHARETYPE_PIC,   //分享图片
		WX_SHARETYPE_WEB,   //分享网页
		WX_SHARETYPE_AUDIO,   //分享声音
		WX_SHARETYPE_VIDEO  //分享视频
	}

	public ENUM_SHARETYPE p_WX_SHARETYPE = ENUM_SHARETYPE.WX_SHARETYPE_TXT;
	public ENUM_SHAREWAY p_WX_SHAREWAY = ENUM_SHAREWAY.WX_SHAREWAY_SESSIONS;
	public String txtDesc;
	public String urlLower;  //only for audio music url
	public String txtShare;  //分享文本
	public String urlShare;  //分享链接

	public Bitmap imgShare;  //  分享图片
	public Bitmap imgThumb; //  分享缩略图

	public String txtTitle;

}
