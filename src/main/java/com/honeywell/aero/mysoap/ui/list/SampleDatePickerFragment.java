/*
 * Shows a date picker dialog limited to a window that ends at the current moment and starts 60
 * days earlier, and reports the picked day to the listener as an M/d/yyyy string. setListener must
 * be called before a date is picked, because onDateSet calls the listener without checking it.
 */
package com.honeywell.aero.mysoap.ui.list;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.TimeZone;

public class SampleDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
    private DateSelectListener listener;

    public interface DateSelectListener {
        public void onDateSelected(String dateString);
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        Calendar calendar = Calendar.getInstance();
        // The fields are read in UTC first, so the default date and the top of the range follow
        // the UTC calendar day, not the local one.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        calendar.setTimeZone(timeZone);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Switching to the default zone and setting the same fields again gives a local instant
        // whose local fields match the UTC clock reading, which is the form DatePicker uses for
        // its bounds.
        timeZone = TimeZone.getDefault();
        calendar.setTimeZone(timeZone);
        calendar.set(year, month, day, hour, min);
        long selectMax = calendar.getTimeInMillis();
        // This moves the same calendar back 60 days, so it has to come after selectMax is read.
        calendar.add(Calendar.DAY_OF_MONTH,-60);
        long selectMin = calendar.getTimeInMillis();

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

        dialog.getDatePicker().setMinDate(selectMin);
        dialog.getDatePicker().setMaxDate(selectMax);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        //get data in M/d/yyyy format from selection made. Month is 0-11
        String dateString = ""+ (month + 1) +"/" + day + "/" + year;
        listener.onDateSelected(dateString);
    }
}
