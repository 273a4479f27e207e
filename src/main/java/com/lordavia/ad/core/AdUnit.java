/*
 * Ad slot that only stores the unit id it was created with.
 */
package com.lordavia.ad.core;

/**
 * 广告单元
 */
public class AdUnit extends AdSlotBase {
    protected String adUnitId;
    public AdUnit(String unitId) {
        this.adUnitId = unitId;
    }

}
