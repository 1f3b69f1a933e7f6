/*
 * Builds one Android input view per attribute kind, each bound to the
 * DocumentDetailAttributeService given at construction. Every view is first filled from getValue,
 * which yields null when the service has no AttributeValue, and only afterwards gets its change
 * listener, so showing the stored value never writes it back. Each change then goes through
 * setValue straight into that AttributeValue; no separate save step happens in this class.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;

/**
 * The input control of one line attribute, by the attribute's kind; each writes the value (as
 * text) into the attribute's value as soon as it changes: a date as yyyy-MM-dd, yes/no as 1/0, a
 * choice as the chosen AttributeDetailId. An emptied control leaves no value (null).
 */
public class AttributeControlFactory
{
	private static final String DateFormat = "yyyy-MM-dd";
	/**
	 * Caps the text and number boxes at 100 characters through an InputFilter, so typing past that
	 * is refused.
	 */
	private static final int MaxTextLength = 100;
	private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(8);

	private final Context _context;
	private final DocumentDetailAttributeService _attrService;

	public AttributeControlFactory(Context context, DocumentDetailAttributeService attrService)
	{
		_context = context;
		_attrService = attrService;
	}

	public View createTextView()
	{
		return createEditText(InputType.TYPE_CLASS_TEXT);
	}

	public View createIntegerView()
	{
		return createEditText(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	public View createRealView()
	{
		return createEditText(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	public View createYesNoView()
	{
		CheckBox checkBox = new CheckBox(_context);
		checkBox.setTextColor(Color.BLACK);
		checkBox.setText(_attrService.getAttribute().getName());
		// Only a stored "1" shows as checked; null or any other text shows unchecked, and
		// unchecking then writes "0" rather than clearing the value.
		checkBox.setChecked("1".equals(getValue()));
		checkBox.setOnCheckedChangeListener((button, isChecked) -> setValue(isChecked ? "1" : "0"));
		return checkBox;
	}

	/**
	 * A read-only text that opens a date picker on the date it shows (today when empty).
	 */
	public View createDateView()
	{
		final TextView textView = new TextView(_context);
		textView.setPadding(Padding, Padding, Padding, Padding);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(16f);
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setText(getValue() != null ? getValue() : "");
		// The picker starts from the text the view shows now, so a second tap opens on the date
		// chosen before.
		textView.setOnClickListener(view -> {
			final SimpleDateFormat format = new SimpleDateFormat(DateFormat, Locale.getDefault());
			Calendar calendar = Calendar.getInstance();
			String text = textView.getText().toString();
			try
			{
				if (!text.isEmpty())
					calendar.setTime(format.parse(text));
			}
			catch (ParseException ex)
			{
				// an unreadable value starts the picker at today
			}
			// DatePickerDialog and Calendar both count months from 0, so the picked month goes
			// into Calendar.set unchanged; the time of day carried over from now is dropped by the
			// date-only format.
			new DatePickerDialog(_context, (picker, year, month, day) -> {
				Calendar chosen = Calendar.getInstance();
				chosen.set(year, month, day);
				String value = format.format(chosen.getTime());
				textView.setText(value);
				setValue(value);
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		});
		return textView;
	}

	/**
	 * The attribute's details (dbo_AttributeDetail) to choose from.
	 */
	public View createComboBoxView() throws Exception
	{
		final ComboBox comboBox = new ComboBox(_context);
		comboBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		comboBox.setDialogMode(true);
		ComboBoxManager manager = comboBox.getManager();
		manager.setListType(ComboBoxContentFactory.ListType.List);
		manager.setColumnMapping("Name");
		manager.setValueMapping("AttributeDetailId");

		DataTable table = new DataTable();
		DataColumnCollection columns = new DataColumnCollection();
		columns.add(new DataColumn("Name"));
		columns.add(new DataColumn("AttributeDetailId"));
		table.loadColumns(columns);
		// Each detail becomes a row of Name and AttributeDetailId, matching the column and value
		// mappings set above, so the list shows names and a selection yields the id.
		List<AttributeDetail> details = new AttributeDetailRepository(null)
				.getAttributeDetailList(new EntityIdentity("AttributeId", _attrService.getAttribute().getAttributeId()));
		for (AttributeDetail detail : details)
			table.loadDataRow(new Object[]{detail.getName(), detail.getAttributeDetailId()});

		// Wraps the in-memory table as the combo's item source.
		DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
		dataSource.setItems(new Data(table));
		manager.setDataSource(dataSource);

		// The stored value is text, so it is turned back into an Integer to match the ids loaded
		// into the table.
		if (getValue() != null)
		{
			try
			{
				comboBox.setSelectedValue(Integer.valueOf(getValue()));
			}
			catch (NumberFormatException ex)
			{
				// a value that is no detail id selects nothing
			}
		}
		comboBox.addOnSelectedChanged(() -> {
			Object selected = comboBox.getSelectedValue();
			// Writes the chosen id as text, or null when the selection is cleared.
			setValue(selected != null ? selected.toString() : null);
		});
		return comboBox;
	}

	private EditText createEditText(int inputType)
	{
		EditText editText = new EditText(_context);
		editText.setInputType(inputType);
		editText.setSingleLine(true);
		editText.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(MaxTextLength)});
		editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editText.setText(getValue() != null ? getValue() : "");
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Every keystroke writes at once, so the stored value always matches the box; an
				// emptied box stores null rather than empty text.
				setValue(s.length() == 0 ? null : s.toString());
			}
		});
		return editText;
	}

	private String getValue()
	{
		AttributeValue value = _attrService.getAttributeValue();
		return value != null ? value.getValue() : null;
	}

	/**
	 * Any exception while writing goes to ExceptionHandler instead of reaching the Android
	 * listener that called setValue.
	 */
	private void setValue(String text)
	{
		try
		{
			_attrService.getAttributeValue().setValue(text);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}
}
