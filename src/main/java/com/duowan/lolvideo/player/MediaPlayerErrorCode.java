package com.duowan.lolvideo.player;

/**
 * Integer status codes for player callbacks. Zero and positive values mean success, pending or
 * information, and negative values mean errors. The fields are mutable statics, not constants, so
 * any code can reassign them.
 */
public class MediaPlayerErrorCode {
	
	/**
	 * with no network
	 */
	public static int play_with_no_network = -1004 ;

	/**
	 * Operation succeeded
	 **/
	public static int PVMFSuccess = 1;

	/**
	 * Operation queued
	 **/
	public static int PVMFPending = 0;

	/**
	 * Parameter not set
	 **/
	public static int PVMFNotSet = 2;

	/**
	 * Command completed
	 **/
	public static int PVMFCmdCompleted = 3;
	/*
	 * Error codes
	 */
	public static int PVMFErrFirst = -1;
	// General Error codes

	/**
	 * Generic failure
	 **/
	public static int PVMFFailure = -1;

	/**
	 * Operation cancelled
	 **/
	public static int PVMFErrCancelled = -2;

	/**
	 * Insufficient memory
	 **/
	public static int PVMFErrNoMemory = -3;

	/**
	 * Requested operation not supported
	 **/
	public static int PVMFErrNotSupported = -4;

	/**
	 * Argument supplied is invalid
	 **/
	public static int PVMFErrArgument = -5;

	/**
	 * Invalid resource handle
	 **/
	public static int PVMFErrBadHandle = -6;

	/**
	 * Resource already exists
	 **/
	public static int PVMFErrAlreadyExists = -7;

	/**
	 * Resource is busy
	 **/
	public static int PVMFErrBusy = -8;

	/**
	 * Resource is not ready
	 **/
	public static int PVMFErrNotReady = -9;

	/**
	 * Data is corrupt
	 **/
	public static int PVMFErrCorrupt = -10;

	/**
	 * Timeout has occurred
	 **/
	public static int PVMFErrTimeout = -11;

	/**
	 * Buffer overflow
	 **/
	public static int PVMFErrOverflow = -12;

	/**
	 * Buffer underflow
	 **/
	public static int PVMFErrUnderflow = -13;

	/**
	 * Invalid state to perform operation
	 **/
	public static int PVMFErrInvalidState = -14;

	/**
	 * No resources are available
	 **/
	public static int PVMFErrNoResources = -15;

	/**
	 * Resource configuration failed
	 **/
	public static int PVMFErrResourceConfiguration = -16;

	/**
	 * Generic resource error
	 **/
	public static int PVMFErrResource = -17;

	/**
	 * Processing of command failed
	 **/
	public static int PVMFErrProcessing = -18;

	/**
	 * Port processing failed
	 **/
	public static int PVMFErrPortProcessing = -19;

	/**
	 * Access denied
	 **/
	public static int PVMFErrAccessDenied = -20;
	// Unused PVMF error codes -21 and -22
	/**
	 * Unused
	 **/
	public static int PVMFErrUnused_01 = -21;

	/**
	 * Unused
	 **/
	public static int PVMFErrUnused_02 = -22;

	/**
	 * Resource is too big
	 **/
	public static int PVMFErrContentTooLarge = -23;

	/**
	 * Maximum limit was reached
	 **/
	public static int PVMFErrMaxReached = -24;

	/**
	 * Indicate that available disk space is low.
	 **/
	public static int PVMFLowDiskSpace = -25;

	/**
	 * HTTP server authentication required
	 **/
	public static int PVMFErrHTTPAuthenticationRequired = -26;

	/**
	 * Attempt to call an observer whose memory has been freed
	 **/
	public static int PVMFErrCallbackHasBecomeInvalid = -27;

	/**
	 * Attempt to perform an operation on a stopped clock
	 **/
	public static int PVMFErrCallbackClockStopped = -28;

	/**
	 * Attempt to release value of metadata which was not already retrieved
	 **/
	public static int PVMFErrReleaseMetadataValueNotDone = -29;

	/**
	 * Attempt to redirect a connect or cancel a redirected connect
	 **/
	public static int PVMFErrRedirect = -30;

	/**
	 * The feature/functionality is not implemented for the data source (e.g.
	 * Progressive Download playback is attempted on a RTSP source)
	 **/
	public static int PVMFErrNotImplemented = -31;

	// DRM_related error codes from -32 to -61
	/**
	 * Indicate that the license is not found locally on the device
	 **/
	public static int PVMFErrDrmLicenseNotFound = -32;

