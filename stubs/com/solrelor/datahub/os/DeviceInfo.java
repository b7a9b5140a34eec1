// Stand-in for the DataHub SDK's device information (IDeviceManager.getDeviceInfo): the display
// size in pixels.
package com.solrelor.datahub.os;

public class DeviceInfo {
    public int Device_Width;
    public int Device_Height;
}
