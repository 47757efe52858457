/*
 * Lets a user pick a date, optionally followed by a 24-hour time, through platform dialogs, and
 * writes each choice into the shared public calendar. showDatePicker starts a cycle. The date
 * listener opens the time dialog when time is included, and the abstract onDateTimeSet runs after
 * the last dialog of the cycle. getTimeMillis then reads the result from the calendar.
 */
package app.auth;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class DateTimePicker
{
	private Activity activity;
	private TimePickerDialog.OnTimeSetListener timeListener;
	private DatePickerDialog.OnDateSetListener dateListener;
	public Calendar calendar;
	private int timeDialogsShown = 0;
	private boolean includeTime = false;
	
	public DateTimePicker(Activity activity)
	{
		this.activity = activity;
		calendar = Calendar.getInstance();
		timeListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hour);
		        calendar.set(Calendar.MINUTE, minute);
		        onDateTimeSet();
			}
		};
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				calendar.set(Calendar.YEAR, year);
				// DatePicker months start at 0, as Calendar.MONTH does, so the value is stored as
				// given.
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				// The time dialog opens once per cycle, and timeDialogsShown resets in
				// showDatePicker and getTimeMillis. A second date pick within one cycle, with time
				// included, neither shows it nor calls onDateTimeSet.
				if(timeDialogsShown == 0 && includeTime)
				{
					// The true argument selects a 24-hour clock, and the dialog starts from the
					// calendar's current hour and minute.
					new TimePickerDialog(DateTimePicker.this.activity, timeListener, 
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
					timeDialogsShown++;
				}
				if(!includeTime) onDateTimeSet();
		
			}
		};
	}
	public final void showDatePicker(boolean timeIncluded)
	{
		includeTime = timeIncluded;
		timeDialogsShown = 0;
		new DatePickerDialog(DateTimePicker.this.activity, dateListener, 
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	public abstract void onDateTimeSet();
	
	public long getTimeMillis(boolean rtToGmt3)
	{
		timeDialogsShown = 0;
		// Once this is set, the calendar keeps GMT+3 for every later call, including calls with
		// false.
		if(rtToGmt3) calendar.setTimeZone(TimeZone.getTimeZone("GMT+3"));
		return calendar.getTimeInMillis();
	}
}
