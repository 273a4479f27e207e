/*
 * Bundles a count with one Conversion and one UserConversion, with plain accessors and no logic.
 */
package com.lordavia.rhythmicprogrammer.model;

public class ConversionIntegrl {

    private int num;
    private Conversion conversion;
    private UserConversion user_conversion;

    public Conversion getConversion() {
        return conversion;
    }

    public int getNum() {
        return num;
    }

    public UserConversion getUser_conversion() {
        return user_conversion;
    }

    public void setConversion(Conversion conversion) {
        this.conversion = conversion;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setUser_conversion(UserConversion user_conversion) {
        this.user_conversion = user_conversion;
    }

    /**
     * Nested objects print through their own toString, so a Conversion appears as its full
     * summary; a missing one prints as null.
     */
    @Override
    public String toString() {
        return "ConversionIntegrl{" +
                "num=" + num +
                ", conversion=" + conversion +
                ", user_conversion=" + user_conversion +
                '}';
    }
}
