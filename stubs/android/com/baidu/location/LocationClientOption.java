// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client reports once per
// start() whatever the options say, so they are accepted and not kept.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int span) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
