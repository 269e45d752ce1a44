/*
 * Stores a per-partner chat summary in a SharedPreferences file named after the logged-in user,
 * under three keys, each built as a prefix plus the partner id. GetLastChatMessage joins the
 * stored JSON message with the separate unread counter, so any count saved inside the JSON is
 * overwritten on read. getInstance refreshes the application context on every call. Each access
 * reopens the preferences for the current session's user, so a user switch is picked up without a
 * reset.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 每个聊天对象（医生的服务器id）的最后一条消息、未读消息数和消息获取时间，
 * 按登录用户存于SharedPreferences "LastChatMessage<userId>"
 */
public class LastChatMessageDataManager {

	/**
	 * 会话列表的一行；time为0表示还没有聊天
	 */
	public static class ChatMessage {
		public long userID;
		public String userName;
		public String avatarURL;
		public String content;
		public long time;
		public int unViewMessageCount;

		public ChatMessage() {
		}

		public ChatMessage(long time, String content) {
			this.time = time;
			this.content = content;
		}
	}

	/**
	 * Key example: partner 42 uses MESSAGE42, UNVIEW_COUNT42 and FETCH_TIME42 in the current
	 * user's file.
	 */
	protected static final String KEY_MESSAGE = "MESSAGE";
	protected static final String KEY_UNVIEW_COUNT = "UNVIEW_COUNT";
	protected static final String KEY_FETCH_TIME = "FETCH_TIME";

	private static LastChatMessageDataManager INSTANCE = null;
	private Context mContext = null;

	private LastChatMessageDataManager() {
	}

	public static synchronized LastChatMessageDataManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LastChatMessageDataManager();
		}
		INSTANCE.mContext = context.getApplicationContext();
		return INSTANCE;
	}

	private SharedPreferences getPreferences() {
		// The file is resolved on every call rather than cached, so it follows whichever user the
		// session holds at that moment.
		return mContext.getSharedPreferences(
				"LastChatMessage" + SessionManager.getInstance(mContext).getSession().getUserId(), Context.MODE_PRIVATE);
	}

	/**
	 * @return 最后一条消息（带未读消息数），没有聊天时为null
	 */
	public ChatMessage GetLastChatMessage(long partnerId) {
		String json = getPreferences().getString(KEY_MESSAGE + partnerId, null);
		if (json == null) {
			return null;
		}
		// The JSON was written by SetLastChatMessage from the same class, so the Gson field names
		// must stay stable or older entries lose their values.
		ChatMessage message = new Gson().fromJson(json, ChatMessage.class);
		message.unViewMessageCount = GetUnViewMessageCount(partnerId);
		return message;
	}

	/**
	 * 保存最后一条消息，未读消息数不变
	 */
	public void SetLastChatMessage(long partnerId, ChatMessage message) {
		getPreferences().edit().putString(KEY_MESSAGE + partnerId, new Gson().toJson(message)).commit();
	}

	public synchronized void AddUnViewMessageCount(long partnerId) {
		// This is a read-then-write. synchronized keeps two callers on this instance from reading
		// the same count, which would turn 3 into 4 instead of 5.
		getPreferences().edit().putInt(KEY_UNVIEW_COUNT + partnerId, GetUnViewMessageCount(partnerId) + 1).commit();
	}

	public int GetUnViewMessageCount(long partnerId) {
		return getPreferences().getInt(KEY_UNVIEW_COUNT + partnerId, 0);
	}

	public synchronized void ClearUnViewMessageCount(long partnerId) {
		// Resets the count to 0 rather than removing the key; reads give 0 in both cases.
		getPreferences().edit().putInt(KEY_UNVIEW_COUNT + partnerId, 0).commit();
	}

	/**
	 * @return 上次获取到的最新消息时间，0为从未获取
	 */
	public long GetLastMessageFetchTime(long partnerId) {
		return getPreferences().getLong(KEY_FETCH_TIME + partnerId, 0);
	}

	public void SetLastMessageFetchTime(long partnerId, long time) {
		getPreferences().edit().putLong(KEY_FETCH_TIME + partnerId, time).commit();
	}
}
