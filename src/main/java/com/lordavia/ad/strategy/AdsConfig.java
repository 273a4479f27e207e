/*
 * Gson-filled root of the config JSON; field names must match its keys.
 */
package com.lordavia.ad.strategy;

import java.util.List;

/**
 * The ad configuration: the app id given to the networks and one strategy per placement.
 */
public class AdsConfig {
    private String app_id;
    private List<AdStrategy> strategies;

    public String getAppId() {
        return app_id;
    }

    /**
     * Linear search returning the first strategy whose placement equals the argument, so later
     * duplicates are ignored; a null list gives null and a null argument throws.
     */
    public AdStrategy find(String placement) {
        if (strategies != null) {
            for (AdStrategy strategy : strategies) {
                if (placement.equals(strategy.getPlacement())) {
                    return strategy;
                }
            }
        }
        return null;
    }
}
