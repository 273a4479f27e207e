/*
 * Holds one audio item's metadata plus the UI flags checked, favorite, playable and local, and
 * carries it across Android Parcels. The private Parcel constructor, reached only through CREATOR,
 * reads fields in exactly the order writeToParcel writes them, so the two methods must change
 * together. Booleans travel as ints, 1 for true and 0 for false.
 */
package com.lordavia.common.entry;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地音频
 */
public class Audio implements Parcelable {
	private long id;
	private long size;
	private long dateAdded;
	private boolean local; //是否本地音乐
	private Uri uri;
	private String title;//歌曲名称
	private String artist;//歌曲的歌手
	private long duration;//歌曲持续时间
	private String path;//歌曲文件的路径
	private String album;
	private boolean favorite;//是否收藏
	private boolean checked;//是否选择
	private boolean playable; //是否可以直接播放


	public Audio() {
	}

	/**
	 * Reads id, size, date added, title, duration, the uri string, artist, album and path, then
	 * the four flags as ints. Any mismatch with writeToParcel shifts later values into the wrong
	 * fields.
	 */
	private Audio(Parcel in) {
		id = in.readLong();
		size = in.readLong();
		dateAdded = in.readLong();
		title = in.readString();
		duration = in.readLong();
		// The Uri is rebuilt from the string that writeToParcel produced with toString.
		uri = Uri.parse(in.readString());
		this.artist = in.readString();
		this.album = in.readString();
		this.path = in.readString();
		// Only the value 1 reads as true, so the 0 that writeToParcel writes for false restores
		// false.
		checked = in.readInt() == 1;
		favorite = in.readInt() == 1;
		playable = in.readInt() == 1;
		local = in.readInt() == 1;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isPlayable() {
		return playable;
	}

	public void setPlayable(boolean playable) {
			this.playable = playable;
	}
	public String getAlbum() {
		return album;
	}


	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	@Deprecated
	/**
	 * The file's name as the media store shows it, extension included.
	 */
	public String getFileName() {
		// Returns the same title field as getTitle. No separate file-name field is stored.
		return title;
	}

	public String getTitle(){
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getId() {
		return  this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the written values is a file descriptor.
		return 0;
	} /**
	 * 使用Parcelable约定完成反序列化
	 */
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
		dest.writeLong(id);
		dest.writeLong(size);
		dest.writeLong(dateAdded);
		dest.writeString(title);
		dest.writeLong(duration);
		// toString is called on uri, so uri must be set before the object is parceled.
		dest.writeString(uri.toString());
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(path);
		dest.writeInt(checked?1:0);
		dest.writeInt(favorite?1:0);
		dest.writeInt(playable?1:0);
		dest.writeInt(local?1:0);
	}
}
