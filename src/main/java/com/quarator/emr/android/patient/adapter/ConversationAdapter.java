/*
 * Feeds a list view with one row per conversation summary from the given chat message list,
 * showing the name, the latest content, an unread-count badge and an avatar. getView inflates
 * list_conversation only when no recycled row is passed, caches its four views in a ViewHolder
 * stored as the row's tag, and then rebinds every view for the current position so nothing from an
 * earlier row survives recycling. The list is kept by reference, so changes to it show once
 * notifyDataSetChanged is called.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarator.emr.android.common.data.LastChatMessageDataManager;
import com.quarator.emr.android.common.util.ImageLoader;
import com.quarator.emr.patient.android.R;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {

    private Context mContext;

    private List<LastChatMessageDataManager.ChatMessage> mConversations;

    public ImageLoader avatarLoader;

    public ConversationAdapter(Context context,
            List<LastChatMessageDataManager.ChatMessage> conversations) {
        mContext = context;
        mConversations = conversations;
        // Built once per adapter with the default avatar drawable and shared by every row this
        // adapter binds.
        avatarLoader = new ImageLoader(mContext, R.drawable.icon_avatar_default, 100);
    }

    @Override
    public int getCount() {
        return mConversations.size();
    }

    @Override
    public Object getItem(int position) {
        return mConversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parentView) {
        ViewHolder vh;
        LastChatMessageDataManager.ChatMessage cm = mConversations.get(position);

        // No recycled row: inflate and look up the views once; the holder kept on the tag spares
        // findViewById when the row is reused later.
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_conversation, null);
            TextView patientNameView = (TextView) itemView
                    .findViewById(R.id.tvpatientname);
            vh = new ViewHolder();
            vh.tvPatientName = patientNameView;

            TextView messageView = (TextView) itemView
                    .findViewById(R.id.tvmessage);
            vh.tvMessage = messageView;

            TextView countView = (TextView) itemView
                    .findViewById(R.id.tvmsgcount);
            vh.tvMCount = countView;

            ImageView thumbView = (ImageView) itemView
                    .findViewById(R.id.iv_userhead);
            vh.ivThumb = thumbView;

            itemView.setTag(vh);
        } else {
            vh = (ViewHolder) itemView.getTag();
        }
        vh.tvPatientName.setText(cm.userName);
        vh.tvMessage.setText(cm.content);
        
        // Concatenating with an empty string passes a String; an int handed straight to setText
        // would be looked up as a string resource id. The text is set even when the badge is then
        // hidden.
        vh.tvMCount.setText("" + cm.unViewMessageCount);
        // Only a positive count shows the badge; zero or less hides it with GONE, so it takes no
        // space in the row.
        if (cm.unViewMessageCount > 0) {
            vh.tvMCount.setVisibility(View.VISIBLE);
        } else {
            vh.tvMCount.setVisibility(View.GONE);
        }
        // With an empty or null URL the loader shows the default avatar, also in a recycled row.
        avatarLoader.DisplayImage(cm.avatarURL, vh.ivThumb);

        return itemView;
    }

    private class ViewHolder {
        public TextView tvMessage;
        public TextView tvMCount;
        public TextView tvPatientName;
        public ImageView ivThumb;
    }
}
