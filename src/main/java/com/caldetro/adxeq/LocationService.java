/*
 * Sends the newest last-known location among the enabled providers to the server through
 * GeoLocationController, then stops itself; when no provider has a fix, nothing is sent.
 */
package com.caldetro.adxeq;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.caldetro.adxeq.Helper.GeoLocationController;
import com.caldetro.adxeq.Helper.URLBuilder;

/**
 * Started by MainActivity: sends the device's latest known location to the server, which answers
 * with the ads near it.
 */
public class LocationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // getProviders(true) lists only enabled providers, and the fix with the latest getTime
            // wins: a GPS fix at 100 and a network fix at 200 give the network fix.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            }
            if (best != null) {
                new GeoLocationController(getApplicationContext()).execute(new URLBuilder(getApplicationContext())
                        .GetGeoLocationURL(String.valueOf(best.getLatitude()), String.valueOf(best.getLongitude())));
            }
        }
        catch (Exception e) {}
        // This runs after the try block whatever happened in it, so each start ends the service;
        // START_NOT_STICKY keeps the system from restarting it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
