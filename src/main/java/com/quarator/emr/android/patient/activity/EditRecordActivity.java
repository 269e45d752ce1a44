/*
 * Edits a medical record's diagnosis, doctor, visit date and attached photo and voice documents,
 * and keeps every change in memory until Save. Photos come back from CustomGalleryActivity and are
 * compressed in AddImageTask. Voice clips come from a MediaRecorder that the voice button toggles
 * and a timer stops. Both kinds join mDocumentList with id 0. saveRecord writes the record first,
 * because the new documents need its id, then deletes the removed documents and adds the id-0
 * ones. If mSaved is still false, onDestroy deletes the files of id-0 documents, so leaving
 * without saving discards them.
 */
package com.quarator.emr.android.patient.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.DocumentEntity;
import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.data.DocumentDataManager;
import com.quarator.emr.android.common.data.RecordDataManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.entity.Record;
import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.FileUtils;
import com.quarator.emr.android.common.util.ImageHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.common.widgets.CustomDatePickerDialog;
import com.quarator.emr.android.patient.adapter.DocumentListAdapter;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.android.patient.common.Constants;
import com.quarator.emr.patient.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 添加（"patient_id"）或修改（"recordid"和"patient_id"）病历：诊断、医生、就诊日期，
 * 照片（拍照或相册）和语音（最长Constants.RECORD_AUDIO_MAX_DURATION秒）。
 * 新增和删除的文件在保存时才写入，取消时新文件被删除。
 */
public class EditRecordActivity extends BaseActivity {

	private final static int REQUEST_CODE_PICK_CUSTOM_IMAGE = 2;

	private static final String MIME_AUDIO_AMR = "audio/amr";

	/**
	 * Read as a long but cast to int at every call that stores records or documents.
	 */
	private long mPatientId;

	/**
	 * 修改的病历，新病历为null直到保存
	 */
	private RecordEntity mRecordEntity = null;

	private EditText mDiagnosisEdit;
	private EditText mDoctorEdit;
	private TextView mDateText;
	private Button mVoiceButton;

	/**
	 * 就诊日期
	 */
	private long mVisitTime;

	/**
	 * 显示的文件，id为0的尚未保存
	 */
	private List<DocumentEntity> mDocumentList = new ArrayList<DocumentEntity>();

	/**
	 * 保存时删除的已有文件
	 */
	private List<DocumentEntity> mDeletedDocumentList = new ArrayList<DocumentEntity>();

	private DocumentListAdapter mDocumentAdapter;

	private boolean mSaved = false;

