/*
 * Holds the values read for one audio entry, filled field by field through setters and read back
 * through getters. It does no checking or conversion, so any field never set keeps its default of
 * 0, false or null.
 */
package com.lordavia.commonapi.util.entity;

import android.net.Uri;

/**
 * An audio file as the media store lists it.
 */
public class Audio {
    /**
     * A long here, whereas Video keeps its media store id as an int.
     */
    private long mediaStore_id;
    private String path;
    /**
     * Stored exactly as given; the class converts no units for addTime, duration or
     * originalFileSize.
     */
    private long addTime;
    private long duration;
    private long originalFileSize;
    private String title;
    private String artist;
    private String album;
    /**
     * Four independent flags, each with its own setter, so more than one may be true at once.
     */
    private boolean ringtone;
    private boolean notification;
    private boolean music;
    private boolean alarm;
    /**
     * Kept alongside path; both are stored as given, with no check that they point at the same
     * file.
     */
    private Uri uri;

    public void setMediaStore_id(long mediaStore_id) {
        this.mediaStore_id = mediaStore_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOriginalFileSize(long originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
    public long getMediaStore_id() {
        return mediaStore_id;
    }

    public String getPath() {
        return path;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getOriginalFileSize() {
        return originalFileSize;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public Uri getUri() {
        return uri;
    }
}
