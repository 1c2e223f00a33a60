/*
 * Lists the integer service type, protocol type and protocol version codes, plus a few short
 * message type and server version values, used to identify services and the protocol spoken with
 * them. The constants are plain numbers with nothing linking a service type to its protocol type
 * or version, and several values repeat, so equality alone does not always single out one
 * constant.
 */
package com.pelrara.sametime.core.constants;

public class SvcTypes
{
  public static final int ST_SVC_TYPE_OM = 4096;
  /**
   * ST_SVC_TYPE_CONF is 0x80000010, one of several service types with bit 31 set along with WIH,
   * PLACE, STORAGE_EVENT_OTM and GET_TOKEN, so as ints they sort below every other service type.
   */
  public static final int ST_SVC_TYPE_CONF = -2147483632;

  public static final int ST_SVC_TYPE_WIO = 17;
  public static final int ST_SVC_TYPE_LOCATE_USER = 32;
  public static final int ST_SVC_TYPE_RESOLVE = 21;
  public static final int ST_SVC_TYPE_DIRECTORY = 26;
  public static final int ST_SVC_TYPE_WIH = -2147483621;
  public static final int ST_SVC_TYPE_ATTRIBUTES = 24;
  public static final int ST_SVC_TYPE_PLACE = -2147483614;
  public static final int ST_SVC_TYPE_STORAGE_EVENT_OTM = -2147483610;
  public static final int ST_SVC_TYPE_GROUP_CONTENT = 39;
  public static final int ST_SVC_TYPE_GET_TOKEN = -2147483603;
  public static final int ST_SVC_TYPE_COMMUNITY_EVENTS = 1;
  public static final int ST_SVC_TYPE_PUSH_OBJECT = 44;
  public static final int ST_SVC_TYPE_SAMETIME_LINKS = 49;
  public static final int ST_SVC_TYPE_POLLING_CONNECTION = 53;
  public static final int ST_SVC_TYPE_FILE_TRANSFER = 56;
  public static final int ST_SVC_TYPE_HYBRID_POLLING_CONNECTION = 57;

  /**
   * ST_PROT_TYPE_OM shares 4096 with ST_SVC_TYPE_OM, and ST_PROT_TYPE_ADHOC is the next value.
   */
  public static final int ST_PROT_TYPE_OM = 4096;
  public static final int ST_PROT_TYPE_ADHOC = 4097;
  public static final int ST_PROT_TYPE_CONF = 16;

  public static final int ST_PROT_TYPE_WIO = 17;
  public static final int ST_PROT_TYPE_RESOLVE = 21;
  public static final int ST_PROT_TYPE_DIRECTORY_SEARCH = 27;
  public static final int ST_PROT_TYPE_DIRECTORY_BROWSE = 28;
  public static final int ST_PROT_TYPE_WIH = 29;
  public static final int ST_PROT_TYPE_ATTRIBUTES = 25;
  public static final int ST_PROT_TYPE_ATTRIBUTES_SA = 38;
  public static final int ST_PROT_TYPE_PLACE = 33;
  public static final int ST_PROT_TYPE_PLACE_ADMIN = 34;
  public static final int ST_PROT_TYPE_PTG = 35;
  /**
   * The ACTIVITY, UNKNOWN, PUSH_OBJECT and FILE_TRANSFER protocol types are all 0, so a value of 0
   * cannot tell them apart.
   */
  public static final int ST_PROT_TYPE_ACTIVITY = 0;
  public static final int ST_PROT_TYPE_PERSISTENT_ROUTING = 41;
  public static final int ST_PROT_TYPE_GET_TOKEN = 36;
  public static final int ST_PROT_TYPE_UNKNOWN = 0;
  public static final int ST_PROT_TYPE_COMMUNITY_EVENTS = 3;
  public static final int ST_PROT_TYPE_PUSH_OBJECT = 0;
  public static final int ST_PROT_TYPE_FILE_TRANSFER = 0;
  public static final int ST_PROT_TYPE_LOCATE = 23;

  public static final int ST_PROT_VERSION_OM = 3;
  public static final int ST_PROT_VERSION_CONF = 2;
  public static final int ST_PROT_VERSION_CONF_ENC_BACK_COMPATIBLE = 3;

  /**
   * In hex these are 0x00030004 and 0x00030005, so the back-compatible WIO version is exactly one
   * below the current one.
   */
  public static final int ST_PROT_VERSION_WIO_BACK_COMPATIBLE = 196612;

  public static final int ST_PROT_VERSION_WIO = 196613;
  public static final int ST_PROT_VERSION_RESOLVE = 0;
  public static final int ST_PROT_VERSION_DIRECTORY = 0;
  public static final int ST_PROT_VERSION_WIH = 1;
  public static final int ST_PROT_VERSION_PLACE = 5;
  public static final int ST_PROT_VERSION_PLC_ADMIN = 4;
  public static final int ST_PROT_VERSION_PTG = 1;
  public static final int ST_PROT_VERSION_ACTIVITY = 0;
  public static final int ST_PROT_VERSION_ATTRIBUTES = 1;
  public static final int ST_PROT_VERSION_STORAGE_EVENT_OTM = 0;
  public static final int ST_PROT_VERSION_GROUP_CONTENT = 0;
  public static final int ST_PROT_VERSION_BROWSING = 5;
  public static final int ST_PROT_VERSION_BROWSE_WITH_POSITION = 4;
  public static final int ST_PROT_VERSION_COMMUNITY_EVENTS = 0;
  public static final int ST_PROT_VERSION_PUSH_OBJECT = 0;
  public static final int ST_PROT_VERSION_FILE_TRANSFER = 0;
  public static final int ST_PROT_VERSION_LOCATE = 0;

  /**
   * As a 16-bit pattern the request is 0x8010, the response value 16 with the top bit added; as a
   * Java short it is negative.
   */
  public static final short ST_OTM_RESOLVE_REQUEST = -32752;

  public static final short ST_OTM_RESOLVE_RESPONSE = 16;

  public static final short ST_MSG_TYPE_SUBSCRIBE = 100;

  public static final short ST_MSG_TYPE_UNSUBSCRIBE = 101;
  /**
   * Both server pairs share major 30 and differ only in minor, 25 versus 29, so comparisons must
   * include the minor value.
   */
  public static final short ST_WATSON_SERVER_MAJOR = 30;
  public static final short ST_WATSON_SERVER_MINOR = 25;
  public static final short ST_SAVANNAH_SERVER_MAJOR = 30;
  public static final short ST_SAVANNAH_SERVER_MINOR = 29;
}
