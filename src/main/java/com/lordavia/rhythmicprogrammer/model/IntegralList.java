/*
 * Holds one integral record: a user id, a numeric type code, an explanation, an amount with a
 * separate symbol string, and two timestamps. The type is stored as an int but is read back only
 * as display text, through getI_type, which needs a Context to look up string resources.
 */
package com.lordavia.rhythmicprogrammer.model;

import android.content.Context;

import com.lordavia.rhythmicprogrammer.R;

import java.util.Date;

public class IntegralList {

    private int id;
    private int e_user_id;
    private int i_type;
    private String explain;
    private int num;
    private String symbol;
    private Date created_at;
    private Date updated_at;

    public Date getCreated_at() {
        return created_at;
    }

    public int getE_user_id() {
        return e_user_id;
    }

    public String getExplain() {
        return explain;
    }

    /**
     * Maps codes 0 to 6 to string resources in the given Context's language; for example, i_type 2
     * returns the text of R.string.integral_get_watch_ad.
     */
    public String getI_type(Context context) {
        switch (i_type) {
            case 0:
                return context.getString(R.string.integral_get_sign_in);
            case 1:
                return context.getString(R.string.info1);
            case 2:
                return context.getString(R.string.integral_get_watch_ad);
            case 3:
                return context.getString(R.string.no_advertising);
            case 4:
                return context.getString(R.string.deblocking);
            case 5:
                return context.getString(R.string.share_the_app);
            case 6:
                return context.getString(R.string.sigh_hint_two);
        }

        // Any other code, including a negative one, gives an empty string rather than an error.
        return "";
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getSymbol() {
        return symbol;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setE_user_id(int e_user_id) {
        this.e_user_id = e_user_id;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    /**
     * Stores the raw code with no range check; toString prints this raw number, not the text.
     */
    public void setI_type(int i_type) {
        this.i_type = i_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public String toString() {
        return "IntegralList{" +
                "id=" + id +
                ", e_user_id=" + e_user_id +
                ", i_type=" + i_type +
                ", explain='" + explain + '\'' +
                ", num=" + num +
                ", symbol='" + symbol + '\'' +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                '}';
    }
}
