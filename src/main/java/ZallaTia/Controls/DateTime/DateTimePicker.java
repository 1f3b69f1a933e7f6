/*
 * Extends the date field so that the chosen day is followed by a time dialog; only that time
 * dialog's answer reaches selectDate, through onTimePicked.
 */
package ZallaTia.Controls.DateTime;

import ZallaTia.Controls.DatePicker.DatePickerView;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Pole daty z godziną: po wyborze daty otwiera okno wyboru godziny. Właściwość wiązania: "Date".
 */
public class DateTimePicker extends DatePickerView
{
	public DateTimePicker(Context context)
	{
		super(context);
	}

	@Override
	protected String formatDate(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	@Override
	protected void onDatePicked(final Calendar calendar)
	{
		// If the time dialog is cancelled, nothing is selected and the field keeps its old value.
		new TimePickerDialog(getContext(), (picker, hour, minute) -> {
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			// Seconds and milliseconds are zeroed, so 14:35:42 becomes 14:35:00.000.
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			onTimePicked(calendar);
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
	}

	protected void onTimePicked(Calendar calendar)
	{
		selectDate(calendar.getTime());
	}
}
