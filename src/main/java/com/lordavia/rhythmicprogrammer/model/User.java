/*
 * Holds one user's profile and account data: id, account and names, sex and birthday, timestamps,
 * login flag and login method, email, an activation string, a user token, an integral balance and
 * an optional head-portrait File. It implements Serializable, so the whole object, including that
 * File, can pass through Java serialization. The class only stores values; nothing here checks
 * them or links user_token to the token that UserTokenLoader keeps in preferences.
 */
package com.lordavia.rhythmicprogrammer.model;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class User implements Serializable{

    private int id;
    private String account;
    private String e_image;
    private String e_name;
    /**
     * Stored as a raw int; the class defines no named values for it.
     */
    private int e_sex;
    /**
     * Kept as a String, not a Date, so no date format is checked here.
     */
    private String e_birthday;

    private Date created_at;    // 注册时间
    private Date updated_at;    // 更新信息时间

    private boolean first_login;    // 是否第一次登录
    private int login_way;
    private String email;
    private String activate;

    // 用户token
    private String user_token;

    // 用户积分
    private int e_integral;

    /**
     * Not marked transient, so serializing a User also writes this File's path.
     */
    private File head_portrait; //头像图片上传
    public int getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getActivate() {
        return activate;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public String getE_birthday() {
        return e_birthday;
    }

    public String getE_image() {
        return e_image;
    }

    public int getE_integral() {
        return e_integral;
    }

    public String getE_name() {
        return e_name;
    }

    public int getE_sex() {
        return e_sex;
    }

    public String getEmail() {
        return email;
    }

    public File getHead_portrait() {
        return head_portrait;
    }

    public int getLogin_way() {
        return login_way;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public String getUser_token() {
        return user_token;
    }

    public boolean isFirst_login() {
        return first_login;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setActivate(String activate) {
        this.activate = activate;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setE_birthday(String e_birthday) {
        this.e_birthday = e_birthday;
    }

    public void setE_image(String e_image) {
        this.e_image = e_image;
    }

    public void setE_integral(int e_integral) {
        this.e_integral = e_integral;
    }

    public void setE_name(String e_name) {
        this.e_name = e_name;
    }

    public void setE_sex(int e_sex) {
        this.e_sex = e_sex;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_login(boolean first_login) {
        this.first_login = first_login;
    }

    public void setHead_portrait(File head_portrait) {
        this.head_portrait = head_portrait;
    }

    public void setLogin_way(int login_way) {
        this.login_way = login_way;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    /**
     * Prints id, account, names, sex, birthday, both dates, user_token and e_integral;
     * first_login, login_way, email, activate and head_portrait are left out.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", account='" + account + '\'' +
                ", e_image='" + e_image + '\'' +
                ", e_name='" + e_name + '\'' +
                ", e_sex='" + e_sex + '\'' +
                ", e_birthday='" + e_birthday + '\'' +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", user_token='" + user_token + '\'' +
                ", e_integral=" + e_integral +
                '}';
    }
}
