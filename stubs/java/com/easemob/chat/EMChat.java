// Stand-in for the easemob chat SDK's EMChat.
package com.easemob.chat;

public class EMChat {

	private static EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** Messages are broadcast as they are delivered, so there is nothing to hold back until now. */
	public void setAppInited() {
	}
}
