/*
 * Robolectric tests drive the patient app's doctor search, follow requests, contacts, doctor
 * profile, chat, unfollow and push commands, checking both the screens and the records `server()`
 * holds. Before each test a new patient logs in, and `patientId` filters the server's follow and
 * message records down to that patient. Follows are usually seeded through `RestClient` and
 * confirmed on the server, so the app learns of them only by loading. Screens the app starts are
 * rebuilt by hand from the intent it started. A test then acts through views, dialogs and push
 * commands, and waits for background loads before asserting.
 */
package com.quarator.emr.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.quarator.emr.android.common.dao.entity.InstantMessageEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.entity.DoctorPatient;
import com.quarator.emr.android.common.entity.SearchDoctor;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.widgets.ChatPullListView;
import com.quarator.emr.android.patient.activity.AddDoctorActivity;
import com.quarator.emr.android.patient.activity.ChatActivity;
import com.quarator.emr.android.patient.activity.ChatListActivity;
import com.quarator.emr.android.patient.activity.DoctorProfileActivity;
import com.quarator.emr.android.patient.activity.MessageImageViewActivity;
import com.quarator.emr.android.patient.fragment.ContactsFragment;
import com.quarator.emr.android.patient.service.MessageService;
import com.quarator.emr.patient.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** My doctors and chat: finding and following doctors, contacts, profile, chat, unfollowing, push. */
public class MyDoctorsAndChatTest extends ScreenTestCase {

	/**
	 * Set by `login()` before every test, then used both to seed server records and to filter them
	 * back out.
	 */
	private long patientId;

	@Before
	public void login() {
		// The eight-digit zero-padded suffix after 137 gives an eleven-digit phone number. For
		// example, `nextInt` returning 42 gives "13700000042", so each test usually gets its own
		// patient.
		patientId = loginNewPatient(String.format("137%08d", new Random().nextInt(100000000)));
	}

	/**
	 * Profile first, because the follow request at the end would otherwise stop at the profile
	 * alert checked in the next test.
	 */
	@Test
	public void findDoctorsByNameAndByHospitalThenSendAFollowRequestWithAMessage() throws Exception {
		fillInProfile();
		AddDoctorActivity screen = Robolectric.buildActivity(AddDoctorActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.doctor_list);
		// The unfiltered search shows six doctors before any criteria are set.
		waitFor(() -> doctors(list).size() == 6);

		type(screen, R.id.text_searchname, "张");
		screen.findViewById(R.id.btn_search).performClick();
		waitFor(() -> doctors(list).equals(List.of("张明华")));
		// "more" asks for the rows after those shown: none here
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> footer.findViewById(R.id.footer_progress).getVisibility() == View.GONE);
		assertEquals(List.of("张明华"), doctors(list));

		// Item 1 of the search-type dialog switches the screen to searching by hospital, whose
		// field is clicked next.
		screen.findViewById(R.id.rl_searchtype).performClick();
		AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(type).clickOnItem(1);
		press(type, AlertDialog.BUTTON_POSITIVE);
		screen.findViewById(R.id.text_search_hospital).performClick();
		Dialog hospitals = ShadowDialog.getLatestDialog();
		// The hospital dialog is walked level by level. Each pick changes what the list offers, so
		// the list is looked up and scanned again for each name.
		for (String name : new String[] { "北京市", "北京", "北京协和医院" }) {
			ListView choices = hospitals.findViewById(R.id.hospital_dialog_listview);
			int i = 0;
			while (!name.equals(choices.getAdapter().getItem(i))) {
				i++;
			}
			choices.performItemClick(null, i, i);
		}
		// The hospital search also returns the doctor found by name, listed first.
		waitFor(() -> doctors(list).equals(List.of("张明华", "赵丽")));

