/*
 * Without an active network, opening home shows the connection alert with its title and message;
 * no server is started here.
 */
package com.caldetro.adxeq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.caldetro.adxeq.Helper.Misc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityOfflineTest {

    @Test
    public void withoutConnectionHomeShowsTheConnectionAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkManager.HasConnection false.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The static flag makes home try to load the listing, whatever earlier tests left in it.
        Misc.forceRefresh = true;

        Robolectric.buildActivity(MainActivity.class).setup();

        // The alert is read at once, with no wait, since it is shown during setup.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connection problem", shadowOf(alert).getTitle().toString());
        assertEquals("Please check that your internet connection is on.", shadowOf(alert).getMessage().toString());
    }
}
