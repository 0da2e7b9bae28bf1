/*
 * Holds the user-facing Chinese messages and the event identifier strings shared across the app.
 * The messages cover playback errors, favorites, downloads, mobile network use and low storage.
 * The event identifiers are grouped by screen under the comment headings.
 */
package com.duowan.lolvideo.ov.system;

public class Constant {
	
	/**
	 * General failure text shown when loading data fails.
	 */
	public final static String VIDEO_PLAY_ERROR = "加载数据遇到问题，请稍后再试";
	
	/**
	 * Ends with a colon, so callers append the numeric error code after it.
	 */
	public static final String VIDEO_PLAY_ERROR_CODE="发生错误，错误码：";
	
	/**
	 * Tells the user that a local (downloaded) video is playing.
	 */
	public static final String LOCAL_VIDEO_PLAY_TIPS="您正播放本地视频";
	
	/**
	 * Placeholder shown while a video loads.
	 */
	public static final String VIDEO_LOADING="视频加载中...";
	
	/**
	 * Shown when the video is already in favorites; the success text below covers the first add.
	 */
	public static final String VIDEO_FAVOR_DUPLICATE_TIPS="已经收藏过了";
	
	public static final String VIDEO_FAVOR_SUCCESS_TIPS="收藏成功";
	
	/**
	 * Asks whether to play a video now that its download is complete.
	 */
	public static final String DLDONE_PLAY_TIPS="视频已下载完成，是否马上播放？";
	
	/**
	 * Short notice that playback is using 2G/3G mobile data.
	 */
	public static final String MOBILE_NETWORK_TIPS="正在使用2G/3G手机流量";
	
	/**
	 * Longer prompt for when the connection switches to 2G/3G during playback; it asks whether to
	 * keep playing.
	 */
	public static final String MOBILE_NETWORK_CHECK_TITLE="网络连接变更为2G/3G模式，如果播放视频将消耗比较多的手机流量，是否继续播放？";
	
	/**
	 * Dialog title for the low-storage warnings below.
	 */
	public static final String MOBILE_MEMORY_CHECK_TITLE="存储空间不足提示";
	
	/**
	 * Confirmation before playing over mobile data; the next constant is the download variant.
	 */
	public static final String MOBILE_NETWORK_CHECK="正在使用2G/3G手机流量，是否确定继续？";
	public static final String DL_MOBILE_NETWORK_CHECK="确定使用2G/3G手机流量下载？";
	
	/**
	 * Asks the user to check the connection when the network is poor.
	 */
	public static final String NETWORK_NOTGOOD_TIPS="网络状况不好，请检查网络连接";
	
	/**
	 * The wording names a remaining-space limit below 10 percent; the constant is only text and
	 * checks nothing.
	 */
	public static final String MOBILE_MEMORY_CHECK_TIPS="如果继续下载该视频可能会导致您手机的剩余存储空间不足（小于10%），是否继续？";
	
	/**
	 * Same warning without the percentage.
	 */
	public static final String MOBILE_MEMORY_CHECK_T5TIPS="如果继续下载可能会导致您手机的剩余存储空间不足，是否继续？";
	
	/**
	 * Explains that earlier downloads are no longer valid after an update and will all be deleted;
	 * the next constant reports completion.
	 */
	public static final String CLEAR_VIDEO_DL_OLD_DATA="由于应用更新，之前下载的视频数据已作废，为节省空间现在全部清理";
	
	public static final String CLEAR_VIDEO_DL_OLD_DATA_TIPS="旧视频数据清理完毕";
	
