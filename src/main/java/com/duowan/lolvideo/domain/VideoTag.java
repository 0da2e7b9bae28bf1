/*
 * Immutable tag holding a title, value and link, which VideoProvider builds from the tag list and
 * takes back to fetch the videos behind it.
 */
package com.duowan.lolvideo.domain;

public class VideoTag {
	
	public static final String reqUrlPrefix = "http://api.videohost.example:5678/do/getjson_videos.jsp?url=";
	
	private String title;
	private String value;
	private String link;
	
	public VideoTag(String title,String value,String link){
		this.title = title;
		this.value = value;
		this.link = link;
	}
	
	public String getTitle() {
		return title;
	}
	public String getValue() {
		return value;
	}
	public String getLink(){
		return link;
	}
	
	/**
	 * Appends the link as stored to the endpoint prefix; queryVideosByTagX(VideoTag) requests this
	 * address.
	 */
	public String getRequestLink(){
		return reqUrlPrefix + link;
	}

}
