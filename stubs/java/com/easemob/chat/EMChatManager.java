// Stand-in for the easemob chat SDK's EMChatManager: conversations and unread counts kept in memory; deliverMessage plays the chat server's part.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMConnectionListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMChatManager {

	/** Ordered broadcast with String extras "from" (sender's chat name) and "msgid". */
	public static final String ACTION_NEW_MESSAGE = "com.easemob.chat.NEW_MESSAGE";
	/** Ordered broadcast with String extras "from" and "msgid" of a message the peer has read. */
	public static final String ACTION_ACK_MESSAGE = "com.easemob.chat.ACK_MESSAGE";
	/** Broadcast with the String[] extra "fromuser": the senders of messages kept while offline. */
	public static final String ACTION_OFFLINE_MESSAGE = "com.easemob.chat.OFFLINE_MESSAGE";

	private static EMChatManager instance = new EMChatManager();

	private Map<String, EMConversation> mConversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public String getNewMessageBroadcastAction() {
		return ACTION_NEW_MESSAGE;
	}

	public String getAckMessageBroadcastAction() {
		return ACTION_ACK_MESSAGE;
	}

	public String getOfflineMessageBroadcastAction() {
		return ACTION_OFFLINE_MESSAGE;
	}

	/** The stand-in's connection never drops, so the listener is not kept. */
	public void addConnectionListener(EMConnectionListener listener) {
	}

	public void removeConnectionListener(EMConnectionListener listener) {
	}

	/**
	 * The conversation with this user; an unknown user gets a new, empty one.
	 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = mConversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			mConversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * Returns null for an id that no conversation holds.
	 */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : mConversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** No one is shown the nick, so it is not kept; the update cannot fail. */
	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : mConversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** Conversations live only in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
		return mConversations.remove(username) != null;
	}

	/** No notifications of its own to clear. */
	public void activityResumed() {
	}

	/**
	 * Chat server's part: stores a single-chat message from "from" to "to" as unread in the conversation
	 * with "from" and sends the app the ordered new-message broadcast. Returns the message id.
	 */
	public String deliverMessage(Context context, String from, String to) {
		String msgId = UUID.randomUUID().toString();
		getConversation(from).addUnreadMessage(new EMMessage(msgId, EMMessage.ChatType.Chat, from, to));
		Intent intent = new Intent(ACTION_NEW_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("from", from);
		intent.putExtra("msgid", msgId);
		context.sendOrderedBroadcast(intent, null);
		return msgId;
	}
}
