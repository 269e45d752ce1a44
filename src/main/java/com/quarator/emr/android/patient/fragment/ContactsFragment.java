/*
 * Fragment listing the patient's followed doctors grouped by name initial, with a sidebar index, a
 * profile opened on tap and deletion from a long-press menu. showMyContacts reloads rows from
 * DoctorPatientDataManager into mContacts, the list the adapter shows, on view creation and on
 * every resume. Deletion goes through a confirmation dialog, a network check and then
 * DeleteDoctorTask. On success that task removes the local record and the chat conversation, then
 * refreshes this list and the host's conversation list. The host must be a ChatListActivity.
 */
package com.quarator.emr.android.patient.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.entity.DoctorPatient;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.DialogUtils;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.activity.ChatListActivity;
import com.quarator.emr.android.patient.activity.DoctorProfileActivity;
import com.quarator.emr.android.patient.adapter.ContactAdapter;
import com.quarator.emr.android.patient.easemob.widgets.Sidebar;
import com.quarator.emr.patient.android.R;
import com.easemob.chat.EMChatManager;
import com.easemob.util.HanziToPinyin;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsFragment extends Fragment  {
	
	private final int ACTION_DELETE = 1;
	private ListView mlstContacts;
	private ContactAdapter mAdapter;
	
	/**
	 * Set in onCreate and used as the context for every dialog, data manager and intent here.
	 */
	private ChatListActivity parentActivity = null;
	/**
	 * Shared with the adapter; it is cleared and refilled, never reassigned.
	 */
	private ArrayList<DoctorPatientEntity> mContacts = new ArrayList<DoctorPatientEntity>();
	private ProgressDialog progressDialog = null;
	private View mOwnView;
	private Sidebar sidebar;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivity = (ChatListActivity) getActivity();
		
        setHasOptionsMenu(true);	
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mOwnView = inflater.inflate(R.layout.fragment_contacts, container, false);
		
		mlstContacts = (ListView) mOwnView.findViewById(R.id.lstcontacts);
		sidebar = (Sidebar) mOwnView.findViewById(R.id.sidebar);
        sidebar.setListView(mlstContacts);
		registerForContextMenu(mlstContacts);		
		mAdapter = new ContactAdapter(parentActivity, R.layout.list_patient_c, mContacts, sidebar);
		mlstContacts.setAdapter(mAdapter);		

		mlstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mContacts directly, which holds because the adapter was
				// built over this same list object.
				DoctorPatientEntity pe = mContacts.get(position);	
			
		
				Intent i = new Intent();
				i.setClass(parentActivity, DoctorProfileActivity.class);
				i.putExtra("doctor_id", pe.getId());
				startActivity(i);				
				
			}});		
		
		// Loads once here so the list is filled on first display; onResume loads again.
		showMyContacts();
		
		return mOwnView;
	}
	
	
	public void showMyContacts(){
		
		try {
		
			// The reload and notifyDataSetChanged both run on the UI thread, so the list and its
			// adapter change together. If the fragment is detached, getActivity() is null and the
			// exception is caught and printed.
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					getContactList();					
					mAdapter.notifyDataSetChanged();
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each resume so changes made while the fragment was away are shown.
		showMyContacts();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		menu.setHeaderTitle("请选择您的操作");
		// ACTION_DELETE is the item ID that onContextItemSelected switches on.
		menu.add(0, this.ACTION_DELETE, 0, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
	
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		int position = info.position;		
		
		DoctorPatientEntity pe = mContacts.get(position);
		
		switch(item.getItemId()) {
		case ACTION_DELETE:
			deleteDoctor(pe);
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}	
		
		return ret;
	}	
	
	private void deleteDoctor(DoctorPatientEntity pe){
		deleteDoctor(pe.getId(), pe.getDoctorPatient().getId());
	}
	
	private void deleteDoctor(int id, long serverid){	
		// Re-reads the record from the local store; if it is gone, no dialog is shown.
		final DoctorPatientEntity doctor = DoctorPatientDataManager.getInstance(parentActivity).GetDoctorPatientEntityById(id);
		if (doctor != null)
		{		
			new AlertDialog.Builder(parentActivity).setMessage("确认要删除"+ doctor.getDoctorPatient().getDoctorInfo().getName() + "吗？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Passes the local id and the server-side relation id, in that order, as
					// handleDeleteDoctor expects.
					handleDeleteDoctor(doctor.getId(), doctor.getDoctorPatient().getId());
				}
			}).show();		
		}		
	}
	
	private void handleDeleteDoctor(int id, long serverId) {		
		// Without a network connection only the settings dialog appears and nothing is deleted.
		if (!NetworkHelper.isNetworkConnected(parentActivity)) {
			DialogUtils.showNetSettingDialog(parentActivity);
		} else {
			startProgressDialog("删除中，请稍候...");
			
			// AsyncTask takes strings, so both ids travel as text: server id first, local id
			// second, and doInBackground parses them back in that order.
			new DeleteDoctorTask().execute(new String[] { Long.toString(serverId), Integer.toString(id)});
			
			FlurryAgent.logEvent("删除医生");
		}		
	}
	
    /**
     * Calls the server in the background, then does the local cleanup on the UI thread in
     * onPostExecute.
     */
    private class DeleteDoctorTask extends AsyncTask<String,String,RestResult> {
    	int doctorId = 0;
    	Long doctorServerId = 0L;
    	@Override
		protected RestResult doInBackground(String... params) {	
    		// The fields keep both ids for onPostExecute, which runs after this method on the UI
    		// thread.
    		doctorServerId = Long.parseLong(params[0]);
    		doctorId = Integer.parseInt(params[1]);
    		
    		return RestClient.deleteFollow(doctorServerId);
		}
    	
		protected void onPostExecute(RestResult restResult) {
			stopProgressDialog();
			
			if (restResult.getResult())	{		
				DoctorPatientEntity doctor = DoctorPatientDataManager.getInstance(parentActivity).GetDoctorPatientEntityById(doctorId);
				DoctorPatientDataManager.getInstance(parentActivity).DeleteDoctorPatient(doctor);
				
				// Builds the chat peer name from the "doctor" prefix and the server id; that name
				// is the key under which the conversation is deleted.
				String tobeDeleteUser = "doctor" + Utils.long2str(doctorServerId);
		        // 删除此会话
		        EMChatManager.getInstance().deleteConversation(tobeDeleteUser, false);
		        
				// Refreshes this list and the host's conversation list so neither shows the
				// deleted doctor.
				showMyContacts();
				parentActivity.refreshConversationList();
			} else {
				DialogUtils.showAlert(parentActivity, parentActivity.getText(R.string.delete_fail).toString());
			}
		}
    }	
	public void startProgressDialog(String msg)	{
		// A dialog is built only when none exists, so a second call while one is showing reuses it
		// and keeps its first message.
		if (progressDialog == null)	{
			progressDialog = new ProgressDialog(parentActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}		
		progressDialog.show();		
	}	
	protected void stopProgressDialog(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared after dismissal so the next start builds a fresh dialog with the new
			// message.
			progressDialog = null;
		}
	}
	
	/**
	 * Refills mContacts in place rather than replacing it, because the adapter holds a reference
	 * to this same list.
	 */
	private void getContactList() {
		List<DoctorPatientEntity> contactList = DoctorPatientDataManager.getInstance(parentActivity).GetDoctorPatientListByPatientId();

		for(DoctorPatientEntity user:contactList){
			String userName = user.getDoctorPatient().getDoctorInfo().getName();
			// Names starting with a digit go under "#"; an empty name would throw here.
			if(Character.isDigit(userName.charAt(0))){
				user.setHeader("#");
			}else{
				// Other names take the uppercased first letter of the pinyin of their first
				// character, e.g. a first character read "zhang" gives "Z".
				user.setHeader(HanziToPinyin.getInstance().get(userName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
				char header = user.getHeader().toLowerCase().charAt(0);
				// Anything outside a–z after lowercasing, such as a symbol or a Latin letter with
				// an accent, falls back to "#".
				if (header < 'a' || header > 'z') {
				    user.setHeader("#");					    
				}
			}
		}
			
		// Sorts by header only. Collections.sort is stable, so names sharing a letter keep the
		// order the data manager returned. "#" sorts before capital letters in String.compareTo,
		// so those entries come first.
		Collections.sort(contactList, new Comparator<DoctorPatientEntity>(){
			@Override
			public int compare(DoctorPatientEntity lhs, DoctorPatientEntity rhs) {
				return (lhs.getHeader().compareTo(rhs.getHeader()));
			}});
		
		mContacts.clear();
		mContacts.addAll(contactList);		
	}
	
	/**
	 * Builds 100 entries, each with only a random four-character doctor name set.
	 */
	private List<DoctorPatientEntity> createDemoData(){
		
		List<DoctorPatientEntity> contactList = new ArrayList<DoctorPatientEntity> ();
		
		for (int i=0; i< 100; i++){
			DoctorPatientEntity entity = new DoctorPatientEntity();
			DoctorPatient doctorPatient = new DoctorPatient();
			DoctorInfo doctor = new DoctorInfo();
			doctor.setName(Utils.getRandomString(4));
			doctorPatient.setDoctorInfo(doctor);
			entity.setDoctorPatient(doctorPatient);
			contactList.add(entity);
		}
		
		return contactList;
	}

}
