/*
 * Queues outgoing chat messages and uploads them on a background task, one at a time, so callers
 * never wait on the network. PushMessage appends to a shared list and starts a SendMessageTask
 * when no task is flagged as running. The task drains the list from the front and posts each
 * message with its optional attachment through RestClient. It writes the outcome to the local
 * message store and broadcasts the recipient id on the main thread. When the loop ends, the task
 * clears the flag and starts a new task if messages arrived meanwhile.
 */
package com.quarator.emr.android.patient.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quarator.emr.android.common.dao.entity.InstantMessageEntity;
import com.quarator.emr.android.common.data.InstantMessageDataManager;
import com.quarator.emr.android.common.data.LastChatMessageDataManager;
import com.quarator.emr.android.common.entity.InstantMessage;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.mime.TypedFile;

public class InstantMessageSendService {

	protected static final String TAG = "InstantMessageSendService";
	/**
	 * Created by the first getInstance call with that call's context; contexts passed later are
	 * ignored.
	 */
	private static InstantMessageSendService INSTANCE = null;
	protected Context mContext = null;

	// Filled on the caller's thread and drained by the background task, hence synchronized.
	private List<InstantMessageEntity> mMessageEntityList = Collections.synchronizedList(new ArrayList<InstantMessageEntity>());
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both of which run on the main thread;
	 * PushMessage reads it to avoid starting a second task.
	 */
	private Boolean mIsSending = false;
	
	private InstantMessageSendService(Context context) {
		mContext = context;
	}

	public static InstantMessageSendService getInstance(Context context) {

		if(INSTANCE == null) {
			INSTANCE = new InstantMessageSendService(context);
		}

		return INSTANCE;
	}
	
	public void PushMessage(InstantMessageEntity messageEntity) {
		
		mMessageEntityList.add(messageEntity);
		if(mIsSending == false) {
			new SendMessageTask().execute();
		}
	}

	private  class SendMessageTask extends AsyncTask<Integer, Long, Void> {

		@Override
		protected void onPreExecute() {
			
			mIsSending = true;
			
		}
		@Override
		protected Void doInBackground(Integer... params) {
			
			while (mMessageEntityList.size() > 0) {
				
				InstantMessageEntity messageEntity = mMessageEntityList.remove(0);
				
				TypedFile typedFile = null;
				// A non-empty file path turns into an attachment typed with the message's own mime
				// type; otherwise the message is sent as text only.
				if (messageEntity.getFilePath() != null && messageEntity.getFilePath().length() > 0) {
					
					File file = new File(messageEntity.getFilePath());
					typedFile = new TypedFile(messageEntity.getInstantMessage().getMimetype(), file);
				}
				
				// The outgoing message always goes out with id 0; on success it is replaced below
				// by the server's copy, which carries the server id.
				messageEntity.getInstantMessage().setId(0L);
				RestResult restResult = RestClient.sendInstantMessage(messageEntity.getInstantMessage(), typedFile);
				// A null result or a false result flag counts as failure.
				if (restResult != null && restResult.getResult()) {

					InstantMessage message = (InstantMessage)restResult.getRestEntity();
					// The server's message, marked state 1, replaces the local one, and its id and
					// create time become the entity's server id and create time.
					message.setState(1);
					messageEntity.setInstantMessage(message);
					messageEntity.setServerId(message.getId());
					messageEntity.setCreateTime(message.getCreateTime());

					String content = message.getContent();
					// A message with no text is previewed with the fixed placeholder string in the
					// last-chat record for its recipient.
					if (content == null || content.length() == 0) {

						content = "[图片]";
					}

					LastChatMessageDataManager.ChatMessage lastChatMessage = new LastChatMessageDataManager.ChatMessage(message.getCreateTime(), content);
					LastChatMessageDataManager.getInstance(mContext).SetLastChatMessage(message.getTo(), lastChatMessage);

				}
				else
				{
					// send failed
					messageEntity.getInstantMessage().setState(3);
					messageEntity.getInstantMessage().setId(0L);
					messageEntity.setServerId(0L);
				}

				// Both outcomes are written back before publishProgress, so the store already
				// holds the final state when listeners receive the broadcast.
				InstantMessageDataManager.getInstance(mContext).ModifyInstantMessage(messageEntity);

				// Delivered to onProgressUpdate on the main thread, giving one broadcast per sent
				// message.
				publishProgress(messageEntity.getTo());
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Long... params) {
			
			sendChatBroadcast(params[0]);
		}
		@Override
		protected void onPostExecute(Void result) {

			mIsSending = false;
			// A message queued after the loop found the list empty is sent by a new task.
			if (mMessageEntityList.size() > 0) {
				new SendMessageTask().execute();
			}
		}

	}
	
	/**
	 * Broadcasts the app-wide action with type new-message and the partner id as a string, the
	 * same intent MessageService builds.
	 */
	public void sendChatBroadcast(long tuserid) {

		Intent intent = new Intent("com.quarator.emr.android.patient.service.broadcast");
		intent.putExtra("BROADCAST_TYPE", "BROADCAST_TYPE_NEW_MESSAGE");
		intent.putExtra("BROADCAST_ARGS", Utils.long2str(tuserid));
		mContext.sendBroadcast(intent);
	}

}
