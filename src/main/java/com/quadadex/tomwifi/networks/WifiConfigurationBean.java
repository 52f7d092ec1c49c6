/*
 * Copies a saved Wi‑Fi configuration's SSID, disabled state and network id into plain fields,
 * passing the SSID through the same WifiUtil call the other beans use so names can be compared.
 */
package com.quadadex.tomwifi.networks;

import android.net.wifi.WifiConfiguration;

import com.quadadex.tomwifi.util.WifiUtil;

public class WifiConfigurationBean {

    private String ssid;
    private boolean isDisabled;
    private int configurationNetworkId;

    public WifiConfigurationBean(WifiConfiguration configuration) {
        ssid = WifiUtil.ssidWithoutQuote(configuration.SSID);
        // Only the DISABLED status counts; CURRENT and ENABLED both give false.
        isDisabled = configuration.status == WifiConfiguration.Status.DISABLED;
        configurationNetworkId = configuration.networkId;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public int getConfigurationNetworkId() {
        return configurationNetworkId;
    }
}
