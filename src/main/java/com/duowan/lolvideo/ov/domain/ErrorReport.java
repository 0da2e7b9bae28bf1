/*
 * Plain holder for one playback error report. It combines device and app details, the video and
 * segment involved, two integer error codes, network state, counts and local file size. Callers
 * fill it through setters and read it back either field by field or as a single text line from
 * toString.
 */
package com.duowan.lolvideo.ov.domain;

public class ErrorReport {

	/** 卸载应用后会重置 */
	private String UUID;

	/** 视频iD */
	private String vid;

	private String vprovider;

	/** 视频片段下标 */
	private int vsegIndex;

	/**
	 * Two integer error codes kept as given; toString prints them as err_what and err_extra.
	 */
	private int err_what;
	private int err_extra;

	/**
	 * Stored as an int. It is not included in toString.
	 */
	private int network_state;
	private String deviceId;

	/** sdk版本 */
	private String sdk_version;

	/** sdk型号 */
	private String sdk_model;

	/** app版本 */
	private String app_version;

	/** 上报时间 */
	private long rep_time;

	/** 视频存储类型 */
	private int vstoreType;

	/** 错误发生次数 */
	private int errHappenCount;

	/** 错误发生的区间范围 */
	private int errHappenPosition;

	/** 本地视频文件大小 */
	private int localFileSize;

	/** 本地视频文件大小描述 */
	private String localFileSizeDesc;

	/**
	 * cpu信息
	 */
	private String cpuInfo;

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getVprovider() {
		return vprovider;
	}

	public void setVprovider(String vprovider) {
		this.vprovider = vprovider;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public int getVsegIndex() {
		return vsegIndex;
	}

	public void setVsegIndex(int vsegIndex) {
		this.vsegIndex = vsegIndex;
	}

	public int getErr_what() {
		return err_what;
	}

	public void setErr_what(int err_what) {
		this.err_what = err_what;
	}

	public int getErr_extra() {
		return err_extra;
	}

	public void setErr_extra(int err_extra) {
		this.err_extra = err_extra;
	}

	public int getNetwork_state() {
		return network_state;
	}

	public void setNetwork_state(int network_state) {
		this.network_state = network_state;
	}

	public String getSdk_version() {
		return sdk_version;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public String getSdk_model() {
		return sdk_model;
	}

	public void setSdk_model(String sdk_model) {
		this.sdk_model = sdk_model;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public long getRep_time() {
		return rep_time;
	}

	public void setRep_time(long rep_time) {
		this.rep_time = rep_time;
	}

	public int getVstoreType() {
		return vstoreType;
	}

	public void setVstoreType(int vstoreType) {
		this.vstoreType = vstoreType;
	}

	public int getErrHappenCount() {
		return errHappenCount;
	}

	public void setErrHappenCount(int errHappenCount) {
		this.errHappenCount = errHappenCount;
	}

	public int getErrHappenPosition() {
		return errHappenPosition;
	}

	public void setErrHappenPosition(int errHappenPosition) {
		this.errHappenPosition = errHappenPosition;
	}

	public int getLocalFileSize() {
		return localFileSize;
	}

	public void setLocalFileSize(int localFileSize) {
		this.localFileSize = localFileSize;
	}

	public String getLocalFileSizeDesc() {
		return localFileSizeDesc;
	}

	public void setLocalFileSizeDesc(String localFileSizeDesc) {
		this.localFileSizeDesc = localFileSizeDesc;
	}

	public String getCpuInfo() {
		return cpuInfo;
	}

	public void setCpuInfo(String cpuInfo) {
		this.cpuInfo = cpuInfo;
	}

	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("UUID: " + UUID + "|");
		sBuffer.append("deviceId: " + deviceId + "|");
		sBuffer.append("vid: " + vid + "|");
		sBuffer.append("vprovider: " + vprovider + "|");
		sBuffer.append("vsegIndex: " + vsegIndex + "|");
		sBuffer.append("sdk_model: " + sdk_model + "|");
		sBuffer.append("sdk_version: " + sdk_version + "|");
		sBuffer.append("app_version: " + app_version + "|");
		sBuffer.append("vstore_type: " + vstoreType + "|");
		sBuffer.append("err_what: " + err_what + "|");
		sBuffer.append("err_extra: " + err_extra + "|");
		sBuffer.append("errHappenCount: " + errHappenCount + "|");
		sBuffer.append("errHappenPosition: " + errHappenPosition + "|");
		sBuffer.append("localFileSizeDesc: " + localFileSizeDesc + "|");
		sBuffer.append("cpuInfo: " + cpuInfo + "|");

		return sBuffer.toString();
	}
}
