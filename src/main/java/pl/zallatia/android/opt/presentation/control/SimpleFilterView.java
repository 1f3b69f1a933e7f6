/*
 * Keeps the user's column filters in _filterMap, one operation per column, apart from the business
 * filter entries the list supplies, and merges both in getFilterMap. The expected cycle is:
 * onOpenView builds controls from the current map, the controls' listeners edit the map and raise
 * _filterChanged, the list checks isFilterChanged and isBusinessFilterChanged and reads
 * getFilterMap, and finally it calls removeAllViews, which clears the flag and snapshots the
 * business control values as the new baseline. Items from the constructor or setItems only feed
 * the value lists of the choose-from-the-list filters.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.DisplayMeasure;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The filter panel of the filter drawer of a list held in memory. It is built each time the
 * drawer opens (onOpenView) from the list's columns that the user may filter: a text box for a
 * text column (Contains), a list of the values met in the items for a choose-from-the-list column
 * (the chosen values, IsEqualTo), a check box for a check column ("1", IsEqualTo), a from-to range
 * for a date column (Between, by the day); the business filters (combos) go first. The chosen
 * values make the filter map; the business filters' values are put into it by the list
 * (addOrUpdateBusinesFilterMap). The list removes the views once it has applied the filters.
 */
public abstract class SimpleFilterView extends LinearLayout
{
	private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(8);

	private final List<IColumnInfo> _columns;
	private List<?> _items;
	private final SlidingDrawer _slidingDrawer;
	private final List<IControl> _businessFilters;
	/**
	 * Column name to a one-entry map of operation and value; LinkedHashMap keeps the insertion
	 * order.
	 */
	private final Map<String, Map<FilterOperation, FilterValue>> _filterMap = new LinkedHashMap<>();
	private final Map<String, Map<FilterOperation, FilterValue>> _businessFilterMap = new LinkedHashMap<>();
	/**
	 * Values of the business controls at the last apply, at the same index as in _businessFilters.
	 */
	private final List<Object> _businessValues = new ArrayList<>();
	private boolean _filterChanged = false;

	public SimpleFilterView(Context context, List<IColumnInfo> columns, List<?> items, SlidingDrawer slidingDrawer, List<IControl> businessFilters)
	{
		super(context);
		_items = items;
		setOrientation(VERTICAL);
		setPadding(Padding, Padding, Padding, Padding);
		setBackgroundColor(Color.WHITE);
		_columns = columns != null ? columns : new ArrayList<IColumnInfo>();
		_slidingDrawer = slidingDrawer;
		_businessFilters = businessFilters != null ? businessFilters : new ArrayList<IControl>();
		// Taking the first snapshot here lets isBusinessFilterChanged compare against the initial
		// control values before any apply.
		rememberBusinessValues();
	}

	/**
	 * The value of the column in the item, for a choose-from-the-list filter.
	 */
	protected abstract String getColumnValue(Object item, String columnName);

	/**
	 * The distinct values of the column among the items, sorted.
	 */
	protected List<String> getColumnValues(String columnName)
	{
		// A TreeSet drops duplicates and sorts by String.compareTo, which is case-sensitive;
		// values "b", "a", "b", "" give "a", "b".
		java.util.TreeSet<String> values = new java.util.TreeSet<>();
		if (_items != null)
		{
			for (Object item : _items)
			{
				String value = getColumnValue(item, columnName);
				if (value != null && !value.isEmpty())
					values.add(value);
			}
		}
		return new ArrayList<>(values);
	}

	/**
	 * The items the value lists are made from.
	 */
	public void setItems(List<?> items)
	{
		_items = items;
	}

	/**
	 * Drops the items the value lists are made from (the list releases them).
	 */
	public void clearFilteredProductListCollection()
	{
		// With no items the list filters offer no values to choose from.
		_items = null;
	}

	//<editor-fold desc="Views">
	/**
	 * Builds the filter controls with the current values.
	 */
	public void onOpenView()
	{
		// Calls the parent's removeAllViews on purpose: the override would reset _filterChanged
		// and the business snapshot in the middle of an edit.
		super.removeAllViews();

		for (IControl control : _businessFilters)
		{
			if (control instanceof View)
			{
				View view = (View) control;
				// A business control still attached to the previous build's parent is detached
				// first, because a view that has a parent cannot be added again.
				if (view.getParent() instanceof ViewGroup)
					((ViewGroup) view.getParent()).removeView(view);
				addView(view);
			}
		}

		for (IColumnInfo column : _columns)
		{
			// Only TextColumn instances the user may filter get a control; other column types are
			// ignored.
			if (!(column instanceof TextColumn) || !((TextColumn) column).getCanUserFilter())
				continue;
			ColumnType type = ((TextColumn) column).getColumnType();
			if (type == ColumnType.CheckBox)
				addCheckFilter(column);
			else if (type == ColumnType.ChooseFromTheList)
				addListFilter(column);
			else if (type == ColumnType.Text)
				addTextFilter(column);
			else if (type == ColumnType.Date)
				addDateRangeFilter(column);
		}
	}

