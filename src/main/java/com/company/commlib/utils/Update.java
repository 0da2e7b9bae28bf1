/*
 * Holds application update details (version code and name, download address, change log, channel,
 * APK name and a notification) and builds one from an XML stream. parse walks pull-parser events,
 * creates the object at an <android> start tag and fills fields from recognised child tags that
 * follow it. It closes the stream when done.
 */
package com.company.commlib.utils;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用程序更新信息封装类
 */
public class Update implements Parcelable {
	
	private static final long serialVersionUID = 619741560172043369L;
	
	private String apkName;
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;
	private String updateChannel;
	private Notification notification;
	
	
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	
	
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	
	public String getUpdateLog() {
		return updateLog;
	}
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}
	
	
	public String getUpdateChannel() {
		return updateChannel;
	}
	public void setUpdateChannel(String updateChannel) {
		this.updateChannel = updateChannel;
	}
	
	
	public Notification getNotification() {
		return notification;
	}
	public void setNotification(Notification notification) {
		this.notification = notification;
	}
	
	public final static String NODE_ROOT = "duowan";
	public final static String UTF8="UTF-8";
	
	/**
	 * 解析软件版本信息XML文件
	 * @param inStream xml数据流
	 * @return 版本信息，没有 android 节点时为 null
	 */
	public static Update parse(InputStream inStream) throws IOException{
		// Stays null unless an <android> tag appears, so callers must handle a null result.
		Update update = null;
		//获取XmlPullParser解析器
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inStream, UTF8);
			//获得解析到的事件类别，这里有开始文档，结束文档，开始标签，结束标签，文本等等事件。
			int evtType=xmlParser.getEventType();
			while(evtType!=XmlPullParser.END_DOCUMENT){
				// getName is null for text and document events, but only the START_TAG branch
				// reads it.
				String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						// A later <android> tag replaces the object, dropping the fields read so
						// far.
						if(tag.equalsIgnoreCase("android"))
							update = new Update();
						else if (update != null) {
							if (tag.equalsIgnoreCase("versionCode")) {
								// nextText reads the element's text and moves to its end tag; 0 is
								// passed to StringUtils.toInt as the fallback value.
								update.setVersionCode(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("versionName")) {
								update.setVersionName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("downloadUrl")) {
								update.setDownloadUrl(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("updateLog")) {
								update.setUpdateLog(xmlParser.nextText());
							}
						}
						break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}finally {
			// The stream is closed even after parse errors, so callers must not reuse it.
			inStream.close();
		}
		return update;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) {
	}
}
