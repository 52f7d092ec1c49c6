package com.quadadex.tomwifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's and the network's part: what the phone reports is set on Robolectric's shadows, and
 * the internet check page is served on 127.0.0.1.
 */
public class Phone {

    /**
     * Robolectric's WifiManager shadow rates every signal alike; the phone rates it by its dBm.
     */
    @Implements(WifiManager.class)
    public static class Signal extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            return Shadow.directlyOn(WifiManager.class, "calculateSignalLevel", ClassParameter.from(int.class, rssi),
                    ClassParameter.from(int.class, numLevels));
        }
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A network in range; returns its configuration id when saved, else -1.
     */
    public static int network(String ssid, int dbm, String capabilities, boolean saved, boolean connected) {
        List<ScanResult> scans = new ArrayList<>();
        if (wifi().getScanResults() != null) {
            scans.addAll(wifi().getScanResults());
        }
        scans.add(ShadowScanResult.newInstance(ssid, "00:00:00:00:00:0" + scans.size(), capabilities, dbm, 2412));
        shadowOf(wifi()).setScanResults(scans);
        int networkId = -1;
        if (saved) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = "\"" + ssid + "\"";
            networkId = wifi().addNetwork(configuration);
            wifi().enableNetwork(networkId, false);
        }
        if (connected) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setRssi(dbm);
            shadowOf(wifi()).setConnectionInfo(info);
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        return networkId;
    }

    /**
     * What the internet check page answers; a test may change it while the page is served.
     */
    public static volatile String page;

    /**
     * Serves the internet check page, answering body, and points internet.check.url at it.
     */
    public static HttpServer serve(String body) throws Exception {
        page = body;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("internet.check.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/test.html");
        return server;
    }
}
