/*
 * Read-only record that Gson fills from the music list and search replies, so field names must
 * match the server's JSON keys. src holds the track's source exactly as the server gives it.
 */
package com.lordavia.rhythmicprogrammer.entry;

/**
 * A track of the online music library as the server lists it; the duration is in seconds.
 */
public class LibraryMusic {
    private String id;
    private String title;
    private String src;
    private String cover;
    private String album;
    private String artist;
    private int duration;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSrc() {
        return src;
    }

    public String getCover() {
        return cover;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }
}
