/*
 * Posts a fixed promotion notification with a title and body from string resources, the app's big
 * logo as its large icon and the default notification sound. Tapping it brings MainActivity to the
 * front. Any failure while building or posting is swallowed.
 */
package com.caldetro.adxeq.Helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import com.caldetro.adxeq.MainActivity;
import com.caldetro.adxeq.R;

class NotificationDisplay {

    Context ctx;

    public NotificationDisplay(Context ctx) {
        this.ctx = ctx;
    }

    @SuppressWarnings("deprecation")
    public void showNotification() {

        try {

            // The user's default notification sound, looked up through RingtoneManager.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent intent = new Intent(this.ctx, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 and flags 0 reuse one PendingIntent for this MainActivity intent.
            PendingIntent pIntent = PendingIntent.getActivity(this.ctx, 0, intent, 0);

            Notification mNotification = new Notification.Builder(this.ctx)
                    .setContentTitle(this.ctx.getResources().getString(R.string.new_promotion_title))
                    .setContentText(this.ctx.getResources().getString(R.string.new_promotion_body))
                    .setSmallIcon(R.drawable.notification_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(this.ctx.getResources(), R.drawable.notification_logo_big))
                    .setContentIntent(pIntent)
                    .setSound(soundUri)
                    .setAutoCancel(true).build();

            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) this.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // With the fixed ID 0, a new promotion replaces one still showing instead of stacking.
            notificationManager.notify(0, mNotification);
        }
        catch (Exception exc)
        {
            //ignore
        }
    }
}