	private MediaRecorder mRecorder = null;
	private String mVoiceFilePath;
	private long mVoiceStartTime;
	/**
	 * Created while the activity is built on the main thread, so the auto-stop runnable runs there
	 * alongside UI changes.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editrecord);

		mPatientId = getIntent().getLongExtra("patient_id", 0);
		int recordId = getIntent().getIntExtra("recordid", 0);

		mDiagnosisEdit = (EditText) findViewById(R.id.et_record_diagnosis);
		mDoctorEdit = (EditText) findViewById(R.id.et_record_doctor);
		mDateText = (TextView) findViewById(R.id.tv_record_date);
		mVoiceButton = (Button) findViewById(R.id.btn_record_voice);
		findViewById(R.id.btnback).setOnClickListener(mListener);
		findViewById(R.id.btnsave).setOnClickListener(mListener);
		findViewById(R.id.btn_add_photo).setOnClickListener(mListener);
		mVoiceButton.setOnClickListener(mListener);
		mDateText.setOnClickListener(mListener);

		mVisitTime = System.currentTimeMillis();
		// recordId 0 means a new record; the form keeps the current time as its visit date.
		if (recordId != 0) {
			mRecordEntity = RecordDataManager.getInstance(this).GetRecordEntityById(recordId);
			Record record = mRecordEntity.getRecord();
			((TextView) findViewById(R.id.tvtitle)).setText(R.string.record_edit_title);
			mDiagnosisEdit.setText(record.getDiagnosis());
			mDoctorEdit.setText(record.getProviderName());
			// The visit date is kept in the record's create time.
			mVisitTime = record.getCreateTime();
			mDocumentList.addAll(DocumentDataManager.getInstance(this).GetDocumentListByRecordId(recordId));
		}
		showVisitDate();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		mDocumentAdapter = new DocumentListAdapter(this, mDocumentList, dm.widthPixels, dm.density);
		mDocumentAdapter.setEditable(true);
		((ListView) findViewById(R.id.lv_documents)).setAdapter(mDocumentAdapter);
	}

	private void showVisitDate() {
		mDateText.setText(Utils.ConvertDateToString(mVisitTime, Constants.DATE_FORMATER));
	}

	/**
	 * 按钮监听器
	 */
	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				break;
			case R.id.btnsave:
				saveRecord();
				break;
			case R.id.btn_add_photo:
				showImageSourceSelectDialog();
				break;
			case R.id.btn_record_voice:
				if (mRecorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
				break;
			case R.id.tv_record_date:
				showDateDialog();
				break;
			default:
				break;
			}
		}
	};

	private void showDateDialog() {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mVisitTime);
		new CustomDatePickerDialog(this, getString(R.string.record_date), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only the date changes; the calendar keeps the hour and minute of the previous
				// mVisitTime.
				calendar.set(year, monthOfYear, dayOfMonth);
				mVisitTime = calendar.getTimeInMillis();
				showVisitDate();
			}
		}, 0, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 保存病历，再写入新增和删除的文件
	 */
	private void saveRecord() {
		String diagnosis = mDiagnosisEdit.getText().toString().trim();
		// An empty diagnosis stops the save before anything is written, and the activity stays
		// open.
		if (diagnosis.length() == 0) {
			ShowMessage(R.string.record_diagnosis_empty);
			return;
		}
		// A running recording is stopped first, so its clip joins mDocumentList and is saved with
		// the rest.
		if (mRecorder != null) {
			stopRecord();
		}
		Record record = mRecordEntity == null ? new Record() : mRecordEntity.getRecord();
		record.setDiagnosis(diagnosis);
		record.setProviderName(mDoctorEdit.getText().toString().trim());
		record.setCreateTime(mVisitTime);
		if (mRecordEntity == null) {
			// AddRecord returns the stored entity whose id the new documents are linked to; on
			// null no document is written.
			mRecordEntity = RecordDataManager.getInstance(this).AddRecord(record, (int) mPatientId);
			if (mRecordEntity == null) {
				showAlert(R.string.save_fail);
				return;
			}
		} else if (!RecordDataManager.getInstance(this).ModifyRecord(mRecordEntity)) {
			showAlert(R.string.save_fail);
			return;
		}

		DocumentDataManager documentManager = DocumentDataManager.getInstance(this);
		// Removed documents are deleted before new ones are added, and only now, so cancelling
		// keeps every stored document.
		for (DocumentEntity doc : mDeletedDocumentList) {
			documentManager.DeleteDocument(doc);
		}
		for (DocumentEntity doc : mDocumentList) {
			// Only id-0 documents are new; documents loaded from storage are not written again.
			if (doc.getId() == 0) {
				documentManager.AddDocument(doc.getDocument(), (int) mPatientId, mRecordEntity.getId(), doc.getFilePath(), doc.getThumFilePath());
			}
		}
		// Keeps onDestroy from deleting the files that were just handed to AddDocument.
		mSaved = true;
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * DocumentListAdapter的删除按钮：已保存的文件在保存病历时删除，未保存的直接删除
	 */
	public void deleteDocument(DocumentEntity document) {
		mDocumentList.remove(document);
		// An unsaved document exists only as cache files, so they are deleted now; a stored one is
		// queued for saveRecord.
		if (document.getId() == 0) {
			FileUtils.deleteFile(document.getFilePath());
			FileUtils.deleteFile(document.getThumFilePath());
		} else {
			mDeletedDocumentList.add(document);
		}
		refreshDocumentList();
	}

	private void refreshDocumentList() {
		mDocumentAdapter.initCheckboxState();
		mDocumentAdapter.notifyDataSetChanged();
	}

	private void showImageSourceSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择图像来源");
		String[] items = new String[] { "相机", "本地相册" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the camera. Both choices open CustomGalleryActivity with the same
				// request code, and both return paths under "all_path".
				Intent intent = new Intent(which == 0 ? Action.ACTION_CAMERA : Action.ACTION_MULTIPLE_PICK);
				startActivityForResult(intent, REQUEST_CODE_PICK_CUSTOM_IMAGE);
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns no data, so the result code is checked before data is read.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_CUSTOM_IMAGE) {
			new AddImageTask().execute(data.getStringArrayExtra("all_path"));
		}
	}

	/**
	 * 压缩选中的图片并生成缩略图，作为未保存的文件加入列表
	 */
	private class AddImageTask extends AsyncTask<String, Void, List<DocumentEntity>> {

		@Override
		protected void onPreExecute() {
			startProgressDialog("处理中...");
		}

		@Override
		protected List<DocumentEntity> doInBackground(String... params) {
			List<DocumentEntity> result = new ArrayList<DocumentEntity>();
			// Each source picture yields a full-size copy and a thumbnail, both new cache files.
			for (int i = 0; i < params.length; i++) {
				String filePath = FileCache.getInstance().getNewImageFilePath();
				String thumFilePath = FileCache.getInstance().getNewThumbnailImageFilePath();
				// A picture that can't be read or written is skipped.
				if (ImageHelper.compressAndRotateImage(params[i], filePath, 800, 1280)
						&& ImageHelper.compressAndRotateImage(filePath, thumFilePath, 400, 400)) {
					// Id 0 marks the entity as unsaved for deleteDocument, saveRecord and
					// onDestroy.
					Document doc = new Document();
					doc.setMimetype(Document.MimeType.IMAGE_JPEG);
					doc.setLength(new File(filePath).length());
					result.add(new DocumentEntity(0, (int) mPatientId, 0, State.CREATED, filePath, thumFilePath, doc));
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<DocumentEntity> result) {
			stopProgressDialog();
			// Runs on the main thread, so the list and adapter change only there.
			mDocumentList.addAll(result);
			refreshDocumentList();
		}
	}

	/**
	 * 录满最长时间后自动停止
	 */
	private Runnable mStopRecordRunnable = new Runnable() {
		@Override
		public void run() {
			stopRecord();
		}
	};

	private void startRecord() {
		mVoiceFilePath = FileCache.getInstance().getNewAudioFilePath();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mVoiceFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is released and set to null, so the next tap tries a fresh
			// start.
			mRecorder.release();
			mRecorder = null;
			ShowMessage(R.string.record_voice_fail);
			return;
		}
		mVoiceStartTime = SystemClock.elapsedRealtime();
		// RECORD_AUDIO_MAX_DURATION is in seconds: a value of 60 posts the stop after 60000 ms.
		mHandler.postDelayed(mStopRecordRunnable, Constants.RECORD_AUDIO_MAX_DURATION * 1000);
		mVoiceButton.setText(R.string.record_voice_stop);
	}

	/**
	 * 停止录音，不足1秒的录音丢弃
	 */
	private void stopRecord() {
		// Cancels the timer, so a manual stop is not followed by a second stop on a null recorder.
		mHandler.removeCallbacks(mStopRecordRunnable);
		mVoiceButton.setText(R.string.record_voice_start);
		// Whole seconds, truncated: a 1.9 s clip counts as 1 and is kept, while a 0.9 s clip
		// counts as 0 and is discarded.
		long duration = (SystemClock.elapsedRealtime() - mVoiceStartTime) / 1000;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded
			duration = 0;
		}
		mRecorder.release();
		mRecorder = null;
		if (duration < 1) {
			FileUtils.deleteFile(mVoiceFilePath);
			ShowMessage(R.string.record_voice_short);
			return;
		}
		Document doc = new Document();
		doc.setMimetype(MIME_AUDIO_AMR);
		doc.setDuration(duration);
		doc.setLength(new File(mVoiceFilePath).length());
		// Audio has no thumbnail, so its thumbnail path is empty.
		mDocumentList.add(new DocumentEntity(0, (int) mPatientId, 0, State.CREATED, mVoiceFilePath, "", doc));
		refreshDocumentList();
	}

	@Override
	protected void onDestroy() {
		// A clip still recording when the screen closes is released and its file deleted, since it
		// never joined the list.
		if (mRecorder != null) {
			mHandler.removeCallbacks(mStopRecordRunnable);
			mRecorder.release();
			mRecorder = null;
			FileUtils.deleteFile(mVoiceFilePath);
		}
		if (!mSaved) {
			for (DocumentEntity doc : mDocumentList) {
				if (doc.getId() == 0) {
					FileUtils.deleteFile(doc.getFilePath());
					FileUtils.deleteFile(doc.getThumFilePath());
				}
			}
		}
		super.onDestroy();
	}
}
