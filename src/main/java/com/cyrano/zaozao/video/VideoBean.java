/*
 * Holds one video's display data (ids, title, url, thumbnail, category, author details, like and
 * follow flags, like and share counts) behind plain getters and setters. It moves between Android
 * components as a Parcelable. writeToParcel sets the order in which fields go into the parcel, the
 * Parcel constructor reads them back in that same order, and CREATOR is how the platform rebuilds
 * instances from a parcel.
 */
package com.cyrano.zaozao.video;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoBean implements Parcelable {

	private String id;
	private String title;
	private String url;
	private String videoId;
	private String thumb;
	private String category;
	private String authorId;
	private String author;
	private String authorAvatar;
	private boolean zanStatus;
	private int zan_nums;
	private int share_nums;
	private boolean followStatus;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public void setZanStatus(boolean zanStatus) {
		this.zanStatus = zanStatus;
	}

	public boolean isZanStatus() {
		return zanStatus;
	}

	public void setZanNums(int zan_nums) {
		this.zan_nums = zan_nums;
	}

	public int getZanNums() {
		return zan_nums;
	}

	public void setShareNums(int share_nums) {
		this.share_nums = share_nums;
	}

	public int getShareNums() {
		return share_nums;
	}

	public void setFollowStatus(boolean followStatus) {
		this.followStatus = followStatus;
	}

	public boolean isFollowStatus() {
		return followStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in exactly the order the Parcel constructor reads them. Adding, removing or
	 * moving a field here without the same change there shifts every later read onto the wrong
	 * value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.url);
		dest.writeString(this.videoId);
		dest.writeString(this.thumb);
		dest.writeString(this.category);
		dest.writeString(this.author);
		dest.writeString(this.authorAvatar);
		// A boolean goes in as one byte, true as 1 and false as 0; the constructor maps only 1
		// back to true.
		dest.writeByte(this.zanStatus ? (byte) 1 : (byte) 0);
		dest.writeInt(this.zan_nums);
		dest.writeInt(this.share_nums);
	}

	/**
	 * Needed alongside the Parcel constructor so callers can build an empty bean and fill it with
	 * setters.
	 */
	public VideoBean() {
	}

	public VideoBean(Parcel in) {
		this.id = in.readString();
		this.title = in.readString();
		this.url = in.readString();
		this.videoId = in.readString();
		this.thumb = in.readString();
		this.category = in.readString();
		this.author = in.readString();
		this.authorAvatar = in.readString();
		this.zanStatus = in.readByte() == 1;
		this.zan_nums = in.readInt();
		this.share_nums = in.readInt();
	}

	/**
	 * Required by Parcelable: the platform looks up this static field to rebuild beans from
	 * parcels and to make typed arrays of them.
	 */
	public static final Parcelable.Creator<VideoBean> CREATOR = new Parcelable.Creator<VideoBean>() {
		@Override
		public VideoBean createFromParcel(Parcel source) {
			return new VideoBean(source);
		}

		@Override
		public VideoBean[] newArray(int size) {
			return new VideoBean[size];
		}
	};
}
