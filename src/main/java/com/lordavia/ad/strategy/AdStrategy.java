/*
 * Plain data class filled by Gson from the config JSON; the field names, including snake_case
 * unit_id, must match the JSON keys, so renaming a field breaks parsing.
 */
package com.lordavia.ad.strategy;

/**
 * How one placement is served: the network, its unit id, the ad format and whether it shows.
 */
public class AdStrategy {
    private String placement;
    private String network;
    private String unit_id;
    private String format;
    /**
     * Stays false when the JSON omits it, so a placement without show is never displayed.
     */
    private boolean show;

    public String getPlacement() {
        return placement;
    }

    public String getNetwork() {
        return network;
    }

    public String getUnitId() {
        return unit_id;
    }

    public String getFormat() {
        return format;
    }

    public boolean isShow() {
        return show;
    }
}
