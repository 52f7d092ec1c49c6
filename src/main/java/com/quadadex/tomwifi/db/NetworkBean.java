/*
 * Holds the saved state of one network, either a Wi-Fi ssid or the mobile entry, and judges it.
 * Signal readings update both the raw last value and a smoothed average. getProblemDescription and
 * isGood read the same flags, the signal history and the connection check result to say what is
 * wrong or whether the network is usable. Equality, hashing and ordering use ssid alone, so sets
 * and lookups treat beans with the same ssid as one network.
 */
package com.quadadex.tomwifi.db;

import android.content.Context;

import com.quadadex.tomwifi.util.ConnectionCheck;
import com.quadadex.tomwifi.util.MobileDataUtil;
import com.quadadex.tomwifi.util.WifiUtil;

public class NetworkBean implements Comparable<NetworkBean> {
    public String ssid = "";
    public boolean isMobile;
    public boolean isConfigured;
    public boolean isDisabled;
    public int configurationNetworkId;
    public boolean inScans;
    public boolean isConnected;

    public long lastUpdate;
    public double lastSignal;
    /**
     * Starting value of the smoothed signal before any reading has been blended in.
     */
    public double lowPassSignal = -70;

    public boolean shouldBeEnabled = true;
    public int connectionCheck;

    public NetworkBean(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Exponential smoothing: each reading moves lowPassSignal 10% of the way toward it. From -70,
     * a reading of -50 gives 0.1*-50 + 0.9*-70 = -68. Any nonzero lastUpdate also marks the bean
     * as having history.
     */
    public synchronized void addSignalStrength(double signal, long lastUpdate) {
        this.lastSignal = signal;
        final double ALPHA = 0.1;
        this.lowPassSignal = ALPHA * signal + (1 - ALPHA) * this.lowPassSignal;
        this.lastUpdate = lastUpdate;
    }

    /**
     * A lastUpdate of 0, the field's default, means no reading has been recorded yet.
     */
    public synchronized boolean hasSignalHistory() {
        return this.lastUpdate != 0L;
    }

    /**
     * Returns the first problem found in a fixed order, or null when none applies; an out-of-range
     * Wi-Fi network with a weak last signal therefore reports Not in Range. The weak test uses
     * lastSignal, not the smoothed value.
     */
    public String getProblemDescription(Context context) {
        String problem = null;
        if (isMobile) {
            if (!MobileDataUtil.getChangeSuccess(context)) {
                problem = "Could not change data state";
            } else if (!MobileDataUtil.getConnectedSuccess(context)) {
                problem = "Could not get connection state";
            } else if (!MobileDataUtil.getEnabledSuccess(context)) {
                problem = "Could not get enabled state";
            } else if (isDisabled) {
                problem = "Mobile data Disabled";
            }
        } else {
            if (!inScans) {
                problem = "Not in Range";
            } else if (!isConfigured) {
                problem = "Not Configured";
            } else if (!hasSignalHistory()) {
                problem = "Analysing";
            } else if (connectionCheck == ConnectionCheck.FAIL) {
                problem = "No Internet";
            } else if (WifiUtil.isWeak(lastSignal)) {
                problem = "Weak";
            }
        }
        return problem;
    }

    /**
     * For Wi-Fi, connectionCheck must equal SUCCESS rather than merely differ from FAIL, so a
     * network can have no problem description and still not be good. For mobile, only the disabled
     * flag counts here.
     */
    public boolean isGood() {
        boolean good = false;
        if (isMobile) {
            good = !isDisabled;
        } else {
            good = inScans && isConfigured && hasSignalHistory() && !WifiUtil.isWeak(lastSignal)
                    && connectionCheck == ConnectionCheck.SUCCESS;
        }
        return good;
    }

    @Override
    public int hashCode() {
        return ssid.hashCode();
    }

    @Override
    public int compareTo(NetworkBean another) {
        return ssid.compareTo(another.ssid);
    }

    /**
     * Two beans are equal when their ssids match, whatever their other fields hold, in line with
     * hashCode and compareTo.
     */
    @Override
    public boolean equals(Object o) {
        boolean answer = false;
        if (o != null && o instanceof NetworkBean) {
            NetworkBean other = (NetworkBean) o;
            answer = other.ssid.equals(ssid);
        }
        return answer;
    }
}
