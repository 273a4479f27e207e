/*
 * Holds the values read for one video entry, filled only through setters: id, location, creation
 * time, size, path, title, duration, artist and content Uri. Nothing is checked, so unset fields
 * keep 0 or null.
 */
package com.lordavia.commonapi.util.entity;

import android.net.Uri;

/**
 * A video file as the media store lists it.
 */
public class Video {
    /**
     * An int, unlike the long media store id that Audio keeps.
     */
    private int mediaStore_id;
    /**
     * Latitude and longitude are plain doubles and stay 0 when never set.
     */
    private double latitude;
    private double longitude;
    private long createTime;
    private long fileSize;
    private String path;
    private String title;
    private long duration;
    private String artist;
    private Uri uri;

    public void setMediaStore_id(int mediaStore_id) {
        this.mediaStore_id = mediaStore_id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
