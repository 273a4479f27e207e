/*
 * Holds one VIP offer as the server sends it, read only through getters; the amounts are whole
 * cents and the show_ strings are optional text for display.
 */
package com.lordavia.commonapi.entiy;

/**
 * A VIP offer: its name and days, its price and original price in cents, optional display
 * strings from the server, and whether it is on promotion.
 */
public class VipPrice {
    private int id;
    private String name;
    private int days;
    /**
     * In cents, so 1800 means 18.00; divide by 100 before showing it as money.
     */
    private int price;
    private int original_price;
    private boolean is_promotion;
    /**
     * These display strings may be null when the server omits them, and the getters return them
     * unchanged.
     */
    private String show_price;
    private String show_unit;
    private String show_original_price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDays() {
        return days;
    }

    public int getPrice() {
        return price;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public boolean isIs_promotion() {
        return is_promotion;
    }

    public String getShowPrice() {
        return show_price;
    }

    public String getShowUnit() {
        return show_unit;
    }

    public String getShowOriginalPrice() {
        return show_original_price;
    }
}
