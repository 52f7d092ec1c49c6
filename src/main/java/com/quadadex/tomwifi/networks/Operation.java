/*
 * Integer codes for the outcome of a recommendation; LastRecommendation persists them and
 * MainActivity maps each one to its on-screen title and explanation.
 */
package com.quadadex.tomwifi.networks;

public class Operation {

    /**
     * Also the value read back when no operation has been stored.
     */
    public final static int CALCULATING = 0;
    public final static int PLEASE_TURN_ON = 1;
    public final static int NO_NETWORKS = 2;
    public final static int NO_NEED = 3;
    public final static int GOODWIFINO_MOBILENO = 4;
    public final static int GOODWIFI_MOBILENO = 5;
    public final static int GOODWIFINO_MOBILE = 6;
    public final static int GOODWIFI_MOBILE = 7;
    public final static int GOODWIFI_MOBILE_DONT_KILL = 8;
    public final static int DISABLING = 9;
}
