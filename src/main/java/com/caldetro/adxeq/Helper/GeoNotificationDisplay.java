/*
 * Posts one system notification per GeoNotification, titled with the publisher name. Its large
 * icon is the publisher picture, loaded synchronously through Universal Image Loader. Each
 * notification opens MainActivity and is keyed by its AdID, so a later one for the same ad
 * replaces the earlier one. The constructor sets the static options and loader that
 * showNotification uses, so it must run first.
 */
package com.caldetro.adxeq.Helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.caldetro.adxeq.Entity.GeoNotification;
import com.caldetro.adxeq.MainActivity;
import com.caldetro.adxeq.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

class GeoNotificationDisplay {

    Context ctx;
    /**
     * Static, so each new instance replaces the options and loader that all instances use.
     */
    static DisplayImageOptions options;
    static ImageLoader imageLoader;

    public GeoNotificationDisplay(Context ctx) {
        this.ctx = ctx;

        // The big notification logo is used while loading, for an empty URI and on failure, and
        // fetched pictures are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.notification_logo_big)
                .showImageForEmptyUri(R.drawable.notification_logo_big)
                .showImageOnFail(R.drawable.notification_logo_big)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
    }

    public void showNotification(List<GeoNotification> lsGeo) {

        try {

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent(this.ctx, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 and flags 0 give every notification here the same PendingIntent to
            // MainActivity.
            PendingIntent pIntent = PendingIntent.getActivity(this.ctx, 0, intent, 0);

            //Synchronously load the brand logo
            for(GeoNotification g: lsGeo) {

                // loadImageSync blocks this thread until each logo is fetched, so the caller runs
                // this off the main thread.
                Notification mNotification = new Notification.Builder(this.ctx)
                        .setContentTitle(g.PublisherName)
                        .setContentText(this.ctx.getResources().getString(R.string.new_geonotification_body))
                        .setSmallIcon(R.drawable.notification_logo)
                        .setLargeIcon(imageLoader.loadImageSync(g.PublisherPic, options))
                        .setContentIntent(pIntent)
                        .setSound(soundUri)
                        .setAutoCancel(true).build();

                // Setting FLAG_AUTO_CANCEL on the built notification makes tapping it dismiss the
                // notification.
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                NotificationManager notificationManager = (NotificationManager) this.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                // Each ad's AdID is its notification ID, so different ads appear separately. An
                // exception in any iteration skips all remaining entries.
                notificationManager.notify(g.AdID, mNotification);
            }
        }
        catch (Exception exc)
        {
            //ignore
        }
    }
}
