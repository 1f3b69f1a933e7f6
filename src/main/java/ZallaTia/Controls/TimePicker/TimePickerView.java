/*
 * Reuses the date field for time only: the text is always 24-hour HH:mm, while the dialog follows
 * the device's 12/24-hour setting. On confirm, hour and minute are written into the getCalendar
 * value, which is then passed to selectDate.
 */
package ZallaTia.Controls.TimePicker;

import ZallaTia.Controls.DatePicker.DatePickerView;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Pole godziny: po dotknięciu otwiera okno wyboru godziny; data pozostaje bez zmian.
 * Właściwość wiązania: "Date".
 */
public class TimePickerView extends DatePickerView
{
	public TimePickerView(Context context)
	{
		super(context);
	}

	@Override
	protected String formatDate(Date date)
	{
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
	}

	@Override
	protected void showPicker()
	{
		final Calendar calendar = getCalendar();
		new TimePickerDialog(getContext(), (picker, hour, minute) -> {
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			// Seconds and milliseconds are zeroed and the date fields are kept, so picking 9:05 on
			// a value of 14:30:45.123 gives 09:05:00.000 on the same day.
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			selectDate(calendar.getTime());
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
	}
}
