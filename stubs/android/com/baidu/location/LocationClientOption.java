// Stand-in for the Baidu location SDK's LocationClientOption: only the scan span takes effect.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    int scanSpan;

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored here, so coordinates stay in Android's own system; the Baidu SDK returns them in
     * this type.
     */
    public void setCoorType(String type) {
    }

    public void setIsNeedAddress(boolean b) {
    }

    public void setOpenGps(boolean b) {
    }

    public void setLocationNotify(boolean b) {
    }

    public void setIsNeedLocationDescribe(boolean b) {
    }

    public void setIsNeedLocationPoiList(boolean b) {
    }

    public void setIgnoreKillProcess(boolean b) {
    }

    public void SetIgnoreCacheException(boolean b) {
    }

    public void setEnableSimulateGps(boolean b) {
    }
}
