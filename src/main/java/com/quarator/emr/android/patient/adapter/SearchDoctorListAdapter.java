/*
 * Shows doctor search results as list rows and lets a patient send a follow request to a doctor
 * from a row. getView reuses rows through a ViewHolder, colors the first match of the search text
 * in the doctor's name, and shows one of three status buttons based on the doctor's state. Tapping
 * the follow button runs a chain of steps: a confirm dialog, a profile check, a message dialog,
 * and then sendAttendMessage, which shows a progress dialog and starts an AsyncTask that posts the
 * request. On success, handleSendAttendMessage stores or updates the local record, marks the
 * matching rows as waiting for confirmation and refreshes the list. The progress dialog field is
 * the state shared between startProgressDialog and stopProgressDialog.
 */
package com.quarator.emr.android.patient.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.entity.DoctorPatient;
import com.quarator.emr.android.common.entity.PatientFull;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.entity.SearchDoctor;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.DialogUtils;
import com.quarator.emr.android.common.util.ImageLoader;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.patient.android.R;

import java.util.List;
import java.util.Random;

public class SearchDoctorListAdapter extends BaseAdapter {

	/**
	 * The adapter keeps this reference; handleSendAttendMessage changes item states in place. When
	 * the list is null, getCount reports zero rows, but getItem and getView index it directly.
	 */
	private List<SearchDoctor> mDoctorList;
	private Context context;
	public ImageLoader imageLoader;
	private ProgressDialog progressDialog = null;
	/**
	 * The text to highlight in names. An empty string turns highlighting off, because getView
	 * checks its length before searching.
	 */
	private String mSearchName = "";
	/**
	 * Chooses the second text line of each row: organization for SEARCH_TYPE_NAME, and specialty
	 * for any other value.
	 */
	private int mSearchType = SEARCH_TYPE_NAME;
	private int selectItem = -1;
	public static int SEARCH_TYPE_NAME = 1;
	public static int SEARCH_TYPE_HOSPITAL = 2;
	public SearchDoctorListAdapter(Context context,
			 List<SearchDoctor> doctorList) {
		mDoctorList = doctorList;
		this.context =context;
		imageLoader = new ImageLoader(context);
	}
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	public void setSearchName(String name) {
		this.mSearchName = name;
	}
	public void setSearchType(int type) {
		this.mSearchType = type;
	}
	@Override
	public int getCount() {
		if(mDoctorList!=null)
			return mDoctorList.size();
		else return 0;
	}

	@Override
	public Object getItem(int position) {
		return mDoctorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Picks one of the six colors on every call. A row without an avatar can therefore change its
	 * background color each time it is bound again.
	 */
	public String getRandomColor(){
		String Colors[] = { "#67ccb7", "#c2cbcb", "#5bc0de", "#8ec5d8", "#00b0c8",
				"#4dc17e" };
		Random random = new Random();
		int s =random.nextInt(6);
		return Colors[s] ;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled row is reused only when it carries a ViewHolder tag. Otherwise a new row is
		// inflated and its child views are cached in the tag, so later binds skip findViewById.
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_search_doctor_new, null);

			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.doctor_list_Name);
			viewHolder.tv_organization = (TextView) convertView
					.findViewById(R.id.doctor_list_hospital);
			
