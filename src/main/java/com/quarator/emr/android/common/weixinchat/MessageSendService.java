/*
 * Queues chat messages and posts them as JSON to the chat endpoint from a background AsyncTask.
 * The send methods build a text, image or voice message and pass it to PushMessage. PushMessage
 * appends it to a synchronized list and starts a task unless mIsSending shows one is running. The
 * task drains the list and requeues failed messages until they reach the attempt limit.
 */
package com.quarator.emr.android.common.weixinchat;

import android.content.Context;
import android.os.AsyncTask;

import com.quarator.emr.android.common.util.HttpHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageSendService {
    protected final static String TAG = "InstantMessageSendService";
    protected Context mContext = null;
    /**
     * Single shared instance. The Context from the first getInstance call is kept, and Context
     * arguments to later calls are ignored.
     */
    private static MessageSendService INSTANCE = null;
    private List<TextMessage> mMessageList = Collections.synchronizedList(new ArrayList<TextMessage>());
    private Boolean mIsSending = false;

    private MessageSendService(Context cont) {
        this.mContext = cont;
    }


    public static MessageSendService getInstance(Context cont) {
        if (INSTANCE == null) {
            INSTANCE = new MessageSendService(cont);
        }

        return INSTANCE;
    }

    public void PushMessage(TextMessage message) {
        mMessageList.add(message);
        if (!mIsSending) {
            new SendMessageTask().execute();
        }
    }

    private class SendMessageTask extends AsyncTask<Integer, Long, Void> {

        @Override
        protected void onPreExecute() {
            mIsSending = true;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            while (mMessageList.size() > 0) {
                // Taking from the head sends messages in push order. A retried message goes to the
                // tail, behind newer ones.
                TextMessage message = mMessageList.remove(0);

                // The count rises before sending. With a limit of 3, a failed message is requeued
                // after attempts 1 and 2 and dropped after attempt 3, so it is posted at most
                // three times.
                message.setSendTimes(message.getSendTimes() + 1);
                SendResult sendResult = sendTextMessage(message);
                // A null result means the reply was absent or could not be parsed. That, or an
                // error status, counts as a failed attempt.
                if ((sendResult == null || sendResult.getStatus().equals(SendResult.SEND_ERROR)) &&
                        message.getSendTimes() < Constants.MAX_RESEND_TIMES) {
                    mMessageList.add(message);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the queue is drained, allowing the next push to start
            // a new task; a message pushed after the loop ended is sent by a new task here.
            mIsSending = false;
            if (mMessageList.size() > 0) {
                new SendMessageTask().execute();
            }
        }

    }

    private SendResult sendTextMessage(TextMessage message) {
        SendResult result = null;

        Gson gson = new Gson();
        String jsonStr = gson.toJson(message);
        String sendResultStr = HttpHelper.postString(Constants.WEIXIN_TEXT_URL, jsonStr);

        try {
            // Parse exceptions are caught and leave result null, which the send loop treats as a
            // failure.
            result = gson.fromJson(sendResultStr, SendResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a text message from the sender and recipient account ids and the content, then queues
     * it and returns without waiting for the send.
     */
    public void sendChatTextMessage(long lFromAccount, long lToAccount, String strContent) {
        TextMessage message = new TextMessage();

        message.setContent(strContent);
        message.setFrom(lFromAccount);
        message.setTo(lToAccount);

        PushMessage(message);
    }

    public void sendChatImageMessage(long lFromAccount, long lToAccount, String strContent) {
        ImageMessage message = new ImageMessage();

        message.setContent(strContent);
        message.setFrom(lFromAccount);
        message.setTo(lToAccount);

        PushMessage(message);
    }

    public void sendChatVoiceMessage(long lFromAccount, long lToAccount, String strContent) {
        VoiceMessage message = new VoiceMessage();

        message.setContent(strContent);
        message.setFrom(lFromAccount);
        message.setTo(lToAccount);

        PushMessage(message);
    }

}
