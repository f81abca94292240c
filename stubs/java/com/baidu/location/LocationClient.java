// Stand-in for the Baidu location SDK's client (not served): a fix is the device's last known network
// or GPS location, without address parts; none gives code 62.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    private final Context context;
    private BDAbstractLocationListener listener;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored in this stub, unlike the Baidu SDK, which applies the settings it
     * carries.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                return;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last == null) {
                last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            BDLocation location = new BDLocation();
            location.locType = last == null ? 62 : 161;
            if (last != null) {
                location.latitude = last.getLatitude();
                location.longitude = last.getLongitude();
            }
            listener.onReceiveLocation(location);
        });
    }

    public void stop() {
        started = false;
    }
}
