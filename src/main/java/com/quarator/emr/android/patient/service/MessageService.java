/*
 * Turns push commands into server fetches for doctor follows and chat messages, merges the results
 * into local stores, then tells the UI through app broadcasts and status-bar notifications that
 * open StartupActivity. Each fetch requires a network connection and a logged-in session user. The
 * AsyncTask background steps only call RestClient; the results are applied on the main thread in
 * the handle…Result methods. Separately, it schedules and cancels a 30-second repeating alarm
 * aimed at AlarmBroadcastReceiver, and registers the push client id, channel id and app version
 * with the server.
 */
package com.quarator.emr.android.patient.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.dao.entity.InstantMessageEntity;
import com.quarator.emr.android.common.data.ConfigurationManager;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.InstantMessageDataManager;
import com.quarator.emr.android.common.data.LastChatMessageDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.DoctorPatient;
import com.quarator.emr.android.common.entity.InstantMessage;
import com.quarator.emr.android.common.entity.PushNotificationInfo;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.activity.ChatActivity;
import com.quarator.emr.android.patient.activity.StartupActivity;
import com.quarator.emr.android.patient.common.Constants;
import com.caldroid.R;

import java.util.ArrayList;
import java.util.List;

public class MessageService {

	protected static final String TAG = "MessageService";
	protected Context mContext;
	
	/**
	 * Command strings that handlePushCommand compares against the cmd of an incoming push.
	 */
	public class PushCommand {
		
		public static final String CMD_NEW_MESSAGE = "CMD_HAS_NEW_MESSAGE";
		public static final String CMD_FOLLOW_CHANGED = "CMD_FOLLOW_CHANGED";
		
	}

	public MessageService(Context ctx) {

		mContext = ctx;
	}
	
