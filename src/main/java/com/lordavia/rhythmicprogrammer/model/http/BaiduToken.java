/*
 * Holds a set of temporary credentials (access key id, secret access key, session token) together
 * with the owning user id and the creation and expiration times, all kept as strings. It
 * implements Serializable, and because no serial version id is declared, one is derived from the
 * class shape. Adding or removing fields therefore stops older serialized instances from being
 * read back.
 */
package com.lordavia.rhythmicprogrammer.model.http;

import java.io.Serializable;

public class BaiduToken implements Serializable {

    private String userId;
    private String secretAccessKey;
    private String sessionToken;
    private String createTime;
    private String accessKeyId;
    /**
     * Kept as raw text; nothing in this class parses it or compares it with the current time.
     */
    private String expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    


}
