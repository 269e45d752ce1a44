// Stand-in for the easemob chat SDK's connection listener (see EMChatManager).
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	/** error -1014: the account logged in on another device. */
	void onDisconnected(int error);
}
