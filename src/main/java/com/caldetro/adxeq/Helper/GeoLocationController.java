/*
 * Fetches a JSON list of geo notifications in the background and acts on it if its highest AdID is
 * newer than the last one stored in SettingsManager. In that case it records the new ID and shows
 * the notifications. doInBackground calls the service with the first parameter as the URL.
 * onPostExecute runs on the main thread, parses the reply with Gson, compares the IDs, and hands
 * the list to GeoNotificationDisplay on a background thread.
 */
package com.caldetro.adxeq.Helper;

import android.content.Context;
import android.os.AsyncTask;

import com.caldetro.adxeq.Entity.GeoNotification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GeoLocationController extends AsyncTask<String, Void, String> {

    Context ctx;

    public  GeoLocationController (Context ctx)
    {
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(String... params) {

        String s="";
        try
        {
            ServiceHandler sh = new ServiceHandler();
            // Any exception leaves s as the empty string, and onPostExecute then shows nothing.
            s = sh.makeServiceCall(params[0], 1);
        }
        catch (Exception exc)
        {
            //ignore
        }

        return s;
    }

    @Override
    protected void onPostExecute(String jsonStr) {

        if(jsonStr != null) {
            try {

                final List <GeoNotification> lsGeo;
                Gson gson = new Gson();
                Type listType = new TypeToken<List<GeoNotification>>(){}.getType();
                lsGeo = gson.fromJson(jsonStr, listType);
                SettingsManager sm = new SettingsManager(ctx);

                int newID = getMax(lsGeo);
                // IDs of 1 or less are ignored. For example, AdIDs 3 and 7 give 7, which notifies
                // only if the stored last ID is below 7.
                if(newID > 1) {

                    if(newID > sm.GetLastGeoLocation()) {

                        // The new ID is saved before the notifications are posted, so the same
                        // list does not notify twice.
                        sm.SetLastGeoLocation(newID);
                        final GeoNotificationDisplay gd = new GeoNotificationDisplay(ctx);
                        // showNotification loads the logos synchronously, which the main thread
                        // may not do, so it runs on a background thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                gd.showNotification(lsGeo);
                            }
                        });
                    }
                }
            }
            catch (Exception exc)
            {
                //ignore for now
            }
        }
    }

    public static int getMax(List<GeoNotification> list) {
        // Starts at Integer.MIN_VALUE, so an empty list returns that value and fails the newID > 1
        // test.
        int max = Integer.MIN_VALUE;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).AdID > max) {
                max = list.get(i).AdID;
            }
        }
        return max;
    }
}
