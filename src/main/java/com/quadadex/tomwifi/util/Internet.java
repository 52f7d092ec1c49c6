/*
 * Decides internet reachability with one blocking HTTP GET, using the Apache HTTP client, whose
 * response body must equal a fixed word.
 */
package com.quadadex.tomwifi.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Internet {

    // Internet is reachable only if the test page returns exactly "success"
    public static boolean check() {
        boolean ret = false;
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // The system property internet.check.url, when set, replaces the default test page.
            HttpGet httpget = new HttpGet(System.getProperty("internet.check.url", "http://www.connectivity-test.example/wifikiller/test.html"));
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            String test = EntityUtils.toString(entity);
            // Any other body yields false, as does any exception thrown while building, sending or
            // reading the request.
            if (test.equals("success")) {
                ret = true;
            }
        } catch (Exception e) {
        } finally {
            // Shuts the client down on every path so its connections are released.
            httpclient.getConnectionManager().shutdown();
        }
        return ret;
    }
}
