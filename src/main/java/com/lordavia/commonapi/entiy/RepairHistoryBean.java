/*
 * Holds one feedback ticket as a list entry, read only through getters; being Serializable lets an
 * instance be put into an Intent extra and passed between screens.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * A feedback ticket: its id, its first message and its status (2 is closed).
 */
public class RepairHistoryBean implements Serializable {
    private int id;
    private int status;
    private String content;
    private String created_at;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }
}
