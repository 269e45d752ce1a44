/*
 * Dialog that shows a 24-hour time picker starting at a given hour and minute and reports the
 * chosen time to an OnTimeSetListener when apply is pressed. The constructors store the title,
 * start time and optional listener. onCreate inflates the layout, finds the views and applies the
 * values. The change callback keeps hour and minute current.
 */
package com.quarator.emr.android.common.widgets;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.quarator.emr.android.common.R;

public class CustomTimePickerDialog extends Dialog implements TimePicker.OnTimeChangedListener {
    private Button apply;
    private TimePicker timePicker;
    private int hour;
    private int minute;
    private Context context;
    private String title;
    private TimePickerDialog.OnTimeSetListener onTimeSetListener;

    /**
     * hourOfDay should be 0 to 23, since the picker uses a 24-hour view.
     */
    public CustomTimePickerDialog(Context context, String sTitle, int hourOfDay, int minute) {
        super(context);
        this.context = context;
        this.title = sTitle;
        this.hour = hourOfDay;
        this.minute = minute;
        init();
    }

    public CustomTimePickerDialog(Context context, String sTitle, int theme, int hourOfDay, int minute) {
        super(context);

        this.context = context;
        this.title = sTitle;

        this.hour = hourOfDay;
        this.minute = minute;
        init();
    }

    public CustomTimePickerDialog(Context context, String sTitle, TimePickerDialog.OnTimeSetListener callBack, int theme,
            int hourOfDay, int minute) {
        super(context);
        this.context = context;
        this.title = sTitle;
        onTimeSetListener = callBack;

        this.hour = hourOfDay;
        this.minute = minute;
        init();
    }

    /**
     * Runs from every constructor, so the title and cancelable flag are set before the dialog is
     * shown.
     */
    private void init() {
        this.setCancelable(true);
        this.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_time_dialog);
        initViews();
        initValues();
    }

    private void initViews() {
        apply = (Button) findViewById(R.id.apply);
        apply.setOnClickListener(clickListener);

        timePicker = (TimePicker) findViewById(R.id.TimePicker);
    }

    private void initValues() {
        // In 24-hour view the picker shows and reports hours 0 to 23 with no AM/PM field.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // Set after the initial values: setting the hour fires the listener with the picker's old
        // minute, which would overwrite the given one.
        timePicker.setOnTimeChangedListener(this);
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener timeSetListener) {
        this.onTimeSetListener = timeSetListener;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Only this dialog's picker updates the fields that apply later reports.
        if (view == timePicker) {
            hour = hourOfDay;
            this.minute = minute;
        }
    }

    /**
     * Every click handled here dismisses the dialog. The listener gets null as its picker plus the
     * last recorded time, and only when apply was clicked and a listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.equals(apply) && null != onTimeSetListener) {
                onTimeSetListener.onTimeSet(null, hour, minute);
            }
            dismiss();
        }
    };
}
