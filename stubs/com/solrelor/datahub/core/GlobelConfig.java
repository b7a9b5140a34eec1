// Stand-in for the DataHub SDK's GlobelConfig (spelled so): the app and channel ids from init.
package com.solrelor.datahub.core;

public class GlobelConfig {
    public String appId;
    public String channelId;
}
