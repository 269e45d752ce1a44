/*
 * Routes Baidu push broadcasts to a MessageService by action: bind results with client and channel
 * ids, command messages with their arguments, and notifications with title, description and custom
 * content. Any other action is ignored.
 */
package com.quarator.emr.android.patient.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.quarator.emr.android.patient.service.MessageService;

/**
 * 接收百度推送：绑定结果注册到服务器，推送的命令和通知交给MessageService处理
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A new service on the application context for each broadcast, so nothing is kept between
		// deliveries.
		MessageService service = new MessageService(context.getApplicationContext());
		String action = intent.getAction();
		if (PushManager.ACTION_BIND.equals(action)) {
			service.handleBindResult(intent.getStringExtra(PushManager.EXTRA_CLIENT_ID),
					intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID));
		} else if (PushManager.ACTION_MESSAGE.equals(action)) {
			service.handlePushCommand(intent.getStringExtra(PushManager.EXTRA_COMMAND),
					intent.getStringArrayListExtra(PushManager.EXTRA_ARGS));
		} else if (PushManager.ACTION_NOTIFICATION.equals(action)) {
			service.handlePushNotification(intent.getStringExtra(PushManager.EXTRA_TITLE),
					intent.getStringExtra(PushManager.EXTRA_DESCRIPTION),
					intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
		}
	}
}
