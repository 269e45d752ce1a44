/*
 * Binds a list of DoctorPatientEntity rows to list_mydoctor rows. Each row shows the doctor's
 * name, organization and title, or, once a last chat message exists for that provider, its text,
 * time and an unread badge in place of organization and title. The chat and info buttons start
 * activities with the entity's local id. Delete asks for confirmation and then runs
 * DeleteDoctorTask with the server id, while sendAttendMessage runs sendAttendMessageTask to post
 * an approve or decline state. On success both tasks update DoctorPatientDataManager, refill
 * mDoctorList in place from it and call notifyDataSetChanged, and the one progressDialog field
 * spans each network call.
 */
package com.quarator.emr.android.patient.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.LastChatMessageDataManager;
import com.quarator.emr.android.common.entity.DoctorPatient;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.DialogUtils;
import com.quarator.emr.android.common.util.ImageLoader;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.activity.DoctorProfileActivity;
import com.quarator.emr.android.patient.activity.ChatActivity;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class MyDoctorListAdapter extends BaseAdapter{
	/**
	 * Created once in the constructor with the default avatar drawable and reused for every row
	 * bound in getView.
	 */
	public ImageLoader avatarLoader;
	
	/**
	 * Held by reference, so the clear and addAll after a successful delete or approve also change
	 * the list the caller passed in.
	 */
	private List<DoctorPatientEntity> mDoctorList;
	private Context context;
	/**
	 * Null when no dialog is open: startProgressDialog creates it only when null, and
	 * stopProgressDialog dismisses it and sets it back to null.
	 */
	private ProgressDialog progressDialog = null;
    public MyDoctorListAdapter(Context ctx, List<DoctorPatientEntity> doctorList) {
    	
        this.mDoctorList = doctorList;
        this.context = ctx;
        avatarLoader=new ImageLoader(context,R.drawable.icon_avatar_default,100);
    }
    
    @Override
    public int getCount() {
        // A null list yields zero rows; getItem and getView index the list directly and are
        // reached only for positions below this count.
        return (mDoctorList != null) ? mDoctorList.size() : 0;
    }
    @Override
    public Object getItem(int position) {
        return mDoctorList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Row ids are positions, not entity ids, so they shift whenever the list is refilled.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder localViewHolder;
        // A recycled view is reused only if it carries a ViewHolder tag; otherwise the row is
        // inflated and every child is looked up once and cached in a new holder.
        if (convertView == null || convertView.getTag() == null) {
            localViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_mydoctor, null);
            localViewHolder.tv_name=(TextView) convertView.findViewById(R.id.doctor_list_Name);
            localViewHolder.tv_organization=(TextView) convertView.findViewById(R.id.doctor_list_org);
            localViewHolder.tv_title=(TextView) convertView.findViewById(R.id.doctor_list_title);
            localViewHolder.tv_chat_time=(TextView) convertView.findViewById(R.id.doctor_list_chat_time);
            localViewHolder.tv_chat_message=(TextView) convertView.findViewById(R.id.doctor_list_chat_message);
            localViewHolder.tv_chat_message_count=(TextView) convertView.findViewById(R.id.doctor_list_chat_message_count);
            localViewHolder.tv_chat_message_count_more=(TextView) convertView.findViewById(R.id.doctor_list_chat_message_count_more);
            localViewHolder.iv_unview_message_indicator=(ImageView) convertView.findViewById(R.id.doctor_list_unview_message_indicator);
            localViewHolder.rl_operate_group=(RelativeLayout) convertView.findViewById(R.id.doctor_list_operate_group);
            localViewHolder.btn_chat=(Button) convertView.findViewById(R.id.doctor_list_button_chat);
	        localViewHolder.btn_info=(Button) convertView.findViewById(R.id.doctor_list_button_info);
	        localViewHolder.btn_delete=(Button) convertView.findViewById(R.id.doctor_list_button_delete);
	        localViewHolder.ivAvatar=(ImageView) convertView.findViewById(R.id.iv_userhead);
            convertView.setTag(localViewHolder);
        }else {
        	localViewHolder = (ViewHolder) convertView.getTag();
        }
        
        DoctorPatient doctorEntity=mDoctorList.get(position).getDoctorPatient();
        localViewHolder.tv_name.setText(doctorEntity.getDoctorInfo().getName());
        localViewHolder.tv_organization.setText(doctorEntity.getDoctorInfo().getOrganization());
        localViewHolder.tv_title.setText(doctorEntity.getDoctorInfo().getTitle());
        // The provider id is the key used to look up the last chat message for this row.
        Long toUserId=mDoctorList.get(position).getDoctorPatient().getProviderId();
        LastChatMessageDataManager.ChatMessage lastChatMessage = LastChatMessageDataManager.getInstance(context).GetLastChatMessage(toUserId);
        int unViewMessageCount=0;
        Boolean hasChat=false;
        // A null record, or one whose time is 0, counts as no chat, so hasChat stays false and the
        // unread count stays 0.
        if(lastChatMessage!=null&&lastChatMessage.time!=0){
        	hasChat=true;
        	localViewHolder.tv_chat_message.setText(lastChatMessage.content);
        	localViewHolder.tv_chat_time.setText(Utils.convertTime2String(lastChatMessage.time));
        	unViewMessageCount=lastChatMessage.unViewMessageCount;
        }
	    // A null or empty avatar URL is replaced by "", so DisplayImage is never passed null.
	    if(doctorEntity.getDoctorInfo().getAvatarUrl()!=null&&doctorEntity.getDoctorInfo().getAvatarUrl().length()>0){
	    	avatarLoader.DisplayImage(doctorEntity.getDoctorInfo().getAvatarUrl(), localViewHolder.ivAvatar);
	    }
	    else{
	    	avatarLoader.DisplayImage("",localViewHolder.ivAvatar);
	    }
	 
        // Every visibility is set on each bind: with a chat, organization and title hide and chat
        // time and message show, and without one the reverse, so a recycled row never keeps the
        // previous row's layout.
        localViewHolder.tv_organization.setVisibility(hasChat?View.GONE:View.VISIBLE);
        localViewHolder.tv_title.setVisibility(hasChat?View.GONE:View.VISIBLE);
      	localViewHolder.tv_chat_time.setVisibility(hasChat?View.VISIBLE:View.GONE);
      	localViewHolder.tv_chat_message.setVisibility(hasChat?View.VISIBLE:View.GONE);
        // The button group is shown only when the entity's flag equals 1.
        localViewHolder.rl_operate_group.setVisibility(mDoctorList.get(position).getFlag()==1?View.VISIBLE:View.GONE);
        // All three unread views are reset to GONE first, because a recycled row may still show a
        // badge from another doctor.
        localViewHolder.tv_chat_message_count.setVisibility(View.GONE);
        localViewHolder.tv_chat_message_count_more.setVisibility(View.GONE);
        localViewHolder.iv_unview_message_indicator.setVisibility(View.GONE);
        if(hasChat&&unViewMessageCount>0){
        	localViewHolder.iv_unview_message_indicator.setVisibility(View.VISIBLE);
        	// The indicator shows for any positive count; for example 5 shows "5" in
        	// tv_chat_message_count, 42 shows "42" in tv_chat_message_count_more, and 150 shows
        	// "99+" in that same view.
        	if(unViewMessageCount<=9){
        		localViewHolder.tv_chat_message_count.setText(Utils.int2str(unViewMessageCount));
        		localViewHolder.tv_chat_message_count.setVisibility(View.VISIBLE);
        	}else if(unViewMessageCount>9&&unViewMessageCount<=99){
        		localViewHolder.tv_chat_message_count_more.setVisibility(View.VISIBLE);
        		localViewHolder.tv_chat_message_count_more.setText(Utils.int2str(unViewMessageCount));
        	}else if(unViewMessageCount>99){
        		localViewHolder.tv_chat_message_count_more.setVisibility(View.VISIBLE);
        		localViewHolder.tv_chat_message_count_more.setText("99+");
        	}
        }
        // This is the local entity id, not the server id, and it is captured as final for the
        // listeners, which are set again on each bind so a recycled row acts on its current item.
        final int id=mDoctorList.get(position).getId();
        localViewHolder.btn_chat.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chat(id);
			}
        });
        localViewHolder.btn_info.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goDoctorInfo(id);
			}
        });
        localViewHolder.btn_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				deleteDoctor(id);
			}
        });
        return convertView;
    }
    private static class ViewHolder {
		public TextView tv_name;
		public TextView tv_organization;
		public TextView tv_title;
        public TextView tv_chat_time;
        public TextView tv_chat_message;
        public TextView tv_chat_message_count;
        public TextView tv_chat_message_count_more;
        public ImageView iv_unview_message_indicator;
        public ImageView ivAvatar;
		public RelativeLayout rl_operate_group;
		public Button btn_chat;
		public Button btn_info;
		public Button btn_delete;
	 }    
    /**
     * Starts ChatActivity with the local entity id as the int extra "doctor_id".
     */
    private void chat(int id){
		 Intent mIntent=new Intent(context,ChatActivity.class);
		 mIntent.putExtra("doctor_id", id);	
		 context.startActivity(mIntent);	
	} 
    /**
     * Starts DoctorProfileActivity with the same "doctor_id" extra as chat.
     */
    private void goDoctorInfo(int id){
		 Intent mIntent=new Intent(context,DoctorProfileActivity.class);
		 mIntent.putExtra("doctor_id", id);	
		 context.startActivity(mIntent);
	} 
	private void deleteDoctor(int id){
		// Re-reads the entity from the data manager by id; if none is found, no dialog is shown
		// and nothing happens.
		final DoctorPatientEntity item=DoctorPatientDataManager.getInstance(context).GetDoctorPatientEntityById(id);
	   	 if(item!=null){
	       	new AlertDialog.Builder(context)
	       	.setMessage("确认要删除"+item.getDoctorPatient().getDoctorInfo().getName()+"吗？")
	       	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	       	 // The cancel button has an empty handler, so it only closes the dialog.
	       	 public void onClick(DialogInterface dialog, int which) {
	       	 }})
	       	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	       	 public void onClick(DialogInterface dialog, int which){
	       		// Passes both the local id, used to delete the stored record, and the
	       		// DoctorPatient id sent to the server.
	       		handleDeleteDoctor(item.getId(),item.getDoctorPatient().getId());
	       	 } }).show();
	   	 }
	} 
    /**
     * Without a network connection only the settings dialog is shown; otherwise the progress
     * dialog opens before the task starts, and the task's onPostExecute closes it.
     */
    private void handleDeleteDoctor(int id,long serverId){
    	if(!NetworkHelper.isNetworkConnected(context)){
        	DialogUtils.showNetSettingDialog(context);
        }
        else{ 
        	startProgressDialog("删除中，请稍候...");
			// Both ids travel as strings because the task takes String parameters; doInBackground
			// parses them back.
			new DeleteDoctorTask().execute(Long.toString(serverId),Integer.toString(id));
			FlurryAgent.logEvent("删除医生");
        }		
    }
    /**
     * Follows the same network check and progress-dialog pattern as delete, passing isApproved as
     * the string "true" or "false".
     */
    public void sendAttendMessage(int id,Boolean isApproved){
    	if(!NetworkHelper.isNetworkConnected(context)){
        	DialogUtils.showNetSettingDialog(context);
        }
        else{ 
        	startProgressDialog("发送请求中，请稍候...");
			new sendAttendMessageTask().execute(Integer.toString(id),Boolean.toString(isApproved));
        }	
    }
    /**
     * Closes the progress dialog first. doInBackground does not save its state change, so the
     * stored record gets the new state and confirm time only here, after the server reports
     * success, and the list is then refilled.
     */
    private void handleSendAttendMessage(RestResult restResult,int id,Boolean isApproved){
    	stopProgressDialog();
    	if(restResult.getResult()){
    		DoctorPatientEntity doctorEntity=DoctorPatientDataManager.getInstance(context).GetDoctorPatientEntityById(id);
    		// state 2: approved, 3: declined
    		doctorEntity.getDoctorPatient().setState(isApproved?DoctorPatient.State.APPROVE:DoctorPatient.State.REFUSE);
    		doctorEntity.getDoctorPatient().setConfirmTime(Utils.GetSystemTime());
    		DoctorPatientDataManager.getInstance(context).ModifyDoctorPatient(doctorEntity);
    		mDoctorList.clear();
    		mDoctorList.addAll(DoctorPatientDataManager.getInstance(context).GetDoctorPatientListByPatientId());
    		MyDoctorListAdapter.this.notifyDataSetChanged();
    	}else{
        	// On failure the alert shows the string resource named by the result's message id.
        	DialogUtils.showAlert(context, context.getText(restResult.getMsgID()).toString());
        }
    }
    
	private class sendAttendMessageTask extends AsyncTask<String,String, RestResult> { 	
	 	/**
	 	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 	 * background work has finished.
	 	 */
	 	int id ;
	 	Boolean isApproved;
    	@Override 
        protected RestResult doInBackground(String... params) {
    		id = Integer.parseInt(params[0]); 
    		isApproved=Boolean.parseBoolean(params[1]);
    		DoctorPatientEntity doctorEntity=DoctorPatientDataManager.getInstance(context).GetDoctorPatientEntityById(id);
    		DoctorPatient entity=doctorEntity.getDoctorPatient();		
    		entity.setState(isApproved?DoctorPatient.State.APPROVE:DoctorPatient.State.REFUSE);
    		entity.setConfirmTime(Utils.GetSystemTime());
    		// Sends the entity carrying the new state and confirm time; the returned RestResult
    		// goes to onPostExecute.
    		return RestClient.confirmFollow(entity);
        }
		@Override
        protected void onPostExecute(RestResult restResult) { 
			handleSendAttendMessage(restResult,id,isApproved);
		}
	}
    private class DeleteDoctorTask extends AsyncTask<String,String, RestResult> { 	
	 	int doctorId=0;
	 	/**
	 	 * Hold the parsed ids so onPostExecute can find the local record to remove.
	 	 */
	 	Long doctorServerId=(long) 0;
    	@Override 
        protected RestResult doInBackground(String... params) {
    		doctorServerId=Long.parseLong(params[0]);
    		doctorId=Integer.parseInt(params[1]);
    		// Only the server record is removed here; the local record is deleted in
    		// onPostExecute, and only if this call succeeds.
    		return RestClient.deleteFollow(doctorServerId); 
        }
		@Override
        protected void onPostExecute(RestResult restResult) { 
			stopProgressDialog();
			if(restResult.getResult()){
				DoctorPatientEntity doctorEntity=DoctorPatientDataManager.getInstance(context).GetDoctorPatientEntityById(doctorId);
	    		DoctorPatientDataManager.getInstance(context).DeleteDoctorPatient(doctorEntity);
	    		mDoctorList.clear();
	    		mDoctorList.addAll(DoctorPatientDataManager.getInstance(context).GetDoctorPatientListByPatientId());
	    		MyDoctorListAdapter.this.notifyDataSetChanged();
			}
			else {
				// Failure shows the fixed delete_fail text rather than a message from the result.
				DialogUtils.showAlert(context,context.getText(R.string.delete_fail).toString());
			}
		}
	}
	/**
	 * The message is applied only when a new dialog is created; if one is already open, it is
	 * shown again with its first message.
	 */
	public void startProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}
	/**
	 * Setting the field to null lets the next startProgressDialog build a fresh dialog with the
	 * new message.
	 */
	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
