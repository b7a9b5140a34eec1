/*
 * Plain holder of public configuration fields with no behaviour; every field, including the
 * Boolean, starts as null.
 */
package com.solrelor.msdk.framework.configs;

public class ConfigEntry {
    public String ChannelID;
    public String AppID;
    public String PackageName;
    public String WXAppID;
    public String SDKVersion;
    public String Domain;
    public Boolean DataHubEnabled;



    public ConfigEntry ()
    {

    }
}
