// Stand-in for the easemob chat SDK's EMGroupManager: the app has no chat groups.
package com.easemob.chat;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** No groups are kept, so there is nothing to load. */
	public void loadAllGroups() {
	}
}
