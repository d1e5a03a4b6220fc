// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this app; not the library itself.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * show() opens the platform DatePickerDialog at the builder's date, limited to its range; the
 * confirmed day (at 00:00:00) goes to the listener and becomes the start date of the next show().
 */
public class TimePickerView {
    private final TimePickerBuilder options;
    private final Calendar current = Calendar.getInstance();

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        if (options.date != null) current.setTimeInMillis(options.date.getTimeInMillis());
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(options.context, (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day, 0, 0, 0);
            current.setTimeInMillis(picked.getTimeInMillis());
            if (options.listener != null) options.listener.onTimeSelect(picked.getTime(), null);
        }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        if (options.startDate != null) dialog.getDatePicker().setMinDate(options.startDate.getTimeInMillis());
        if (options.endDate != null) dialog.getDatePicker().setMaxDate(options.endDate.getTimeInMillis());
        if (options.title != null) dialog.setTitle(options.title);
        if (options.submitText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, options.submitText, dialog);
        if (options.cancelText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, options.cancelText, dialog);
        dialog.setCanceledOnTouchOutside(options.cancelableOutside);
        dialog.show();
    }
}
