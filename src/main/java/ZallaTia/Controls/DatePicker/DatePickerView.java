/*
 * A read-only text field holding a Date. A tap on an enabled field opens the system date dialog,
 * seeded with the current value, and the chosen day passes through onDatePicked to selectDate.
 * selectDate clamps the date to the limits, shows it, fires the "Date" property change and then
 * the selection listener, while setDate and setValue only store and show. Subclasses change the
 * text by overriding formatDate and add steps after the day by overriding onDatePicked.
 */
package ZallaTia.Controls.DatePicker;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.TextBox.TextBox;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Pole daty: pokazuje wybraną datę, a po dotknięciu otwiera okno wyboru daty z ograniczeniem do
 * zakresu od daty minimalnej do maksymalnej. Właściwość wiązania: "Date".
 */
public class DatePickerView extends TextBox
{
	public static final String DateProperty = "Date";

	protected Date _date = null;
	private Date _minDate = null;
	private Date _maxDate = null;
	private boolean _shouldZeroTime = false;
	private OnSelectedChanged _onSelectedChanged;

	public DatePickerView(Context context)
	{
		super(context);
		// Not focusable, with no cursor or long press, so the text cannot be edited and a tap goes
		// to the click listener.
		setFocusable(false);
		setLongClickable(false);
		setCursorVisible(false);
		setOnClickListener(view -> {
			if (isEnabled())
			{
				showPicker();
			}
		});
	}

	//<editor-fold desc="Properties">
	public Date getDate()
	{
		return _date;
	}

	public void setDate(Date date)
	{
		_date = date;
		// A null date shows an empty field.
		setText(date != null ? formatDate(date) : "");
	}

	public void setMinDate(Date minDate)
	{
		_minDate = minDate;
	}

	public void setMaxDate(Date maxDate)
	{
		_maxDate = maxDate;
	}

	/**
	 * true: wybrana data ma czas 00:00:00.000.
	 */
	public void setShouldZeroTime(boolean shouldZeroTime)
	{
		_shouldZeroTime = shouldZeroTime;
	}

	public void setOnSelectedChanged(OnSelectedChanged onSelectedChanged)
	{
		_onSelectedChanged = onSelectedChanged;
	}
	//</editor-fold>

	protected String formatDate(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	protected Calendar getCalendar()
	{
		// Falls back to the current time when no date is set.
		Calendar calendar = Calendar.getInstance();
		if (_date != null)
		{
			calendar.setTime(_date);
		}
		return calendar;
	}

	/**
	 * Otwiera okno wyboru daty.
	 */
	protected void showPicker()
	{
		final Calendar calendar = getCalendar();
		DatePickerDialog dialog = new DatePickerDialog(getContext(), (picker, year, month, day) -> {
			// Only year, month and day change here. The time of day stays that of the stored date,
			// or the current time when none is set, unless it is zeroed below.
			calendar.set(year, month, day);
			if (_shouldZeroTime)
			{
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
			}
			onDatePicked(calendar);
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		if (_minDate != null)
		{
			// The dialog limits take milliseconds; the same bounds are applied again in
			// selectDate.
			dialog.getDatePicker().setMinDate(_minDate.getTime());
		}
		if (_maxDate != null)
		{
			dialog.getDatePicker().setMaxDate(_maxDate.getTime());
		}
		dialog.show();
	}

	/**
	 * Po wybraniu daty w oknie: kolejne okno (w pochodnych) albo ustawienie daty.
	 */
	protected void onDatePicked(Calendar calendar)
	{
		selectDate(calendar.getTime());
	}

	/**
	 * Ustawia datę wybraną przez użytkownika (z ograniczeniem do zakresu), powiadamia wiązanie
	 * i zdarzenie zmiany wyboru.
	 */
	public void selectDate(Date date)
	{
		// The date must not be null here while a limit is set. A date before the minimum becomes
		// the minimum itself, and likewise for the maximum.
		if (_minDate != null && date.before(_minDate))
		{
			date = _minDate;
		}
		if (_maxDate != null && date.after(_maxDate))
		{
			date = _maxDate;
		}
		setDate(date);
		onPropertyChange(DateProperty, date);
		if (_onSelectedChanged != null)
		{
			try
			{
				_onSelectedChanged.selectedChanged();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	@Override
	public Object getValue()
	{
		return _date;
	}

	@Override
	public void setValue(Object value)
	{
		// Any value that is not a Date clears the field.
		setDate(value instanceof Date ? (Date) value : null);
	}
}
