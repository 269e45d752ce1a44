/*
 * Holds app-wide constants: the broadcast action and extra keys read by both base activities,
 * broadcast type values, notification IDs, paging size and date patterns.
 */
package com.quarator.emr.android.patient.common;

public class Constants {
	public static final int RECORD_AUDIO_MAX_DURATION = 60;
	
	/**
	 * Both base activities register their MsgReceiver for this action.
	 */
	public static final String BROADCAST_ACTION = "com.quarator.emr.android.patient.service.broadcast";
    /**
     * Extra key whose value is matched against the BROADCAST_TYPE_* strings below.
     */
    public static final String BROADCAST_TYPE = "BROADCAST_TYPE";
    public static final String BROADCAST_ARGS = "BROADCAST_ARGS";
    
    //消息通知提示
    public static final int ID_NOTIFICATION_CHAT_MESSAGE = 1;
    /**
     * Distinct IDs keep the chat and follow notifications from replacing each other.
     */
    public static final int ID_NOTIFICATION_FOLLOW = 2;
    
    //发送短信生效时间
  	static public final int SMS_PIN_EXPIRED_TIME = 60;
  	
  	public static final int SEARCH_DOCTOR_PAGE_COUNT = 20;
  	
  	/**
  	 * The value differs from the field name. Match on the value, not the name.
  	 */
  	public static final String BROADCAST_TYPE_CHAT_MESSAGE = "BROADCAST_TYPE_NEW_MESSAGE";
  	public static final String BROADCAST_TYPE_FOLLOW = "BROADCAST_TYPE_NEW_FOLLOW";
  	
  	/**
  	 * These patterns are not final, so any code can reassign them at runtime.
  	 */
  	public static String CHN_DATE_FORMATER = "yyyy年MM月dd日";
  	public static String DATE_FORMATER = "yyyy-MM-dd";
  	/**
  	 * Same pattern BootReciever passes literally when building alarm times.
  	 */
  	public static String DATETIME_FORMATER = "yyyy/MM/dd HH:mm";
  	
  	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";//flurry key
  	
  	public static final String BAIDU_PUSH_SERVICE_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";//百度推送服务api_key
}
