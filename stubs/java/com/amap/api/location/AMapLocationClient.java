// Stand-in for the AMap location SDK (com.amap.api.location), written from this app's calls: reports the device's last known location (LocationManager, GPS then network) once or at an interval, with the address from Geocoder when it has one.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    /** Reports are delivered on the looper of the thread that built the client, else the main one. */
    private final Handler handler;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    /** Changes on every start and stop, so a report of an earlier round is dropped. */
    private int round;

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public synchronized void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** One report when the option says once, else one report per interval until stopLocation. */
    public synchronized void startLocation() {
        if (started) {
            return;
        }
        started = true;
        round++;
        request(round, 0);
    }

    public synchronized void stopLocation() {
        started = false;
        round++;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    private void request(final int forRound, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deliver(forRound);
            }
        }, delay);
    }

    private void deliver(int forRound) {
        synchronized (this) {
            if (!started || forRound != round) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                request(forRound, option.getInterval());
            }
        }
        listener.onLocationChanged(locate());
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location found = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    found = manager.getLastKnownLocation(provider);
                } catch (IllegalArgumentException e) {
                    found = null;
                }
                if (found != null) {
                    break;
                }
            }
        } catch (SecurityException e) {
            return failure("缺少定位权限");
        }
        if (found == null) {
            return failure("获取不到位置信息，请打开GPS或网络定位后重试");
        }
        AMapLocation location = new AMapLocation(found);
        location.setLocationType(LocationManager.GPS_PROVIDER.equals(found.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_NETWORK);
        fillAddress(location);
        return location;
    }

    private void fillAddress(AMapLocation location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return;
            }
            Address address = found.get(0);
            location.setProvince(address.getAdminArea());
            location.setCity(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
            location.setDistrict(address.getSubLocality());
            location.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
        } catch (Exception e) {
            // No geocoder answer: the address fields stay empty.
        }
    }

    private static AMapLocation failure(String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        location.setErrorInfo(info);
        return location;
    }
}
