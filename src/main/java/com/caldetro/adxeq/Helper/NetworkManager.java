package com.caldetro.adxeq.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network to reach the server with.
 */
public class NetworkManager {

    private Context ctx;

    public NetworkManager(Context ctx)
    {
        this.ctx = ctx;
    }

    public boolean HasConnection()
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        return info != null && info.isConnected();
    }
}