	/**
	 * Indicate that the DRM license has expired playback is not allowed.
	 **/
	public static int PVMFErrDrmLicenseExpired = -33;

	/**
	 * Indicate that the DRM license is not yet valid playback is not allowed.
	 **/
	public static int PVMFErrDrmLicenseNotYetValid = -34;

	/**
	 * Indicate that DRM license does not allow viewing.
	 **/
	public static int PVMFErrDrmInsufficientRights = -35;

	/**
	 * Indicate that the output protection level required by the DRM license
	 * could not be enforced
	 **/
	public static int PVMFErrDrmOutputProtectionLevel = -36;

	/**
	 * Indicate that trusted time has been rolled back
	 **/
	public static int PVMFErrDrmClockRollback = -37;

	/**
	 * Indicate that an erroris in trusted clock
	 **/
	public static int PVMFErrDrmClockError = -38;

	/**
	 * Indicate that the license storage is corrupt
	 **/
	public static int PVMFErrDrmLicenseStoreCorrupt = -39;

	/**
	 * Indicate that the license storage is invalid
	 **/
	public static int PVMFErrDrmLicenseStoreInvalid = -40;

	/**
	 * Indicate that the license storage is inaccessible ( e.g permission
	 * failure , disk error etc)
	 **/
	public static int PVMFErrDrmLicenseStoreAccess = -41;

	/**
	 * Indicate that the device secure or non secure storage is just corrupt
	 **/
	public static int PVMFErrDrmDeviceDataAccess = -42;

	/**
	 * Indicate that there are network issues downloading the license
	 **/
	public static int PVMFErrDrmNetworkError = -43;

	/**
	 * Indicate that the device ID is not correct
	 **/
	public static int PVMFErrDrmDeviceIDUnavailable = -44;

	/**
	 * Indicate that device id in an existing DRM license mismatches the device
	 * id of the current device
	 **/
	public static int PVMFErrDrmDeviceDataMismatch = -45;

	/**
	 * Indicate that an error with DRM cryptography
	 **/
	public static int PVMFErrDrmCryptoError = -46;

	/**
	 * Indicate that the license is not found locally, but has a preview mode
	 * available
	 **/
	public static int PVMFErrDrmLicenseNotFoundPreviewAvailable = -47;

	/**
	 * Indicate that the DRM server service returned an error
	 **/
	public static int PVMFErrDrmServerError = -48;

	/**
	 * Part of the DRM block that runs from -32 to -61. This code signals that a DRM domain
	 * membership is needed before playback.
	 */
	public static int PVMFErrDrmDomainRequired = -49;

	/**
	 * Indicate that the domain certificate has expired and requires an upgrade
	 **/
	public static int PVMFErrDrmDomainRenewRequired = -50;

	/**
	 * Indicate that the client device is not a member of the DRM license domain
	 **/
	public static int PVMFErrDrmDomainNotAMember = -51;

	/**
	 * Indicate that DRM Server has not yet activated this device, for DRM
	 * activation require.
	 **/
	public static int PVMFErrDrmDeviceNotActivated = -52;

	/**
	 * Indicate that the metering certificate was not found
	 **/
	public static int PVMFErrDrmMeterCertNotFound = -53;

	/**
	 * Indicate that the DRM service failed with an unspecified DRM specific
	 * error
	 **/
	public static int PVMFErrDrmServerServiceSpecific = -54;

	/**
	 * Indicate that an internal error inthe drm server
	 **/
	public static int PVMFErrDrmServerInternalError = -55;

	/**
	 * Indicate that the max device limit was reached
	 **/
	public static int PVMFErrDrmServerDeviceLimitReached = -56;

	/**
	 * Indicate there is no existing meter certificate for meter ID
	 **/
	public static int PVMFErrDrmServerUnknownMeteringID = -57;

	/**
	 * Indicate that the computer limit was reached
	 **/
	public static int PVMFErrDrmServerComputerLimitReached = -58;

	/**
	 * Indicate that the client DRM version is incompatible with the DRM server
	 **/
	public static int PVMFErrDrmServerProtocolVersionMismatch = -59;

	/**
	 * Indicate that there is no existing license account ID
	 **/
	public static int PVMFErrDrmServerUnknownAccountID = -60;

	/**
	 * Indicate that a redirected license acquisition data was not ready for
	 * processing
	 **/
	public static int PVMFErrDrmServerProtocolRedirect = -61;

	/**
	 * Indicate that the general drm operation failed
	 **/
	public static int PVMFErrDrmOperationFailed = -81;

	/**
	 * progressive playback not supported for specific content(moov after mdat)
	 **/
	public static int PVMFErrContentInvalidForProgressivePlayback = -82;

