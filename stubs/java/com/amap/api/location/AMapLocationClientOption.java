// Stand-in for the AMap location SDK (com.amap.api.location), written from this app's calls: the settings of a location client (mode, one-shot or interval).
package com.amap.api.location;

public class AMapLocationClientOption {

    /** Which providers are asked: GPS only, network only, or GPS then network. */
    public enum AMapLocationMode {
        Battery_Saving,
        Device_Sensors,
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private long interval = 2000;
    private boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        if (mode != null) {
            locationMode = mode;
        }
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        onceLocationLatest = latest;
        return this;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    /** Time between two reports in interval mode, in milliseconds (at least 1000). */
    public AMapLocationClientOption setInterval(long millis) {
        interval = Math.max(1000, millis);
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    AMapLocationClientOption copy() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.locationMode = locationMode;
        option.onceLocation = onceLocation;
        option.onceLocationLatest = onceLocationLatest;
        option.interval = interval;
        option.needAddress = needAddress;
        return option;
    }
}
