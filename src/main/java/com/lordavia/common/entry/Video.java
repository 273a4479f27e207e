/*
 * Holds one video item's metadata (height, frame rate, aspect ratio, size, duration, date added,
 * path, title, album and uri) and carries it across Android Parcels. writeToParcel produces the
 * data, and the private Parcel constructor, reached through CREATOR, reads it back.
 */
package com.lordavia.common.entry;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地视频
 */
public class Video implements Parcelable {
	private String path;
	private String title;
	private Uri uri;
	private int height;
	/**
	 * frameRate and aspectRatio are parceled as doubles, so they keep their full precision across
	 * the round trip.
	 */
	private double frameRate;
	private double aspectRatio;
	private long size;
	private long duration;
	private long dateAdded;
	private String album;

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public double getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public double getAspectRatio() {
		return aspectRatio;
	}

	public void setAspectRatio(double aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}


	@Deprecated
	public String getPath(){
		return this.path;
	}

	/**
	 * Writes the same duration field as setDuration, so the two setters are interchangeable.
	 */
	public void setDurationMillis(long duration) {
		this.duration = duration;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public Video() {
	}

	/**
	 * Reads in the order writeToParcel writes: height, frame rate, aspect ratio, size, duration,
	 * uri, date added, path, title, album. Change both methods together, or later values land in the wrong fields.
	 */
	private Video(Parcel in) {
		height = in.readInt();
		frameRate = in.readDouble();
		aspectRatio = in.readDouble();
		size = in.readLong();
		duration= in.readLong();
		uri=Uri.parse(in.readString());
		dateAdded=in.readLong();
		path = in.readString();
		title = in.readString();
		album = in.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the written values is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(height);
		dest.writeDouble(frameRate);
		dest.writeDouble(aspectRatio);
		dest.writeLong(size);
		dest.writeLong(duration);
		// toString is called on uri, so uri must be non-null before parceling. The constructor
		// parses it back with Uri.parse.
		dest.writeString(uri.toString());
		dest.writeLong(dateAdded);
		dest.writeString(path);
		dest.writeString(title);
		dest.writeString(album);
	}

	/**
	 * 使用Parcelable约定完成反序列化
	 */
	public static final Creator<Video> CREATOR = new Creator<Video>() {
		@Override
		public Video createFromParcel(Parcel in) {
			return new Video(in);
		}

		@Override
		public Video[] newArray(int size) {
			// The framework calls this to size arrays of parceled videos. Each slot starts out
			// null.
			return new Video[size];
		}
	};
}