	/**
	 * Each RTSP status code maps to its own negative value in sequence from -83 to -116. The
	 * embedded number is the RTSP status and differs from the field value; for example, 404 maps
	 * to -87.
	 */
	public static int PVMFErrRTSP400BadRequest = -83;
	public static int PVMFErrRTSP401Unauthorized = -84;
	public static int PVMFErrRTSP402CodePaymentRequired = -85;
	public static int PVMFErrRTSP403Forbidden = -86;
	public static int PVMFErrRTSP404NotFound = -87;
	public static int PVMFErrRTSP405MethodNotAllowed = -88;
	public static int PVMFErrRTSP406NotAcceptable = -89;
	public static int PVMFErrRTSP407ProxyAuthenticationRequired = -90;
	public static int PVMFErrRTSP408RequestTimeOut = -91;
	public static int PVMFErrRTSP410Gone = -92;
	public static int PVMFErrRTSP411LengthRequired = -93;
	public static int PVMFErrRTSP412PreconditionFailed = -94;
	public static int PVMFErrRTSP413RequestEntityTooLarge = -95;
	public static int PVMFErrRTSP414RequestURITooLarge = -96;
	public static int PVMFErrRTSP415UnsupportedMediaType = -97;
	public static int PVMFErrRTSP451ParameterNotUnderstood = -98;
	public static int PVMFErrRTSP452ConferenceNotFound = -99;
	public static int PVMFErrRTSP453NotEnoughBandwidth = -100;
	public static int PVMFErrRTSP454SessionNotFound = -101;
	public static int PVMFErrRTSP455MethodNotValidInThisState = -102;
	public static int PVMFErrRTSP456HeaderFieldNotValidForResource = -103;
	public static int PVMFErrRTSP457InvalidRange = -104;
	public static int PVMFErrRTSP458ParameterIsReadOnly = -105;
	public static int PVMFErrRTSP459AggregateOperationNotAllowed = -106;
	public static int PVMFErrRTSP460OnlyAggregateOperationAllowed = -107;
	public static int PVMFErrRTSP461UnsupportedTransport = -108;
	public static int PVMFErrRTSP462DestinationUnreachable = -109;
	public static int PVMFErrRTSP480UnsupportedClient = -110;
	public static int PVMFErrRTSP500InternalServerError = -111;
	public static int PVMFErrRTSP501NotImplemented = -112;
	public static int PVMFErrRTSP502BadGateway = -113;
	public static int PVMFErrRTSP503ServiceUnavailable = -114;
	public static int PVMFErrRTSP504GatewayTimeout = -115;
	public static int PVMFErrRTSP505RTSPVersionNotSupported = -116;

	// General information codes
	/*
	 * Informational codes
	 */

	/**
	 * Port has been created
	 **/
	public static int PVMFInfoPortCreated = 10;

	/**
	 * Port has been deleted
	 **/
	public static int PVMFInfoPortDeleted = 11;

	/**
	 * Port has been connected
	 **/
	public static int PVMFInfoPortConnected = 12;

	/**
	 * Port has been disconnected
	 **/
	public static int PVMFInfoPortDisconnected = 13;

	/**
	 * Buffer overflow corrected
	 **/
	public static int PVMFInfoOverflow = 14;

	/**
	 * Buffer underflow corrected
	 **/
	public static int PVMFInfoUnderflow = 15;

	/**
	 * Non-critical processing failure
	 **/
	public static int PVMFInfoProcessingFailure = 16;

	/**
	 * End of data stream reached
	 **/
	public static int PVMFInfoEndOfData = 17;

	/**
	 * Data buffer has been created
	 **/
	public static int PVMFInfoBufferCreated = 18;

	/**
	 * Stream buffering has started using specified parameters
	 **/
	public static int PVMFInfoBufferingStart = 19;

	/**
	 * Buffering status update using given parameters
	 **/
	public static int PVMFInfoBufferingStatus = 20;

	/**
	 * Buffering of stream completed
	 **/
	public static int PVMFInfoBufferingComplete = 21;

	/**
	 * Data is available for consumption
	 **/
	public static int PVMFInfoDataReady = 22;

	/**
	 * Current position status update given playback clock position
	 **/
	public static int PVMFInfoPositionStatus = 23;

	/**
	 * Indicate that state has changed
	 **/
	public static int PVMFInfoStateChanged = 24;

	/**
	 * Indicate that some data has been discarded
	 **/
	public static int PVMFInfoDataDiscarded = 25;

	/**
	 * Indicate that error handling of a major error has started
	 **/
	public static int PVMFInfoErrorHandlingStart = 26;

