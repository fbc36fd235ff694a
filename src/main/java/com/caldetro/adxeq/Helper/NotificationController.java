/*
 * Polls a service for the newest promotion ID in the background. On the main thread, it shows a
 * generic promotion notification when that ID exceeds both 1 and the last ID stored in
 * SettingsManager. It stores the new ID before notifying, so each ID notifies once.
 */
package com.caldetro.adxeq.Helper;

import android.content.Context;
import android.os.AsyncTask;

public class NotificationController extends AsyncTask<String, Void, String> {

    Context ctx;

    public  NotificationController (Context ctx)
    {
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(String... params) {

        String s="";
        try
        {
            ServiceHandler sh = new ServiceHandler();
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
                SettingsManager sm = new SettingsManager(ctx);
                // The reply must be a bare integer. Any other text, including the empty string
                // left by a failed call, throws NumberFormatException, which is caught, so nothing
                // is shown.
                int newID = Integer.valueOf(jsonStr);
                if(newID > 1) {

                    if(newID > sm.GetLastNotification()) {

                        sm.SetLastNotification(newID);
                        NotificationDisplay nd = new NotificationDisplay(ctx);
                        nd.showNotification();
                    }
                }
            }
            catch (Exception exc)
            {
                //ignore for now
            }
        }
    }
}
