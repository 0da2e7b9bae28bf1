/*
 * Builds the data for playback error reports and turns it into form fields for an HTTP request.
 * getErrorReportBaseEntity fills an ErrorReport with device and app details, getErrorReportEntity
 * adds the failed video and the error codes to that same object, and createUrlEncodedFormEntity
 * turns the result into name-value pairs. A TelephonyManager is cached in a static field and
 * reused by later reports, and the report URL is set once when the class loads.
 */
package com.duowan.lolvideo.ov.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.duowan.lolvideo.DwApplication;
import com.duowan.lolvideo.bean.PlayVideo;
import com.duowan.lolvideo.ov.domain.ErrorReport;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.utils.CPUManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

public class ErrorReportUtil {

	/**
	 * Public and non-final, so any code may reassign it; the literal here is overwritten as soon
	 * as the class initializes.
	 */
	public static String ERR_REP_URL = "http://203.0.113.10:84/log/play_err_collect.jsp";
	/**
	 * Filled lazily by getErrorReportBaseEntity from the first Context it gets, then reused for
	 * every later report.
	 */
	private static TelephonyManager tm;
	
	static {
		// Static initializers run in textual order, so this runs after the field initializer above
		// and the SysConfig value replaces the literal.
		ERR_REP_URL = SysConfig.getErrReportURLs();
	}
	
	/**
	 * 获取电话管理器
	 */
	public static TelephonyManager getTelephonyManager(Context context){
     
	     // The value that matters is the manager itself: the queries below have their results
	     // discarded, and callers such as getErrorReportBaseEntity read what they need from the
	     // returned object.
	     TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    
	    //呼叫状态
	     tm.getCallState();
	    
	     //ME设备的位置
	    tm.getCellLocation();
	    
	    //String getDeviceId() ： 返回唯一的设备ID：GSM手机的 IMEI 和 CDMA手机的  MEID.
	    tm.getDeviceId();
	    
	    //String getDeviceSoftwareVersion  获取手机的软件版本
	   tm.getDeviceSoftwareVersion();
	    
	    //返回 手机号码  String getLine1Number() 
	   tm.getLine1Number();
	    
	    //邻近基站信息
	    tm.getNeighboringCellInfo();
	    
	    //国家代码
	    tm.getNetworkCountryIso();
	    
	    //已注册的运营商代码(MCC+MNC)
	   tm.getNetworkOperator();
	   
	   //String getNetworkOperatorName() 
	   //当前注册的运营商的名字
	   tm.getNetworkOperatorName();
	   
	   //getNetworkType ：获取网络类型
	   tm.getNetworkType();
	   
	   //getPhoneType , 移动电话类型
	   tm.getPhoneType();
	    
     //Get ISO country code equivalent  for the SIM provider's country code
	  tm.getSimCountryIso();
	    
	 //get sim 运营商
	  tm.getSimOperator();
	    
	 //SIM卡运营商的名字
	tm.getSimOperatorName();
	    
	tm.getSimSerialNumber();
	    
	//获取sim的状态，分为有卡，无卡
	tm.getSimState();
	    
	//获取IMSI
	tm.getSubscriberId();
		
	tm.getVoiceMailAlphaTag();
	   
	//返回语音邮件号码
	tm.getVoiceMailNumber();
	    
	tm.hasIccCard();
	    
	//是否漫游
	tm.isNetworkRoaming();
	  
		return tm;
	}
	
