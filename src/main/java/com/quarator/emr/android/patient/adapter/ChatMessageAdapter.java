/*
 * Binds a chat conversation, one row for each InstantMessageEntity. A message whose recipient is
 * the session user is treated as incoming and drawn with a left-side layout. Any other message is
 * outgoing and drawn on the right, where a spinner or a failure icon reflects its send state.
 * Messages with non-empty text use text layouts; all others are image messages, whose thumbnail
 * comes from a local file when one exists and otherwise from the message's icon URL. Avatars come
 * from two URL strings supplied through the setters, and tapping an incoming avatar or an image
 * opens the doctor profile or a full image view.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.dao.entity.InstantMessageEntity;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.util.FileUtils;
import com.quarator.emr.android.common.util.ImageHelper;
import com.quarator.emr.android.common.util.ImageLoader;
import com.quarator.emr.android.patient.activity.DoctorProfileActivity;
import com.quarator.emr.android.patient.activity.MessageImageViewActivity;
import com.quarator.emr.patient.android.R;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    /**
     * A new holder is filled for every row and stored in its tag; isComMsg records whether the row
     * is incoming.
     */
    static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvContent;
        public ImageView ivNotSend;
        public ProgressBar pbSending;
        public ImageView ivAvatar;
        public ImageView ivImage;
        public boolean isComMsg = true;
    }

    /**
     * getItemViewType returns IMVT_TO_MSG for a message addressed to the session user, which
     * getView treats as incoming, and IMVT_COM_MSG for all others.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    private LayoutInflater mInflater;
    private List<InstantMessageEntity> mMessageEntityList;
    private String mToUserAvatar = "";
    private String mCurrentUserAvatar = "";
    private Context mContext;
    /**
     * Loads the thumbnails of image messages.
     */
    public ImageLoader imageLoader;
    /**
     * Loads avatars; it is built with the default avatar drawable.
     */
    public ImageLoader avatarLoader;

    /**
     * The conversation partner's id, passed to the doctor lookup and to the image viewer.
     */
    private Long mToUserId;

    public ChatMessageAdapter(Context context, List<InstantMessageEntity> coll, Long toUserID) {
        mMessageEntityList = coll;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        imageLoader = new ImageLoader(context);
        avatarLoader = new ImageLoader(context,R.drawable.icon_avatar_default, 100);
        mToUserId = toUserID;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return  ((mMessageEntityList != null) ? mMessageEntityList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return mMessageEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a message's id shifts when items are inserted before
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        InstantMessageEntity entity = mMessageEntityList.get(position);
        // Compares the message's recipient with the session user id on each call; for example,
        // recipient 42 with session user 42 gives IMVT_TO_MSG.
        return (entity.getInstantMessage().getTo() == SessionManager.getInstance(mContext).getSession().getUserId()) ? IMsgViewType.IMVT_TO_MSG : IMsgViewType.IMVT_COM_MSG;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InstantMessageEntity entity = mMessageEntityList.get(position);
        // True for messages sent to the current user, which are drawn on the left as incoming.
        boolean isComMsg = (getItemViewType(position) == IMsgViewType.IMVT_TO_MSG) ? true : false;
        // Null or empty content makes the row an image message.
        boolean isTextMessage = entity.getInstantMessage().getContent() != null
                && entity.getInstantMessage().getContent().length() > 0 ? true : false;

        // Every call inflates a fresh row and builds a new holder. The layout is chosen from four
        // options by direction and message kind, so the incoming convertView is replaced.
        ViewHolder viewHolder = new ViewHolder();
        if (isComMsg) {
            if (isTextMessage)
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
            else
                convertView = mInflater.inflate(R.layout.chatting_item_msg_image_left, null);
        } else {
            if (isTextMessage)
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
            else
                convertView = mInflater.inflate(R.layout.chatting_item_msg_image_right, null);
            // Only outgoing layouts are searched for the send-state views. On incoming rows
            // ivNotSend and pbSending stay null, and they are touched only in the outgoing branch
            // below.
            viewHolder.ivNotSend = (ImageView) convertView.findViewById(R.id.iv_not_send);
            viewHolder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_progressbar);
        }

        viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
        if (isComMsg) {
            viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lookup result is dereferenced directly, so a tap needs a stored
                    // doctor-patient entity for mToUserId.
                    DoctorPatientEntity pe = DoctorPatientDataManager.getInstance(mContext).GetDoctorPatientEntityByDoctorId(mToUserId);
                    DoctorInfo di = pe.getDoctorPatient().getDoctorInfo();
                    Intent i = new Intent();
                    i.setClass(mContext, DoctorProfileActivity.class);
                    i.putExtra("doctor_info", di);
                    mContext.startActivity(i);
                }
            });
        }

        if (isTextMessage) {
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            viewHolder.isComMsg = isComMsg;
        } else {
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.tv_chatimage);
            viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MessageImageViewActivity.class);
                    // The viewer receives the entity id and the partner id, not the image itself.
                    intent.putExtra("current_id", entity.getId());
                    intent.putExtra("toUser_id", mToUserId);
                    mContext.startActivity(intent);
                }
            });
            viewHolder.isComMsg = isComMsg;
        }
        convertView.setTag(viewHolder);


        if (isComMsg) {
            // Incoming rows use the partner's avatar and outgoing rows the current user's avatar;
            // a null or empty URL is passed to the loader as "".
            if (mToUserAvatar != null && mToUserAvatar.length() > 0)
                avatarLoader.DisplayImage(mToUserAvatar, viewHolder.ivAvatar);
            else
                avatarLoader.DisplayImage("", viewHolder.ivAvatar);
        } else {
            if (mCurrentUserAvatar != null && mCurrentUserAvatar.length() > 0)
                avatarLoader.DisplayImage(mCurrentUserAvatar, viewHolder.ivAvatar);
            else
                avatarLoader.DisplayImage("", viewHolder.ivAvatar);

            // Both indicators are hidden first, so at most one of them becomes visible below.
            viewHolder.ivNotSend.setVisibility(View.GONE);
            viewHolder.pbSending.setVisibility(View.GONE);
            // state 2: sending, state 3: send failed
            if (entity.getInstantMessage().getState() == 2)
                viewHolder.pbSending.setVisibility(View.VISIBLE);
            else if (entity.getInstantMessage().getState() == 3)
                viewHolder.ivNotSend.setVisibility(View.VISIBLE);
        }

        // createTime must not be null, since its length is read. The time shows only when the
        // entity's show-time flag is set and the string is non-empty.
        String createTime = entity.getInstantMessage().getCreateTimeString();
        viewHolder.tvSendTime.setText(createTime);
        viewHolder.tvSendTime.setVisibility(entity.getIsShowTime() && createTime.length() > 0 ? View.VISIBLE : View.GONE);

        if (isTextMessage) {
            viewHolder.tvContent.setText(entity.getInstantMessage().getContent());
        } else {
            // The local thumbnail is used only when its path is non-null and non-empty and the
            // file exists.
            if (entity.getThumFilePath() != null && (!entity.getThumFilePath().equals("")) && FileUtils.fileIsExists(entity.getThumFilePath())) {
                Bitmap bitmap = ImageHelper.getBitmap(entity.getThumFilePath(), 300);
                viewHolder.ivImage.setImageBitmap(bitmap);
            } else {
                // Otherwise the message's icon URL is loaded through imageLoader.
                imageLoader.DisplayImage(entity.getInstantMessage().getIconUrl(), viewHolder.ivImage);
            }
        }

        // Both long-click handlers return false, so the long click is reported as not consumed.
        if (isTextMessage)
            viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    return false;
                }
            });
        else
            viewHolder.ivImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    return false;
                }
            });

        return convertView;
    }

    public String getToUserAvatar() {
        return mToUserAvatar;
    }

    /**
     * The setters only store the URL. Rows already on screen keep their old avatar until they are
     * bound again, for example after notifyDataSetChanged.
     */
    public void setToUserAvatar(String mToUserAvatar) {
        this.mToUserAvatar = mToUserAvatar;
    }

    public String getCurrentUserAvatar() {
        return mCurrentUserAvatar;
    }

    public void setCurrentUserAvatar(String currentUserAvatar) {
        this.mCurrentUserAvatar = currentUserAvatar;
    }
}
