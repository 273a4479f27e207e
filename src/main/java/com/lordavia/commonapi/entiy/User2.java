/*
 * Builds the profile the shared screens use from the account stack's User plus a separately
 * supplied VIP flag. Being Serializable, it can travel between screens, which requires every value
 * placed in other_data to be Serializable too.
 */
package com.lordavia.commonapi.entiy;

import com.lordavia.rhythmicprogrammer.model.User;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The user as the new clients see it: the profile with the VIP state and the score summary.
 */
public class User2 implements Serializable {
    private String id;
    private String e_name;
    private int e_sex;
    private String email;
    private boolean vip;
    private int valid_days;
    private String expired_at;
    private int subscribe_status;
    private boolean first_login;
    private HashMap<String, Object> other_data;

    /**
     * The user the account stack holds, with the VIP state it keeps.
     */
    public User2(User user, boolean vip) {
        // The numeric id becomes text, so a user id of 42 is stored as "42".
        this.id = String.valueOf(user.getId());
        this.e_name = user.getE_name();
        this.e_sex = user.getE_sex();
        this.email = user.getEmail();
        this.first_login = user.isFirst_login();
        // valid_days, expired_at, subscribe_status and other_data are not set here, so they keep
        // 0, null, 0 and null unless filled another way.
        this.vip = vip;
    }

    public String getId() {
        return id;
    }

    public int getE_sex() {
        return e_sex;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isFirst_login() {
        return first_login;
    }

    public HashMap<String, Object> getOther_data() {
        return other_data;
    }

    public int getValid_days() {
        return valid_days;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public int getSubscribe_status() {
        return subscribe_status;
    }

    /**
     * The only setter, so e_name is the one field that can change after construction.
     */
    public void setE_name(String e_name) {
        this.e_name = e_name;
    }
}
