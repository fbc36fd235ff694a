package com.caldetro.adxeq;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.caldetro.adxeq.Helper.NotificationController;
import com.caldetro.adxeq.Helper.URLBuilder;

/**
 * Started by MainActivity's 15-minute alarm: each start asks the server for the newest ad id.
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new NotificationController(getApplicationContext()).execute(new URLBuilder(getApplicationContext()).GetNotificationURL());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
