/*
 * Links a text box to a date picker. On each click it seeds the picker from the box's text,
 * registers a callback that writes the picked day back, and then triggers the picker. The two
 * exchange dates only as yyyy-MM-dd strings.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.TextBox.TextBox;

import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Click on the read-only text box of a Date attribute: opens the date picker on the day in the box
 * and writes the chosen day back into the text box as yyyy-MM-dd.
 */
public class AttributeTextChangedListener implements View.OnClickListener
{
	private static final String DateFormat = "yyyy-MM-dd";

	private final TextBox _textBox;
	private final DatePickerView _datePickerView;

	public AttributeTextChangedListener(TextBox textBox, DatePickerView datePickerView)
	{
		_textBox = textBox;
		_datePickerView = datePickerView;
	}

	@Override
	public void onClick(View view)
	{
		// Without a picker the click is ignored.
		if (_datePickerView == null)
			return;

		// The picker opens on the day already in the text box.
		try
		{
			String text = _textBox.getText() == null ? "" : _textBox.getText().toString();
			// Empty text gives a null date. Text not in yyyy-MM-dd form, such as "31.01", is
			// caught below and also gives null.
			_datePickerView.setDate(text.length() == 0 ? null : new SimpleDateFormat(DateFormat, Locale.getDefault()).parse(text));
		}
		catch (ParseException exception)
		{
			_datePickerView.setDate(null);
		}
		// The callback is registered on every click before the picker is triggered, so it is in
		// place when the user picks; a null date clears the box.
		_datePickerView.setOnSelectedChanged(() -> {
			Date date = _datePickerView.getDate();
			_textBox.setText(date == null ? "" : new SimpleDateFormat(DateFormat, Locale.getDefault()).format(date));
		});
		_datePickerView.performClick();
	}
}
