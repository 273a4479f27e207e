/*
 * Holds a count and a list of VipList entries with plain getters and setters; the class itself
 * does no checking or work.
 */
package com.lordavia.rhythmicprogrammer.model;

import java.util.List;

public class Advertisement {

    private int num;
    private List<VipList> vip_list;

    public int getNum() {
        return num;
    }

    public List<VipList> getVip_list() {
        return vip_list;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setVip_list(List<VipList> vip_list) {
        this.vip_list = vip_list;
    }

}
