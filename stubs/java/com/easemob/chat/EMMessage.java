// Stand-in for the easemob chat SDK's message: who sent it to whom, and whether the peer has read it.
package com.easemob.chat;

public class EMMessage {

	public enum ChatType {
		Chat, GroupChat
	}

	public boolean isAcked = false;

	String msgId;
	private ChatType chatType;
	private String from;
	private String to;

	EMMessage(String msgId, ChatType chatType, String from, String to) {
		this.msgId = msgId;
		this.chatType = chatType;
		this.from = from;
		this.to = to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
