/*
 * Holds integer constants and no behaviour, serving only to name the values. Most are keys in the
 * 9001 to 9060 range, with two at 40000 and 40001, and they are not listed in numeric order, so
 * check a new value against every existing one before adding it; all current values are distinct.
 */
package com.pelrara.sametime.awareness;

public class AwarenessConstants {
	public static final int MEETING_SERVICES_ENABLED = 9001;

	public static final int AUDIO_ENABLED = 9002;

	public static final int VIDEO_ENABLED = 9003;

	public static final int BROWSE_ENABLED = 9004;

	public static final int APPSHARE_VIEWER_ENABLED = 9006;

	public static final int APPSHARE_HOST_ENABLED = 9007;

	public static final int APPSHARE_DRIVE_ENABLED = 9008;

	public static final int FILE_TRANSFER_MAX_FILE_SIZE = 9009;

	public static final int SSL_ENABLED = 9010;

	public static final int URL_ATTEND_MEETING = 9011;

	public static final int URL_SCHEDULE_MEETING = 9012;

	public static final int URL_TEST_MEETING = 9013;

	public static final int ANNOUNCEMENT_ENABLED = 9014;

	public static final int SIP_GATEWAY_ENABLED = 9015;

	public static final int URL_PUSH_ENABLED = 9019;
	
	public static final int APPSHARE_ENABLED = 9024;

	public static final int WB_ENABLED = 9025;

	public static final int QUESTION_AND_ANSWER_ENABLED = 9018;
	
	public static final int STEP_ENABLED = 40000;

	public static final int STEP_CONFIG_URL = 40001;

	public static final int ANONYMOUS_BROWSE_DISABLED = 9022;

	public static final int ANONYMOUS_RESOLVE_DISABLED = 9023;
	
	public static final int URL_CONNECT_HELP = 9026;
	
	public static final int ST_FIXED_CHAT_SUPPORTED = 9040;
	
	public static final int URL_AV_TROUBLESHOOTING = 9027;
	
	public static final int URL_MEETING = 9028;
	
	public static final int AUDIOBRIDGE_ENABLED = 9029;

	public static final int STS_ATTR_TELEPHONY_PLUG_IN = 9060;
	
	/**
	 * These five small values sit far below the other keys: AV_ATTRIBUTES_EXIST through
	 * CAMERA_EXIST run from 1 to 4 and FILE_TRANSFER_SUPPORTED is 6, so 5 is unused among them.
	 */
	public static final int AV_ATTRIBUTES_EXIST = 0x01;

	public static final int MIC_EXIST = 0x02;

	public static final int SPEAKER_EXIST = 0x03;

	public static final int CAMERA_EXIST = 0x04;

	public static final int FILE_TRANSFER_SUPPORTED = 6;
}
