/*
 * Carries one track between screens as a Parcelable. The constructor fixes the source type,
 * setters fill in the rest, and writeToParcel and the Parcel constructor must handle the fields in
 * the same order. Only the bpm of an attached MusicInfo crosses the parcel, behind a one-byte
 * presence flag. getPinyin turns a title into Latin letters so it can be sorted and grouped.
 */
package com.lordavia.rhythmicprogrammer.entry;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * A track as the music picker lists and returns it; sourceType 11 is the online library.
 */
public class Audio implements Parcelable {
    private final int sourceType;
    private String networkId;
    private String title;
    private String path;
    private String cover;
    private String album;
    private String artist;
    private long duration;
    private Uri uri;
    private MusicInfo musicInfo;

    public Audio(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A change to one method must
     * be made in the other too, or every later field is read from the wrong bytes.
     */
    protected Audio(Parcel in) {
        sourceType = in.readInt();
        networkId = in.readString();
        title = in.readString();
        path = in.readString();
        cover = in.readString();
        album = in.readString();
        artist = in.readString();
        duration = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
        // A non-zero flag means a bpm double follows, and a new MusicInfo is rebuilt from that bpm
        // alone. A zero flag leaves musicInfo null, as it was when written.
        if (in.readByte() != 0) {
            musicInfo = new MusicInfo();
            musicInfo.setBpm(in.readDouble());
        }
    }

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeString(networkId);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(cover);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeLong(duration);
        dest.writeParcelable(uri, flags);
        // Writes 1 followed by the bpm when a MusicInfo is present, and 0 alone otherwise; a track
        // at 128.0 bpm, for example, ends with the byte 1 and the double 128.0.
        dest.writeByte((byte) (musicInfo != null ? 1 : 0));
        if (musicInfo != null) {
            dest.writeDouble(musicInfo.getBpm());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The title spelt in Latin letters, each Chinese character by its pinyin, for the first-letter
     * headers; null without a title.
     */
    public String getPinyin() {
        if (title == null || title.isEmpty()) {
            return null;
        }
        StringBuilder pinyin = new StringBuilder();
        for (char c : title.toCharArray()) {
            // pinyin4j returns null for a character that is not Chinese and every reading of a
            // polyphonic one, each with a tone digit. The first reading is taken, so 中 gives
            // zhong1, while other characters such as "A" are kept as they are.
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return pinyin.toString();
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }
}
