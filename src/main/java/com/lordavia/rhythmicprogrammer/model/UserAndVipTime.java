/*
 * Pairs a User with a ServerInfo and a first_login flag, and is Serializable like both.
 * getServerInfo and getServer_info return the same field, and setServerInfo and setServer_info
 * both write it, so either name pair reads or changes the one value.
 */
package com.lordavia.rhythmicprogrammer.model;

import java.io.Serializable;

/**
 * 指出有哪些用户和开通的会员时间
 *
 */
public class UserAndVipTime implements Serializable{

    public ServerInfo getServerInfo() {
        return server_info;
    }

    private User user;

    private ServerInfo server_info;

    public boolean isFirst_login() {
        return first_login;
    }

    public void setFirst_login(boolean first_login) {
        this.first_login = first_login;
    }

    /**
     * Kept separately from the User's own first_login; the class does not keep the two in step.
     */
    private boolean first_login;

    public ServerInfo getServer_info() {
        return server_info;
    }

    public User getUser() {
        return user;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.server_info = serverInfo;
    }

    public void setServer_info(ServerInfo server_info) {
        this.server_info = server_info;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "UserAndVipTime{" +
                "user=" + user +
                ", server_info=" + server_info +
                ", first_login=" + first_login +
                '}';
    }
}
