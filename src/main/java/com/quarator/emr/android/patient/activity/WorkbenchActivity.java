/*
 * Runs the patient home screen: it sends each tile tap to another screen, shows a risk score from
 * the latest stored risk assessment as a tree picture and five stars, and badges the doctor tile
 * when a doctor conversation has unread chat messages. When online, onCreate starts a version
 * check, a profile refresh and a sync pre-check. It also always starts a thread that loads the
 * drug list and reports back through a handler. The pre-check either starts the full sync at once
 * on Wi-Fi or asks first; the full sync shares its counters and last-sync time with the result
 * handling through activity fields. Chat broadcast receivers and the connection listener are
 * registered in onCreate and removed in onDestroy.
 */
package com.quarator.emr.android.patient.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.quarator.emr.android.common.assessment.RiskAssess;
import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.dao.entity.RiskAssessEntity;
import com.quarator.emr.android.common.data.ConfigurationManager;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.RiskAssessDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.SystemDataManager;
import com.quarator.emr.android.common.data.sync.SyncManager;
import com.quarator.emr.android.common.entity.AppVersion;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.entity.DoctorPatient;
import com.quarator.emr.android.common.entity.PatientFull;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.android.patient.common.BykApplication;
import com.quarator.emr.android.patient.service.MessageService;
import com.quarator.emr.patient.android.R;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class WorkbenchActivity extends BaseActivity{

	/**
	 * Reused by showConflictDialog and reset to null when its OK button is pressed, so the next
	 * conflict builds a fresh builder.
	 */
	private AlertDialog.Builder conflictBuilder;
	/**
	 * Set once the conflict dialog has been shown, so onNewIntent does not open it a second time.
	 */
	private boolean isConflictDialogShow;


	
	private RelativeLayout mGroupMyDoctor;
	private RelativeLayout mGroupMyRecord;
	private RelativeLayout mKnowledgebase;
	private RelativeLayout mGroupReminder;
	private Button mGroupRiskAssessment;
	private RelativeLayout mGroupHealthMonitor;
	private RelativeLayout mGroupUserCenter;
	private RadioButton mButtonStar1;
	private RadioButton mButtonStar2;
	private RadioButton mButtonStar3;
	private RadioButton mButtonStar4;
	private RadioButton mButtonStar5;
	private ImageView mImageTree;
	private ImageView mMyDoctorIndicator;
	/**
	 * Created in onCreate on the main thread, so messages sent from LoadSysDBThread are handled on
	 * the UI thread.
	 */
	private SysDBHandler mHandler;
	private MyConnectionListener mConnectionListener = new MyConnectionListener();
	/**
	 * Set when the user waits for drug data on this screen, cleared once the list opens or the
	 * screen is destroyed; mSysDBDialog is the spinner shown meanwhile.
	 */
	private boolean mWaitingSysDB = false;
	/**
	 * Spinner from checkSysDBReady; SysDBHandler cancels it when the drug data is ready.
	 */
	private ProgressDialog mSysDBDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		Log.d("memory", ">>>>memory: " + am.getMemoryClass() + ", large memory: " + am.getLargeMemoryClass());
		
        setContentView(R.layout.activity_home);

        setView();
        // The version check, profile fetch and follow-change handling run only with a network
        // connection; offline, the screen shows only local data.
        if (NetworkHelper.isNetworkConnected(getApplicationContext())) {
        	new GetLastVersionTask().execute();
        	new getUserProfileTask().execute();
        	MessageService msgservice = new MessageService(this);
        	msgservice.handleFollowChangedCommand();
        }
                
        if (NetworkHelper.isNetworkConnected(getApplicationContext())) {
        	new GetSyncDataTask().execute();
        }
            
        // Push setup runs on every creation, whether or not the network check passed.
        bindBaiduPush();
        
        //register new message broadcast receiver
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        // Priority 13 puts this receiver ahead of lower-priority receivers of the same ordered
        // chat broadcast.
        intentFilter.setPriority(13);
        registerReceiver(msgReceiver, intentFilter);
        // 注册一个ack回执消息的BroadcastReceiver
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
				.getAckMessageBroadcastAction());
		// Priority 3 places this receiver after higher-priority ones; its onReceive aborts the
		// broadcast, so lower-priority receivers never see the ack.
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
		// 注册一个离线消息的BroadcastReceiver
		IntentFilter offlineMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
		                .getOfflineMessageBroadcastAction());
		registerReceiver(offlineMessageReceiver, offlineMessageIntentFilter);
        
        //listen for chat connection state changes
        EMChatManager.getInstance().addConnectionListener(mConnectionListener);
        //tell the chat SDK the app is ready to receive messages
        EMChat.getInstance().setAppInited();
        
        //load drug list from database in the background
        mHandler = new SysDBHandler(this);
        LoadSysDBThread lt = new LoadSysDBThread();
        lt.start();
	}
	
	/**
	 * Maps the star count to one of three tree pictures: 5 gives home_tree_3, 3 or 4 gives
	 * home_tree_2, and 0, 1 or 2 gives home_tree_1. Example: 3 stars shows home_tree_2. The
	 * background is cleared first so only the chosen image shows.
	 */
	private void showRiskTree(int star)
	{
		mImageTree.setBackgroundResource(0);
		if (star == 5)
		{
			mImageTree.setImageResource(R.drawable.home_tree_3);
		}
		else if (star >= 3 && star < 5)
		{
			mImageTree.setImageResource(R.drawable.home_tree_2);
		}
		else
		{
			mImageTree.setImageResource(R.drawable.home_tree_1);
		}
	}

	/**
	 * Checks the first star buttons up to the given count and unchecks the rest. Example: 3 checks
	 * stars 1 to 3 and unchecks 4 and 5; 0 leaves all five unchecked.
	 */
	private void showRiskStar(int star)
	{
		mButtonStar1.setChecked(star >= 1);
		mButtonStar2.setChecked(star >= 2);
		mButtonStar3.setChecked(star >= 3);
		mButtonStar4.setChecked(star >= 4);
		mButtonStar5.setChecked(star >= 5);
	}
	
	/**
	 * Looks up the chat conversation named "doctor" plus each linked doctor's id and stops at the
	 * first one with unread messages. Links with no doctor info are skipped. The badge shows only
	 * if some conversation has unread messages, so an empty doctor list hides it.
	 */
	private void showMyDoctorIndicator()
	{	
		Boolean isDoctorNewMessage = false;
		List<DoctorPatientEntity> doctorsList = DoctorPatientDataManager.getInstance(this).GetDoctorPatientListByPatientId();
		
	    for(int i = 0; i < doctorsList.size(); i++){
	    	DoctorPatientEntity entity = doctorsList.get(i);
	    	DoctorInfo doctor = entity.getDoctorPatient().getDoctorInfo();
	    	if (doctor != null){
	    		EMConversation conversation = EMChatManager.getInstance().getConversation("doctor" + Utils.long2str(doctor.getId()));
	        	if (conversation.getUnreadMsgCount() > 0){
	            	isDoctorNewMessage = true;
	            	break;
	            }
	    	}
	    }

		mMyDoctorIndicator.setVisibility(isDoctorNewMessage ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Must run after setContentView, since every lookup reads the activity_home layout. The click
	 * listener field is already set when this runs, because field initializers complete before
	 * onCreate.
	 */
	public void setView()
	{
		mGroupHealthMonitor = (RelativeLayout)findViewById(R.id.home_group_healteh_monitor);
		mGroupMyDoctor= (RelativeLayout)findViewById(R.id.home_group_mydoctor);
		mGroupMyRecord = (RelativeLayout)findViewById(R.id.home_group_myrecord);
		mGroupRiskAssessment = (Button)findViewById(R.id.home_btn_assessment);
		mGroupUserCenter = (RelativeLayout)findViewById(R.id.home_group_user_center);
		mGroupReminder = (RelativeLayout)findViewById(R.id.home_group_reminder);
		mKnowledgebase = (RelativeLayout)findViewById(R.id.home_group_knowledgebase);
		
		mButtonStar1 = (RadioButton)findViewById(R.id.home_star1);
		mButtonStar2 = (RadioButton)findViewById(R.id.home_star2);
		mButtonStar3 = (RadioButton)findViewById(R.id.home_star3);
		mButtonStar4 = (RadioButton)findViewById(R.id.home_star4);
		mButtonStar5 = (RadioButton)findViewById(R.id.home_star5);
		
		mImageTree = (ImageView)findViewById(R.id.home_risk_tree);
		
		mGroupHealthMonitor.setOnClickListener(mListener);
		mGroupMyDoctor.setOnClickListener(mListener);
		mGroupMyRecord.setOnClickListener(mListener);
		mGroupRiskAssessment.setOnClickListener(mListener);
		mGroupUserCenter.setOnClickListener(mListener);
		mGroupReminder.setOnClickListener(mListener);
		mKnowledgebase.setOnClickListener(mListener);

		mMyDoctorIndicator = (ImageView)findViewById(R.id.image_my_doctor_indicator);
	}
	
	/**
	 * Each tile's view id selects its target screen. The reminder tile goes through
	 * checkSysDBReady instead of opening its list directly, because that list needs the drug data.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.home_group_healteh_monitor:
					startBPManageActivity();
					break;					
				case R.id.home_group_mydoctor:
					startMyDoctorActivity();
					break;					
				case R.id.home_group_myrecord:
					startMyRecordActivity();
					break;					
				case R.id.home_btn_assessment:
					startRiskAssessActivity();
					break;	
				case R.id.home_group_user_center:
					startUserCenterActivity();
					break;
				case R.id.home_group_reminder:
					checkSysDBReady();
					break;
				case R.id.home_group_knowledgebase:
					startKnowledgebaseActivity();
					break;
				default:
					break;
			}
		}
	};
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// The analytics session opened here is closed in onStop, so each visible period of the
		// screen counts as one session.
		FlurryAgent.onStartSession(WorkbenchActivity.this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("启动首页");
	}

	/**
	 * Recomputed on every resume, so a new risk assessment or read messages show up as soon as the
	 * user comes back from another screen.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
    	int risklevel = getLatestAssessValue();
    	showRiskTree(risklevel);
    	showRiskStar(risklevel);
    	showMyDoctorIndicator();
	}
   
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(WorkbenchActivity.this);
	}
	
	/**
	 * Clearing the wait flag stops a later drug-data message from opening the reminder list for a
	 * destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWaitingSysDB = false;
		// Each unregister is wrapped on its own, so a failure on one receiver still lets the
		// others and the connection listener be removed.
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(offlineMessageReceiver);
		} catch (Exception e) {
		}
		EMChatManager.getInstance().removeConnectionListener(mConnectionListener);
	}

	@Override
	protected void handleBroadcastMessage(String broadcastType, String data){
		// Only the new-message type refreshes the doctor badge; other types change nothing on this
		// screen.
		if(broadcastType.equals("BROADCAST_TYPE_NEW_MESSAGE")){
			showMyDoctorIndicator();
		}else if(broadcastType.equals("BROADCAST_TYPE_NEW_FOLLOW")){

		}
	}
	
	@Override
	public void onBackPressed(){

        // Back does not close the screen at once. The positive button finishes it and calls the
        // application's AppExit. The negative button has an empty handler, so the dialog just
        // closes and the user stays here.
        new AlertDialog.Builder(this)
    	.setTitle("确认退出吗？") 
    	.setIcon(android.R.drawable.ic_dialog_info)//图标
    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int w) {
        		finish();
    			getBykApplication().AppExit();
    	    }
        }) 
        .setNegativeButton("返回", new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int w) {
	  			
	        }
     	})
        .show();
	}

	private void startBPManageActivity() {

		Intent intent = new Intent(this, BPManageActivity.class);
	    startActivity(intent);
		
	}
	
	private void startReminderActivity() {

		Intent intent = new Intent(this, MedicationReminderListActivity.class);
	    startActivity(intent);
		
	}
	
	/**
	 * If the loader thread has already set mSysDBPrepared, the reminder list opens at once.
	 * Otherwise the wait flag is raised and a non-cancelable spinner is shown; SysDBHandler later
	 * closes the spinner and opens the list.
	 */
	private void checkSysDBReady()
	{
		if (mSysDBPrepared) {
			startReminderActivity(); 
		} else {
			mWaitingSysDB = true;
			mSysDBDialog = showProgressDialog("数据加载中", "第一次进入用药提醒时，需要准备相关药品数据，请您稍候。", ProgressDialog.STYLE_SPINNER, 0, false);
		}
	}

	private void startMyDoctorActivity() {

		Intent intent = new Intent(this, ChatListActivity.class);
	    startActivity(intent);
		
	}
	
	private void startRiskAssessActivity() {

		Intent intent = new Intent(this, RiskAssessActivity.class);
	    startActivity(intent);
		
	}
	
	private void startMyRecordActivity() {

		Intent intent = new Intent(this, PatientActivity.class);
	    startActivity(intent);
		
	}

	private void startUserCenterActivity() {

		Intent intent = new Intent(this, UserCenterActivity.class);
	    startActivity(intent);
		
	}
	
	private void startKnowledgebaseActivity() {
		((ImageView)this.findViewById(R.id.ivnewarticle)).setVisibility(View.GONE);
		Intent intent = new Intent(this, NewsListActivity.class);
		startActivity(intent);
		
	}
	
	/**
	 * Stars come from the relative excess of the absolute risk over the average: deviation =
	 * (absolute - average) / average. A deviation of 0.1 or less, including any negative value,
	 * gives 5 stars. Each further 0.1 step removes one star, and above 0.4 gives 1. With no stored
	 * assessment the result is 0. Example: absolute 0.15, average 0.12 gives 0.25, so 3 stars.
	 */
	private int getLatestAssessValue()
	{
		int nStar = 0;
		RiskAssessEntity riskAssessEntity = RiskAssessDataManager.getInstance(this).GetLatestRiskAssessEntity();
		if (riskAssessEntity != null && riskAssessEntity.getRiskAssessData() != null)
		{
			RiskAssess riskAssess = riskAssessEntity.getRiskAssessData();
			float deviation = (riskAssess.getAbsoluteRiskValue() - riskAssess.getAverageRiskValue()) / riskAssess.getAverageRiskValue();
			if (deviation <= 0.1)
			{
				nStar = 5;
			}
			else if (deviation > 0.1 && deviation <= 0.2)
			{
				nStar = 4;
			}
			else if (deviation > 0.2 && deviation <= 0.3)
			{
				nStar = 3;
			}
			else if (deviation > 0.3 && deviation <= 0.4)
			{
				nStar = 2;
			}
			else
			{
				nStar = 1;
			}
		}
		return nStar;
	}

	private class GetLastVersionTask extends AsyncTask<String, String, RestResult>{

		@Override
		protected RestResult doInBackground(String... params) {
			// Sends the installed version code to the server; the result is compared against it
			// again in handleCheckVersion.
			return RestClient.getPatientLatestAndroidAppVersion(getBykApplication().getLocalVersion().getVersionCode());
		}
		
		@Override
		protected void onPostExecute(RestResult restResult){
			handleCheckVersion(restResult);
		}
	}
	
	private class getUserProfileTask extends AsyncTask<String, String, RestResult>{

		@Override
		protected RestResult doInBackground(String... params) {
			// Reads the user id from the current session on the background thread, then fetches
			// that patient's profile over REST.
			long userId = SessionManager.getInstance(WorkbenchActivity.this).getSession().getUserId();
			return RestClient.getPatientProfileById(userId);
		}
		
		@Override
		protected void onPostExecute(RestResult restResult){
			// On success, the fetched profile replaces the patient data inside the stored local
			// entity and is saved. The chat nickname is then set to the first name; a failed
			// nickname update is only logged.
			if(restResult.getResult()){
            	PatientFull mUserProfile = (PatientFull)restResult.getRestEntity();
            	if(mUserProfile != null){
            		PatientEntity oldPatientEntity = PatientDataManager.getInstance(WorkbenchActivity.this).GetPatientEntity();
            		oldPatientEntity.setPatient(mUserProfile);
            		PatientDataManager.getInstance(WorkbenchActivity.this).ModifyPatient(oldPatientEntity);
            		boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(mUserProfile.getFirstName());
            		if (!updatenick) {
            			EMLog.e("LoginActivity", "update current user nick fail");
            		}
            	}
			}
		}
	};
	
	/**
	 * The upgrade dialog appears only when the server's version code is higher than the installed
	 * one. Its update button opens the returned URL with ACTION_VIEW, so the download is handled
	 * by whatever app handles that link, usually a browser.
	 */
	private void handleCheckVersion(RestResult restResult) {
		stopProgressDialog();
		if(restResult.getResult()){
			AppVersion  lastVersion = (AppVersion)restResult.getRestEntity();
			if(lastVersion.getVersionCode() > getBykApplication().getLocalVersion().getVersionCode()){
				final String newUrl = lastVersion.getUrl();
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
		        alert.setTitle("软件升级")
		                .setMessage("发现新版本,建议立即更新应用！")
		                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
		                     @Override
		                     public void onClick(DialogInterface dialog, int which) {
		 						Intent goBrowsing = new Intent(Intent.ACTION_VIEW);
		 						goBrowsing.setData(Uri.parse(newUrl));
		 						startActivity(goBrowsing);
		 						dialog.dismiss();
		                     }
		                 })
		                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                     @Override
		                     public void onClick(DialogInterface dialog, int which) {
		                         dialog.dismiss();
		                     }
		                 });
		        AlertDialog ad = alert.create();
		        ad.show();
			}
		}
	}
	
	/**
	 * Pre-check before a full sync: it counts server changes since the stored sync time plus local
	 * unsynced records, without applying anything. A null download list means the server could not
	 * be reached, and that counts as a network error.
	 */
	public class GetSyncDataTask extends AsyncTask<Long, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			mLastSyncTime = ConfigurationManager.getInstance(WorkbenchActivity.this).GetLastSyncTime();
		}
		
		@Override
		protected Boolean doInBackground(Long... params) {		
		
			boolean isNetError = false;

			SyncManager syncService = new SyncManager(WorkbenchActivity.this);
			
	        // get data need sync from server
			mDownSyncData = syncService.GetLatestSyncData(mLastSyncTime);
			if (mDownSyncData != null) {
				mUpSyncData = syncService.GetLocalUnSyncData();   
				mSyncTotalCount = mDownSyncData.size() + mUpSyncData.size();
			} else {
				isNetError = true;
			}
			
			return isNetError;
		}
		

		@Override
		protected void onPostExecute(Boolean isNetError) {
			// A network error ends the check silently. Otherwise local unsynced data is read again
			// on the UI thread. A sync starts when there is more than one downloaded item or any
			// local item: immediately on Wi-Fi, or after the user agrees on other networks.
			if (!isNetError) {

				SyncManager syncService = new SyncManager(WorkbenchActivity.this);
				List<BaseDataEntity> upSyncDataList = syncService.GetLocalUnSyncData();
				
				if ((mDownSyncData != null && mDownSyncData.size() > 1) || upSyncDataList.size() > 0) {
					if (NetworkHelper.isWifiConnected(getApplicationContext())) {
						handleSyncData();  // sync now if network is wifi
					}else{
						showMobileSyncConfirmDialog();
					}
				}
				
			} 
		}
	}
	
	/**
	 * Non-cancelable, so the user has to choose: sync now through handleSyncData, or dismiss and
	 * skip until the next pre-check.
	 */
	private void showMobileSyncConfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("检查到有数据需要同步，但当前网络环境为2G/3G/4G，是否执行同步？")
		       .setCancelable(false)
		       .setTitle("")
		       .setPositiveButton("同步", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                handleSyncData();
		           }
		       })
		       .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shared between the sync tasks and handleSyncResult: the sync time loaded before a sync and
	 * possibly advanced by it, the planned item count, and how many items succeeded.
	 */
	private long mLastSyncTime = 0;
	private int mSyncTotalCount = 0;
	private int mSyncSuccessCount = 0;
	
	private List<BaseEntity> mDownSyncData = null;
	private List<BaseDataEntity> mUpSyncData = null;	
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Applies server changes one by one, then uploads local records, and stops at the first
	 * failure in either phase. Uploads run only if every download succeeded. Example: 3 downloads
	 * and 2 uploads with the second upload failing leaves the success count at 4 of 5, so the sync
	 * time is not advanced.
	 */
	public class SyncDataTask extends AsyncTask<Long, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			mLastSyncTime = ConfigurationManager.getInstance(WorkbenchActivity.this).GetLastSyncTime();
			// The dialog's maximum is the pre-check count here; onProgressUpdate resets it from
			// the freshly computed total when the first item is reported.
			showProgressDialog();
		}
		
		@Override
		protected Boolean doInBackground(Long... params) {		
		
			boolean isNetError = false;
			mSyncSuccessCount = 0;
			
			SyncManager syncService = new SyncManager(WorkbenchActivity.this);
			
	        // get data need sync from server
			List<BaseEntity> downSyncData = syncService.GetLatestSyncData(mLastSyncTime);
			if (downSyncData != null) {
				List<BaseDataEntity> upSyncDataList = syncService.GetLocalUnSyncData();   
				mSyncTotalCount = downSyncData.size() + upSyncDataList.size();
				for (int i = 0; i < downSyncData.size(); i++) {
					BaseEntity baseEntity = downSyncData.get(i);
					// Publishes (total, 1-based index of the item about to be processed), which
					// onProgressUpdate shows as "item N of total".
					publishProgress(mSyncTotalCount, mSyncSuccessCount + 1);
					if (!syncService.Sync2Local(baseEntity)) {
						break;
					}
					mSyncSuccessCount++;
				}
				
				if (mSyncSuccessCount == downSyncData.size()) { // upload local data to server after success sync data from server.				
					for (int i = 0; i < upSyncDataList.size(); i++) {
						BaseDataEntity baseDataEntity = upSyncDataList.get(i);
						publishProgress(mSyncTotalCount, mSyncSuccessCount + 1);
						if (!syncService.Sync2Server(baseDataEntity)) {
							break;
						}
						mSyncSuccessCount++;
					}
				}
				
				// The newer sync time is taken only when every item succeeded and the server
				// returned a nonzero time. It stays in memory until handleSyncResult saves it.
				if ((mSyncTotalCount > 0) && mSyncSuccessCount == mSyncTotalCount) { // if all data has been sync success, then update last sync time.
					long syncTime = syncService.GetLastSyncTime();  // get sync time from server's response json data.
					if (syncTime != 0) { // if receive sync time from server.
						mLastSyncTime = syncTime;
					}
				}
				
				// Local data is refreshed after any success, even a partial one.
				if (mSyncSuccessCount > 0) {
					syncService.RefreshAllData();
				}
				
			} else {
				isNetError = true;
			}
			return isNetError;
		}

		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			String syncMessage = "同步中... （共%1$d条数据，正在同步第%2$d条数据）";
			progressDialog.setMessage(String.format(syncMessage, progress[0], progress[1]));
			progressDialog.setProgress(progress[1]);
			// The first item is the earliest point where the real total is known, so the maximum
			// is corrected then.
			if(progress[1] == 1){
				progressDialog.setMax(progress[0]);
			}	
		}

		@Override
		protected void onPostExecute(Boolean isNetError) {
			// The progress dialog is closed before the result alert is shown.
			progressDialog.cancel();
			handleSyncResult(isNetError);
		}
	}

	private void handleSyncData() {
		SyncDataTask task = new SyncDataTask();
		task.execute();
	}
	
	/**
	 * Keeps the sync dialog in progressDialog, which onProgressUpdate and onPostExecute of
	 * SyncDataTask use.
	 */
	private void showProgressDialog() {
		progressDialog = showProgressDialog("", "", ProgressDialog.STYLE_HORIZONTAL, mSyncTotalCount, false);
	}
	
	
	// Returns the dialog it shows; the sync and the drug-data wait each keep their own.
	private ProgressDialog showProgressDialog(String title, String msg, int style, int totalcount, boolean indeterminate) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(style);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setMax(totalcount);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
	
	/**
	 * The stored sync time is saved only on full success, so a partial or failed sync repeats from
	 * the old time next run. A total of 0 reports that there was nothing to sync.
	 */
	private void handleSyncResult(Boolean isNetError) {
		if (isNetError) {
			showAlert("同步失败，请检查网络是否正常连接！");
		} else {
			if (mSyncTotalCount == 0) {
				showAlert("没有数据需要同步！");
			} else if (mSyncSuccessCount == mSyncTotalCount) { // pop alert if all data has been sync
				ConfigurationManager.getInstance(WorkbenchActivity.this).SetLastSyncTime(mLastSyncTime);
				showAlert("同步成功！");
			} else {
				showAlert("同步过程中出现错误，当前已成功同步"+mSyncSuccessCount+"条数据！");
			}
		}
	}
	
  /**
   * Written by LoadSysDBThread and read by checkSysDBReady on the UI thread.
   */
  private boolean mSysDBPrepared = false;
  
  /**
   * Loads the full drug list once in the background, marks it ready, then posts message 0 to
   * mHandler so the result is handled on the UI thread.
   */
  private class LoadSysDBThread extends Thread {
	
		public void run() {
	    	SystemDataManager.getInstance(WorkbenchActivity.this).GetAllDrugList();
	    	mSysDBPrepared = true;
	    	Message msg = new Message();
			msg.what = 0;
			msg.setTarget(mHandler);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Static, holding the activity only through a WeakReference, so a message still queued does
	 * not keep a destroyed activity in memory; a collected activity yields null and the message is
	 * dropped.
	 */
	private static class SysDBHandler extends Handler {
		
		WeakReference<WorkbenchActivity> mActivity;

		SysDBHandler(WorkbenchActivity activity) {
			mActivity = new WeakReference<WorkbenchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WorkbenchActivity activity = mActivity.get();	
			
			switch(msg.what){
				case 0:
					// The reminder list is opened here only when the user tapped it while the drug
					// data was still loading, on a screen not yet destroyed. Otherwise the message
					// is ignored.
					if (activity != null && activity.mWaitingSysDB) {
						activity.mSysDBDialog.cancel();
						activity.mWaitingSysDB = false;
						activity.startReminderActivity();
					}
					break;
			}
			
		}
	}
	
	/**
	 * Total unread count across all chat conversations, taken directly from the chat manager.
	 */
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}
	
	
	private NewMessageBroadcastReceiver msgReceiver;
	
	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		/**
		 * The sender is ignored when its chat is open on screen: for group messages the recipient
		 * is matched against the open chat, otherwise the sender is. For any other sender, the
		 * "doctor" prefix is stripped from the id, so "doctor42" gives 42. If no approved link to
		 * that doctor exists locally, the follow state is refreshed through MessageService, and
		 * the badge is updated.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("messageTest", "WorkbenchActivity");
			String from = intent.getStringExtra("from");
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// only handle messages that do not belong to the open chat page
			if (ChatActivity.activityInstance == null
					|| (message.getChatType() == EMMessage.ChatType.GroupChat
							? !message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())
							: !from.equals(ChatActivity.activityInstance.getToChatUsername()))) {
				long otherid = Utils.str2long(message.getFrom().replace("doctor", ""));
				if (otherid > 0){
					DoctorPatientEntity mDoctorProfileEntity = DoctorPatientDataManager.getInstance(WorkbenchActivity.this).GetDoctorPatientEntityByDoctorId(otherid);
					if (mDoctorProfileEntity == null || mDoctorProfileEntity.getDoctorPatient().getState() != DoctorPatient.State.APPROVE){
						MessageService msgservice = new MessageService(WorkbenchActivity.this);
			        	msgservice.handleFollowChangedCommand();
			        }
				}
	        	
				showMyDoctorIndicator();
			}
		}
	}

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}

			});
		}

		/**
		 * Runs its work on the UI thread, since it shows a dialog or a toast. Error -1014 leads to
		 * the conflict dialog. Any other error shows one of two toasts, depending on whether the
		 * device has a network.
		 */
		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (error == -1014) {
						// 显示帐号在别处登录的dialog
						showConflictDialog();
					} else {
						if(NetUtils.hasNetwork(WorkbenchActivity.this))
							//连接不到聊天服务器
							Toast.makeText(	WorkbenchActivity.this,	"不能连接到服务器", Toast.LENGTH_SHORT).show();
						else
							//当前网络不可用，请检查网络设置
							Toast.makeText(	WorkbenchActivity.this,	"当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
							
					}
				}

			});
		}
		
	}
	
	  private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				abortBroadcast();

				String msgid = intent.getStringExtra("msgid");
				String from = intent.getStringExtra("from");
				
				EMConversation conversation = EMChatManager.getInstance().getConversation(from);
				if (conversation != null) {
					// 把message设为已读
					EMMessage msg = conversation.getMessage(msgid);

					if (msg != null) {
						
						if (ChatActivity.activityInstance == null) {
							msg.isAcked = true;
						} else {
							if(msg.getChatType() != EMMessage.ChatType.Chat || !from.equals(ChatActivity.activityInstance.getToChatUsername())){
								msg.isAcked = true;
							}
						}				
					}
				}

			}
		};
		
		/**
		 * The session is cleared before the dialog is built, so it is gone even if the activity is
		 * finishing and no dialog appears. The dialog cannot be cancelled; OK finishes the screen,
		 * logs out and opens the login screen. Builder errors are caught and only logged.
		 */
		private void showConflictDialog() {
			isConflictDialogShow = true;
			SessionManager.getInstance(this).clearSession();			
			if (!this.isFinishing()) {
				try {
					if (conflictBuilder == null)
						conflictBuilder = new AlertDialog.Builder(this);
					conflictBuilder.setTitle("下线通知");
					conflictBuilder.setMessage(R.string.connect_conflict);
					conflictBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									conflictBuilder = null;
									WorkbenchActivity.this.finish();
									BykApplication.getInstance().Logout();
									startActivity(new Intent(WorkbenchActivity.this,LoginActivity.class));
								}
							});
					conflictBuilder.setCancelable(false);
					conflictBuilder.create().show();
				} catch (Exception e) {
					Log.e("###", "---------color conflictBuilder error" + e.getMessage());
				}

			}
		}

		/**
		 * 离线消息BroadcastReceiver
		 * sdk 登录后，服务器会推送离线消息到client，这个receiver，是通知UI 有哪些人发来了消息
		 * 
		 */
		private BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {
		    // The doctor badge is refreshed only when the broadcast carries a sender list.
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        String[] users = intent.getStringArrayExtra("fromuser");
		        if (users != null) {
		        	showMyDoctorIndicator();
		        }
		    }
		};
		
		/**
		 * A relaunch intent with the conflict flag shows the conflict dialog, unless it has
		 * already been shown.
		 */
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			if(intent.getBooleanExtra("conflict", false) && !isConflictDialogShow){
				showConflictDialog();
			}
		}
		
		/**
		 * Starts the push service with the API key, then registers a custom notification style
		 * under builder id 1. Its layout and view ids are looked up by resource name in this
		 * package. Notifications clear when tapped, use the default sound and vibration, and show
		 * the app icon in the status bar.
		 */
		private void bindBaiduPush(){
	        PushManager.startWork(getApplicationContext(),
	                0, 
	                "YOUR_BAIDU_PUSH_API_KEY");
			// Push: 设置自定义的通知样式
	        Resources resource = this.getResources();
	        String pkgName = this.getPackageName();
	        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
	                getApplicationContext(),
	                resource.getIdentifier(
	                        "notification_custom_builder", "layout", pkgName),
	                resource.getIdentifier(
	                        "notification_icon", "id", pkgName),
	                resource.getIdentifier(
	                        "notification_title", "id", pkgName),
	                resource.getIdentifier(
	                        "notification_text", "id", pkgName));
	        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);	// 设置自动清除  
	        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);	// 设置声音、振动默认  
	        cBuilder.setStatusbarIcon(getApplicationInfo().icon);
	        cBuilder.setLayoutDrawable(resource.getIdentifier(
	                "simple_notification_icon", "drawable", pkgName));
	        PushManager.setNotificationBuilder(this, 1, cBuilder);
		}
		
}
