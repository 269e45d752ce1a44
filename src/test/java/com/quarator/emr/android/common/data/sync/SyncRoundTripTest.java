/*
 * Runs a logged-in patient through two syncs against the server and checks both directions. Local
 * readings, records and documents must go up and leave the unsynced lists. A prescription and a
 * confirmed follow request set up on the server must land in the local store. Local rows are made
 * first through the data managers and server state through server() and RestClient; syncAtHome()
 * then syncs and returns its progress count. A synced reading is then edited and a synced record
 * deleted, to check that updates and deletes go up too. A second case checks that a record stays
 * pending while its patient has no server id.
 */
package com.quarator.emr.android.common.data.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quarator.emr.android.common.dao.entity.BloodPressureEntity;
import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.dao.entity.PrescriptionEntity;
import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.data.BloodPressureDataManager;
import com.quarator.emr.android.common.data.ConfigurationManager;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.DocumentDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.PrescriptionDataManager;
import com.quarator.emr.android.common.data.RecordDataManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.entity.DoctorPatient;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.entity.PatientFull;
import com.quarator.emr.android.common.entity.Record;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.patient.ScreenTestCase;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class SyncRoundTripTest extends ScreenTestCase {

	@Test
	public void localReadingAndRecordGoUpAndAPrescriptionAndAConfirmedFollowComeDown() throws Exception {
		long patientId = loginNewPatient("13900000331");
		// loginNewPatient returns the server id of the patient; the data managers below take this
		// local id instead.
		int localPatientId = PatientDataManager.getInstance(app).GetPatientEntity().getId();
		// Counting first lets later checks find the new reading at index readingsBefore without
		// assuming the server list starts empty.
		int readingsBefore = server().list("bloodPressures").size();

		// ManualFragment saves a reading; a record with a picture is kept locally
		BloodPressure bp = new BloodPressure();
		bp.setBps(152);
		bp.setBpd(96);
		bp.setPulse(72);
		bp.setPatientId(patientId);
		bp.setProviderId(-1);
		bp.setCreateTime(System.currentTimeMillis());
		// Stored under the local patient id, so it starts unsynced; the empty
		// FetchUnSyncBloodPressures check after the sync proves it was taken up.
		BloodPressureDataManager.getInstance(app).AddBloodPressure(bp, localPatientId);
		Record record = new Record();
		record.setTitle("门诊复查");
		record.setRecordType(1);
		record.setCreateTime(System.currentTimeMillis());
		// The returned entity's local id links the document below and is later mapped to the
		// server record id.
		RecordEntity recordEntity = RecordDataManager.getInstance(app).AddRecord(record, localPatientId);
		// A few bytes written to a new cache path give the document a real file; the same path is
		// passed for both file arguments of AddDocument.
		String picture = FileCache.getInstance().getNewImageFilePathWithNoTimeStamp("record.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
		out.close();
		Document document = new Document();
		document.setMimetype(Document.MimeType.IMAGE_PNG);
		// The document points at the local record id, yet the checks below expect it on the server
		// under the record's server id, so the upload has to translate that link.
		DocumentDataManager.getInstance(app).AddDocument(document, localPatientId, recordEntity.getId(), picture, picture);

		// the doctor prescribes; the patient asks to follow him as SearchDoctorListAdapter does, he confirms
		server().addPrescription(101, patientId, "硝苯地平控释片", 1, 1, 30f, "mg");
		DoctorPatient follow = new DoctorPatient();
		follow.setProviderId(101);
		follow.setMessage("张医生您好");
		follow.setPatientId(patientId);
		follow.setRequester("public");
		follow.setState(1);
		follow.setDoctorInfo(new DoctorInfo(101, "张明华", "北京协和医院", "高血压", "主任医师", "心内科", "", "", ""));
		RestResult asked = RestClient.createFollow(follow);
		assertTrue(asked.getResult());
		// createFollow's entity is a Result holding the server id of the request; the local copy
		// is stored with that id and as SYNCED.
		follow.setId(((Result) asked.getRestEntity()).id);
		DoctorPatientDataManager.getInstance(app).AddDoctorPatient(follow, State.SYNCED);
		// The confirmation happens only on the server, so the local row keeps state 1 until the
		// providers list is applied below and turns it into 2.
		server().confirmFollow(101, patientId, true);

		// The follow is not among the five; it arrives later through the providers list.
		assertEquals(5, syncAtHome().getProgress());  // profile and prescription down; reading, record and document up
		assertFalse(homeOffersSync());
		// A completed sync stores a positive last-sync time.
		assertTrue(ConfigurationManager.getInstance(app).GetLastSyncTime() > 0);

		assertEquals(readingsBefore + 1, server().list("bloodPressures").size());
		// The list grew by exactly one, so index readingsBefore is the reading just sent.
		JsonObject reading = server().list("bloodPressures").get(readingsBefore);
		assertEquals(patientId, reading.get("patientId").getAsLong());
		assertEquals(152, reading.get("bps").getAsInt());
		assertTrue(BloodPressureDataManager.getInstance(app).FetchUnSyncBloodPressures().isEmpty());
		// Every server record of this patient must carry the title; serverRecord stays null if
		// none matches, which the next assert catches.
		JsonObject serverRecord = null;
		for (JsonObject r : server().list("records")) {
			if (r.get("patientId").getAsLong() == patientId) {
				assertEquals("门诊复查", r.get("title").getAsString());
				serverRecord = r;
			}
		}
		assertNotNull(serverRecord);
		long serverRecordId = serverRecord.get("id").getAsLong();
		// The local record now maps to the id the server gave it.
		assertEquals(serverRecordId, RecordDataManager.getInstance(app).GetServerRecordIdById(recordEntity.getId()));
		int documents = 0;
		for (JsonObject d : server().list("documents")) {
			if (d.get("recordId").getAsLong() == serverRecordId) {
				documents++;
			}
		}
		// Exactly one document points at the server record, so the upload neither dropped nor
		// doubled it.
		assertEquals(1, documents);

		// a server document whose file breaks off after its first bytes is not kept, so a later sync fetches it again
		ServerSocket files = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket s = files.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				// Reads the request headers up to the blank line that ends them before any reply
				// is written.
				for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
				// The reply announces a chunked body and sends one 4-byte chunk, then the socket
				// closes without the zero-length chunk that ends a chunked body, so the body is
				// cut short.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\n\u0089PNG\r\n".getBytes(StandardCharsets.ISO_8859_1));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		Document down = new Document();
		down.setId(9000001);
		down.setPatientId(patientId);
		down.setRecordId(serverRecordId);
		down.setMimetype(Document.MimeType.IMAGE_PNG);
		// The URL points at the local socket, so the download reaches the cut-off reply above.
		down.setDocUrl("http://127.0.0.1:" + files.getLocalPort() + "/files/cut.png");
		// Sync2Local must report false for the cut download and leave no row under that server id,
		// so the document still counts as missing.
		assertFalse(new SyncManager(app).Sync2Local(down));
		assertNull(DocumentDataManager.getInstance(app).GetDocumentEntityByServerId(9000001));
		// Closes the listening socket; the thread's accepted socket is closed by its
		// try-with-resources.
		files.close();

		// The prescription from the first sync is found by the provider id it was created with.
		List<PrescriptionEntity> prescriptions = PrescriptionDataManager.getInstance(app).GetPrescriptionListByProviderId(101);
		assertEquals(1, prescriptions.size());
		assertEquals("硝苯地平控释片", prescriptions.get(0).getPrescription().getDrugName());

		// follows come by the latest providers list (MessageService), applied through the sync layer
		RestResult providers = RestClient.getLatestProviders(0L);
		assertTrue(providers.getResult());
		// Each entry of the list is cast to DoctorPatient, and every Sync2Local call must succeed.
		for (Object changed : providers.getRestList()) {
			assertTrue(new SyncManager(app).Sync2Local((DoctorPatient) changed));
		}
		List<DoctorPatientEntity> doctors = DoctorPatientDataManager.getInstance(app).GetDoctorPatientListByPatientId();
		// Still one row: the change updated the stored follow instead of adding one, moving state
		// from 1 to 2 with the doctor info kept.
		assertEquals(1, doctors.size());
		assertEquals(2, doctors.get(0).getDoctorPatient().getState());
		assertEquals("张明华", doctors.get(0).getDoctorPatient().getDoctorInfo().getName());

		// a synced reading changed and a synced record deleted go up as an update and a delete
		BloodPressureEntity local = BloodPressureDataManager.getInstance(app).GetBloodPressureListByServerPatientId(patientId).get(0);
		local.getBloodPressure().setBps(140);
		assertTrue(BloodPressureDataManager.getInstance(app).ModifyBloodPressure(local));
		// The first record of the local patient is the synced one made above, deleted locally.
		assertTrue(RecordDataManager.getInstance(app).DeleteRecord(RecordDataManager.getInstance(app).getRecordsByPatientID(localPatientId).get(0)));
		// Besides the profile, the count covers the reading update and the record delete.
		assertEquals(3, syncAtHome().getProgress());  // with the profile, always sent
		assertFalse(homeOffersSync());
		assertEquals(140, server().list("bloodPressures").get(readingsBefore).get("bps").getAsInt());
		for (JsonObject r : server().list("records")) {
			// Only the deleted record's row is checked: if the server still lists it, deleteFlag
			// must be set.
			assertTrue(r.get("id").getAsLong() != serverRecordId || r.get("deleteFlag").getAsBoolean());
		}
		assertTrue(RecordDataManager.getInstance(app).FetchUnSyncRecords().isEmpty());
	}

	@Test
	public void aRecordOfAPatientWithNoServerIdYetStaysUnsynced() {
		// A patient added from an empty PatientFull has no server id.
		PatientEntity patient = PatientDataManager.getInstance(app).AddPatient(new PatientFull());
		Record record = new Record();
		record.setTitle("门诊");
		record.setRecordType(1);
		RecordEntity entity = RecordDataManager.getInstance(app).AddRecord(record, patient.getId());
		// Sync2Server refuses the record and it stays the one unsynced record, so a later sync can
		// send it.
		assertFalse(new SyncManager(app).Sync2Server(entity));
		assertEquals(1, RecordDataManager.getInstance(app).FetchUnSyncRecords().size());
	}
}
