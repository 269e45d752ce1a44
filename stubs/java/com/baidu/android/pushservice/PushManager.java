// Stand-in for the Baidu push SDK's PushManager: binding and pushes reach the app as broadcasts to its own package (constants below).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.UUID;

public class PushManager {

	/** Answer to startWork: String extras EXTRA_CLIENT_ID and EXTRA_CHANNEL_ID. */
	public static final String ACTION_BIND = "com.baidu.android.pushservice.BIND_RESULT";
	/** A pushed command: String extra EXTRA_COMMAND, ArrayList<String> extra EXTRA_ARGS (args[0] is the target user id). */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.MESSAGE";
	/** A pushed notification: String extras EXTRA_TITLE, EXTRA_DESCRIPTION and EXTRA_CUSTOM_CONTENT. */
	public static final String ACTION_NOTIFICATION = "com.baidu.android.pushservice.NOTIFICATION";

	public static final String EXTRA_CLIENT_ID = "client_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_ARGS = "args";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	// One binding per process: every startWork answers with the same ids.
	private static final String CLIENT_ID = UUID.randomUUID().toString();
	private static final String CHANNEL_ID = UUID.randomUUID().toString();

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(ACTION_BIND);
		intent.putExtra(EXTRA_CLIENT_ID, CLIENT_ID);
		intent.putExtra(EXTRA_CHANNEL_ID, CHANNEL_ID);
		send(context, intent);
	}

	/** The stand-in shows no notifications of its own, so the style is not kept. */
	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}

	/** Push server's part: delivers a command to the app. */
	public static void sendMessage(Context context, String command, ArrayList<String> args) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.putExtra(EXTRA_COMMAND, command);
		intent.putStringArrayListExtra(EXTRA_ARGS, args);
		send(context, intent);
	}

	/** Push server's part: delivers a notification to the app. */
	public static void sendNotification(Context context, String title, String description, String customContent) {
		Intent intent = new Intent(ACTION_NOTIFICATION);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_DESCRIPTION, description);
		intent.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
		send(context, intent);
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
