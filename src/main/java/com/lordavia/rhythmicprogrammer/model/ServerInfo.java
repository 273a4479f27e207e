/*
 * Carries one record with a user id, start and end dates, a server_open_days count, and creation
 * and update times. It implements Serializable, and every field is an int or a Date, so it can be
 * written with standard Java serialization.
 */
package com.lordavia.rhythmicprogrammer.model;

import java.io.Serializable;
import java.util.Date;

public class ServerInfo implements Serializable {

    private int id;
    private int e_user_id;
    private Date start_at;
    private Date end_at;
    private Date created_at;
    private Date updated_at;
    /**
     * Stored apart from start_at and end_at; the class never computes it from them, so the two can
     * disagree if the source data does.
     */
    private int server_open_days;

    public Date getCreated_at() {
        return created_at;
    }

    public int getE_user_id() {
        return e_user_id;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it changes this record.
     */
    public Date getEnd_at() {
        return end_at;
    }

    public int getId() {
        return id;
    }

    public int getServer_open_days() {
        return server_open_days;
    }

    public Date getStart_at() {
        return start_at;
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

    public void setEnd_at(Date end_at) {
        this.end_at = end_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setServer_open_days(int server_open_days) {
        this.server_open_days = server_open_days;
    }

    public void setStart_at(Date start_at) {
        this.start_at = start_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public String toString() {
        return "ServerInfo{" +
                "id=" + id +
                ", e_user_id=" + e_user_id +
                ", start_at=" + start_at +
                ", end_at=" + end_at +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", server_open_days=" + server_open_days +
                '}';
    }
}
