/*
 * Dialog that shows a date picker with its calendar view hidden and reports the chosen date to an
 * OnDateSetListener when apply is pressed. The constructors only store the title, start date and
 * optional listener. onCreate inflates the layout and initializes the picker. The change callback
 * keeps the start fields current for the click handler.
 */
package com.quarator.emr.android.common.widgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.quarator.emr.android.common.R;

public class CustomDatePickerDialog extends Dialog implements DatePicker.OnDateChangedListener {
    private Button apply;
    private DatePicker startDatePicker;
    private int start_year;
    private int start_monthOfYear;
    private int start_dayOfMonth;
    private Context context;
    private String title;
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    /**
     * monthOfYear goes straight to DatePicker.init, so it follows DatePicker's convention: 0 is
     * January.
     */
    public CustomDatePickerDialog(Context context, String sTitle, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        this.context = context;
        this.title = sTitle;
        this.start_year = year;
        this.start_monthOfYear = monthOfYear;
        this.start_dayOfMonth = dayOfMonth;
        init();
    }

    public CustomDatePickerDialog(Context context, String sTitle, int theme, int year, int monthOfYear, int dayOfMonth) {
        super(context);

        this.context = context;
        this.title = sTitle;

        this.start_year = year;
        this.start_monthOfYear = monthOfYear;
        this.start_dayOfMonth = dayOfMonth;
        init();
    }

    /**
     * Only this constructor takes a listener. With the others, set one through
     * setOnDateSetListener before apply is pressed.
     */
    public CustomDatePickerDialog(Context context, String sTitle, DatePickerDialog.OnDateSetListener callBack, int theme,
            int year, int monthOfYear, int dayOfMonth) {
        super(context);
        this.context = context;
        this.title = sTitle;
        onDateSetListener = callBack;

        this.start_year = year;
        this.start_monthOfYear = monthOfYear;
        this.start_dayOfMonth = dayOfMonth;
        init();
    }

    private void init() {
        this.setCancelable(true);
        this.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_date_dialog);
        initViews();
        initValues();
    }

    private void initViews() {
        apply = (Button) findViewById(R.id.apply);
        apply.setOnClickListener(clickListener);

        startDatePicker = (DatePicker) findViewById(R.id.startDatePicker);
        startDatePicker.setCalendarViewShown(false);
        // Blocking descendant focus stops the picker's text fields from taking focus, so values
        // change only through the picker controls.
        startDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void initValues() {
        // Sets the start date and registers this dialog as the change listener in one call, so
        // each change updates the start fields.
        startDatePicker.init(start_year, start_monthOfYear, start_dayOfMonth, this);
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.onDateSetListener = dateSetListener;
    }

    @Override
    public void onDateChanged(DatePicker view,
                              int year, int monthOfYear, int dayOfMonth) {
        if (view == startDatePicker) {
            start_year = year;
            start_monthOfYear = monthOfYear;
            start_dayOfMonth = dayOfMonth;
        }
    }

    /**
     * Every click handled here dismisses the dialog. The listener is called only for apply and
     * only when one is set, and it gets null as its picker, so listeners must not use that
     * argument. Cancelling skips the listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.equals(apply) && null != onDateSetListener) {
                onDateSetListener.onDateSet(null, start_year, start_monthOfYear, start_dayOfMonth);
            }

            dismiss();
        }
    };
}
