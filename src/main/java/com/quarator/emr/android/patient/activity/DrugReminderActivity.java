/*
 * Pops up over the lock screen when a drug alarm fires, lists the stored drug alarms for the time
 * passed in the "time" extra, and rings the default alarm sound. onCreate reads that time.
 * initControls wires the three buttons and finds the list. loadAlarms queries
 * DrugAlarmDataManager, fills the list and picks a ringtone, which a separate thread then plays.
 * Cancel closes the screen; Later schedules a broadcast to AlarmReceiver one minute ahead carrying
 * the same original time; Done records each listed drug as a prescription history entry stamped
 * with the current time.
 */
package com.quarator.emr.android.patient.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.quarator.emr.android.common.dao.entity.DrugAlarmEntity;
import com.quarator.emr.android.common.data.DrugAlarmDataManager;
import com.quarator.emr.android.common.data.PrescriptionHistoryDataManager;
import com.quarator.emr.android.patient.adapter.DrugAlarmAdapter;
import com.quarator.emr.android.patient.broadcastreciever.AlarmReceiver;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.List;

public class DrugReminderActivity extends Activity {

	/**
	 * Stays null when no alarm matches the time, which makes the ring thread return without
	 * playing.
	 */
	private Ringtone mRing;
	private Button mCancel;
	private Button mLater;
	/**
	 * Kept for the whole screen because Later reuses it to reschedule the same alarm group.
	 */
	private long mOriginalAlarmTime;
	private Button mDone;
	private ListView mlstAlarms;
	/**
	 * The alarms shown in the list; Done copies each of them into history.
	 */
	private List<DrugAlarmEntity> mDAs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 设置锁屏状态下弹出
		Window win = getWindow();
		// 锁屏时显示并解除键盘锁
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// 点亮屏幕并保持常亮
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.dialog_reminder);

		// A missing "time" extra yields -1, which the check below treats as invalid. Alarm times are
		// times of day on 1970-01-01 local time in milliseconds, so east of UTC early times are 0
		// or negative and still valid.
		mOriginalAlarmTime = getIntent().getLongExtra("time", -1);

		// Must come before loadAlarms, which sets its adapter on the list view looked up here.
		initControls();

		// finish() only schedules closing, so loadAlarms below still runs, with this time.
		if (mOriginalAlarmTime == -1) {
			finish();
		}

		loadAlarms(mOriginalAlarmTime);

		// This plays the ring for five seconds, then stops it, on a thread of its
		// own, so that the screen shows and answers meanwhile.
		Runnable playRing = new Runnable() {

			@Override
			public void run() {
				// 没有提醒项时不会创建铃声
				if (mRing == null) {
					return;
				}
				try {
					mRing.play();
					Thread.sleep(5000);
					mRing.stop();
				} catch (InterruptedException e) {
				}
			}
		};

		// Started after loadAlarms so mRing is already set, or known to be null, when the thread
		// reads it.
		new Thread(playRing).start();
	}

	private void loadAlarms(long alarmtime) {
		mDAs = DrugAlarmDataManager.getInstance(this).GetDrugAlarmListByAlarmTime(alarmtime);
		DrugAlarmAdapter da = new DrugAlarmAdapter(this, mDAs);
		mlstAlarms.setAdapter(da);

		// With an empty list no ringtone is created, so the screen appears silently.
		if (mDAs.size() > 0) {
			Uri uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			// Falls back from the default alarm sound to the notification sound, then to the phone
			// ringtone, when a type has no default.
			if (uri == null) {
				uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if (uri == null) {
					uri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				}
			}
			mRing = RingtoneManager.getRingtone(getApplicationContext(), uri);
		}
	}

	private void initControls() {
		mCancel = (Button) findViewById(R.id.btncancel);
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				DrugReminderActivity.this.finish();
			}
		});

		mLater = (Button) findViewById(R.id.btnlater);
		mLater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(DrugReminderActivity.this, AlarmReceiver.class);
				// Putting the time in the action makes intents for different alarm times differ
				// for PendingIntent matching, which ignores extras, so snoozing one time does not
				// reuse another time's pending intent.
				intent.setAction("com.quarator.action.REMINDER_ACTION/" + mOriginalAlarmTime);
				intent.putExtra("oatime", mOriginalAlarmTime);
				Bundle bundle = new Bundle();
				bundle.putLong("oatime", mOriginalAlarmTime);
				intent.putExtras(bundle);

				PendingIntent pendingIntent = PendingIntent.getBroadcast(DrugReminderActivity.this, 0, intent, 0);
				AlarmManager am = (AlarmManager)DrugReminderActivity.this.getSystemService(ALARM_SERVICE);
				// 1分钟后
				long alertTime = new Date().getTime() + 60 * 1000;
				// RTC_WAKEUP fires at wall-clock time and wakes the device; with now at 10:00:00
				// the broadcast comes at about 10:01:00.
				am.set(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);

				DrugReminderActivity.this.finish();
			}
		});

		mDone = (Button) findViewById(R.id.btndone);
		mDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// One timestamp for the whole batch, so every drug recorded by a single tap gets
				// the same time.
				long time = new Date().getTime();
				PrescriptionHistoryDataManager phdm = PrescriptionHistoryDataManager.getInstance(DrugReminderActivity.this);
				for (int i=0; i<mDAs.size(); i++) {
					DrugAlarmEntity alarm = mDAs.get(i);
					// A fresh entity with id 0 copies name, amount and unit but replaces the alarm
					// time with the moment of taking.
					DrugAlarmEntity da = new DrugAlarmEntity(0, alarm.getDrugName(), time, alarm.getAmount(), alarm.getUnit());
					phdm.AddPrescriptionHistoryEntity(da);
				}

				DrugReminderActivity.this.finish();
			}
		});

		mlstAlarms = (ListView) findViewById(R.id.lstdrugs);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStart() {

		super.onStart();
		// The session opened here is closed in onStop, keeping starts and ends paired per visible
		// period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动用药提醒弹窗");
	}

	@Override
	protected void onStop() {

		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
