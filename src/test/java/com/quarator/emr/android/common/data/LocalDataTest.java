/*
 * Exercises the local data managers the screens use, against each test's own storage. Blood
 * pressure readings are checked through their sync states and the chart arrays. Deleting a record
 * is checked to remove its documents and files. Drug alarms are checked to keep the alarm table in
 * step. Lookups are made in the shipped system database. After changes, several tests finish a
 * manager and read again through a new instance, so the assertions hold for what is stored and not
 * only for cached objects.
 */
package com.quarator.emr.android.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarator.emr.android.AppTestCase;
import com.quarator.emr.android.common.dao.entity.BloodPressureEntity;
import com.quarator.emr.android.common.dao.entity.DocumentEntity;
import com.quarator.emr.android.common.dao.entity.DrugAlarmEntity;
import com.quarator.emr.android.common.dao.entity.DrugEntity;
import com.quarator.emr.android.common.dao.entity.HospitalEntity;
import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.entity.Record;
import com.quarator.emr.android.common.util.FileCache;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The local data layer as the screens use it: readings, records with documents, drug alarms, the system database. */
public class LocalDataTest extends AppTestCase {

	/**
	 * Pulse and provider are fixed; only the patient, the two pressures and the time vary.
	 */
	private static BloodPressure reading(long patientId, int bps, int bpd, long time) {
		BloodPressure bp = new BloodPressure();
		bp.setBps(bps);
		bp.setBpd(bpd);
		bp.setPulse(70);
		bp.setPatientId(patientId);
		bp.setProviderId(-1);
		bp.setCreateTime(time);
		return bp;
	}

	/**
	 * Week arrays end at today (index 6) and month arrays at index 30, so three days ago is index
	 * 3 and 27. A day without readings reads as bps 0, as index 5 shows.
	 */
	private static void assertBps(int today, int threeDaysAgo, BloodPressureDataManager bpdm, long patientId, long now) {
		BloodPressure[] week = bpdm.GetWeekBPsByServerPatientId(patientId, now);
		BloodPressure[] month = bpdm.GetMonthBPsByServerPatientId(patientId, now);
		assertEquals(today, week[6].getBps());
		assertEquals(threeDaysAgo, week[3].getBps());
		assertEquals(0, week[5].getBps());
		assertEquals(today, month[30].getBps());
		assertEquals(threeDaysAgo, month[27].getBps());
	}

	@Test
	public void bloodPressureReadingAddedModifiedAndDeletedKeepsSyncStateAndChartLists() {
		// The server patient id keys the chart queries, while the local patient id is stored with
		// each reading.
		long patientId = loginNewPatient("13900000221");
		int localPatientId = PatientDataManager.getInstance(app).GetPatientEntity().getId();
		BloodPressureDataManager bpdm = BloodPressureDataManager.getInstance(app);
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.add(Calendar.DAY_OF_MONTH, -3);

		// ManualFragment saves a new reading as CREATED; sync stores a server reading as SYNCED
		BloodPressureEntity high = bpdm.AddBloodPressure(reading(patientId, 150, 95, now), localPatientId);
		bpdm.AddBloodPressure(reading(patientId, 120, 80, now), localPatientId);
		BloodPressureEntity synced = bpdm.AddBloodPressure(reading(patientId, 130, 85, c.getTimeInMillis()),
				localPatientId, State.SYNCED);
		assertEquals(State.CREATED, high.getState());
		// Today has 150 and 120, and the week shows 150. After the edit below, with 110 and 120,
		// it shows 120, so the day's higher value is what the chart gets.
		assertBps(150, 130, bpdm, patientId, now);

		// a reading never synced stays CREATED when modified, a synced one becomes UPDATED
		high.getBloodPressure().setBps(110);
		high.getBloodPressure().setBpd(70);
		assertTrue(bpdm.ModifyBloodPressure(high));
		synced.getBloodPressure().setBps(135);
		assertTrue(bpdm.ModifyBloodPressure(synced));
		assertEquals(State.CREATED, high.getState());
		assertEquals(State.UPDATED, synced.getState());
		assertBps(120, 135, bpdm, patientId, now);

		// deleted: the unsynced reading goes at once, the synced one waits as DELETED for the upload
		assertTrue(bpdm.DeleteBloodPressure(high));
		assertTrue(bpdm.DeleteBloodPressure(synced));
		assertBps(120, 0, bpdm, patientId, now);
		List<Integer> states = new ArrayList<Integer>();
		for (BloodPressureEntity e : bpdm.FetchUnSyncBloodPressures()) {
			states.add(e.getState());
		}
		// The modified never-synced reading was removed outright. What is left to upload is the
		// 120 reading, still CREATED, and the synced one marked DELETED.
		assertEquals(Arrays.asList(State.CREATED, State.DELETED), states);

		BloodPressureDataManager.finish();
		// A new manager instance reads the same values back from storage.
		assertBps(120, 0, BloodPressureDataManager.getInstance(app), patientId, now);
		// Readings marked DELETED are left out of the patient's list, so only the 120 reading
		// counts.
		assertEquals(1, BloodPressureDataManager.getInstance(app).GetBloodPressureListByServerPatientId(patientId).size());
	}

