/*
 * Pairs an Operation code with the killSSID set of network names.
 */
package com.quadadex.tomwifi.networks;

import java.util.HashSet;
import java.util.Set;

public class Recommendation {

    public Set<String> killSSID = new HashSet<>();
    public int operation;

    public Recommendation(int operation) {
        this.operation = operation;
    }

    /**
     * Stores the given set as is, which may be null when it comes from LastRecommendation.get.
     */
    public Recommendation(Set<String> killSSID, int operation)
    {
        this.killSSID = killSSID;
        this.operation = operation;
    }
}
