/*
 * String holder for the seven fields of an upload result. diskUploadSuccess sends each getter's
 * value as a form field with the lower-case name, for example taskNo as taskno and timesTamp as
 * timestamp.
 */
package com.company.commlib.http;

/**
 * The fields of an upload's location, sent back to the disk manager by UploadUtil.diskUploadSuccess.
 */
public class UpLoadLocation {
	private String retCode;
	private String taskNo;
	private String fileId;
	private String fileName;
	/**
	 * Size and timestamp stay strings, so they go back to the server exactly as received, with no
	 * parsing.
	 */
	private String fileSize;
	private String timesTamp;
	private String fingerPrint;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getTaskNo() {
		return taskNo;
	}

	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getTimesTamp() {
		return timesTamp;
	}

	public void setTimesTamp(String timesTamp) {
		this.timesTamp = timesTamp;
	}

	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}
}