	/**
	 * Builds the views again when they are shown.
	 */
	public void refreshFilters()
	{
		// No children means the controls are not built, so the rebuild waits for the next
		// onOpenView.
		if (getChildCount() > 0)
			onOpenView();
	}

	/**
	 * Removing the views ends an editing of the filters: the changes count as applied.
	 */
	@Override
	public void removeAllViews()
	{
		super.removeAllViews();
		_filterChanged = false;
		rememberBusinessValues();
	}

	private void addTextFilter(final IColumnInfo column)
	{
		addView(createLabel(column.getCaption()));
		EditText editText = new EditText(getContext());
		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		Object value = getSingleValue(column.getName(), FilterOperation.Contains);
		// The stored text is set before the watcher is attached, so showing it does not mark the
		// filter changed.
		editText.setText(value != null ? value.toString() : "");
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
				String text = s.toString();
				// Emptying the box removes the column's filter rather than filtering on empty
				// text.
				putFilter(column.getName(), FilterOperation.Contains, text.isEmpty() ? null : text);
			}
		});
		addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void addCheckFilter(final IColumnInfo column)
	{
		CheckBox checkBox = new CheckBox(getContext());
		checkBox.setText(column.getCaption());
		checkBox.setTextColor(Color.BLACK);
		checkBox.setChecked("1".equals(getSingleValue(column.getName(), FilterOperation.IsEqualTo)));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Unchecking removes the filter, so an unchecked box means no filtering rather
				// than a match on "0".
				putFilter(column.getName(), FilterOperation.IsEqualTo, isChecked ? "1" : null);
			}
		});
		addView(checkBox);
	}

	private void addListFilter(final IColumnInfo column)
	{
		final Button button = new Button(getContext());
		button.setAllCaps(false);
		updateListButtonText(button, column);
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					showListDialog(button, column);
				}
				catch (Exception ex)
				{
					ExceptionHandler.handleException(ex);
				}
			}
		});
		addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void showListDialog(final Button button, final IColumnInfo column)
	{
		// Choices come from the items present now; a chosen value no longer among them starts
		// unchecked and is dropped at OK.
		final List<String> values = getColumnValues(column.getName());
		final ArrayList<String> chosen = new ArrayList<>(getChosenValues(column.getName()));
		final boolean[] checked = new boolean[values.size()];
		for (int i = 0; i < values.size(); i++)
			checked[i] = chosen.contains(values.get(i));

		new AlertDialog.Builder(getContext())
				.setTitle(column.getCaption())
				.setMultiChoiceItems(values.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked)
					{
						// Ticks only update the local array; Anuluj leaves the filter untouched.
						checked[which] = isChecked;
					}
				})
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ArrayList<String> result = new ArrayList<>();
						for (int i = 0; i < values.size(); i++)
						{
							if (checked[i])
								result.add(values.get(i));
						}
						// Stores the chosen texts as one list under IsEqualTo; choosing none
						// removes the filter.
						putFilter(column.getName(), FilterOperation.IsEqualTo, result.isEmpty() ? null : result);
						updateListButtonText(button, column);
					}
				})
				.setNegativeButton("Anuluj", null)
				.show();
	}

	/**
	 * Two buttons, "od" and "do", each opening a date dialog; an end left unchosen is open.
	 */
	private void addDateRangeFilter(final IColumnInfo column)
	{
		addView(createLabel(column.getCaption()));
		LinearLayout ends = new LinearLayout(getContext());
		for (int end = 0; end < 2; end++)
		{
			final int index = end;
			final Button button = new Button(getContext());
			button.setAllCaps(false);
			updateDateButtonText(button, column, index);
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDateDialog(button, column, index);
				}
			});
			ends.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		addView(ends, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void showDateDialog(final Button button, final IColumnInfo column, final int index)
	{
		Calendar calendar = Calendar.getInstance();
		// The dialog opens on that end's date if one is set, otherwise on today.
		Object shown = getDateRange(column.getName())[index];
		if (shown instanceof Date)
			calendar.setTime((Date) shown);

		DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
			{
				// GregorianCalendar built from year, month and day gives midnight of that day.
				putDateRangeEnd(button, column, index, new GregorianCalendar(year, month, dayOfMonth).getTime());
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// The neutral Wyczyść button opens that end by storing null for it.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Wyczyść", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				putDateRangeEnd(button, column, index, null);
			}
		});
		dialog.show();
	}

	private void putDateRangeEnd(Button button, IColumnInfo column, int index, Date date)
	{
		// Works on a copy, so the stored FilterValue's array is not changed before the new value
		// replaces it.
		Object[] range = getDateRange(column.getName());
		range[index] = date;
		// The filter is removed only when both ends are open; with just the start set the stored
		// value is the pair start and null.
		if (range[0] == null && range[1] == null)
		{
			putFilter(column.getName(), FilterOperation.Between, null);
		}
		else
		{
			FilterValue value = new FilterValue(range);
			value.setTimeDateFormat(TimeDateFormat.Date);
			setFilterValue(column.getName(), FilterOperation.Between, value);
		}
		updateDateButtonText(button, column, index);
	}

	/**
	 * A copy of the column's range, from and to; null for an open end.
	 */
	private Object[] getDateRange(String columnName)
	{
		Object value = getSingleValue(columnName, FilterOperation.Between);
		// Anything but a two-element array, including no filter at all, yields two open ends.
		return value instanceof Object[] && ((Object[]) value).length == 2 ? ((Object[]) value).clone() : new Object[2];
	}

	private void updateDateButtonText(Button button, IColumnInfo column, int index)
	{
		Object date = getDateRange(column.getName())[index];
		String end = index == 0 ? "od" : "do";
		button.setText(date instanceof Date ? end + ": " + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format((Date) date) : end);
	}

	private void updateListButtonText(Button button, IColumnInfo column)
	{
		List<String> chosen = getChosenValues(column.getName());
		// Example: caption Opis with A and B chosen shows "Opis: A, B"; with none chosen the
		// caption stands alone.
		button.setText(chosen.isEmpty() ? column.getCaption() : column.getCaption() + ": " + android.text.TextUtils.join(", ", chosen));
	}

	private TextView createLabel(String text)
	{
		TextView label = new TextView(getContext());
		label.setText(text);
		label.setTextColor(Color.DKGRAY);
		return label;
	}
	//</editor-fold>

	//<editor-fold desc="Filters">
	private void putFilter(String columnName, FilterOperation operation, Object value)
	{
		// A null value removes the column's whole entry, whatever operation it held.
		if (value == null)
			_filterMap.remove(columnName);
		else
			setFilterValue(columnName, operation, new FilterValue(value));
		// The flag is raised on every call, even when the value did not change.
		_filterChanged = true;
	}

	private Object getSingleValue(String columnName, FilterOperation operation)
	{
		Map<FilterOperation, FilterValue> filter = _filterMap.get(columnName);
		FilterValue value = filter != null ? filter.get(operation) : null;
		return value != null ? value.getValue() : null;
	}

	private List<String> getChosenValues(String columnName)
	{
		List<String> result = new ArrayList<>();
		Object value = getSingleValue(columnName, FilterOperation.IsEqualTo);
		// Choices restored by the list come as IsContainedIn.
		if (value == null)
			value = getSingleValue(columnName, FilterOperation.IsContainedIn);
		// Each item is turned into text with String.valueOf, so non-string choices still match the
		// listed texts.
		if (value instanceof List)
		{
			for (Object item : (List<?>) value)
				result.add(String.valueOf(item));
		}
		return result;
	}

	/**
	 * Sets the filter of the column to this one operation and value.
	 */
	public void setFilterValue(String columnName, FilterOperation operation, FilterValue value)
	{
		// A new map replaces the column's entry, so any other operation stored for the column is
		// dropped.
		Map<FilterOperation, FilterValue> filter = new LinkedHashMap<>();
		filter.put(operation, value);
		_filterMap.put(columnName, filter);
		_filterChanged = true;
	}

	/**
	 * A business filter's entry; null removes it.
	 */
	public void addOrUpdateBusinesFilterMap(String columnName, Map<FilterOperation, FilterValue> filter)
	{
		if (filter == null)
			_businessFilterMap.remove(columnName);
		else
			_businessFilterMap.put(columnName, filter);
	}

	/**
	 * The column filters and the business filters together.
	 */
	public Map<String, Map<FilterOperation, FilterValue>> getFilterMap()
	{
		Map<String, Map<FilterOperation, FilterValue>> result = new LinkedHashMap<>(_filterMap);
		// Business entries are added last, so one with the same column name overrides the user's
		// filter; each call returns a new map.
		result.putAll(_businessFilterMap);
		return result;
	}

	public int getActriveFilterCount()
	{
		// Counts columns, not operations, so a date range with both ends set counts once.
		return getFilterMap().size();
	}

	public boolean isFilterChanged()
	{
		return _filterChanged;
	}

	/**
	 * True when a business filter's value differs from the one applied last.
	 */
	public boolean isBusinessFilterChanged()
	{
		for (int i = 0; i < _businessFilters.size(); i++)
		{
			// Relies on _businessValues holding one entry per control in the same order, which
			// rememberBusinessValues keeps.
			if (!Objects.equals(getControlValue(_businessFilters.get(i)), _businessValues.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * Clears the column filters and the business filters (their controls too).
	 */
	public void clearAllFilters()
	{
		// Only a non-empty column map raises _filterChanged; the cleared business controls show up
		// through isBusinessFilterChanged instead.
		if (!_filterMap.isEmpty())
			_filterChanged = true;
		_filterMap.clear();
		_businessFilterMap.clear();
		for (IControl control : _businessFilters)
			control.setValue(null);
	}

	private void rememberBusinessValues()
	{
		_businessValues.clear();
		for (IControl control : _businessFilters)
			_businessValues.add(getControlValue(control));
	}

	private static Object getControlValue(IControl control)
	{
		try
		{
			return control.getValue();
		}
		catch (Exception ex)
		{
			// A control whose value cannot be read counts as null, so it matches a null snapshot.
			return null;
		}
	}
	//</editor-fold>
}
