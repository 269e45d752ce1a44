/*
 * Opens CustomDatePickerDialog and CustomTimePickerDialog in a Robolectric activity with a title,
 * a listener and a start value, then checks that the picker in each layout starts at that value.
 * Each picker is then changed, and the apply button must hand the new value to the listener and
 * close the dialog. The listeners write into the shared picked array, which the asserts read.
 */
package com.quarator.emr.android.common.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.quarator.emr.android.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Year, month and day slots; the time test fills only two, so its third stays 0, as its
	 * expected array assumes.
	 */
	private final int[] picked = new int[3];

	@Test
	public void datePickerOpensWithItsLayoutAndHandsBackThePickedDate() {
		// as RiskAssessActivity and UserProfileActivity open it for the birthday
		CustomDatePickerDialog dialog = new CustomDatePickerDialog(activity, "请选择出生日期",
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						picked[0] = year;
						picked[1] = month;
						picked[2] = day;
					}
				}, 0, 1960, 4, 12);
		dialog.show();
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.startDatePicker);
		assertEquals(1960, picker.getYear());
		assertEquals(4, picker.getMonth());
		assertEquals(12, picker.getDayOfMonth());

		// Month 11 with day 31 is December 31, the last day of the year.
		picker.updateDate(1958, 11, 31);
		// performClick returns true only when a click listener ran, so this also checks apply has
		// one.
		assertTrue(dialog.findViewById(R.id.apply).performClick());
		assertArrayEquals(new int[]{1958, 11, 31}, picked);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void timePickerOpensWithItsLayoutAndHandsBackThePickedTime() {
		CustomTimePickerDialog dialog = new CustomTimePickerDialog(activity, "请选择提醒时间",
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int minute) {
						picked[0] = hour;
						picked[1] = minute;
					}
				}, 0, 8, 30);
		dialog.show();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.TimePicker);
		// A 24-hour view, so hour 21 is set directly without an AM/PM choice.
		assertTrue(picker.is24HourView());
		assertEquals(8, picker.getHour());
		assertEquals(30, picker.getMinute());

		picker.setHour(21);
		picker.setMinute(5);
		assertTrue(dialog.findViewById(R.id.apply).performClick());
		// Hour and minute fill the first two slots; the third keeps its 0.
		assertArrayEquals(new int[]{21, 5, 0}, picked);
		assertFalse(dialog.isShowing());
	}
}