			viewHolder.btn_wait_confirm = (Button) convertView
					.findViewById(R.id.doctor_list_wait_confirm);
			viewHolder.btn_attended = (Button) convertView
					.findViewById(R.id.doctor_list_attended);
			viewHolder.btn_wait_attend = (Button) convertView
					.findViewById(R.id.doctor_list_wait_attend);
			viewHolder.iv_avatar = (ImageView)convertView.findViewById(R.id.iv_doctor_avatar);
			viewHolder.iv_certificated = (ImageView)convertView.findViewById(R.id.iv_doctor_certificated);
			viewHolder.iv_uncertificate = (ImageView)convertView.findViewById(R.id.iv_doctor_uncertificate_flag);
			viewHolder.tv_avatar_name = (TextView)convertView.findViewById(R.id.doctor_avatar_name);
			convertView.setTag(viewHolder);
		}
		SearchDoctor doctorEntity = mDoctorList.get(position);
		// Highlighting applies only when the search text occurs in the name. Example: name
		// "WangLi" with search "Li" gives startIndex 4 and endIndex 6. Characters 4 to 5 turn
		// blue, the span from 6 to the end turns grey, and the text before 4 keeps the default
		// color.
		if(mSearchName.length()>0 && doctorEntity.getDoctorInfo().getName().indexOf(mSearchName)>=0)
		{
			String docName = doctorEntity.getDoctorInfo().getName();
			int startIndex = docName.indexOf(mSearchName);
			int endIndex = startIndex+mSearchName.length();
			SpannableStringBuilder style=new SpannableStringBuilder(docName);   
		    //设置指定位置文字的颜色   
			ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#7a7a7a")); 
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#499dd7")); 
		    style.setSpan(blackSpan, endIndex, docName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   

		    style.setSpan(blueSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
		    style.setSpan(blackSpan, endIndex, docName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			viewHolder.tv_name.setText(style);
		}
		else 
			viewHolder.tv_name.setText(doctorEntity.getDoctorInfo().getName());
		
		// Any search type other than SEARCH_TYPE_NAME shows the specialty in place of the
		// organization.
		if(mSearchType == SEARCH_TYPE_NAME)
			viewHolder.tv_organization.setText(doctorEntity.getDoctorInfo()
					.getOrganization());
		else
			viewHolder.tv_organization.setText(doctorEntity.getDoctorInfo()
				.getSpecialty());
		// A non-empty avatar URL is loaded through imageLoader. Otherwise the last character of
		// the name becomes a text avatar on a random color, which requires a name of at least one
		// character.
		if(doctorEntity.getDoctorInfo().getAvatarUrl()!=null&&doctorEntity.getDoctorInfo().getAvatarUrl().length()>0){
			imageLoader.DisplayImage(doctorEntity.getDoctorInfo().getAvatarUrl(), viewHolder.iv_avatar);
			viewHolder.iv_avatar.setVisibility(View.VISIBLE);
			viewHolder.tv_avatar_name.setVisibility(View.GONE);
		}else{
			viewHolder.tv_avatar_name.setText(doctorEntity.getDoctorInfo().getName().substring(doctorEntity.getDoctorInfo().getName().length()-1));
			viewHolder.tv_avatar_name.setBackgroundColor(Color.parseColor(getRandomColor()));
			viewHolder.iv_avatar.setVisibility(View.GONE);
			viewHolder.tv_avatar_name.setVisibility(View.VISIBLE);
		}
		// All three buttons are reset first so a reused row never keeps the previous doctor's
		// state. The branches below then show exactly one button.
		viewHolder.btn_wait_confirm.setVisibility(View.GONE);
		viewHolder.btn_attended.setVisibility(View.GONE);
		viewHolder.btn_wait_attend.setVisibility(View.GONE);
		// NONE shows the follow button, WAITING_CONFIRM shows the waiting button, and every other
		// state shows the followed button.
		if (doctorEntity.getState() == SearchDoctor.State.NONE) {// 无
			viewHolder.btn_wait_confirm.setVisibility(View.GONE);
			viewHolder.btn_attended.setVisibility(View.GONE);
			viewHolder.btn_wait_attend.setVisibility(View.VISIBLE);
		} else if (doctorEntity.getState() == SearchDoctor.State.WAITING_CONFIRM) {// 等待确认
			viewHolder.btn_wait_confirm.setVisibility(View.VISIBLE);
			viewHolder.btn_attended.setVisibility(View.GONE);
			viewHolder.btn_wait_attend.setVisibility(View.GONE);
		} else {//已关注
			viewHolder.btn_wait_confirm.setVisibility(View.GONE);
			viewHolder.btn_attended.setVisibility(View.VISIBLE);
			viewHolder.btn_wait_attend.setVisibility(View.GONE);
		}
		
		// Active doctors get the certified icon; inactive doctors get the uncertified flag.
		if(doctorEntity.getDoctorInfo().isActive())
		{
			viewHolder.iv_certificated.setVisibility(View.VISIBLE);
			viewHolder.iv_uncertificate.setVisibility(View.GONE);
		}else {
			viewHolder.iv_certificated.setVisibility(View.GONE);
			viewHolder.iv_uncertificate.setVisibility(View.VISIBLE);
		}
		// These values are copied into final locals so the click listener and its dialogs use this
		// row's doctor, even after the row view is rebound to another position.
		final long doctorId =  doctorEntity.getDoctorInfo().getId();
		final String name = doctorEntity.getDoctorInfo().getName();
		final String organization = doctorEntity.getDoctorInfo().getOrganization();
		final String title = doctorEntity.getDoctorInfo().getTitle();
		final String specialty = doctorEntity.getDoctorInfo().getSpecialty();
		final String dep = doctorEntity.getDoctorInfo().getDepartment();
		final String info = doctorEntity.getDoctorInfo().getInfo();
		final String treatDisease = doctorEntity.getDoctorInfo().getTreatDisease();
		final String avatarUrl = doctorEntity.getDoctorInfo().getAvatarUrl();
		// Only the follow button gets a listener. It is replaced on every bind, so it always
		// matches the current row.
		viewHolder.btn_wait_attend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				showAttendedConfirmDialog();
			}
			 public void showAttendedConfirmDialog(){
				    AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    builder.setMessage("您想关注“"+name+"”医生并与他分享您的病历数据吗？")
				            .setCancelable(false)
				            .setTitle("提示信息")
				           .setPositiveButton("确定",
				                    new DialogInterface.OnClickListener() {
				            
				                        public void onClick(DialogInterface dialog,
				                                int id) {
				                        	dialog.cancel();
				                        	// A profile with an empty first name stops the flow
				                        	// with an alert. Otherwise the self-introduction
				                        	// dialog opens.
				                        	PatientFull mUserProfile = PatientDataManager.getInstance(context).GetPatientProfile();
				                			String msg;
				                			if(mUserProfile.getFirstName().length()==0){
				                				msg = "您的个人资料还没有填写，不能关注医生！";
				                				DialogUtils.showAlert(context, msg);
				                			}
				                			else{
				                			// 输入自我介绍后发送关注请求
				                			showMessageDialog();
				                			}
				                        }
				                    })
				            .setNegativeButton("取消",
				                    new DialogInterface.OnClickListener() {
				                        public void onClick(DialogInterface dialog,
				                                int id) {
				                            dialog.cancel();
				                        }
				                    });
				    AlertDialog alert = builder.create();
				    alert.show();
				  }
			// Collects a self-introduction. Send passes the text, which may be empty, together
			// with the captured doctor fields to sendAttendMessage; Cancel just closes the dialog.
			public void showMessageDialog() {
				View textEntryView = LayoutInflater.from(context).inflate(R.layout.dialog_send_message, null);
				final EditText message = (EditText) textEntryView
	                    .findViewById(R.id.message);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("请输入自我介绍请医生确认");
				builder.setView(textEntryView);
				builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						sendAttendMessage(doctorId, message.getText().toString(), name, organization, title, specialty, dep, info, treatDisease, avatarUrl);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		return convertView;
	}
	private static class ViewHolder {
		public TextView tv_name;
		public TextView tv_organization;
		public Button btn_wait_confirm;
		public Button btn_attended;
		public Button btn_wait_attend;
		public ImageView iv_avatar;
		public ImageView iv_certificated;
		public ImageView iv_uncertificate;
		public TextView tv_avatar_name;
	}
	/**
	 * Without a network connection, only the network settings dialog is shown and nothing is sent.
	 * Otherwise the progress dialog opens before the task starts, and the task's onPostExecute
	 * closes it.
	 */
	private void sendAttendMessage(long docId, String message, String name, String organization, 
			String title, String specialty, String dep, String info, String treatDisease, String avatarUrl)
	{
		if (!NetworkHelper.isNetworkConnected(context)) {
			DialogUtils.showNetSettingDialog(context);
		} else {
			startProgressDialog("发送请求中，请稍候...");
			// The array order is id, message, name, organization, specialty, title, department,
			// info, treatDisease, avatarUrl. doInBackground reads these by position, so both sides
			// must change together.
			new sendAttendMessageTask().execute(new String[]{Long.toString(docId), message, name, organization, specialty, title, dep, info, treatDisease, avatarUrl});
		}
	}
	/**
	 * Sends the follow request off the main thread. The doctorPatient field is filled in
	 * doInBackground and reused in onPostExecute, so each task instance carries exactly one
	 * request.
	 */
	private class sendAttendMessageTask extends AsyncTask<String, String, RestResult> {
		DoctorPatient doctorPatient = new DoctorPatient();
		@Override
		protected RestResult doInBackground(String... params) {
			
			doctorPatient.setProviderId(Long.parseLong(params[0]));
			doctorPatient.setMessage(params[1]);
			// The patient id comes from the current session. The requester is fixed to "public"
			// and the state to REQUEST.
			doctorPatient.setPatientId(SessionManager.getInstance(context).getSession().getUserId());
			doctorPatient.setRequester("public");
			doctorPatient.setState(DoctorPatient.State.REQUEST);
			doctorPatient.setDoctorInfo(new DoctorInfo(Long.parseLong(params[0]),params[2],params[3],params[4],
					params[5],params[6],params[7],params[8],params[9]));
			return RestClient.createFollow(doctorPatient);
		}
		@Override
		protected void onPostExecute(RestResult restResult) {
			handleSendAttendMessage(restResult, doctorPatient);
		}
	}
	/**
	 * Runs on the main thread once the request finishes. It closes the progress dialog before
	 * handling either outcome.
	 */
	private void handleSendAttendMessage(RestResult restResult, DoctorPatient doctorPatient)
	{
		stopProgressDialog();
		if(restResult.getResult()) {
			// The server id from the Result entity becomes the record id. It is used to find a
			// local copy: if none exists, the record is added as SYNCED; if one exists, it is
			// overwritten and synced.
			doctorPatient.setId(((Result)(restResult.getRestEntity())).id);
			DoctorPatientEntity localEntity = DoctorPatientDataManager.getInstance(context).GetDoctorPatientEntityByServerId(doctorPatient.getId());
			if (localEntity == null) {
				DoctorPatientDataManager.getInstance(context).AddDoctorPatient(doctorPatient,State.SYNCED);
			}
			else {
				localEntity.setDoctorPatient(doctorPatient);
				DoctorPatientDataManager.getInstance(context).SyncDoctorPatientEntity(localEntity);
			}
			Toast.makeText(context, "您的请求已发给医生，请等待医生的确认！", Toast.LENGTH_SHORT).show();
			// Every row with the same doctor id moves to WAITING_CONFIRM. notifyDataSetChanged
			// then redraws those rows with the waiting button.
			for(int i = 0; i<mDoctorList.size(); i++){
				if(mDoctorList.get(i).getDoctorInfo().getId() == doctorPatient.getDoctorInfo().getId()){
					mDoctorList.get(i).setState(SearchDoctor.State.WAITING_CONFIRM);
				}
			}
			notifyDataSetChanged();
		}
		else{
			// On failure, the alert text comes from the string resource whose id the result
			// carries.
			DialogUtils.showAlert(context, context.getText(restResult.getMsgID()).toString()); 
		}
	}
	/**
	 * A dialog is built only when none exists, so msg applies only to a new dialog. Because
	 * stopProgressDialog clears the field, each start after a stop builds a new one.
	 */
	public void startProgressDialog(String msg){
		if (progressDialog == null){
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}
	/**
	 * Dismisses the dialog and clears the reference so the next start builds a new one. Does
	 * nothing when no dialog exists.
	 */
	protected void stopProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
