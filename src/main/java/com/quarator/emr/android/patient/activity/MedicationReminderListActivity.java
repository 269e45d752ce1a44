/*
 * Manages daily medication reminders. One list shows the patient's prescriptions and another shows
 * drugs found by name. Tapping either opens a dialog with the drug's current reminder times and
 * buttons to add a time or clear them all. Drug reminders are stored by drug and time through
 * DrugAlarmDataManager, alarm entries are looked up by time through AlarmDataManager, and
 * BootReciever schedules or cancels the system alarm for each time. Tapping a found drug first
 * adds it as a prescription unless one with the same name exists.
 */
package com.quarator.emr.android.patient.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.quarator.emr.android.common.dao.entity.AlarmEntity;
import com.quarator.emr.android.common.dao.entity.DrugAlarmEntity;
import com.quarator.emr.android.common.dao.entity.DrugEntity;
import com.quarator.emr.android.common.dao.entity.PrescriptionEntity;
import com.quarator.emr.android.common.data.AlarmDataManager;
import com.quarator.emr.android.common.data.DrugAlarmDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.PrescriptionDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.SystemDataManager;
import com.quarator.emr.android.common.entity.Prescription;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.common.widgets.CustomTimePickerDialog;
import com.quarator.emr.android.patient.adapter.DrugAdapter;
import com.quarator.emr.android.patient.adapter.ReminderListAdapter;
import com.quarator.emr.android.patient.broadcastreciever.BootReciever;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 用药提醒：列出病人的处方，为药品设置或清除每天的提醒时间；也可按药名查找药品，加入处方并设置提醒。
 * 每个提醒时间都由BootReciever.setAlarm设一个每天重复的闹钟到AlarmReceiver，与开机时设置的相同。
 */
public class MedicationReminderListActivity extends BaseActivity {

