/*
 * Mutable holder of channel, app, WX app, game and domain-type values, each read and written
 * through a plain getter and setter with no validation or defaults.
 */
package com.solrelor.msdk.framework.configs;

public class GlobalConfig {
    private String _channelId;
    private String _appId;
    private String _WXAppID;
    /**
     * Stays 0 until setDomainType is called, while the String fields stay null until set.
     */
    private int _domainType;
    private String _gameId;


    public String getChannelId() {
        return _channelId;
    }

    public void setChannelId(String channelId) {
        _channelId = channelId;
    }

    public String getAppId() {
        return _appId;
    }

    public void setAppId(String appId) {
        _appId = appId;
    }

    public int getDomainType() {
        return _domainType;
    }

    public void setDomainType(int domainType) {
        _domainType = domainType;
    }

    public String getGameId() {
        return _gameId;
    }

    public void setGameId(String gameId) {
        _gameId = gameId;
    }

    public String getWXAppID() { return _WXAppID; }

    public void setWXAppID(String appId) { _WXAppID = appId; }
}