	private static String file(String name) throws Exception {
		// Writes three bytes so the path points at a real file, which the deletion test can see
		// disappear.
		String path = FileCache.getInstance().getNewImageFilePathWithNoTimeStamp(name);
		FileOutputStream out = new FileOutputStream(path);
		out.write(new byte[]{1, 2, 3});
		out.close();
		return path;
	}

	private DocumentEntity addRecordWithImage(String title, String name) throws Exception {
		Record record = new Record();
		record.setTitle(title);
		// Both records belong to local patient 1, the id the test reads them back by.
		record.setRecordType(1);
		RecordEntity entity = RecordDataManager.getInstance(app).AddRecord(record, 1);
		Document image = new Document();
		image.setMimetype(Document.MimeType.IMAGE_PNG);
		return DocumentDataManager.getInstance(app).AddDocument(image, 1, entity.getId(), file(name + ".png"),
				file(name + "_s.png"));
	}

	@Test
	public void recordDeletedTakesItsDocuments() throws Exception {
		DocumentEntity gone = addRecordWithImage("门诊", "a");
		DocumentEntity kept = addRecordWithImage("复诊", "b");
		RecordDataManager rdm = RecordDataManager.getInstance(app);
		DocumentDataManager ddm = DocumentDataManager.getInstance(app);
		// PatientActivity deletes the record selected from the list it shows
		RecordEntity selected = rdm.getRecordsByPatientID(1).get(0);
		assertEquals(gone.getId(), selected.getFirstImage().getId());

		assertTrue(rdm.DeleteRecord(selected));
		assertEquals(1, rdm.getRecordsByPatientID(1).size());
		assertTrue(ddm.GetDocumentListByRecordId(gone.getLocalRecordId()).isEmpty());
		// The image and its thumbnail files are deleted from disk along with the record; the other
		// record's file stays.
		assertFalse(new File(gone.getFilePath()).exists());
		assertFalse(new File(gone.getThumFilePath()).exists());
		assertTrue(new File(kept.getFilePath()).exists());

		DocumentDataManager.finish();
		// After a reload, only the kept record's document is pending upload, so the deleted one
		// leaves no unsynced row.
		List<DocumentEntity> unsynced = DocumentDataManager.getInstance(app).FetchUnSyncDocuments();
		assertEquals(1, unsynced.size());
		assertEquals(kept.getId(), unsynced.get(0).getId());
	}

