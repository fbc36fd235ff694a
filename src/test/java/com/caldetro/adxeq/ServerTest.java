package com.caldetro.adxeq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetro.adxeq.Helper.Misc;
import com.caldetro.adxeq.Helper.ServiceHandler;
import com.caldetro.adxeq.Helper.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adxeqserver.StubServer;

/**
 * Starts the stand-in server on a free loopback port for each test and points the app at it.
 */
public abstract class ServerTest {
    protected StubServer server;
    protected SettingsManager settings;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("adxeq.server", server.baseUrl());
        settings = new SettingsManager(RuntimeEnvironment.getApplication());
        // The listing is kept in static fields across activities (and so across tests).
        Misc.forceRefresh = true;
        Misc.fromDetail = false;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("adxeq.server");
    }

    /** Registers Ada with the server and keeps her token, as a login does. */
    protected void logIn() throws Exception {
        String reply = new ServiceHandler().makeServiceCall(server.baseUrl() + "/rest/api/user/register?name=Ada&email=ada@example.com&password=secret", 1);
        settings.SetAuthToken(reply.replaceAll(".*\"AuthToken\":\"([^\"]+)\".*", "$1"));
    }

    /** Lets background requests finish and their results reach the main thread. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the view with the given id in each row the list shows. */
    protected static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** The first view under root that shows the given text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
