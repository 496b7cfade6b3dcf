// Stand-in for the AMap location SDK (com.amap.api.location), written from this app's calls: the settings of a location client (one-shot or interval).
package com.amap.api.location;

/** Mode, address and "latest" are fixed here: GPS then network, with the address, from the last known fix. */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private boolean onceLocation;
    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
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
        return this;
    }
}
