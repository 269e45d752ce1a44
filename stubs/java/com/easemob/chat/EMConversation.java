// Stand-in for the easemob chat SDK's conversation: the messages of one peer, kept in memory, and its unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private int mUnreadMsgCount = 0;

	synchronized void addUnreadMessage(EMMessage message) {
		mMessages.add(message);
		mUnreadMsgCount++;
	}

	public synchronized int getUnreadMsgCount() {
		return mUnreadMsgCount;
	}

	/**
	 * Returns null for an id this conversation does not hold.
	 */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : mMessages) {
			if (message.msgId.equals(msgId)) {
				return message;
			}
		}
		return null;
	}
}
