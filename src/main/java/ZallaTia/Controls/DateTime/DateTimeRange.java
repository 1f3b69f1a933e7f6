/*
 * Adds an end time after the start. onTimePicked opens a second time dialog, stores the end in
 * _dateTo and the start in _dateFrom, then selects the start. formatDate appends the end only
 * while the date being shown equals that stored start.
 */
package ZallaTia.Controls.DateTime;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Pole przedziału czasu w jednym dniu: data z godziną początku (właściwość "Date") i godzina
 * końca wybierana po godzinie początku.
 */
public class DateTimeRange extends DateTimePicker
{
	private Date _dateTo = null;
	private Date _dateFrom = null;

	public DateTimeRange(Context context)
	{
		super(context);
	}

	public Date getDateTo()
	{
		return _dateTo;
	}

	@Override
	protected String formatDate(Date date)
	{
		String text = super.formatDate(date);
		// Any other date, such as one from setDate, from setValue or a clamped start, drops the
		// stored range.
		if (_dateTo != null && (_dateFrom == null || !_dateFrom.equals(date)))
		{
			_dateTo = null;
			_dateFrom = null;
		}
		if (_dateTo != null)
		{
			text += " - " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(_dateTo);
		}
		return text;
	}

	@Override
	protected void onTimePicked(final Calendar start)
	{
		// A copy, so the end can take new hours and minutes while the start keeps its own.
		final Calendar end = (Calendar) start.clone();
		new TimePickerDialog(getContext(), (picker, hour, minute) -> {
			end.set(Calendar.HOUR_OF_DAY, hour);
			end.set(Calendar.MINUTE, minute);
			// An end earlier than the start becomes the start: a start of 14:00 and an end of
			// 13:00 give 14:00 - 14:00.
			_dateTo = end.before(start) ? start.getTime() : end.getTime();
			// Both fields are set before selectDate because formatDate reads them while the date
			// is being shown.
			_dateFrom = start.getTime();
			selectDate(start.getTime());
		}, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
	}
}
