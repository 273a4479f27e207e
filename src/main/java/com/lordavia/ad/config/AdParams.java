/*
 * Mutable holder for an ad's unit id, app id, placement and extra text. Every field starts null
 * and the setters accept any value, so readers have to handle null themselves.
 */
package com.lordavia.ad.config;

public class AdParams {
    private String unitId;
    private String appId;
    private String placement;
    private String extra;

    public String getUnitId() {
        return unitId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlacement() {
        return placement;
    }

    public String getExtra() {
        return extra;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
