/*
 * Shows one saved medical record read-only: its diagnosis, doctor and date, and a list of its
 * documents. Tapping an audio document plays it, and tapping the same item again stops it. At most
 * one MediaPlayer exists at a time, held in mMediaPlayer. The adapter's voice-play id marks which
 * item is playing, and every start, stop, completion or failure goes through stopVoice so the
 * player and the marker change together.
 */
package com.quarator.emr.android.patient.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.DocumentEntity;
import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.data.DocumentDataManager;
import com.quarator.emr.android.common.data.RecordDataManager;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.entity.Record;
import com.quarator.emr.android.common.util.FileUtils;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.adapter.DocumentListAdapter;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.android.patient.common.Constants;
import com.quarator.emr.patient.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历详情：诊断、医生、就诊日期和病历的文件（照片、语音），不可编辑；点击语音播放，再次点击停止。
 */
public class MyRecordActivity extends BaseActivity {

	/**
	 * The same list object is handed to the adapter, so a click position maps straight to an entry
	 * here.
	 */
	private List<DocumentEntity> mDocumentList = new ArrayList<DocumentEntity>();

	private DocumentListAdapter mDocumentAdapter;

	/**
	 * Null whenever nothing is playing; stopVoice releases it and sets it back to null.
	 */
	private MediaPlayer mMediaPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecord);

		findViewById(R.id.btnback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Defaults to 0 when the extra is missing. The record lookup's result is used without a
		// null check.
		int recordId = getIntent().getIntExtra("record_id", 0);
		RecordEntity recordEntity = RecordDataManager.getInstance(this).GetRecordEntityById(recordId);
		Record record = recordEntity.getRecord();
		((TextView) findViewById(R.id.tv_record_diagnosis)).setText(record.getDiagnosis());
		((TextView) findViewById(R.id.tv_record_doctor)).setText(record.getProviderName());
		((TextView) findViewById(R.id.tv_record_date)).setText(Utils.ConvertDateToString(record.getCreateTime(), Constants.DATE_FORMATER));

		mDocumentList.addAll(DocumentDataManager.getInstance(this).GetDocumentListByRecordId(recordId));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mDocumentAdapter = new DocumentListAdapter(this, mDocumentList, dm.widthPixels, dm.density);
		// The list is display-only here; tapping a row only acts on audio documents.
		mDocumentAdapter.setEditable(false);
		ListView documentList = (ListView) findViewById(R.id.lv_documents);
		documentList.setAdapter(mDocumentAdapter);
		documentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DocumentEntity doc = mDocumentList.get(position);
				// Taps on photos and other non-audio documents are ignored.
				if (!doc.getDocument().getType().equals(Document.DocumentType.AUDIO)) {
					return;
				}
				// Tapping the item that is already playing stops it; any other audio item replaces
				// whatever is playing.
				if (mDocumentAdapter.getVoicePlayId() == doc.getId()) {
					stopVoice();
				} else {
					playVoice(doc);
				}
			}
		});
	}

	/**
	 * 播放语音：本地文件存在时播放本地文件，否则播放服务器地址
	 */
	private void playVoice(DocumentEntity doc) {
		// Releases any earlier player before a new one is created, so two recordings never
		// overlap.
		stopVoice();
		// The local copy wins when its file exists; otherwise the server address is streamed.
		String path = FileUtils.fileIsExists(doc.getFilePath()) ? doc.getFilePath() : doc.getDocument().getDocUrl();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// At the natural end the player is released and the row's playing mark is
					// cleared, just as on a second tap.
					stopVoice();
				}
			});
			// prepare() blocks the calling thread until the source is ready, so start() is only
			// reached with data available.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopVoice();
			ShowMessage(R.string.record_voice_play_fail);
			return;
		}
		// The row is marked as playing only after start() succeeded.
		mDocumentAdapter.setVoicePlayId(doc.getId());
		mDocumentAdapter.notifyDataSetChanged();
	}

	private void stopVoice() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// 0 is the "nothing playing" marker that the click handler compares against document ids.
		mDocumentAdapter.setVoicePlayId(0);
		mDocumentAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Releases the player when the screen closes, so playback does not outlive the activity.
		stopVoice();
		super.onDestroy();
	}
}
