/*
 * Checks the two background services that home starts once the user is logged in and a region is
 * set. The alarm's NotificationService posts a promotion only for an ad newer than the stored id,
 * and LocationService posts the ads of publishers near the device's last fix. Each service is
 * started directly from the intent the app used, and run waits for its background request to end
 * before the posted notifications are read. The setup and the tests share the application, the
 * notification manager and settings.
 */
package com.caldetro.adxeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends ServerTest {
    private Application app;
    private NotificationManager notifications;

    /** Logs in and opens home for the region, which starts the services once it has loaded. */
    @Before
    public void logInAndOpenHome() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        logIn();
        settings.SetCountryCode("TR");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Home starts the services once its listing has loaded, so the wait is for the first
        // started service.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
    }

    /** Starts the service with the intent as the app does, and waits for the request it makes to end. */
    private void run(Class<? extends Service> service, Intent intent) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Completed pool tasks are counted before the start; one more means the service's request
        // has ended.
        long before = pool.getCompletedTaskCount();
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        waitFor(() -> pool.getCompletedTaskCount() > before);
        // Idling the main looper runs what the finished task posted back, such as a notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAlarmsServicePostsANewPromotionOncePerNewAd() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The repeat interval is 15 minutes: 15 × 60 × 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());

        // With 3 stored and 6 as the newest ad, one promotion is posted and 6 is stored.
        settings.SetLastNotification(3);
        run(NotificationService.class, intent);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New promotion", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals(6, settings.GetLastNotification());

        notifications.cancelAll();
        // A second run finds no ad newer than 6, so nothing is posted.
        run(NotificationService.class, intent);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The current time stamps the fix for LocationService, which keeps the newest one.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void theLocationServicePostsTheAdsOfPublishersNearby() throws Exception {
        // The intent that the setup peeked at is the location service's start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Once enabled, GPS appears among the providers that LocationService reads.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // A fix with no publisher near it posts nothing.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(41.4100, 2.1480 + 0.5));
        run(LocationService.class, intent);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // This fix brings two notifications, both titled Moda Bakery, each with its logo as the
        // large icon.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(40.9870, 29.0250));
        run(LocationService.class, intent);
        // The notifications are posted off the main thread, once their logos have loaded.
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() >= 2);
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            titles.add(shadowOf(n).getContentTitle().toString());
            assertNotNull(n.getLargeIcon());
        }
        assertEquals(2, titles.size());
        assertEquals("Moda Bakery", titles.get(0));
        assertEquals("Moda Bakery", titles.get(1));

        notifications.cancelAll();
        run(LocationService.class, intent);
        // A rerun at the same place posts nothing, so ads that were already posted are not posted
        // again.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
