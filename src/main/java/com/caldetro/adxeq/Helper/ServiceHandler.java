package com.caldetro.adxeq.Helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the REST server.
 */
public class ServiceHandler {

    /**
     * Method 1 is a GET, the only one the app makes. Returns the response body; a failed call
     * throws.
     */
    public String makeServiceCall(String url, int method) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            conn.setRequestMethod("GET");
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
        finally
        {
            conn.disconnect();
        }
    }
}
