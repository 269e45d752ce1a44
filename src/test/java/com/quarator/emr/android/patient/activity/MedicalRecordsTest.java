/*
 * Exercises the medical-records screens under Robolectric: the records list with its period
 * filters and context menu, the edit screen with photos and voice notes, the read-only record
 * view, and the image picker. Records and documents are either seeded straight through the record
 * and document data managers or created through the screens, then checked both on screen and in
 * those managers. Images is a content provider registered under the "media" authority that serves
 * the paths in its static array. The pick field carries the picker's request from openPicker to
 * returnToEdit, so those two must be called in that order.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quarator.emr.android.common.dao.entity.DocumentEntity;
import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.data.DocumentDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.RecordDataManager;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.entity.Record;
import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.android.patient.common.Constants;
import com.quarator.emr.patient.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Medical records: the list, adding, editing and viewing a record, and the image picker. */
public class MedicalRecordsTest extends ScreenTestCase {

	/**
	 * Equals 86,400,000 ms; seeded records are dated as multiples of it before now.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/** The device's media store: its pictures, and the scan that turns a file into its item (here the file itself). */
	public static class Images extends ContentProvider {
		/**
		 * Static, so a value set by one test stays in place until another test assigns it; it
		 * starts empty, and then a query returns no rows.
		 */
		static String[] paths = {};

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// One column, the path under MediaStore's DATA column name, and one row per entry of
			// paths in array order; the query arguments are ignored, so every query returns the
			// same rows.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The method name and extras are ignored; only arg, read as a file path, shapes the
			// result.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations do nothing: no type, nothing inserted, and zero rows
			// deleted or updated.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes a 60×40 ARGB bitmap as a PNG at quality 100 under external storage with the given
	 * name, replacing any file of that name, and returns its path.
	 */
	private static String image(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/**
	 * Returns the local database id of the new patient, not the server id that loginNewPatient
	 * itself returns.
	 */
	private int localPatient(String phone) {
		loginNewPatient(phone);
		return PatientDataManager.getInstance(app).GetPatientEntity().getId();
	}

	/**
	 * Stores a record straight through RecordDataManager with a fixed provider name, so the list
	 * and view screens have data without going through the edit screen.
	 */
	private RecordEntity addRecord(int patientId, String diagnosis, long createTime) {
		Record record = new Record();
		record.setDiagnosis(diagnosis);
		record.setProviderName("李医生");
		record.setCreateTime(createTime);
		return RecordDataManager.getInstance(app).AddRecord(record, patientId);
	}

	private DocumentEntity addDocument(RecordEntity record, String mimetype, String path, long duration) {
		Document doc = new Document();
		doc.setMimetype(mimetype);
		doc.setDuration(duration);
		// The same path is passed for both path arguments of AddDocument.
		return DocumentDataManager.getInstance(app).AddDocument(doc, record.getLocalPatientId(), record.getId(), path, path);
	}

	/** The texts of one view in each row of a list, as the screen shows them. */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Walks adapter positions 0 to count-1, so the texts come back in the list's order from
		// the top.
		for (int i = 0; i < items(list).getCount(); i++) {
			texts.add(text(row(list, i), textId));
		}
		return texts;
	}

