/*
 * Puts a ChatPullListView with a one-row adapter into a Robolectric activity and drives it with
 * raw touch events, then checks how often the refresh listener ran and the header's tip text after
 * a short pull, a long pull and onRefreshComplete.
 */
package com.quarator.emr.android.common.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quarator.emr.android.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull-to-refresh list of the doctor search and the chat: a pull past its header refreshes it. */
@RunWith(RobolectricTestRunner.class)
public class ChatPullListViewTest {

	/**
	 * Raised by the refresh listener; JUnit makes a new instance per test, so it starts at zero.
	 */
	private int refreshes;

	@Test
	public void aPullPastTheHeaderRefreshesAndAShortOneDoesNot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChatPullListView list = new ChatPullListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a" }));
		activity.setContentView(list);
		list.setonRefreshListener(() -> refreshes++);
		// The tip text view lives in the list's header.
		TextView tips = list.findViewById(R.id.head_tipsTextView);

		// 30 px is too short: no refresh, and the tip keeps its pull text.
		pull(list, 30);
		assertEquals(0, refreshes);
		assertEquals("下拉刷新", tips.getText().toString());

		// 400 px passes the threshold: one refresh, and the tip shows the refreshing text until
		// onRefreshComplete resets it.
		pull(list, 400);
		assertEquals(1, refreshes);
		assertEquals("正在刷新...", tips.getText().toString());
		list.onRefreshComplete();
		assertEquals("下拉刷新", tips.getText().toString());
	}

	/** A finger down at the top, moving down by the distance and let go. */
	private static void pull(ChatPullListView list, int distance) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves in 10 px steps from y 10 to 10 + distance inclusive; a distance of 30 gives moves
		// at 10, 20, 30 and 40.
		for (int y = 10; y <= 10 + distance; y += 10) {
			list.onTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}
}