		followFirstDoctor(list, "我是您的高血压患者");
		// The follow is written asynchronously, so the test waits for the record. It then checks
		// that the typed message and state 1 (the same state `requestFollow` uses) were stored.
		waitFor(() -> follows(101).size() == 1);
		assertEquals("我是您的高血压患者", follows(101).get(0).get("message").getAsString());
		assertEquals(1, follows(101).get(0).get("state").getAsInt());
		waitFor(() -> row(list, 0).findViewById(R.id.doctor_list_wait_confirm).getVisibility() == View.VISIBLE);
	}

	@Test
	public void followRequestsThatCannotBeSentAreExplained() throws Exception {
		AddDoctorActivity screen = Robolectric.buildActivity(AddDoctorActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.doctor_list);
		waitFor(() -> doctors(list).size() == 6);
		row(list, 0).findViewById(R.id.doctor_list_wait_attend).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("您的个人资料还没有填写，不能关注医生！", alert());

		// a request already sent from another phone is refused by the server
		fillInProfile();
		// A pending follow seeded directly on the server makes the app's own request for the same
		// doctor fail with error 2203. The count of one shows no second record was made.
		requestFollow(101);
		followFirstDoctor(list, "");
		assertEquals(app.getString(R.string.rest_error_code_2203), alert());
		assertEquals(1, follows(101).size());
	}

	@Test
	public void confirmedDoctorsShowInContactsUnderTheLetterOfTheirPinyinWithANotification() throws Exception {
		for (long doctor : new long[] { 101, 102, 103 }) {
			requestFollow(doctor);
		}
		server().confirmFollow(101, patientId, true);
		server().confirmFollow(102, patientId, true);
		server().confirmFollow(103, patientId, false);
		ListView contacts = openMyDoctors(2).findViewById(R.id.lstcontacts);
		assertEquals(Arrays.asList("L", "李静", "Z", "张明华"), Arrays.asList(
				text(row(contacts, 0), R.id.tv_header), text(row(contacts, 0), R.id.tv_name),
				text(row(contacts, 1), R.id.tv_header), text(row(contacts, 1), R.id.tv_name)));
		Notification notification = notifications().getNotification(2);
		assertEquals("您有新医生关注", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aDoctorsProfileFromContactsOpensTheChat() throws Exception {
		requestFollow(101);
		server().confirmFollow(101, patientId, true);
		ListView contacts = openMyDoctors(1).findViewById(R.id.lstcontacts);
		contacts.performItemClick(null, 0, 0);
		DoctorProfileActivity profile = Robolectric
				.buildActivity(DoctorProfileActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		waitFor(() -> "北京协和医院".equals(text(profile, R.id.doctor_hospital)));
		assertEquals("张明华", text(profile, R.id.doctor_name));
		assertEquals("主任医师", text(profile, R.id.doctor_title));

		profile.findViewById(R.id.btnchat).performClick();
		Intent toChat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
		// Marked as the front screen before the chat is built, since the chat screen asks which
		// activity is on top.
		setTopActivity(ChatActivity.class);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		assertEquals("张明华", text(chat, R.id.tvtitle));
		assertSame(chat, ChatActivity.activityInstance);
		// The chat partner's user name is "doctor" followed by the doctor's id.
		assertEquals("doctor101", chat.getToChatUsername());

		// a doctor with no local record (unfollowed meanwhile) is said to be unknown
		Robolectric.buildActivity(DoctorProfileActivity.class,
				new Intent(app, DoctorProfileActivity.class).putExtra("doctor_id", 9999)).setup();
		assertEquals(app.getString(R.string.get_user_profile_fail), alert());
	}

	@Test
	public void chatSendsTextAndAPictureShowsTheDoctorsReplyAndOpensThePicture() throws Exception {
		requestFollow(101);
		server().confirmFollow(101, patientId, true);
		ChatListActivity myDoctors = openMyDoctors(1);
		// The chat intent carries the local follow record's id, not the doctor's id 101.
		int doctor = DoctorPatientDataManager.getInstance(app).GetDoctorPatientEntityByDoctorId(101).getId();
		setTopActivity(ChatActivity.class);
		// the patient writes at once, while the chat's first load still waits its turn in the background
		CountDownLatch load = new CountDownLatch(1);
		// This task occupies `AsyncTask`'s serial queue until the latch opens, so every background
		// task queued behind it, including the chat's first load, waits until the message has been
		// sent.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				load.await();
			} catch (InterruptedException e) {
			}
		});
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("doctor_id", doctor)).setup().get();
		type(chat, R.id.et_message, "医生您好");
		chat.findViewById(R.id.btn_send).performClick();
		load.countDown();
		waitFor(() -> messages().size() == 1);
		assertEquals("医生您好", messages().get(0).get("content").getAsString());

		// Item 1 of the camera dialog asks for a gallery pick through the app's own pick action.
		// The result is then fed back with one file path under "all_path".
		chat.findViewById(R.id.btn_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals("BYK.PATIENT.ACTION_MULTIPLE_PICK", pick.getAction());
		File picture = new File(app.getCacheDir(), "photo.png");
		// A real 640×480 PNG is written so the app has an image file to read. The server record
		// still reports image/jpeg, which is what the app uploads.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] { picture.getPath() }));
		// The picture counts as sent only once its record has a `docUrl`, that is, once the upload
		// finished.
		waitFor(() -> messages().size() == 2 && messages().get(1).has("docUrl"));
		assertEquals("image/jpeg", messages().get(1).get("mimetype").getAsString());

		// a pull for older messages finds none
		finishTasks();
		ChatPullListView messages = chat.findViewById(R.id.message_list);
		// A finger goes down at y=10, moves in 10-pixel steps to y=410 and lifts: a 400-pixel
		// downward drag that triggers the pull for older messages.
		messages.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 10; y <= 410; y += 10) {
			messages.onTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		messages.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 410, 0));
		waitFor(() -> "已获取所有聊天记录".equals(ShadowToast.getTextOfLatestToast()));

		// the doctor answers; the push server's command brings the reply into the open chat, read there
		long reply = server().sendMessage(101, patientId, "请按时服药");
		// The command's arguments are the receiving patient, the sending doctor and the new
		// message's id. The app uses them to fetch that message.
		PushManager.sendMessage(app, MessageService.PushCommand.CMD_NEW_MESSAGE,
				new ArrayList<>(List.of(Long.toString(patientId), "101", Long.toString(reply))));
		// The picture message has empty text content, so the list reads sent text, empty, reply.
		waitFor(() -> chatContents(messages).equals(List.of("医生您好", "", "请按时服药")));
		myDoctors.refreshConversationList();
		ListView conversations = myDoctors.findViewById(R.id.lstconversation);
		assertEquals("请按时服药", text(row(conversations, 0), R.id.tvmessage));
		// The unread count stays hidden, because the reply arrived while its chat was open and was
		// marked read there.
		assertEquals(View.GONE, row(conversations, 0).findViewById(R.id.tvmsgcount).getVisibility());

		// Row 1 is the picture. Clicking it opens the viewer for the chat partner 101, showing the
		// chat's one image.
		row(messages, 1).findViewById(R.id.tv_chatimage).performClick();
		Intent toPicture = shadowOf(app).getNextStartedActivity();
		assertEquals(101L, toPicture.getLongExtra("toUser_id", 0));
		MessageImageViewActivity pictures = Robolectric.buildActivity(MessageImageViewActivity.class, toPicture)
				.setup().get();
		ViewPager pager = pictures.findViewById(R.id.vp_images);
		assertEquals(1, pager.getAdapter().getCount());
	}

	@Test
	public void aMessageFromADoctorNotFollowedHereIsNotifiedWhileTheAppIsNotInFront() throws Exception {
		long reply = server().sendMessage(102, patientId, "请来复诊");
		PushManager.sendMessage(app, MessageService.PushCommand.CMD_NEW_MESSAGE,
				new ArrayList<>(List.of(Long.toString(patientId), "102", Long.toString(reply))));
		waitFor(() -> notifications().getNotification(1) != null);
		Notification notification = notifications().getNotification(1);
		assertEquals("请来复诊", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("您有1条未读消息！", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void unfollowAConfirmedDoctor() throws Exception {
		requestFollow(101);
		long follow = server().confirmFollow(101, patientId, true);
		ChatListActivity myDoctors = openMyDoctors(1);
		// "android:switcher:<pager id>:<position>" is the tag `FragmentPagerAdapter` gives its
		// fragments, so this finds the contacts page at position 1.
		ContactsFragment contacts = (ContactsFragment) myDoctors.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpage + ":1");
		// Menu item 1, with menu info at position 0, asks to unfollow the first contact. A
		// confirmation alert follows.
		contacts.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView list = myDoctors.findViewById(R.id.lstcontacts);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(4, follows(101).stream().filter(f -> f.get("id").getAsLong() == follow).findFirst().get()
				.get("state").getAsInt());
		assertEquals(0, DoctorPatientDataManager.getInstance(app).GetDoctorPatientListByPatientId().size());
	}

	@Test
	public void pushBindRegistersTheDeviceAndAFollowChangedCommandRefreshesTheFollows() throws Exception {
		// Binding makes the app register this device with the server. The wait ends once a push
		// record names this patient with a non-empty client id.
		PushManager.startWork(app, 0, "YOUR_BAIDU_PUSH_API_KEY");
		waitFor(() -> server().list("pushes").stream().anyMatch(
				p -> p.get("userId").getAsLong() == patientId && !p.get("clientId").getAsString().isEmpty()));

		requestFollow(101);
		server().confirmFollow(101, patientId, true);
		// The follow was confirmed only on the server. The follow-changed command for this patient
		// makes the app reload its follows, which brings the local list to one.
		PushManager.sendMessage(app, MessageService.PushCommand.CMD_FOLLOW_CHANGED,
				new ArrayList<>(List.of(Long.toString(patientId))));
		waitFor(() -> DoctorPatientDataManager.getInstance(app).GetDoctorPatientListByPatientId().size() == 1);
	}

	// ---- helpers ----

	private void fillInProfile() {
		// Setting a first name is enough to pass the app's profile check before following.
		PatientEntity me = PatientDataManager.getInstance(app).GetPatientEntity();
		me.getPatient().setFirstName("王");
		PatientDataManager.getInstance(app).ModifyPatient(me);
	}

	/** The patient's follow request, sent to the server only, as from another phone. */
	private void requestFollow(long doctorId) {
		// Goes straight through `RestClient`, so the app's local records learn of the follow only
		// when they next load from the server.
		DoctorPatient follow = new DoctorPatient();
		follow.setProviderId(doctorId);
		follow.setPatientId(patientId);
		follow.setRequester("public");
		follow.setState(1);
		assertTrue(RestClient.createFollow(follow).getResult());
	}

	private void followFirstDoctor(ListView list, String message) {
		// Following takes two dialogs: a confirmation first, then one whose message field is
		// filled and sent with its positive button.
		row(list, 0).findViewById(R.id.doctor_list_wait_attend).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.message)).setText(message);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Waits for the contact count the caller expects, which is the number of confirmed doctors,
	 * because contacts load in the background.
	 */
	private ChatListActivity openMyDoctors(int doctors) throws Exception {
		ChatListActivity screen = Robolectric.buildActivity(ChatListActivity.class).setup().get();
		ListView contacts = screen.findViewById(R.id.lstcontacts);
		waitFor(() -> contacts.getAdapter().getCount() == doctors);
		return screen;
	}

	/** The host reports this screen as the one in front (the chat screen and notifications ask). */
	private void setTopActivity(Class<? extends Activity> screen) {
		// Installs a single running task whose top activity is the given screen. Calling it again
		// replaces the earlier task list.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/**
	 * All of this patient's follow records for one doctor, in any state. A rejected or unfollowed
	 * record stays in the list.
	 */
	private List<JsonObject> follows(long doctorId) {
		return server().list("follows").stream().filter(
				f -> f.get("patientId").getAsLong() == patientId && f.get("providerId").getAsLong() == doctorId)
				.collect(Collectors.toList());
	}

	/** The patient's messages on the server, oldest first. */
	private List<JsonObject> messages() {
		return server().list("messages").stream().filter(m -> m.get("from").getAsLong() == patientId)
				.collect(Collectors.toList());
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Reads names through `items()`, so a list's footer row such as the "more" row is not counted
	 * as a doctor.
	 */
	private static List<String> doctors(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < items(list).getCount(); i++) {
			names.add(((SearchDoctor) items(list).getItem(i)).getDoctorInfo().getName());
		}
		return names;
	}

	/**
	 * One entry per chat row. A picture message contributes its empty text content.
	 */
	private static List<String> chatContents(ListView list) {
		List<String> contents = new ArrayList<>();
		for (int i = 0; i < items(list).getCount(); i++) {
			contents.add(((InstantMessageEntity) items(list).getItem(i)).getInstantMessage().getContent());
		}
		return contents;
	}
}