	/**
	 * Acts on the most recent AlertDialog: BUTTON_POSITIVE presses its positive button, and any
	 * other value is taken as an item index. Item indices start at 0 and BUTTON_POSITIVE is
	 * negative, so the two never clash; idle() runs before returning so the caller sees the
	 * click's effects.
	 */
	private static void clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dialog.getButton(which).performClick();
		} else {
			shadowOf(dialog).clickOnItem(which);
		}
		idle();
	}

	/** Long-presses a row of the records list and picks an entry of its context menu (0 修改, 1 删除). */
	private static void contextMenu(PatientActivity activity, int position, int item) {
		ListView list = (ListView) activity.findViewById(R.id.lstcod);
		// idle() runs before children are read so pending list updates have been applied;
		// getChildAt indexes the visible child views, not adapter positions.
		idle();
		list.getChildAt(position).performLongClick();
		clickDialog(item);
	}

	/**
	 * The request the edit screen started for the picker, kept so returnToEdit can deliver the
	 * picker's answer against that same intent.
	 */
	private Intent pick;

	/** Opens the picker from the record being edited, through its source dialog (0 相机, 1 本地相册). */
	private Activity openPicker(EditRecordActivity edit, int source) {
		edit.findViewById(R.id.btn_add_photo).performClick();
		clickDialog(source);
		// The intent is resolved through the package manager to prove it targets
		// CustomGalleryActivity; a copy of it then builds the picker, since Robolectric does not
		// start activities by itself.
		pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(CustomGalleryActivity.class.getName(),
				edit.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
		return Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(pick)).setup().get();
	}

	/**
	 * Needs openPicker to have run first so pick is set. The picker must already be finishing; its
	 * result is delivered to the edit screen, waitFor polls until the document list reaches the
	 * count, and the exact check then fails on an overshoot too.
	 */
	private void returnToEdit(EditRecordActivity edit, Activity picker, int documents) throws InterruptedException {
		assertTrue(picker.isFinishing());
		shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ListView list = (ListView) edit.findViewById(R.id.lv_documents);
		waitFor(() -> list.getAdapter().getCount() >= documents);
		assertEquals(documents, list.getAdapter().getCount());
	}

	@Test
	public void recordsListNewestFirstFilteredByPeriodAndDeletedAfterConfirm() throws Exception {
		int patientId = localPatient("13800007001");
		long now = System.currentTimeMillis();
		// Records dated 50, 2, 200 and 500 days back are added out of order, so the list has to
		// sort them itself.
		addRecord(patientId, "复查", now - 50 * DAY);
		RecordEntity latest = addRecord(patientId, "高血压", now - 2 * DAY);
		addRecord(patientId, "头晕", now - 200 * DAY);
		addRecord(patientId, "心悸", now - 500 * DAY);
		String photo = image("p.png");
		addDocument(latest, Document.MimeType.IMAGE_PNG, photo, 0);

		PatientActivity activity = Robolectric.buildActivity(PatientActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lstcod);
		// By default only the two records within three months show, newest first; tvly adds the
		// 200-day one, and tvbly shows only the 500-day one.
		assertEquals(Arrays.asList("高血压", "复查"), rows(list, R.id.tvdescription));
		activity.findViewById(R.id.tvly).performClick();
		assertEquals(Arrays.asList("高血压", "复查", "头晕"), rows(list, R.id.tvdescription));
		activity.findViewById(R.id.tvbly).performClick();
		assertEquals(Arrays.asList("心悸"), rows(list, R.id.tvdescription));

		activity.findViewById(R.id.tv3m).performClick();
		// tv3m brings back the default view; choosing item 1 on the first row only asks for
		// confirmation, so the list is unchanged until the positive button is pressed.
		contextMenu(activity, 0, 1);
		assertEquals(Arrays.asList("高血压", "复查"), rows(list, R.id.tvdescription));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("复查"), rows(list, R.id.tvdescription));
		// Deleting the record also drops its documents from the database and removes the photo
		// file from storage.
		assertTrue(DocumentDataManager.getInstance(app).GetDocumentListByRecordId(latest.getId()).isEmpty());
		assertFalse(new File(photo).exists());
	}

	@Test
	public void addRecordWithTwoPhotosAndVoiceNoteIsListedAndUploadedByNextSync() throws Exception {
		// The server id is kept to find the uploaded record among the server's records after
		// syncing.
		long serverPatientId = loginNewPatient("13800007002");
		// Paths are set before the provider is registered and the picker opened, because the
		// provider's query reads them on every call.
		Images.paths = new String[] { image("a.png"), image("b.png"), image("c.png") };
		Robolectric.setupContentProvider(Images.class, "media");
		// Kept as a controller so the records screen can be paused and resumed after saving.
		ActivityController<PatientActivity> records = Robolectric.buildActivity(PatientActivity.class).setup();
		records.get().findViewById(R.id.btnaddcod).performClick();
		// The add button starts the edit screen for a result, and that intent is used to build it.
		EditRecordActivity edit = Robolectric.buildActivity(EditRecordActivity.class,
				shadowOf(records.get()).getNextStartedActivityForResult().intent).setup().get();
		((EditText) edit.findViewById(R.id.et_record_diagnosis)).setText("高血压2级");
		((EditText) edit.findViewById(R.id.et_record_doctor)).setText("王医生");

		// Source 1 takes pictures from the provider's list rather than the camera.
		Activity picker = openPicker(edit, 1);
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gv_gallery);
		// Picking grid positions 0 and 2 must return exactly the first and third paths, in that
		// order, under the all_path extra.
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(2);
		picker.findViewById(R.id.btnok).performClick();
		assertEquals(Arrays.asList(Images.paths[0], Images.paths[2]),
				Arrays.asList(shadowOf(picker).getResultIntent().getStringArrayExtra("all_path")));
		returnToEdit(edit, picker, 2);

		// A voice note stops by itself at the longest duration.
		edit.findViewById(R.id.btn_record_voice).performClick();
		// Idling the main looper five seconds past the maximum gives the automatic stop time to
		// run; the note becomes the third document, and its label is the maximum followed by a
		// double quote.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constants.RECORD_AUDIO_MAX_DURATION + 5));
		ListView documents = (ListView) edit.findViewById(R.id.lv_documents);
		assertEquals(3, documents.getAdapter().getCount());
		assertEquals(Constants.RECORD_AUDIO_MAX_DURATION + "\"", text(row(documents, 2), R.id.tv_voice_duration));

		// Saving finishes the edit screen with RESULT_OK; pause().resume() then takes the records
		// screen through onResume, after which its list must show the new diagnosis.
		edit.findViewById(R.id.btnsave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		records.pause().resume();
		assertEquals(Arrays.asList("高血压2级"), rows((ListView) records.get().findViewById(R.id.lstcod), R.id.tvdescription));

		// The patient has only this one record, so get(0) is the one just saved.
		RecordEntity record = RecordDataManager.getInstance(app).GetRecordListByPatientId(
				PatientDataManager.getInstance(app).GetPatientEntity().getId()).get(0);
		List<DocumentEntity> saved = DocumentDataManager.getInstance(app).GetDocumentListByRecordId(record.getId());
		// Two photos and the voice note.
		assertEquals(3, saved.size());
		// The recorder's stand-in writes no sound, so the test puts some into the file.
		Files.write(new File(saved.get(2).getFilePath()).toPath(), new byte[] { 35, 33, 65, 77, 82, 10 });

		// The next sync, as the home screen offers it.
		syncAtHome();
		// The loop keeps the last server record whose patientId matches the logged-in patient.
		JsonObject uploaded = null;
		for (JsonObject r : server().list("records")) {
			if (r.get("patientId").getAsLong() == serverPatientId) {
				uploaded = r;
			}
		}
		assertEquals("高血压2级", uploaded.get("diagnosis").getAsString());
		assertEquals("王医生", uploaded.get("providerName").getAsString());
		List<String> types = new ArrayList<String>();
		for (JsonObject d : server().list("documents")) {
			if (d.get("recordId").getAsLong() == uploaded.get("id").getAsLong()) {
				types.add(d.get("mimetype").getAsString() + " " + d.get("duration").getAsLong());
			}
		}
		// In the order the server lists them: the two picked PNGs arrive as image/jpeg with
		// duration 0, and the note is audio/amr with duration 60.
		assertEquals(Arrays.asList("image/jpeg 0", "image/jpeg 0", "audio/amr 60"), types);
	}

	@Test
	public void editRecordChangeFieldRemovePhotoAddPhotoIsKept() throws Exception {
		int patientId = localPatient("13800007003");
		RecordEntity record = addRecord(patientId, "高血压", System.currentTimeMillis());
		String removed = image("r1.png");
		// Two photos: the first is removed on the edit screen, the second kept.
		addDocument(record, Document.MimeType.IMAGE_PNG, removed, 0);
		DocumentEntity kept = addDocument(record, Document.MimeType.IMAGE_PNG, image("r2.png"), 0);
		// Registered so the picker can query the provider when it opens.
		Robolectric.setupContentProvider(Images.class, "media");

		PatientActivity activity = Robolectric.buildActivity(PatientActivity.class).setup().get();
		// Context-menu item 0 opens the record on the edit screen for a result.
		contextMenu(activity, 0, 0);
		EditRecordActivity edit = Robolectric.buildActivity(EditRecordActivity.class,
				shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		EditText diagnosis = (EditText) edit.findViewById(R.id.et_record_diagnosis);
		// The edit screen starts filled from the stored record.
		assertEquals("高血压", diagnosis.getText().toString());
		diagnosis.setText("高血压1级");
		ListView documents = (ListView) edit.findViewById(R.id.lv_documents);
		// Deleting row 0 takes the first photo out of the edit list; by the end of the test its
		// file must be gone too.
		row(documents, 0).findViewById(R.id.btndeldoc).performClick();

		// A photo from the camera: the picker has it written to a new file of its own.
		Activity picker = openPicker(edit, 0);
		// Source 0 makes the picker start an image-capture request whose EXTRA_OUTPUT names the
		// file the photo goes to. The test fills that file by copying a fresh PNG over it, then
		// reports RESULT_OK with no data.
		Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		String shot = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		Files.copy(new File(image("shot.png")).toPath(), new File(shot).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
		// The picker answers with just the capture file's path.
		assertEquals(Arrays.asList(shot), Arrays.asList(shadowOf(picker).getResultIntent().getStringArrayExtra("all_path")));
		// After one removal and one addition, the edit list again holds two documents.
		returnToEdit(edit, picker, 2);
		edit.findViewById(R.id.btnsave).performClick();

		// Both managers are finished and fetched again, so the checks run against new instances.
		RecordDataManager.finish();
		DocumentDataManager.finish();
		assertEquals("高血压1级", RecordDataManager.getInstance(app).GetRecordEntityById(record.getId()).getRecord().getDiagnosis());
		List<DocumentEntity> saved = DocumentDataManager.getInstance(app).GetDocumentListByRecordId(record.getId());
		assertEquals(2, saved.size());
		// The kept photo keeps its id and comes first; the camera photo is stored as JPEG even
		// though a PNG was copied in.
		assertEquals(kept.getId(), saved.get(0).getId());
		assertEquals(Document.MimeType.IMAGE_JPEG, saved.get(1).getDocument().getMimetype());
		assertTrue(new File(saved.get(1).getFilePath()).exists());
		assertFalse(new File(removed).exists());
	}

	@Test
	public void viewRecordShowsFieldsAndDocumentsAndPlaysVoiceNote() throws Exception {
		int patientId = localPatient("13800007004");
		RecordEntity record = addRecord(patientId, "高血压", System.currentTimeMillis());
		addDocument(record, Document.MimeType.IMAGE_PNG, image("v.png"), 0);
		// One byte is enough because playback goes through ShadowMediaPlayer, whose info provider
		// below reports 3000 ms for any source.
		File voice = new File(Environment.getExternalStorageDirectory(), "v.amr");
		Files.write(voice.toPath(), new byte[] { 1 });
		addDocument(record, "audio/amr", voice.getPath(), 3);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		PatientActivity activity = Robolectric.buildActivity(PatientActivity.class).setup().get();
		// Tapping a row opens the read-only record view with a plain start, not a start for a
		// result.
		shadowOf((ListView) activity.findViewById(R.id.lstcod)).performItemClick(0);
		Activity view = Robolectric.buildActivity(MyRecordActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("高血压", text(view, R.id.tv_record_diagnosis));
		assertEquals("李医生", text(view, R.id.tv_record_doctor));
		ListView documents = (ListView) view.findViewById(R.id.lv_documents);
		assertEquals(2, documents.getAdapter().getCount());
		// The delete button is hidden in this view, unlike on the edit screen.
		assertEquals(View.GONE, row(documents, 0).findViewById(R.id.btndeldoc).getVisibility());
		// The voice row shows the stored duration, 3, followed by a double quote.
		assertEquals("3\"", text(row(documents, 1), R.id.tv_voice_duration));

		// Tapping the voice row starts playback and its round animation; after four idle seconds
		// the three-second clip has ended, so the animation must have stopped.
		shadowOf(documents).performItemClick(1);
		assertTrue(voiceAnimation(documents).isRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(voiceAnimation(documents).isRunning());
	}

	@Test
	public void aDocumentsServerAddressIsTakenToTheApisHostOverHttpOrHttps() {
		int patientId = localPatient("13800007006");
		RecordEntity record = addRecord(patientId, "高血压", System.currentTimeMillis());
		Document doc = new Document();
		doc.setMimetype(Document.MimeType.IMAGE_PNG);
		// The document holds an address on another host. Reading it back must give the same path
		// on the test server's host and port, with the scheme taken from the byk.api.url property.
		doc.setDocUrl("https://files.example/files/d.png");
		DocumentDataManager.getInstance(app).AddDocument(doc, patientId, record.getId(), "", "");
		String host = "127.0.0.1:" + server().getPort();
		assertEquals("http://" + host + "/files/d.png", DocumentDataManager.getInstance(app)
				.GetDocumentListByRecordId(record.getId()).get(0).getDocument().getDocUrl());

		// The property is switched to https for one read and restored in finally, so a failed
		// assertion cannot leave later tests on https.
		String api = System.getProperty("byk.api.url");
		System.setProperty("byk.api.url", api.replace("http://", "https://"));
		try {
			assertEquals("https://" + host + "/files/d.png", DocumentDataManager.getInstance(app)
					.GetDocumentListByRecordId(record.getId()).get(0).getDocument().getDocUrl());
		} finally {
			System.setProperty("byk.api.url", api);
		}
	}

	/**
	 * Reads the background of the play indicator in the second row; the cast throws if that
	 * background is not an AnimationDrawable.
	 */
	private static AnimationDrawable voiceAnimation(ListView documents) {
		return (AnimationDrawable) row(documents, 1).findViewById(R.id.img_voice_play_round).getBackground();
	}

	@Test
	public void pickerReturnsOnePathOnSinglePickAndNothingOnCancel() throws Exception {
		Images.paths = new String[] { image("s1.png"), image("s2.png") };
		Robolectric.setupContentProvider(Images.class, "media");
		// With ACTION_PICK a single tap finishes with RESULT_OK and that one path, without
		// pressing btnok.
		Activity single = Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(Action.ACTION_PICK)).setup().get();
		shadowOf((AdapterView<?>) single.findViewById(R.id.gv_gallery)).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
		assertEquals(Arrays.asList(Images.paths[1]), Arrays.asList(shadowOf(single).getResultIntent().getStringArrayExtra("all_path")));

		// With ACTION_MULTIPLE_PICK a tap followed by btnback cancels with no result data, so the
		// selection is discarded.
		Activity multiple = Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(Action.ACTION_MULTIPLE_PICK)).setup().get();
		shadowOf((AdapterView<?>) multiple.findViewById(R.id.gv_gallery)).performItemClick(0);
		multiple.findViewById(R.id.btnback).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(multiple).getResultCode());
		assertNull(shadowOf(multiple).getResultIntent());

		// In ACTION_CAMERA mode the capture request is already started during setup; a cancelled
		// capture finishes the picker with no result data.
		Activity camera = Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(Action.ACTION_CAMERA)).setup().get();
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
		assertNull(shadowOf(camera).getResultIntent());
	}

	@Test
	public void saveNeedsDiagnosisAndVoiceNoteShorterThanOneSecondIsDropped() {
		int patientId = localPatient("13800007005");
		// patient_id is passed as a long, and the edit screen is built directly rather than from
		// the list.
		Intent intent = new Intent(app, EditRecordActivity.class).putExtra("patient_id", (long) patientId);
		EditRecordActivity edit = Robolectric.buildActivity(EditRecordActivity.class, intent).setup().get();
		// Two presses with no time between them start and stop a recording under one second, so no
		// document is added.
		edit.findViewById(R.id.btn_record_voice).performClick();
		edit.findViewById(R.id.btn_record_voice).performClick();
		assertEquals(0, ((ListView) edit.findViewById(R.id.lv_documents)).getAdapter().getCount());
		// Saving with an empty diagnosis must keep the screen open and store no record.
		edit.findViewById(R.id.btnsave).performClick();
		assertFalse(edit.isFinishing());
		assertTrue(RecordDataManager.getInstance(app).GetRecordListByPatientId(patientId).isEmpty());
	}
}