	/**
	 * 游戏首页
	 */
	public static final String UMENGEVENT_COMMON_CLICK_TAB_INDEX="COMMON_CLICK_TAB_INDEX";
	/**
	 * Event values are the strings actually reported, so match on the value, not the constant
	 * name, when tracing an event.
	 */
	public static final String UMENGEVENT_INDEX_CLICK_QRCODE="INDEX_CLICK_QRCODE";
	public static final String UMENGEVENT_INDEX_CLICK_SEARCH="INDEX_CLICK_SEARCH";
	public static final String UMENGEVENT_INDEX_CLICK_REFRESH="INDEX_CLICK_REFRESH";
	public static final String UMENGEVENT_INDEX_CLICK_VIDEOTAG="INDEX_CLICK_VIDEOTAG";
	public static final String UMENGEVENT_INDEX_CLICK_VIDEOTAG_CHOOSE="INDEX_CLICK_VIDEOTAG_CHOOSE";
	
	/**
	 * 排行页面
	 */
	public static final String UMENGEVENT_COMMON_CLICK_TAB_RANK="COMMON_CLICK_TAB_RANK";
	/**
	 * Day, week and month tabs of the ranking screen.
	 */
	public static final String UMENGEVENT_RANK_CLICK_TAB_DAY="RANK_CLICK_TAB_DAY";
	public static final String UMENGEVENT_RANK_CLICK_TAB_WEEK="RANK_CLICK_TAB_WEEK";
	public static final String UMENGEVENT_RANK_CLICK_TAB_MONTH="RANK_CLICK_TAB_MONTH";
	
	/**
	 * 下载页面
	 */
	public static final String UMENGEVENT_COMMON_CLICK_TAB_DL="COMMON_CLICK_TAB_DL";
	/**
	 * Switches between the finished-downloads tab and the in-progress tab.
	 */
	public static final String UMENGEVENT_DL_CLICK_TAB_DLED="DL_CLICK_TAB_DLED";
	public static final String UMENGEVENT_DL_CLICK_TAB_DLING="DL_CLICK_TAB_DLING";
	
	/**
	 * Edit-mode enter, quit and delete events for finished downloads.
	 */
	public static final String UMENGEVENT_DL_DLED_CLICK_EDIT="DL_DLED_CLICK_EDIT";
	public static final String UMENGEVENT_DL_DLED_CLICK_EDIT_QUIT="DL_DLED_CLICK_EDIT_QUIT";
	public static final String UMENGEVENT_DL_DLED_CLICK_EDIT_DEL="DL_DLED_CLICK_EDIT_DEL";
	
	/**
	 * The same edit events for in-progress downloads, plus pause and start.
	 */
	public static final String UMENGEVENT_DL_DLING_CLICK_EDIT="DL_DLING_CLICK_EDIT";
	public static final String UMENGEVENT_DL_DLING_CLICK_EDIT_QUIT="DL_DLING_CLICK_EDIT_QUIT";
	public static final String UMENGEVENT_DL_DLING_CLICK_EDIT_DEL="DL_DLING_CLICK_EDIT_DEL";
	public static final String UMENGEVENT_DL_DLING_CLICK_PAUSE="DL_DLING_CLICK_PAUSE";
	public static final String UMENGEVENT_DL_DLING_CLICK_START="DL_DLING_CLICK_START";
	
	/**
	 * 收藏页面
	 */
	public static final String UMENGEVENT_COMMON_CLICK_TAB_FAVOR="COMMON_CLICK_TAB_FAVOR";
	/**
	 * Favorites screen events: latest list, edit, save and opening a video.
	 */
	public static final String UMENGEVENT_FAVOR_CLICK_LASTEST="FAVOR_CLICK_LASTEST";
	public static final String UMENGEVENT_FAVOR_CLICK_EDIT="FAVOR_CLICK_EDIT";
	public static final String UMENGEVENT_FAVOR_CLICK_EDIT_SAVE="FAVOR_CLICK_EDIT_SAVE";
	public static final String UMENGEVENT_FAVOR_CLICK_VIDEO="FAVOR_CLICK_VIDEO";
	
	/**
	 * 帮助页面
	 */
	public static final String UMENGEVENT_COMMON_CLICK_TAB_FB="COMMON_CLICK_TAB_FB";
	
