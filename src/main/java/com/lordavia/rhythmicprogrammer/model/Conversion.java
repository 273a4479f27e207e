/*
 * Carries one record of paired counts and integral values for sign-in, transcribe and advertis
 * entries, plus a register integral, a name, an id and two timestamps. Every member is a plain
 * getter or setter with no checks, and toString builds a one-line text summary.
 */
package com.lordavia.rhythmicprogrammer.model;

import java.util.Date;

public class Conversion {

    private int id;
    private String conversion_name;
    /**
     * Counts and integral values are kept as separate ints; nothing in this class derives one from
     * the other, and negative values are accepted as given.
     */
    private int sign_in_num;
    private int transcribe_num;
    private int advertis_num;
    private int sign_in_integral;
    private int transcribe_integral;
    private int regist_integral;
    private int advertis_integral;
    /**
     * Getters return the stored Date object itself and setters keep the one passed in, so changing
     * that Date later also changes this record.
     */
    private Date created_at;
    private Date updated_at;

    public int getAdvertis_integral() {
        return advertis_integral;
    }

    public int getAdvertis_num() {
        return advertis_num;
    }

    public String getConversion_name() {
        return conversion_name;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public int getId() {
        return id;
    }

    public int getRegist_integral() {
        return regist_integral;
    }

    public int getSign_in_integral() {
        return sign_in_integral;
    }

    public int getSign_in_num() {
        return sign_in_num;
    }

    public int getTranscribe_integral() {
        return transcribe_integral;
    }

    public int getTranscribe_num() {
        return transcribe_num;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setAdvertis_integral(int advertis_integral) {
        this.advertis_integral = advertis_integral;
    }

    public void setAdvertis_num(int advertis_num) {
        this.advertis_num = advertis_num;
    }

    public void setConversion_name(String conversion_name) {
        this.conversion_name = conversion_name;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRegist_integral(int regist_integral) {
        this.regist_integral = regist_integral;
    }

    public void setSign_in_integral(int sign_in_integral) {
        this.sign_in_integral = sign_in_integral;
    }

    public void setSign_in_num(int sign_in_num) {
        this.sign_in_num = sign_in_num;
    }

    public void setTranscribe_integral(int transcribe_integral) {
        this.transcribe_integral = transcribe_integral;
    }

    public void setTranscribe_num(int transcribe_num) {
        this.transcribe_num = transcribe_num;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Only conversion_name is quoted; dates print through Date.toString, and a null date or name
     * prints as null.
     */
    @Override
    public String toString() {
        return "Conversion{" +
                "id=" + id +
                ", conversion_name='" + conversion_name + '\'' +
                ", sign_in_num=" + sign_in_num +
                ", transcribe_num=" + transcribe_num +
                ", advertis_num=" + advertis_num +
                ", sign_in_integral=" + sign_in_integral +
                ", transcribe_integral=" + transcribe_integral +
                ", advertis_integral=" + advertis_integral +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                '}';
    }
}