	public AlarmManager getAlarmManager() {
		
		return (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		
	}
		
	/**
	 * Fires first at once, then every 30 000 ms of elapsed real time; ELAPSED_REALTIME does not
	 * wake the device. Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent
	 * for this receiver, so repeated calls replace the schedule rather than adding alarms.
	 */
	public void sendMessageBroadcastRepeat() {
		
		Intent intent = new Intent(mContext, AlarmBroadcastReceiver.class);
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(mContext, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager am= getAlarmManager();
        
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 30*1000, pendingIntent);
        
		Log.i(TAG, "定时任务设置成功！");

	}
	
	/**
	 * Rebuilds an intent for the same receiver class with request code 0, so the PendingIntent
	 * matches the scheduled one and cancel removes that alarm.
	 */
	public void cancelMessageBroadcast() {
		
    	AlarmManager am= getAlarmManager();  
    	
        Intent i = new Intent(mContext, AlarmBroadcastReceiver.class);  
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(mContext, 0, i, 0);  
        am.cancel(pendingIntent);  
	}
	
	/**
	 * Registration runs only when connected; the array order (client id, channel id, version name)
	 * is the order pushNotificationRegisterTask reads them in.
	 */
	public void handleBindResult(String ClientId, String ChannelId) {
        
        if(NetworkHelper.isNetworkConnected(mContext)) {
            
            new pushNotificationRegisterTask().execute(new String[] {ClientId, ChannelId, getAppVersion()});
        }
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup throws.
     */
    public String getAppVersion() {

        String versionName = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager() .getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
	
	/**
	 * The first arg is the target user id and is removed from the list; the command is dropped
	 * unless it equals the session user. For new-message commands, at least two args must remain,
	 * and the one now at index 0 is the chat partner id. For example, args 15, 42, x with session
	 * user 15 calls handleNewMessageCommand(42, 0).
	 */
	public void handlePushCommand(String cmd, ArrayList<String> args) {

        Long currentId = SessionManager.getInstance(mContext).getSession().getUserId();

        if(args.size() > 0) {

	        final long userid = Utils.str2long(args.remove(0));

	        if(userid == currentId.longValue()) {

	            if(cmd.equals(PushCommand.CMD_FOLLOW_CHANGED)) {

		            handleFollowChangedCommand();

	            }

	            if (cmd.equals(PushCommand.CMD_NEW_MESSAGE)) {

		            if(args.size() > 1) {
		                handleNewMessageCommand(Utils.str2long(args.get(0)), 0);
		            }

	            }

	        }
        }

    }

    /**
     * Only the title is examined: a title equal to CMD_FOLLOW_CHANGED triggers the follow fetch,
     * and any other notification is ignored.
     */
    public void handlePushNotification(String notificationTitle, String notificationDescription, String notificationCustomContentString) {

        if (notificationTitle.equals(PushCommand.CMD_FOLLOW_CHANGED)) {

        	handleFollowChangedCommand();
        }
        
    }
    
    public void handleFollowChangedCommand() {
    	
    	if(NetworkHelper.isNetworkConnected(mContext)) {
			
			if(SessionManager.getInstance(mContext).getSession().getUserId() != SessionManager.LOGIN_USER_ID_EMPTY) {

	         	new followChangedTask().execute();
			}
		}
    	
    }
    
    /**
     * mLastFetchTime is never assigned here, so getLatestProviders is always called with 0.
     */
    private class followChangedTask extends AsyncTask<String, String, RestResult> {
		
		long mLastFetchTime = 0;
		
		@Override
		protected RestResult doInBackground(String... params) {
			
			return RestClient.getLatestProviders(mLastFetchTime);
		}
		@Override
		protected void onPostExecute(RestResult result) {
			
			
			handleFollowChangedResult(result);
		}
		
	}
    
    /**
     * Each returned follow is matched by server id. Unknown ids are added as synced, and known
     * ones overwrite the local entity and are synced. The last list item's confirm time is saved
     * as the last follow fetch time, so the server's ordering decides that timestamp. The
     * broadcast fires only for a non-empty list, and the notification only when a new entry was
     * approved.
     */
    public void handleFollowChangedResult(RestResult result) {
		
		if(result.getResult()) {
			
			List<?> list = result.getRestList();
			if (list != null) {
				
				DoctorPatient lastEntity = null;
				DoctorPatient notificationEntity = null;
				int newProviderCount = 0;
				
				for(int i = 0; i < list.size(); i++)
				{
					DoctorPatient item = (DoctorPatient) list.get(i);
					lastEntity = item;
					
					DoctorPatientEntity localEntity = DoctorPatientDataManager.getInstance(mContext).GetDoctorPatientEntityByServerId(item.getId());
					
					if(localEntity == null) {
						
						DoctorPatientDataManager.getInstance(mContext).AddDoctorPatient(item, State.SYNCED);
						
						// only new entries in state 2 are notified
						if(item.getState() == DoctorPatient.State.APPROVE)
						{
							newProviderCount++;
							
							notificationEntity = item;
						}
					}
					else {
						
						localEntity.setDoctorPatient(item);
						DoctorPatientDataManager.getInstance(mContext).SyncDoctorPatientEntity(localEntity);

					}
				}
				
				if(lastEntity != null) {
					
					ConfigurationManager.getInstance(mContext).SetLastFollowFetchTime(lastEntity.getConfirmTime());//1.更新最后时间戳
					
					sendFollowBroadcast();//2.发送广播
					
					if(notificationEntity != null) {
						sendFollowNotification(notificationEntity, newProviderCount);
					}//3.显示通知
					
				}
			}
		}
	}
    
    /**
     * A zero partner id, no connection or no logged-in user stops the fetch. A lastFetchTime of 0
     * selects the newest-message path in newMessageTask; any other value pages older messages from
     * that time.
     */
    public void handleNewMessageCommand(final long toUserId, final long lastFetchTime) {
    	
    	if(NetworkHelper.isNetworkConnected(mContext)) {
			
	 		if(toUserId != 0) {
	 			if(SessionManager.getInstance(mContext).getSession().getUserId() != SessionManager.LOGIN_USER_ID_EMPTY) {
	 				
	 				new newMessageTask().execute(toUserId, lastFetchTime);
	 			}
			}
		}
    	
    }
    
    private class newMessageTask extends AsyncTask<Long, String, RestResult> {
		
		/**
		 * Copied from params in the background so onPostExecute can pass the partner id and path
		 * choice to handleNewMessageResult.
		 */
		long mToUserId;
		long mLastFetchTime = 0;
		Boolean mIsSearchNew = false;
		
		@Override
		protected RestResult doInBackground(Long... params) {
			
			RestResult restResult = null;
			mToUserId = params[0];
			mLastFetchTime = params[1];
			// For example, params (42, 0) with a stored fetch time of 0 ask for an old page of 20
			// from 0. With a stored time T, they ask for a new page of up to 200 from T. Params
			// (42, T) with nonzero T ask for an old page of 20 from T and leave mIsSearchNew
			// false.
			if(mLastFetchTime == 0) {
				
				mIsSearchNew = true;
				
				mLastFetchTime = LastChatMessageDataManager.getInstance(mContext).GetLastMessageFetchTime(mToUserId);
				if(mLastFetchTime == 0) {
					restResult = RestClient.getOldPagedInstantMessageList(mToUserId, mLastFetchTime, Long.valueOf(20));
				}
				else {
					restResult = RestClient.getNewPagedInstantMessageList(mToUserId, mLastFetchTime, Long.valueOf(200));
				}
			}
			else {
				restResult = RestClient.getOldPagedInstantMessageList(mToUserId, mLastFetchTime, Long.valueOf(20));
			}
			
			return restResult;
		}
		@Override
		protected void onPostExecute(RestResult result) {
			
			
			handleNewMessageResult(result, mToUserId, mIsSearchNew);
		}
		
	}
    
    public void handleNewMessageResult(RestResult result, long toUserId, boolean bSearchNew) {
		
		if(result.getResult()) {
			
			List<?> list = result.getRestList();
			
			if (list != null) {

				InstantMessage lastNonotifyentity = null;
				InstantMessage lastentity = null;
				
				Long patientId = SessionManager.getInstance(mContext).getSession().getUserId();
				
				// 200 is the page size the newest-message path requests, so a full page clears
				// this partner's stored messages before the list is stored.
				if(bSearchNew && list.size() == 200) {
					
					InstantMessageDataManager.getInstance(mContext).DeleteInstantMessageByToUserId(toUserId);
				}
				
				// Walks from the end of the list to its start, so lastentity ends as the item at
				// index 0.
				for(int i = list.size() - 1; i >= 0; i--) {
					
					InstantMessage item = (InstantMessage) list.get(i);
					lastentity = item;
					item.setState(1);

					boolean bexist = false;

					// New messages are stored as synced. A message with a doc URL gets the fixed
					// path value "image" for both picture paths; one without gets empty strings.
					// An already stored message is deleted only when the server flags it deleted.
					InstantMessageEntity localCEntity = InstantMessageDataManager.getInstance(mContext).GetInstantMessageByServerId(item.getId());

					if(localCEntity != null) {

						bexist = true;

					}

					if(bexist == false) {

						String pictureFilePath = "";
						if(item.getDocUrl() != null && item.getDocUrl().length() > 0) {

							pictureFilePath = "image";
						}

						String thumbPictureFilePath = "";
						if(item.getDocUrl() != null && item.getDocUrl().length() > 0) {

							thumbPictureFilePath = "image";
						}

						InstantMessageDataManager.getInstance(mContext).AddInstantMessage(item, State.SYNCED, pictureFilePath, thumbPictureFilePath, toUserId);
					}
					else if (item.isDeleteFlag() == true) {

						InstantMessageDataManager.getInstance(mContext).DeleteInstantMessage(item.getId());
					}

					// Each message addressed to the patient raises the sender's unread count and
					// becomes the notification candidate; after the walk, the candidate is the
					// matching message with the lowest index.
					if(patientId.longValue() == item.getTo()) {

						LastChatMessageDataManager.getInstance(mContext).AddUnViewMessageCount(item.getFrom());
						
						// 通知
						lastNonotifyentity = item;
					}
				}

				// Only the newest-message path updates the last-chat preview and the stored fetch
				// time, both from the index-0 message, and may notify.
				if(lastentity != null && bSearchNew) {

					String content = "[图片]";
					if (lastentity.getContent() != null && lastentity.getContent().length() > 0) {

						content = lastentity.getContent();
					}

					LastChatMessageDataManager.ChatMessage lastChatMessage = new LastChatMessageDataManager.ChatMessage(lastentity.getCreateTime(), content);
					LastChatMessageDataManager.getInstance(mContext).SetLastChatMessage(toUserId, lastChatMessage);

					LastChatMessageDataManager.getInstance(mContext).SetLastMessageFetchTime(toUserId, lastentity.getCreateTime());
					
					// 通知
					if(lastNonotifyentity != null) {
						
						sendChatMessageNotification(lastNonotifyentity);
					}
				}
			}
		}

		// Sent even when the result failed or held no list, so listeners for this partner always
		// get a broadcast.
		sendChatBroadcast(toUserId);
	}
    
    public void sendChatBroadcast(long tuserid) {

		Intent intent = new Intent("com.quarator.emr.android.patient.service.broadcast");
		intent.putExtra("BROADCAST_TYPE", "BROADCAST_TYPE_NEW_MESSAGE");
		intent.putExtra("BROADCAST_ARGS", Utils.long2str(tuserid));
		mContext.sendBroadcast(intent);
	}
    
    public void sendFollowBroadcast() {

		Intent intent = new Intent("com.quarator.emr.android.patient.service.broadcast");
		intent.putExtra("BROADCAST_TYPE", "BROADCAST_TYPE_NEW_FOLLOW");
		intent.putExtra("BROADCAST_ARGS", "");
		mContext.sendBroadcast(intent);
	}
    
    public void sendFollowNotification(DoctorPatient entity, int count) {
		
		// The texts are fixed, and reusing ID_NOTIFICATION_FOLLOW makes each follow notification
		// replace the previous one.
		CharSequence ticker = "您有新医生关注";
		CharSequence title = "心e院";
		CharSequence text = "您有新医生关注";

		showIntentStartupActivityNotify(ticker, title, text, Constants.ID_NOTIFICATION_FOLLOW);
	}
	
	public void sendChatMessageNotification(InstantMessage entity) {
		
		// Skipped while ChatActivity is the top activity of the foremost task.
		if(isTopActivity(ChatActivity.class.getName()) == false) {

			Long patientId = SessionManager.getInstance(mContext).getSession().getUserId();

			// The partner is whichever side of the message is not the patient, so the same code
			// serves messages sent and received.
			long to;
			if (patientId.longValue() == entity.getFrom()) {

				to = entity.getTo();
			}
			else {

				to = entity.getFrom();
			}

			// The partner is whichever side of the message is not the patient; a doctor whose
			// follow is not stored yet is shown without a name.
			DoctorPatientEntity mDoctorEntity = DoctorPatientDataManager.getInstance(mContext).GetDoctorPatientEntity(to, patientId);

			int unReadMessageCount = LastChatMessageDataManager.getInstance(mContext).GetUnViewMessageCount(to);

			String content = "[图片]";
			if (entity.getContent() != null && entity.getContent().length() > 0) {

				content = entity.getContent();
			}

			// With a stored follow, the ticker is the doctor's name, a full-width colon and the
			// content; the title shows the partner's unread count, for example 3 inserted into the
			// format.
			CharSequence ticker = (mDoctorEntity == null ? "" : mDoctorEntity.getDoctorPatient().getDoctorInfo().getName() + "：") + content;
			CharSequence title = String.format("您有%s条未读消息！", unReadMessageCount);
			CharSequence text = ticker;

			showIntentStartupActivityNotify(ticker, title, text, Constants.ID_NOTIFICATION_CHAT_MESSAGE);
		}
	}
	
	/**
	 * Builds on the default builder and overrides its title, text and ticker. Tapping the
	 * notification relaunches StartupActivity as a launcher would. Notifications posted with the
	 * same id replace each other.
	 */
	private void showIntentStartupActivityNotify(CharSequence ticker, CharSequence title, CharSequence text, int id) {
		
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = getDefaultNotificationBuilder();
		mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(text).setTicker(ticker);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(mContext, StartupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pendingIntent);

		mNotificationManager.notify(id, mBuilder.build());

	}
	
	/**
	 * Sets the post time to now, auto-cancel, not ongoing, vibration and the launcher icon;
	 * showIntentStartupActivityNotify overwrites its title, text and ticker.
	 */
	private NotificationCompat.Builder getDefaultNotificationBuilder() {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

		mBuilder.setContentTitle("测试标题").setContentText("测试内容").setTicker("测试通知来啦").setWhen(System.currentTimeMillis()).setAutoCancel(true)
		        .setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(R.drawable.ic_launcher);

		return mBuilder;
	}
	
	private Boolean isTopActivity(String activity) {
		
		return getTopActivity().equals(activity);
	}
	
	/**
	 * getRunningTasks(1) yields at most the foremost task; its top activity's class name is
	 * returned, or an empty string when no task is reported.
	 */
	private String getTopActivity(){
        
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        
        String curpage = "";
        if(runningTasks != null && runningTasks.size() > 0){
        	curpage = runningTasks.get(0).topActivity.getClassName();
        }
        return curpage;
    }

    private class pushNotificationRegisterTask extends AsyncTask<String, String, RestResult> {

		@Override
		protected RestResult doInBackground(String... params) {

			// Fills the registration record from params in the order handleBindResult packs them:
			// client id, channel id, then app version.
			PushNotificationInfo pushInfo = new PushNotificationInfo();
			pushInfo.setClientId(params[0]);
			pushInfo.setChannelId(params[1]);
			pushInfo.setAppVersionNumber(params[2]);

			return RestClient.pushNotificationRegister(pushInfo);
		}

	}
}