	/**
	 * 搜索
	 */
	public static final String UMENGEVENT_SEARCH_CLICK_ACTION="SEARCH_CLICK_ACTION";
	
	/**
	 * 公用事件
	 */
	public static final String UMENGEVENT_COMMON_CLICK_VIDEO_DL="COMMON_CLICK_VIDEO_DL";
	/**
	 * Events shared by several screens: download, favorite, quit, play, share and back.
	 */
	public static final String UMENGEVENT_COMMON_CLICK_FAVOR="COMMON_CLICK_FAVOR";
	public static final String UMENGEVENT_COMMON_CLICK_QUIT="COMMON_CLICK_QUIT";
	public static final String UMENGEVENT_COMMON_CLICK_VIDEO_PLAY="COMMON_CLICK_VIDEO_PLAY";
	public static final String UMENGEVENT_COMMON_CLICK_SHARE="COMMON_CLICK_SHARE";
	public static final String UMENGEVENT_COMMON_BACKWARD="COMMON_BACKWARD";
	//提示下载优酷引擎
	public static final String UMENGEVENT_CLICK_DOWNENGINE="COMMON_CLICK_DOWNENGIN";
	
	/**
	 * The value begins with QRCODE_CLICK rather than following the constant name.
	 */
	public static final String UMENGEVENT_QRCODE_SCAN_QRCODE="QRCODE_CLICK_SCAN_QRCODE";
	
	/**
	 * 检查版本
	 */
	public static final String UMENGEVENT_COMMON_CHECK_VERSION="PLAY_COMMON_CHECK_VERSION";
	
	/**
	 * The value uses the COMMON_ prefix, which the constant name lacks.
	 */
	public static final String UMENGEVENT_CLICK_QRCODE_GUIDE="COMMON_CLICK_QRCODE_GUIDE";
	
	/**
	 * 播放页面
	 */
	public static final String UMENGEVENT_PLAY_DRAG_PLAYBACK="PLAY_DRAG_PLAYBACK";
	/**
	 * Playback screen events for error tips, favoriting, going back and tap gestures.
	 */
	public static final String UMENGEVENT_PLAY_CLICK_ERROR_TIP="PLAY_CLICK_ERROR_TIP";
	public static final String UMENGEVENT_PLAY_CLICK_FAVOR="PLAY_CLICK_FAVOR";
	public static final String UMENGEVENT_PLAY_CLICK_BACKWARD="PLAY_CLICK_BACKWARD";
	public static final String UMENGEVENT_PLAY_ONTOUCH_ONSINGLETAPUP="PLAY_ONTOUCH_ONSINGLETAPUP";
	public static final String UMENGEVENT_PLAY_ONTOUCH_ONDOUBLETAP="PLAY_ONTOUCH_ONDOUBLETAP";
	
	/**
	 * Reported when a scroll gesture adjusts brightness or volume.
	 */
	public static final String UMENGEVENT_PLAY_ONSCROLL_BRIGHTNESSSLIDE="PLAY_ONSCROLL_BRIGHTNESSSLIDE";
	public static final String UMENGEVENT_PLAY_ONSCROLL_VOLUMESLIDE="PLAY_ONSCROLL_VOLUMESLIDE";
	
	//视频正常播放事件
	public static final String UMENGEVENT_PLAY_CLICK_CENTER_PLAY="PLAY_CLICK_CENTER_PLAY";
	/**
	 * Normal playback controls: pause, segment play, start and forward.
	 */
	public static final String UMENGEVENT_PLAY_CLICK_PAUSE="PLAY_CLICK_PAUSE";
	public static final String UMENGEVENT_PLAY_CLICK_SEG_PLAY="PLAY_CLICK_SEG_PLAY";
	public static final String UMENGEVENT_PLAY_CLICK_START="PLAY_CLICK_START";
	public static final String UMENGEVENT_PLAY_CLICK_FORWARD="PLAY_CLICK_FORWARD";
}
