/*
 * Re-registers every stored alarm time with AlarmManager as a daily, device-waking broadcast to
 * AlarmReceiver. onReceive reads all AlarmEntity rows and calls setAlarm for each one.
 * getAlarmIntent keys each PendingIntent by its time, so scheduling the same time again matches
 * the earlier PendingIntent and replaces that alarm instead of adding a second one.
 */
package com.quarator.emr.android.patient.broadcastreciever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarator.emr.android.common.dao.entity.AlarmEntity;
import com.quarator.emr.android.common.data.AlarmDataManager;
import com.quarator.emr.android.common.util.Utils;

import java.util.Date;
import java.util.List;

public class BootReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		// The received intent is not inspected. Every stored alarm is rescheduled whichever
		// broadcast triggered this.
		AlarmDataManager adm = AlarmDataManager.getInstance(context);
		List<AlarmEntity> aes = adm.getAllAlarms();
		for(int i=0; i<aes.size(); i++){
			AlarmEntity ae = aes.get(i);
			setAlarm(context, ae.getAlarmTime());
		}
	}

	// 以提醒时间作请求码，每个时间各有一个PendingIntent
	public static PendingIntent getAlarmIntent(Context context, long time) {
		Intent intent = new Intent(context, AlarmReceiver.class); // 创建Intent对象
		intent.setAction(AlarmReceiver.REMINDER_ACTION);
		// The request code is the low 32 bits of time. Flags 0 with the same code and intent
		// return the existing PendingIntent, which lets cancelling or resetting target one time.
		return PendingIntent.getBroadcast(context, (int) time, intent, 0);
	}

	// 从今天该时刻起每天提醒
	public static void setAlarm(Context context, long time) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Builds today's date plus the HH:mm of time. For example, "08:30" becomes today at 08:30.
		// If that moment has already passed, AlarmManager delivers the first alarm right away.
		long at = Utils.ConvertDatetimeLong(Utils.ConvertDateToString(new Date().getTime(), "yyyy/MM/dd")
				+ " " + Utils.ConvertDateToString(time, "HH:mm"), "yyyy/MM/dd HH:mm");
		// RTC_WAKEUP wakes the device at wall-clock time, and INTERVAL_DAY repeats the alarm every
		// 24 hours after the first trigger.
		am.setRepeating(AlarmManager.RTC_WAKEUP, at, AlarmManager.INTERVAL_DAY, getAlarmIntent(context, time));
	}

}