	/**
	 * Indicate that error handling of a major error has completed
	 **/
	public static int PVMFInfoErrorHandlingComplete = 27;

	/**
	 * Informational type related to PVMF_DATA_SOURCE_PVX_FILE source
	 **/
	public static int PVMFInfoRemoteSourceNotification = 28;

	/**
	 * Indicate that license acquisition has been started
	 **/
	public static int PVMFInfoLicenseAcquisitionStarted = 29;

	/**
	 * Indicates the content length of the clip. For streaming clips this could
	 * be estimated.
	 **/
	public static int PVMFInfoContentLength = 30;

	/**
	 * Indicates that the amount of data to be one by the DL cmd will be larger
	 * than the capacity of the data buffer. Hence the cmd specified will be
	 * executed partially.
	 **/
	public static int PVMFInfoContentTruncated = 31;

	/**
	 * Indicates that the format of the data present in the source is currently
	 * unsupported by PVPlayerEngine.
	 **/
	public static int PVMFInfoSourceFormatNotSupported = 32;

	/**
	 * Indicate that a playlist clip is being transitioned to next clip
	 **/
	public static int PVMFInfoPlayListClipTransition = 33;

	/**
	 * Informational Content Type of the clip
	 **/
	public static int PVMFInfoContentType = 34;

	/**
	 * Indicate that a track is being disabled because it is not supported
	 * Example when video track is disabled because it cannot be played back in
	 * real time and only audio is supported.
	 **/
	public static int PVMFInfoTrackDisable = 35;

	// / Indicates that unexpected data was received on the RTP/RTCP packets
	// which could not be identified as either RTP or RTCP
	public static int PVMFInfoUnexpectedData = 36;

	// / Indicates RTSP session was disconnected because the next keep-alive
	// attempt failed.
	public static int PVMFInfoSessionDisconnect = 37;

	/**
	 * Indicates that the format of the data present in the source contained
	 * data prior to the start of the playback clip.
	 **/

	public static int PVMFInfoStartOfData = 38;

	// / This is other notification than buffering-status,
	// / positional-status, remote-source-notification
	public static int PVMFInfoReportObserverRecieved = 39;
	/**
	 * These informational codes have no doc comments; their meaning rests on the names alone,
	 * continuing the positive range from 40 to 46.
	 */
	public static int PVMFInfoMetadataAvailable = 40;
	public static int PVMFInfoDurationAvailable = 41;
	public static int PVMFInfoChangePlaybackPositionNotSupported = 42;
	public static int PVMFInfoPoorlyInterleavedContent = 43;
	public static int PVMFInfoActualPlaybackPosition = 44;
	public static int PVMFInfoLiveBufferEmpty = 45;
	/**
	 * The value 46 is in the informational range, separate from the negative playback errors.
	 */
	public static int PVMFInfoPlayListSwitch = 46;

	/**
	 * Indicate that configuration for the output port has been completed
	 **/
	public static int PVMFMIOConfigurationComplete = 47;

	/**
	 * Indicate that the video decoder is lagging behind
	 **/
	public static int PVMFInfoVideoTrackFallingBehind = 48;

	// / Generated by file source node to indicate
	// / that EOS buffer was not sent because
	// / downstream node did not return a buffer
	public static int PVMFInfoSourceOverflow = 49;

	// //////////////////////////////////////////////////////////
	// / Manipulation/Utility Node specific informational codes
	// //////////////////////////////////////////////////////////

	/**
	 * Estimated size of shoutcast clip
	 **/
	public static int PVMFInfoShoutcastMediaDataLength = 50;

	/**
	 * Shoutcast clip bitrate
	 **/
	public static int PVMFInfoShoutcastClipBitrate = 51;

	/**
	 * Flag indicating if the session is a shoutcast session
	 **/
	public static int PVMFInfoIsShoutcastSesssion = 52;

	/**
	 * Clip requires track selection
	 **/
	public static int PVMFInfoTrackSelectionNeeded = 53;

	/**
	 * Clip corrupted
	 **/
	public static int PVMFInfoClipCorrupted = 54;

	/**
	 * Source format has been updated
	 **/
	public static int PVMFInfoSourceFormatUpdated = 55;

	// / An Invalid RTP TimeStamp has been set in Packet
	public static int PVMFErrInvalidRTPTimeInPkt = 56;

	/**
	 * Buffer allocator not acquired
	 **/
	public static int PVMFPvmiBufferAllocatorNotAcquired = 55;


	/**
	 * Buffer allocator acquired
	 **/
	public static int PVMFPvmiBufferAlloctorAcquired = 56;

}