	@Test
	public void drugAlarmsKeepTheAlarmTableInStep() {
		// Times of day in milliseconds: 8 × 3600 × 1000 = 28,800,000 for 08:00 and 72,000,000 for
		// 20:00.
		long eight = 8 * 3600 * 1000L, twenty = 20 * 3600 * 1000L;
		DrugAlarmDataManager dadm = DrugAlarmDataManager.getInstance(app);
		dadm.AddDrugAlarmEntity(new DrugAlarmEntity(0, "硝苯地平控释片", eight, 1, "片"));
		dadm.AddDrugAlarmEntity(new DrugAlarmEntity(0, "缬沙坦胶囊", eight, 1, "粒"));
		dadm.AddDrugAlarmEntity(new DrugAlarmEntity(0, "硝苯地平控释片", twenty, 1, "片"));
		// one alarm per time, however many drugs are due then
		assertEquals(2, AlarmDataManager.getInstance(app).getAllAlarms().size());

		// Clearing by name removes both of that drug's entries. The 20:00 alarm then has no drug
		// left and goes, while 08:00 stays for the other drug.
		assertTrue(dadm.clearAlarmByDrugName("硝苯地平控释片"));
		// The assertion expects clearing to leave the manager's database closed.
		assertFalse(dadm.getSQLiteDatabase().isOpen());
		assertTrue(dadm.GetDrugAlarmListByAlarmTime(twenty).isEmpty());
		assertNull(AlarmDataManager.getInstance(app).GetAlarmEntityByTime(twenty));
		assertNotNull(AlarmDataManager.getInstance(app).GetAlarmEntityByTime(eight));

		// what BootReciever and AlarmReceiver read back from the tables
		AlarmDataManager.finish();
		DrugAlarmDataManager.finish();
		assertEquals(1, AlarmDataManager.getInstance(app).getAllAlarms().size());
		assertEquals(eight, AlarmDataManager.getInstance(app).getAllAlarms().get(0).getAlarmTime());
		List<DrugAlarmEntity> due = DrugAlarmDataManager.getInstance(app).GetDrugAlarmListByAlarmTime(eight);
		assertEquals(1, due.size());
		assertEquals("缬沙坦胶囊", due.get(0).getDrugName());
	}

	private static List<String> names(List<HospitalEntity> hospitals) {
		List<String> names = new ArrayList<String>();
		for (HospitalEntity h : hospitals) {
			names.add(h.getName());
		}
		return names;
	}

	@Test
	public void hospitalSearchAndDrugLookupAnswerFromTheShippedSystemDatabase() {
		SystemDataManager sdm = SystemDataManager.getInstance(app);
		// HospitalShowDialog: a key typed with no place chosen, within a province, then a city's list
		assertEquals(Arrays.asList("北京协和医院", "华中科技大学同济医学院附属协和医院"), names(sdm.SearchHospitalList("", "", "协和")));
		List<HospitalEntity> wuhan = sdm.SearchHospitalList("", "湖北省", "协和");
		assertEquals(1, wuhan.size());
		assertEquals("武汉", wuhan.get(0).getCity().getName());
		// A city alone, with an empty key, lists all four of that city's hospitals.
		assertEquals(4, sdm.SearchHospitalList("上海", "", "").size());
		assertEquals(3, sdm.GetCityListByProvinceName("广东省").size());
		// The ethnicity list has 56 entries.
		assertEquals(56, sdm.GetAllEthnicitys().length);

		// the reminder finds a drug's id by its name, DrugDescriptionActivity shows it by id
		assertEquals(2, sdm.SearchDrugByName("地平").size());
		int id = sdm.GetDrugIdByName("缬沙坦胶囊");
		assertEquals(4, id);
		assertEquals(0, sdm.GetDrugIdByName("缬沙坦"));
		DrugEntity drug = sdm.SearchDrugByID(id).get(0);
		for (String text : new String[]{drug.getName(), drug.getCode(), drug.getManufacturer(), drug.getCategory(),
				drug.getIndication(), drug.getComposition(), drug.getPack(), drug.getDirection_for_use(),
				drug.getAdverse_reaction(), drug.getWarning(), drug.getContraindication(), drug.getPregnant(),
				drug.getKid(), drug.getOld_people(), drug.getDrug_interaction()}) {
			// Every descriptive field of the drug must be present and non-empty, as
			// DrugDescriptionActivity shows them all.
			assertFalse(text == null || text.isEmpty());
		}
	}
}
