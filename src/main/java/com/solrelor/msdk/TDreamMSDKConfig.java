/*
 * Mutable settings passed to TDreamMSDK.init, whose SyncConfig reply may overwrite the WX app id,
 * the DataHub flag, the platform-pay flag and the domain. The app id starts as "n/a", the domain
 * as 0, and the WeiXin, DataHub, ReYun and TalkingData flags as true; the other fields start null.
 */
package com.solrelor.msdk;

public class TDreamMSDKConfig {
    private String _appId = "n/a";
    private String _gameId;
    private Integer _domainType = 0;
    private String _channelId;
    private String _WXAppID;
    /**
     * No default, so getPlatformPay returns null until the caller or the SyncConfig reply sets it.
     */
    private Boolean _hasPlatformPay;
    private boolean _hasWeiXin = true;

    private Boolean _DataHubEnabled=true;

    private String reYunKey;
    private boolean reYunEnable=true;

    /**
     * Overwritten by TDreamMSDK.init from manifest meta-data before TalkingData starts, whatever
     * the caller set.
     */
    private String talkingDataKey;
    private boolean talkingDataEnable=true;

    public String getAppId() {
        return _appId;
    }

    /**
     * There is no separate game-id setter: _gameId always mirrors the last app id set here and
     * stays null until this is called.
     */
    public void setAppId(String appId) {
        _appId = appId;
        _gameId = appId;
    }
    public Boolean getPlatformPay(){return _hasPlatformPay;}
    public void setPlatformPay(Boolean platformPay){  _hasPlatformPay = platformPay;}
    public boolean isHasWeiXin() {
        return _hasWeiXin;
    }

    public void setHasWeiXin(boolean hasWeiXin) {
        this._hasWeiXin = hasWeiXin;
    }

    public String getGameId() {
		return _gameId;
	}
    public void setDomain(int domainType){
        _domainType = domainType;
    }
    public Integer getDomain(){
        return _domainType;
    }

    public void setChannelId(String channelId) {
        _channelId = channelId;
    }
    public String getChannelId() {
        return _channelId;
    }
    public void setDataHubEnabled(Boolean enabled){
        _DataHubEnabled = enabled;
    }
    public Boolean getDataHubEnabled(){
        return _DataHubEnabled;
    }
    public String getWXAppID() {
        return _WXAppID;
    }
    public void setWXAppID(String appId) {
        _WXAppID = appId;
    }

    /*======锐云统计方法需要使用的函数=========*/
    public String getReYunKey() {
        return reYunKey;
    }
    public void setReYunKey(String keyStr){
        this.reYunKey = keyStr;
    }

    public boolean isReYunEnable() {
        return reYunEnable;
    }

    public void setReYunEnable(boolean enable) {
        this.reYunEnable = enable;
    }


    /*=============================锐云统计结束==================*/
    /*============talkingData===初始化代码=============*/
    public String getTalkingDataKey() {
        return talkingDataKey;
    }
    public void setTalkingDataKey(String talkingDataKey) {
        this.talkingDataKey = talkingDataKey;
    }

    public boolean isTalkingDataEnable() {
        return talkingDataEnable;
    }

    public void setTalkingDataEnable(boolean talkingDataEnable) {
        this.talkingDataEnable = talkingDataEnable;
    }

    /*============talkingData===初始化代码 end =============*/
}
