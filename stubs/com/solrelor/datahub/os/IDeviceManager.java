// Stand-in for the DataHub SDK's IDeviceManager service (registered by TDreamDHSDK.init).
package com.solrelor.datahub.os;

public interface IDeviceManager {
    DeviceInfo getDeviceInfo();
}
