package com.duowan.lolvideo.bt5playengine;

import android.media.CamcorderProfile;

public class MediaProfiles {
	
	public static final int QUALITY_LOW = 0;
	
	public static final int QUALITY_LOW_H = 360;
	/**
	 * Quality level corresponding to the highest available resolution.
     */
    public static final int QUALITY_HIGH = 1;

    /**
     * Quality level corresponding to the lowest available resolution
     * in time lapse mode.
     */
    public static final int QUALITY_TIME_LAPSE_LOW  = 1000;

    /**
     * Quality level corresponding to the highest available resolution
     * in time lapse mode.
     */
    public static final int QUALITY_TIME_LAPSE_HIGH = 1001;
    
    /**
     * Quality level corresponding to the qcif (176 x 144) resolution.
     */
    public static final int QUALITY_QCIF = 2;

    /**
     * Quality level corresponding to the cif (352x288) resolution.
     */
    public static final int QUALITY_CIF = 3;

    /**
     * Frame height of the 480p resolution.
     */
    public static final int QUALITY_480P_H = 480;

    /**
     * Quality level corresponding to the 480p (720x480) resolution.
     */
    public static final int QUALITY_480P = 4;

    /**
     * Quality level corresponding to the 720p (1280x720) resolution.
     */
    public static final int QUALITY_720P = 5;

    /**
     * Quality level corresponding to the 1080p (1920x1080) resolution.
     */
    public static final int QUALITY_1080P = 6;
    
    public static final int QUALITY_720P_H = 720;
    
    public static final int QUALITY_1080P_H = 1080;
    
	/**
     * Quality level corresponding to the qcif (176 x 144) resolution
     * in time lapse mode.
     */
	 public static final int QUALITY_TIME_LAPSE_QCIF = 1002;
    /**
     * Quality level corresponding to the cif (352x288) resolution
     * in time lapse mode.
     */
    public static final int QUALITY_TIME_LAPSE_CIF = 1003;
    /**
     * Quality level corresponding to the 480p (720x480) resolution
     * in time lapse mode.
     */
    public static final int QUALITY_TIME_LAPSE_480P = 1004;
    /**
     * Quality level corresponding to the 720p (1280x720) resolution
     * in time lapse mode.
     */
    public static final int QUALITY_TIME_LAPSE_720P = 1005;
    /**
     * Quality level corresponding to the 1080p (1920x1080) resolution
     * in time lapse mode.
     */
    public static final int QUALITY_TIME_LAPSE_1080P = 1006;
    
	private static MediaProfiles mMediaProfiles = null;
	
	/**
	 * Both profiles are read when the instance is created, so CamcorderProfile must be usable by
	 * the time getInstance() is first called.
	 */
	public CamcorderProfile hightProfile = CamcorderProfile.get(QUALITY_HIGH);
	public CamcorderProfile lowProfile = CamcorderProfile.get(QUALITY_LOW);
	
	public int duration;
	public int quality;
	public int fileFormat;
	public int videoCodec;
	public int videoBitRate;
	public int videoFrameRate;
	public int videoFrameWidth;
	public int videoFrameHeight;
	public int audioCodec;
	public int audioBitRate;
	public int audioSampleRate;
	public int audioChannels;
	
	private MediaProfiles() {
		checkMediaProfiles();
	}
	
	/**
	 * This is a lazy singleton and the lock is the class monitor. The constructor runs at most
	 * once per process, so the profile fields are a snapshot taken at that moment.
	 */
	public synchronized static MediaProfiles getInstance() {
		if (mMediaProfiles == null) {
			mMediaProfiles = new MediaProfiles();
		}
		return mMediaProfiles;
	}
	
	/**
	 * Stub, always throws.
	 */
	public static CamcorderProfile get(int quality) {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * Stub, always throws.
	 */
	public static CamcorderProfile get(int cameraId, int quality) {
		throw new RuntimeException("Stub!");
	}
	
	/**
     * Stub, always throws.
     */
    public static boolean hasProfile(int quality) {
    	throw new RuntimeException("Stub!");
    }
    
    /**
     * Stub, always throws.
     */
    public static boolean hasProfile(int cameraId, int quality) {
    	throw new RuntimeException("Stub!");
    }
    
	/**
	 * The high profile wins whenever it is non-null; the low profile is only consulted when high
	 * is null. If both are null, every field stays 0.
	 */
	private void checkMediaProfiles() {
		if (hightProfile != null) {
			this.duration = hightProfile.duration;
			this.quality = hightProfile.quality;
			this.fileFormat = hightProfile.fileFormat;
			this.videoCodec = hightProfile.videoCodec;
			this.videoBitRate = hightProfile.videoBitRate;
			this.videoFrameRate = hightProfile.videoFrameRate;
			this.videoFrameWidth = hightProfile.videoFrameWidth;
			this.videoFrameHeight = hightProfile.videoFrameHeight;
			this.audioCodec = hightProfile.audioCodec;
			this.audioBitRate = hightProfile.audioBitRate;
			this.audioSampleRate = hightProfile.audioSampleRate;
			this.audioChannels = hightProfile.audioChannels;
		} else if (lowProfile != null){
			this.duration = lowProfile.duration;
			this.quality = lowProfile.quality;
			this.fileFormat = lowProfile.fileFormat;
			this.videoCodec = lowProfile.videoCodec;
			this.videoBitRate = lowProfile.videoBitRate;
			this.videoFrameRate = lowProfile.videoFrameRate;
			this.videoFrameWidth = lowProfile.videoFrameWidth;
			this.videoFrameHeight = lowProfile.videoFrameHeight;
			this.audioCodec = lowProfile.audioCodec;
			this.audioBitRate = lowProfile.audioBitRate;
			this.audioSampleRate = lowProfile.audioSampleRate;
			this.audioChannels = lowProfile.audioChannels;
		}
	}
	
	/**
	 * 将视频帧高度归为标准档位（1080/720/480/360）
	 */
	public int checkMediaHighProfiles() {
		int resolution = videoFrameHeight;
		if (resolution != QUALITY_1080P_H) {
			if (resolution == QUALITY_720P_H) {
				resolution = QUALITY_720P_H;
			} else if (resolution == QUALITY_480P_H) {
				resolution = QUALITY_480P_H;
			} else {
				resolution = QUALITY_LOW_H;
			}
		} else {
			resolution = QUALITY_1080P_H;
		}
		return resolution;
	}
	
	/**
	 * Probes CamcorderProfile.hasProfile from 1080p down to 480p and returns the first supported
	 * height, or 360 if none is reported. The first match wins, so a device with both 1080p and
	 * 720p yields 1080.
	 */
	public int checkMediaHighProfilesForHighSDK() {
		int resolution = QUALITY_LOW_H;
		if (CamcorderProfile.hasProfile(QUALITY_1080P)) {
			resolution = QUALITY_1080P_H;
		} else if (CamcorderProfile.hasProfile(QUALITY_720P)) {
			resolution = QUALITY_720P_H;
		} else if (CamcorderProfile.hasProfile(QUALITY_480P)) {
			resolution = QUALITY_480P_H;
		} else {
			resolution = QUALITY_LOW_H;
		}
		return resolution;
	}
}
