/*
 * Fragment listing one row per followed doctor who has chat history, showing the latest message
 * and opening ChatActivity when a row is tapped. showConversations builds the rows from
 * DoctorPatientDataManager and LastChatMessageDataManager, falling back to locally stored
 * messages, into mConversations, the list the adapter shows. It runs on view creation, on every
 * resume and when the host calls refresh.
 */
package com.quarator.emr.android.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.dao.entity.InstantMessageEntity;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.InstantMessageDataManager;
import com.quarator.emr.android.common.data.LastChatMessageDataManager;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.patient.activity.ChatActivity;
import com.quarator.emr.android.patient.activity.ChatListActivity;
import com.quarator.emr.android.patient.adapter.ConversationAdapter;
import com.quarator.emr.patient.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationFragment extends Fragment  {
	public enum ListRefreshMode{
		ListPull, MoreClick, Manual, None
	}
	
	private ChatListActivity parentActivity = null;
	private List<LastChatMessageDataManager.ChatMessage> mConversations = new ArrayList<LastChatMessageDataManager.ChatMessage>();
	
	private ConversationAdapter mAdapter;
	private View mOwnView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivity = (ChatListActivity) getActivity();		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mOwnView = inflater.inflate(R.layout.fragment_conversations, container, false);

		ListView lstConversations = (ListView) mOwnView.findViewById(R.id.lstconversation);
		mAdapter = new ConversationAdapter(parentActivity, mConversations);
		lstConversations.setAdapter(mAdapter);
		
		lstConversations.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LastChatMessageDataManager.ChatMessage item = mConversations.get(position);
				Intent i = new Intent();			
				i.setClass(parentActivity, ChatActivity.class);
				// userID holds the local DoctorPatientEntity id set in showConversations, narrowed
				// to int for ChatActivity.
				i.putExtra("doctor_id", (int) item.userID);
				startActivity(i);
			}});
		
		
		showConversations();
		return mOwnView;
	}
	
	public void showConversations(){
		// Cleared first so repeated calls don't duplicate rows.
		mConversations.clear();
		List<DoctorPatientEntity> patients = DoctorPatientDataManager.getInstance(parentActivity).GetDoctorPatientListByPatientId();
		for(int i=0; i< patients.size(); i++)
		{
			DoctorPatientEntity pe = patients.get(i);
			DoctorInfo di = pe.getDoctorPatient().getDoctorInfo();
			// The stored last message is looked up by the relation's provider id.
			LastChatMessageDataManager.ChatMessage lastChatMessage = LastChatMessageDataManager.getInstance(parentActivity).GetLastChatMessage(pe.getDoctorPatient().getProviderId());
			// With no stored last message, entry 0 of the local message list from time 0 up to now
			// supplies the content; a doctor with neither is skipped.
			if (lastChatMessage == null)
			{				
				List<InstantMessageEntity> localMsgs = InstantMessageDataManager.getInstance(parentActivity)
						.GetLatestMessageList(pe.getId(), 0L, new Date().getTime());
				if (localMsgs.size() > 0){
					lastChatMessage = new LastChatMessageDataManager.ChatMessage();
					lastChatMessage.userID = pe.getId();
					lastChatMessage.userName = pe.getDoctorPatient().getDoctorInfo().getName();
					lastChatMessage.avatarURL = di.getAvatarUrl();
					lastChatMessage.content = localMsgs.get(0).getInstantMessage().getContent();
				}
				else
					continue;
			}
			

			// Both paths overwrite the id, name and avatar with current doctor data, so rows show
			// the profile rather than what was saved with the message.
			lastChatMessage.userID = pe.getId();
			lastChatMessage.userName = di.getName();
			lastChatMessage.avatarURL = di.getAvatarUrl();
			mConversations.add(lastChatMessage);
		}
		
		mAdapter.notifyDataSetChanged();
	}

	
	public void refresh() {
		showConversations();
	}

	@Override
	public void onResume() {
		super.onResume();
		showConversations();	
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void onPause() {
		super.onPause();
	}

}
