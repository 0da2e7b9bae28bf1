/*
 * Holds the server URLs, the api names sent under the "api" parameter, and the response code that
 * counts as success. LetvHttpRequest chooses its signing scheme by comparing the request URL with
 * PLAY_SERVER_URL.
 */
package com.braroto;

public class LetvConstant {

	protected final static String SERVER_URL = "http://api.braroto.com/open.php";
	protected final static String PLAY_SERVER_URL = "http://api.braroto.com/gpc.php";

	protected final static String API_VIDEO_LIST = "video.list";
	protected final static String API_VIDEO_GET = "video.get";
	protected final static String API_VIDEO_UPDATE = "video.update";
	protected final static String API_VIDEO_DELETE = "video.del";
	protected final static String API_VIDEO_BATCH_DELETE = "video.del.batch";
	protected final static String API_UPLOAD_INIT = "video.upload.init";
	protected final static String API_UPLOAD_RESUME = "video.upload.resume";

	protected final static int RESPONSE_SUCCESS = 0;

}
