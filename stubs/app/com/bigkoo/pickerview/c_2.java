package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView's time picker (not served), under the names its caller uses:
 * the platform date picker, kept to the range given and opening on the date given. The styling
 * calls of the builder are taken and have no effect.
 */
public class c_2 {

    /**
     * The picked date.
     */
    public interface b_2 {
        void onNext(Date date, View v);
    }

    /**
     * The builder.
     */
    public static class a_2 {
        private final Context context;
        private final b_2 listener;
        private Calendar start, end, date;

        public a_2(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        public a_2 a(boolean flag) {
            return this;
        }

        public a_2 a(boolean[] fields) {
            return this;
        }

        public a_2 a(float spacing) {
            return this;
        }

        public a_2 c(int color) {
            return this;
        }

        public a_2 d(int color) {
            return this;
        }

        public a_2 e(boolean flag) {
            return this;
        }

        public a_2 e(int size) {
            return this;
        }

        public a_2 h(int color) {
            return this;
        }

        public a_2 k(int color) {
            return this;
        }

        public a_2 a(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public a_2 a(Calendar date) {
            this.date = date;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }

    private final a_2 builder;
    private Calendar date;

    private c_2(a_2 builder) {
        this.builder = builder;
        this.date = builder.date != null ? builder.date : Calendar.getInstance();
    }

    public void a(Calendar date) {
        this.date = date;
    }

    /**
     * Shows the picker.
     */
    public void l() {
        DatePickerDialog dialog = new DatePickerDialog(builder.context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day);
            builder.listener.onNext(picked.getTime(), view);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (builder.start != null) {
            dialog.getDatePicker().setMinDate(builder.start.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(builder.end.getTimeInMillis());
        }
        dialog.show();
    }
}
