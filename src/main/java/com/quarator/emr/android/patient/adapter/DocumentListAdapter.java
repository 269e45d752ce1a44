/*
 * Shows the documents of a record as list rows, either an image thumbnail or a voice clip with its
 * duration and play animation, each with a delete button. getView inflates a new row on each call,
 * picks the layout by document type, and binds it from the entity. Two fields steer binding:
 * mVoicePlayId picks the voice row whose animation runs, and mEditable shows or hides the delete
 * buttons. setEditable refreshes the list itself while setVoicePlayId does not, and delete clicks
 * are handed to the hosting EditRecordActivity.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.DocumentEntity;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.util.FileUtils;
import com.quarator.emr.android.common.util.ImageHelper;
import com.quarator.emr.android.common.util.ImageLoader;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.activity.EditRecordActivity;
import com.quarator.emr.patient.android.R;

import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter extends BaseAdapter {

    private List<DocumentEntity> mDocumentList;
    private Context context;
    /**
     * One flag per document, all false after initCheckboxState; it matches the list only while the
     * list keeps its size, so call initCheckboxState again after the list grows or shrinks.
     */
    public List<Boolean> mChecked = new ArrayList<Boolean>();
    public ImageLoader imageLoader;
    private int mListWidth = 0;
    private float mDensity = 0.0F;

    /**
     * Id of the voice document whose play animation is started when its row is built; 0 at start.
     */
    private int mVoicePlayId = 0;
    private boolean mEditable;

    public DocumentListAdapter(Context context,
            List<DocumentEntity> documentList, int listWidth, float density) {
        this.mDocumentList = documentList;
        this.context = context;
        this.mListWidth = listWidth;
        imageLoader = new ImageLoader(context);
        this.mDensity = density;
        // Reads the list size, so the constructor needs a non-null document list.
        initCheckboxState();
    }

    public void initCheckboxState() {
        mChecked.clear();
        for (int i = 0; i < mDocumentList.size(); i++) {
            mChecked.add(false);
        }
    }

    @Override
    public int getCount() {
        return mDocumentList != null ? mDocumentList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDocumentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DocumentEntity docEntity = mDocumentList.get(position);
        // Holder and row are created fresh on every call; convertView is not used, so each call
        // inflates again.
        ViewHolder holder = new ViewHolder();
        View view = null;
        // IMAGE documents use listitemdoc; every other type takes the voice layout listitemdoc_a
        // with a duration label and a round play animation.
        if (docEntity.getDocument().getType()
                .equals(Document.DocumentType.IMAGE)) {
            view = LayoutInflater.from(context).inflate(R.layout.listitemdoc,
                    null);
            holder.imgThumb = (ImageView) view.findViewById(R.id.ivimage);
            holder.btnDelDoc = (Button) view.findViewById(R.id.btndeldoc);
        } else {
            view = LayoutInflater.from(context).inflate(
                    R.layout.listitemdoc_a, null);
            holder.imgThumb = (ImageView) view.findViewById(R.id.ivimage);
            holder.btnDelDoc = (Button) view.findViewById(R.id.btndeldoc);
            ImageView imgVoicePlayAnimation = (ImageView) view
                    .findViewById(R.id.img_voice_play_round);
            // The animation is the ImageView's background, so img_voice_play_round must have an
            // AnimationDrawable background or this cast fails.
            AnimationDrawable voicePlayAnimation = (AnimationDrawable) imgVoicePlayAnimation
                    .getBackground();
            holder.voiceDuration = (TextView) view
                    .findViewById(R.id.tv_voice_duration);
            // Started only for the document whose id equals mVoicePlayId.
            if (mVoicePlayId == docEntity.getId()) {
                voicePlayAnimation.start();
            }

        }
        view.setTag(holder);
        if (docEntity.getDocument().getType()
                .equals(Document.DocumentType.IMAGE)) {
            // The local thumbnail is used only when its path is non-null, non-empty and the file
            // exists; otherwise the document's icon URL goes to the image loader.
            if (docEntity.getThumFilePath() != null
                    && !docEntity.getThumFilePath().equals("")
                    && FileUtils.fileIsExists(docEntity.getThumFilePath())) {
                int listMargin = 12 * 2;
                // Decoding width is the list width less 24 dp of margin in pixels, e.g. listWidth
                // 1080 and density 3.0 give 1080 - 24 * 3.0 = 1008; the cast below drops any
                // fraction.
                float maxWidth = mListWidth - listMargin * mDensity;
                Bitmap bitmap = ImageHelper.getBitmap(
                        docEntity.getThumFilePath(), (int) maxWidth);
                holder.imgThumb.setImageBitmap(bitmap);
                // FIT_XY stretches the bitmap to the view bounds without keeping its aspect ratio.
                holder.imgThumb.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                this.imageLoader.DisplayImage(docEntity.getDocument().getIconUrl(),
                        holder.imgThumb);
            }

        } else {
            // The duration label shows only for a positive duration, formatted by Utils.long2str
            // with a double quote appended; zero or less hides it.
            if (docEntity.getDocument().getDuration() > 0) {
                holder.voiceDuration.setVisibility(View.VISIBLE);
                holder.voiceDuration.setText(Utils.long2str(docEntity
                        .getDocument().getDuration())
                        + "\"");
            } else {
                holder.voiceDuration.setVisibility(View.GONE);
            }

        }

        holder.btnDelDoc.setVisibility(mEditable ? View.VISIBLE : View.GONE);
        // The listener is set on every row, hidden button or not; it casts context to
        // EditRecordActivity, so the adapter must be built with that activity or a click throws
        // ClassCastException.
        holder.btnDelDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EditRecordActivity activity = (EditRecordActivity) context;
                activity.deleteDocument(docEntity);

            }
        });
        return view;
    }

    private class ViewHolder {
        public ImageView imgThumb;
        public Button btnDelDoc;
        public TextView voiceDuration;

    }

    public int getVoicePlayId() {
        return mVoicePlayId;
    }

    /**
     * Only stores the id; rows change on their next getView, so call notifyDataSetChanged
     * afterwards to restart the right animation.
     */
    public void setVoicePlayId(int mVoicePlayId) {
        this.mVoicePlayId = mVoicePlayId;
    }

    public void setEditable(boolean editable) {
        this.mEditable = editable;
        // Rebuilds every row so the delete buttons appear or vanish at once.
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions inside the document list are enabled; any position at or past its size is
        // reported disabled.
        if (position < mDocumentList.size()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each position instead of treating
        // every row as enabled.
        return false;
    }
}
