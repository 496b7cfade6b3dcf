// Stand-in for the AMap location SDK (com.amap.api.location), written from this app's calls: reports the device's last known location (LocationManager, GPS then network) once or at an interval, with the address from Geocoder when it has one.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AMapLocationClient {

    /** Reads the location and the address off the caller's thread (Geocoder may block). */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AMapLocationClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    /** Reports are delivered on the looper of the thread that built the client, else the main one. */
    private final Handler handler;
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<AMapLocationListener>();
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
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option.copy();
        }
    }

    /** One report when the option says once, else one report per interval until stopLocation. */
    public synchronized void startLocation() {
        if (started) {
            return;
        }
        started = true;
        round++;
        request(round, option);
    }

    public synchronized void stopLocation() {
        started = false;
        round++;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void request(final int forRound, final AMapLocationClientOption opt) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = locate(opt);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(forRound, opt, location);
                    }
                });
            }
        });
    }

    private void deliver(final int forRound, final AMapLocationClientOption opt, AMapLocation location) {
        synchronized (this) {
            if (!started || forRound != round) {
                return;
            }
            if (opt.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AMapLocationClient.this) {
                            if (started && forRound == round) {
                                request(forRound, option);
                            }
                        }
                    }
                }, opt.getInterval());
            }
        }
        for (AMapLocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }

    private AMapLocation locate(AMapLocationClientOption opt) {
        List<String> providers = new ArrayList<String>();
        if (opt.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (opt.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return failure("定位服务不可用");
        }
        Location found = null;
        String foundProvider = null;
        try {
            for (String provider : providers) {
                try {
                    found = manager.getLastKnownLocation(provider);
                } catch (IllegalArgumentException e) {
                    found = null;
                }
                if (found != null) {
                    foundProvider = provider;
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
        location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        location.setErrorInfo("success");
        location.setLocationType(LocationManager.GPS_PROVIDER.equals(foundProvider)
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_NETWORK);
        if (opt.isNeedAddress()) {
            fillAddress(location);
        }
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
            location.setCountry(address.getCountryName());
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
