// Stand-in for the DataHub SDK's TDreamDHSDKConfig: the settings TDreamDHSDK.init takes.
package com.solrelor.datahub;

public class TDreamDHSDKConfig {
    public String appId;
    public String channelId;
    public int domainType;
    public boolean enabled;
}