	/**
	 * 获取错误报告的基础信息实体
	 */
	public static ErrorReport getErrorReportBaseEntity(Context context){
		ErrorReport errorReport = new ErrorReport();
		// Only the first call's context is used to obtain the manager; later calls with another
		// context reuse the cached one.
		if (tm == null) {
			tm = getTelephonyManager(context);
		}
		
		String deviceId = tm.getDeviceId();
		// When StringUtils.isEmpty judges the IMEI/MEID empty, the Settings.Secure ANDROID_ID is
		// reported instead.
		if (StringUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		errorReport.setDeviceId(deviceId);
		errorReport.setSdk_model(Build.MODEL);
		errorReport.setSdk_version(Build.VERSION.RELEASE);
		// Each base entity gets a fresh random UUID, and rep_time is the creation moment in epoch
		// milliseconds, so two reports built back to back stay distinguishable.
		errorReport.setUUID(UUID.randomUUID().toString());
		errorReport.setRep_time(System.currentTimeMillis());
		// Joins name and code with an underscore, e.g. version name 2.1 and code 15 give "2.1_15".
		errorReport.setApp_version(DwApplication.getVersionName()+"_"+DwApplication.getVersionCode());
		errorReport.setCpuInfo(CPUManager.getCpuName());
		return errorReport;
	}
	
	/**
	 * 获取错误报告实体
	 */
	public static ErrorReport getErrorReportEntity(ErrorReport errorReport, PlayVideo playVideo, int segIndex,int network_state,int vstoreType, int errHappenCount, int what, int extra){
		// Mutates and returns the same object it was given, so the caller's base entity now holds
		// these values; playVideo must be non-null. All other arguments are stored unchanged.
		errorReport.setVid(playVideo.getVid());
		errorReport.setVprovider(playVideo.getvProvider());
		errorReport.setVsegIndex(segIndex);
		errorReport.setErr_what(what);
		errorReport.setErr_extra(extra);
		errorReport.setNetwork_state(network_state);
		errorReport.setVstoreType(vstoreType);
		errorReport.setErrHappenCount(errHappenCount);
		return errorReport;
	}
	
	/**
	 * 创建form http请求表单
	 */
	public static List createUrlEncodedFormEntity(ErrorReport eReport){
		
		// Several form keys differ from the getter names: the model goes out as mobile_model and
		// the segment index as vsegnum. Numbers become text through + "", e.g. err_what -38
		// becomes "-38".
		List<BasicNameValuePair> myParams = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair nvp;
		
		nvp = new BasicNameValuePair("uuid", eReport.getUUID());
		myParams.add(nvp);
		
		nvp = new BasicNameValuePair("uuid", eReport.getUUID());
		myParams.add(nvp);
		nvp = new BasicNameValuePair("deviceid",eReport.getDeviceId());
		myParams.add(nvp);
		nvp = new BasicNameValuePair("mobile_model", eReport.getSdk_model());
		myParams.add(nvp);
		nvp = new BasicNameValuePair("sdk_version",eReport.getSdk_version());
		myParams.add(nvp);
		
		nvp = new BasicNameValuePair("app_version",eReport.getApp_version());
		myParams.add(nvp);
		
		nvp = new BasicNameValuePair("vid",eReport.getVid());
		myParams.add(nvp);
		nvp = new BasicNameValuePair("vprovider",eReport.getVprovider());
		myParams.add(nvp);

		nvp = new BasicNameValuePair("vsegnum",eReport.getVsegIndex()+"");
		myParams.add(nvp);
		
		nvp = new BasicNameValuePair("vstore_type",eReport.getVstoreType()+"");
		myParams.add(nvp);
		
		nvp = new BasicNameValuePair("err_what",eReport.getErr_what()+"");
		myParams.add(nvp);

		nvp = new BasicNameValuePair("err_extra",eReport.getErr_extra()+"");
		myParams.add(nvp);
		nvp = new BasicNameValuePair("network_state",eReport.getNetwork_state()+"");
		myParams.add(nvp);

		nvp = new BasicNameValuePair("rep_time",eReport.getRep_time()+"");
		myParams.add(nvp);
		
		nvp = new BasicNameValuePair("err_happen_count",eReport.getErrHappenCount()+"");
		myParams.add(nvp);
		// Neither method above sets the error position or the local file size, so these fields
		// carry whatever the caller stored on the report. If such a getter returns a null
		// reference, + "" sends the text null, while vid and vprovider pass a null value as is.
		nvp = new BasicNameValuePair("err_happen_position",eReport.getErrHappenPosition()+"");
		myParams.add(nvp);
		nvp = new BasicNameValuePair("local_filesize",eReport.getLocalFileSizeDesc()+"");
		myParams.add(nvp);
		nvp = new BasicNameValuePair("cpu_info",eReport.getCpuInfo()+"");
		myParams.add(nvp);
		
		return myParams;
		
	}
	
}
