/*
 * Takes a one-time snapshot of mobile data and Wi‑Fi state when constructed: the mobile flags,
 * whether Wi‑Fi is on, the current connection, the last scan results and the saved network
 * configurations. Platform objects are copied into the app's own bean classes, so later code works
 * with plain values captured at that moment. Nothing is refreshed afterwards, so a new RawData is
 * needed to see newer state.
 */
package com.quadadex.tomwifi.networks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.quadadex.tomwifi.ui.SettingsActivity;
import com.quadadex.tomwifi.util.MobileDataUtil;

import java.util.ArrayList;
import java.util.List;

public class RawData {

    private Boolean hasMobile;
    private Boolean isMobileDataStateConnected;
    private Boolean isMobileDataEnabled;
    private Boolean isWifiEnabled;
    private WifiInfoBean wifiInfo;
    private List<ScanResultBean> scanResults = new ArrayList<>();
    private List<WifiConfigurationBean> wifiConfigurations = new ArrayList<>();

    public RawData(Context context) {

        hasMobile = SettingsActivity.hasMobile(context);
        isMobileDataStateConnected = MobileDataUtil.isMobileDataStateConnected(context);
        isMobileDataEnabled = MobileDataUtil.isMobileDataEnabled(context);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.isWifiEnabled = wifiManager.isWifiEnabled();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Connection details come from WifiManager while the connected flag comes from
        // ConnectivityManager's Wi‑Fi NetworkInfo, and WifiInfoBean combines the two.
        wifiInfo = new WifiInfoBean(wifiManager.getConnectionInfo(), wifiNetworkInfo);

        // The platform lists may be null; in that case the field keeps its empty ArrayList, so the
        // list getters never return null.
        if (scanResults != null) {
            for (ScanResult iter : scanResults) {
                this.scanResults.add(new ScanResultBean(iter));
            }
        }
        if (wifiConfigurations != null) {
            for (WifiConfiguration iter : wifiConfigurations) {
                this.wifiConfigurations.add(new WifiConfigurationBean(iter));
            }
        }
    }


    public boolean hasMobile() {
        return hasMobile;
    }

    public boolean isMobileDataStateConnected() {
        return isMobileDataStateConnected;
    }

    public boolean isMobileDataEnabled() {
        return isMobileDataEnabled;
    }

    public boolean isWifiEnabled() {
        return isWifiEnabled;
    }

    public WifiInfoBean getWifiInfo() {
        return wifiInfo;
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this snapshot.
     */
    public List<ScanResultBean> getScanResults() {
        return scanResults;
    }

    public List<WifiConfigurationBean> getWifiConfigurations() {
        return wifiConfigurations;
    }
}
