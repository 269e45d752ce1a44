/*
 * Opens DrugReminderActivity when a reminder broadcast arrives, passing it a "time" extra. If the
 * intent action splits on "/" into exactly two parts, the second part is parsed as the time.
 * Otherwise the receiver uses the current hour and minute, and it opens the screen only when
 * DrugAlarmDataManager has alarms stored for that minute.
 */
package com.quarator.emr.android.patient.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarator.emr.android.common.dao.entity.DrugAlarmEntity;
import com.quarator.emr.android.common.data.DrugAlarmDataManager;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.activity.DrugReminderActivity;

import java.util.Date;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An action such as "something/1234" yields two parts. REMINDER_ACTION contains no "/", so
        // broadcasts carrying it always take the else branch.
        String strs[] = intent.getAction().split("/");
        long otime = 0;
        if(strs.length == 2){
            // A second part that is not a number makes Long.valueOf throw NumberFormatException.
            otime = Long.valueOf(strs[1]);
        }
        if(strs.length == 2){
            Intent i = new Intent();
            i.setClass(context, DrugReminderActivity.class);
            // The context here is a receiver context, not an Activity, so NEW_TASK is required to
            // start an activity from it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("time", otime);
            context.startActivity(i);
        }else{
            DrugAlarmDataManager dadm = DrugAlarmDataManager.getInstance(context);
            // Formatting now as "HH:mm" and parsing it back drops the date and seconds. For
            // example, 08:30:45 on any day gives the same value as "08:30", and that value is the
            // key used to match stored alarm times.
            long time = Utils.ConvertDatetimeLong(Utils.ConvertDateToString(new Date(), "HH:mm"), "HH:mm");
            List<DrugAlarmEntity> das = dadm.GetDrugAlarmListByAlarmTime(time);
            // If no alarm is stored for this minute, the broadcast is ignored.
            if(das.size() > 0){
                Intent i = new Intent();
                i.setClass(context, DrugReminderActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("time", time);
                context.startActivity(i);
            }
        }
    }

    /**
     * BootReciever schedules broadcasts with this action. It has no "/" separator, so they are
     * resolved by current time.
     */
    public static final String REMINDER_ACTION = "com.quarator.action.REMINDER_ACTION";
}
