// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this app; not the library itself.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Collects the options of a date picker. Date, range, title, button texts and outside-cancel are
 * used; type, cyclic, dialog mode and labels only style the original wheels and are ignored.
 */
public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener listener;
    public Calendar date, startDate, endDate;
    public String title, submitText, cancelText;
    public boolean cancelableOutside = true;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** year, month, day, hours, minutes, seconds: the platform date dialog always shows a date. */
    public TimePickerBuilder setType(boolean[] type) { return this; }

    public TimePickerBuilder setCancelText(String text) { cancelText = text; return this; }

    public TimePickerBuilder setSubmitText(String text) { submitText = text; return this; }

    public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }

    public TimePickerBuilder setTitleText(String text) { title = text; return this; }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) { cancelableOutside = cancelable; return this; }

    /**
     * Ignored here; in Android-PickerView it makes the wheels wrap around at their ends.
     */
    public TimePickerBuilder isCyclic(boolean cyclic) { return this; }

    public TimePickerBuilder setRangDate(Calendar start, Calendar end) { startDate = start; endDate = end; return this; }

    /**
     * Ignored here; the library shows the picker as a dialog when this is true.
     */
    public TimePickerBuilder isDialog(boolean dialog) { return this; }

    /**
     * Ignored here; the library draws these unit labels beside its wheels.
     */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) { return this; }

    public TimePickerView build() { return new TimePickerView(this); }
}