	private ListView mlstReminders;
	private EditText mDrugName;
	private ListView mlstDrugs;
	/**
	 * Refilled in place with clear and addAll, so the list object handed to ReminderListAdapter
	 * stays the same one.
	 */
	private List<PrescriptionEntity> mPrescriptions;
	private List<DrugEntity> mDrugs = new ArrayList<DrugEntity>();

	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				break;
			case R.id.btnsearch:
				searchDrug();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_list);
		findViewById(R.id.btnback).setOnClickListener(mListener);
		findViewById(R.id.btnsearch).setOnClickListener(mListener);
		mDrugName = (EditText) findViewById(R.id.etdrugname);

		long userId = SessionManager.getInstance(this).getSession().getUserId();
		mPrescriptions = PrescriptionDataManager.getInstance(this).GetPrescriptionListByServerId(userId);
		mlstReminders = (ListView) findViewById(R.id.lstreminders);
		mlstReminders.setAdapter(new ReminderListAdapter(this, mPrescriptions));
		mlstReminders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Prescription p = mPrescriptions.get(position).getPrescription();
				// A prescription's size is used as the amount per reminder.
				showAlarmDialog(p.getDrugName(), p.getSize(), p.getDrugunit());
			}
		});

		mlstDrugs = (ListView) findViewById(R.id.lstsearchdrugs);
		mlstDrugs.setAdapter(new DrugAdapter(this, mDrugs));
		mlstDrugs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DrugEntity de = mDrugs.get(position);
				addPrescription(de);
				// 查找到的药品没有处方用量，按每次1个单位提醒
				showAlarmDialog(de.getName(), 1, de.getUnit());
			}
		});
	}

	private void searchDrug() {
		// Old results are cleared even when the search returns null, and an empty name is still
		// searched.
		mDrugs.clear();
		List<DrugEntity> drugs = SystemDataManager.getInstance(this).SearchDrugByName(mDrugName.getText().toString().trim());
		if (drugs != null) {
			mDrugs.addAll(drugs);
		}
		((DrugAdapter) mlstDrugs.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 列表中还没有的药品存为病人自己的处方（每日1次，每次1个单位），下次同步时上传，并刷新列表
	 */
	private void addPrescription(DrugEntity de) {
		// Duplicates are detected by exact drug name, so a drug already prescribed is not added
		// twice.
		for (int i = 0; i < mPrescriptions.size(); i++) {
			if (mPrescriptions.get(i).getPrescription().getDrugName().equals(de.getName())) {
				return;
			}
		}
		long userId = SessionManager.getInstance(this).getSession().getUserId();
		PrescriptionDataManager pdm = PrescriptionDataManager.getInstance(this);
		// Linked to the local patient entity's id, while the list below is reloaded by the session
		// user id.
		pdm.AddPrescription(new Prescription(userId, 0, de.getName(), de.getId(), 1, 1, de.getUnit()),
				PatientDataManager.getInstance(this).GetPatientEntity().getId());
		mPrescriptions.clear();
		mPrescriptions.addAll(pdm.GetPrescriptionListByServerId(userId));
		((ReminderListAdapter) mlstReminders.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 显示药品已设的提醒时间，可添加时间或清除提醒
	 */
	private void showAlarmDialog(final String drugName, final float amount, final String unit) {
		List<Long> times = getAlarmTimes(drugName);
		String msg = getString(R.string.reminder_times_none);
		if (times.size() > 0) {
			msg = getString(R.string.reminder_times);
			for (int i = 0; i < times.size(); i++) {
				// Only hour and minute are shown: times at 08:00 and 20:30 add " 08:00 20:30" to
				// the message.
				msg += " " + Utils.ConvertDateToString(times.get(i), "HH:mm");
			}
		}
		new AlertDialog.Builder(this).setTitle(drugName).setMessage(msg)
				.setPositiveButton(R.string.reminder_add_time, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showTimePicker(drugName, amount, unit);
					}
				}).setNegativeButton(R.string.reminder_clear, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearAlarms(drugName);
					}
				}).setNeutralButton(R.string.cancel, null).show();
	}

	private void showTimePicker(final String drugName, final float amount, final String unit) {
		Calendar c = Calendar.getInstance();
		CustomTimePickerDialog dialog = new CustomTimePickerDialog(this, getString(R.string.reminder_set_time),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		dialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The time is parsed from "HH:mm" alone, so the same hour and minute always gives
				// the same value, and one alarm time can serve several drugs; 8:05 becomes
				// "08:05".
				long time = Utils.ConvertDatetimeLong(String.format("%02d:%02d", hourOfDay, minute), "HH:mm");
				if (DrugAlarmDataManager.getInstance(MedicationReminderListActivity.this)
						.AddDrugAlarmEntity(new DrugAlarmEntity(0, drugName, time, amount, unit)) != null) {
					// The system alarm is set only after the reminder is stored, so a failed save
					// schedules nothing.
					BootReciever.setAlarm(MedicationReminderListActivity.this, time);
				} else {
					ShowMessage(R.string.save_fail);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 清除药品的全部提醒；某时间不再有任何药品提醒时，取消该时间的闹钟
	 */
	private void clearAlarms(String drugName) {
		// Times are collected before clearing, because afterwards the drug no longer maps to any
		// time.
		List<Long> times = getAlarmTimes(drugName);
		DrugAlarmDataManager.getInstance(this).clearAlarmByDrugName(drugName);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < times.size(); i++) {
			// A time's alarm is cancelled only when no alarm entry remains for it after the clear;
			// a time shared with another drug keeps its alarm.
			if (AlarmDataManager.getInstance(this).GetAlarmEntityByTime(times.get(i)) == null) {
				am.cancel(BootReciever.getAlarmIntent(this, times.get(i)));
			}
		}
	}

	private List<Long> getAlarmTimes(String drugName) {
		List<Long> times = new ArrayList<Long>();
		List<AlarmEntity> aes = AlarmDataManager.getInstance(this).getAllAlarms();
		for (int i = 0; i < aes.size(); i++) {
			long time = aes.get(i).getAlarmTime();
			List<DrugAlarmEntity> das = DrugAlarmDataManager.getInstance(this).GetDrugAlarmListByAlarmTime(time);
			// break adds each alarm time at most once per drug, even if several entries at that
			// time name the same drug.
			for (int j = 0; j < das.size(); j++) {
				if (das.get(j).getDrugName().equals(drugName)) {
					times.add(time);
					break;
				}
			}
		}
		return times;
	}
}
