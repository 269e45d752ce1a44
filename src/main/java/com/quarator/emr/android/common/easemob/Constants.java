/*
 * Shared string constants: two reserved list-item user names, one for new-friend invitations and
 * one for groups, and one message extension attribute name.
 */
package com.quarator.emr.android.common.easemob;

public class Constants {
    
    /** 新的朋友邀请消息 **/
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /** 群聊消息 **/
    public static final String GROUP_USERNAME = "item_groups";
    
    /** 消息扩展属性 **/
    /** 表示是语音通话，没接通 ，接通了但中断的消息类型 **/
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call"; 
  

}
