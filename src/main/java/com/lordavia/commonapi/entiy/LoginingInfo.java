/*
 * Immutable holder for one sign-in's credentials and way: all three fields are final and set only
 * by the constructor, so an instance never changes after creation.
 */
package com.lordavia.commonapi.entiy;

/**
 * A sign-in's account, password and way (3 is e-mail).
 */
public class LoginingInfo {
    private final String account;
    private final String password;
    private final int type;

    public LoginingInfo(String account, String password, int type) {
        this.account = account;
        this.password = password;
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public int getType() {
        return type;
    }
}
