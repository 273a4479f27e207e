package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView's time picker (not served), with the calls its caller makes:
 * the platform date picker, kept to the range given and opening on the date given. The styling
 * calls of the builder are taken and have no effect.
 */
public class TimePickerView {

    /**
     * The picked date.
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar start, end, date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        /**
         * The chosen columns are ignored: this stub always shows the platform year, month and day
         * picker, while the library shows only the columns set true, time ones included.
         */
        public Builder setType(boolean[] fields) {
            return this;
        }

        public Builder setLineSpacingMultiplier(float spacing) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private Calendar date;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        this.date = builder.date != null ? builder.date : Calendar.getInstance();
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(builder.context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day);
            builder.listener.onTimeSelect(picked.getTime(), view);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (builder.start != null) {
            dialog.getDatePicker().setMinDate(builder.start.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(builder.end.getTimeInMillis());
        }
        dialog.show();
    }
}
