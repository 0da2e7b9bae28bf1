/*
 * Holds one video's metadata, filled either from a server JSON object or field by field, and
 * carries it across a Parcel. The JSON constructor maps the server's snake_case keys onto fields
 * and parses both timestamps with one shared formatter. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.braroto;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LetvVideo implements Parcelable {
	/**
	 * 所有
	 */
	public static final int LetvVideoStatusAll = 0;
	/**
	 * 审核成功
	 */
	public static final int LetvVideoStatusSuccess = 10;
	/**
	 * 审核失败
	 */
	public static final int LetvVideoStatusFailed = 20;
	/**
	 * 审核中
	 */
	public static final int LetvVideoStatusProcessing = 30;

	/**
	 * Shared by every instance; add_time and complete_time must begin with text in this pattern,
	 * or parse throws ParseException.
	 */
	private static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private String videoId;
	private String videoUnique;
	private String videoName;
	private String image;
	private boolean isPay;
	private String tag;
	private String videoDesc;
	private String errorDesc;
	private int videoDuration;
	private Date addTime;
	private Date completeTime;
	/**
	 * File size in bytes; the uploader fills it from the local file and divides by it to compute
	 * progress.
	 */
	private long initialSize;
	private int status;

	public LetvVideo() {
	}

	/**
	 * Every key is required: a missing key or a wrong type throws JSONException, and a bad date
	 * throws ParseException, so the caller gets no partly built object. is_pay counts as paid only
	 * when it equals 1.
	 */
	public LetvVideo(JSONObject json) throws JSONException, ParseException {
		this.videoId = json.getString("video_id");
		this.videoUnique = json.getString("video_unique");
		this.videoName = json.getString("video_name");
		this.image = json.getString("img");
		this.isPay = json.getInt("is_pay") == 1;
		this.tag = json.getString("tag");
		this.videoDesc = json.getString("video_desc");
		this.errorDesc = json.getString("error_desc");
		this.videoDuration = json.getInt("video_duration");
		this.initialSize = json.getLong("initial_size");
		this.addTime = dateFormater.parse(json.getString("add_time"));
		this.completeTime = dateFormater.parse(json.getString("complete_time"));

		this.status = json.getInt("status");
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoUnique() {
		return videoUnique;
	}

	public void setVideoUnique(String videoUnique) {
		this.videoUnique = videoUnique;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getVideoDesc() {
		return videoDesc;
	}

	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}

	public long getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(long initialSize) {
		this.initialSize = initialSize;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Strings and Dates go through writeValue, which records nulls as well, and Dates are
		// written as Serializable; isPay becomes one byte, 1 or 0.
		dest.writeValue(videoId);
		dest.writeValue(videoUnique);
		dest.writeValue(videoName);
		dest.writeValue(image);
		dest.writeByte((byte) (isPay ? 1 : 0));
		dest.writeValue(tag);
		dest.writeValue(videoDesc);
		dest.writeValue(errorDesc);
		dest.writeValue(addTime);
		// status sits between the two dates here, and the Parcel constructor reads it at the same
		// position.
		dest.writeInt(status);
		dest.writeValue(completeTime);
		dest.writeLong(initialSize);
		dest.writeInt(videoDuration);
	}

	public static final Parcelable.Creator<LetvVideo> CREATOR = new Parcelable.Creator<LetvVideo>() {
		public LetvVideo createFromParcel(Parcel source) {
			return new LetvVideo(source);
		}

		public LetvVideo[] newArray(int size) {
			return new LetvVideo[size];
		}
	};

	private LetvVideo(Parcel in) {
		this.videoId = (String) in.readValue(LetvVideo.class.getClassLoader());
		this.videoUnique = (String) in.readValue(LetvVideo.class.getClassLoader());
		this.videoName = (String) in.readValue(LetvVideo.class.getClassLoader());
		this.image = (String) in.readValue(LetvVideo.class.getClassLoader());
		// Only a byte equal to 1 restores isPay as true, matching the 1 or 0 that writeToParcel
		// writes.
		this.isPay = in.readByte() == 1;
		this.tag = (String) in.readValue(LetvVideo.class.getClassLoader());
		this.videoDesc = (String) in.readValue(LetvVideo.class.getClassLoader());
		this.errorDesc = (String) in.readValue(LetvVideo.class.getClassLoader());
		this.addTime = (Date) in.readValue(LetvVideo.class.getClassLoader());
		this.status = in.readInt();
		this.completeTime = (Date) in.readValue(LetvVideo.class.getClassLoader());
		this.initialSize = in.readLong();
		this.videoDuration = in.readInt();
	}
}
