/*
 * Turns the rows of a DataSource into Label views for the combo box dialog list and keeps the
 * marked rows as positions. A tap goes through handleItemClick, which updates the marks, redraws
 * and then forwards the click, so ComboBoxManager reads getSelectedValues already updated.
 * setLastSelectedItemPosition lets the manager mark the current selection each time the dialog
 * opens.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a combo box list: the display column of each data row. A tap selects the row (in
 * multi-choice mode it toggles it) and is passed to the item click listener. In confirmation and
 * multi-choice mode, where the dialog stays open, the selected rows are marked.
 */
public class ComboBoxAdapter extends BaseAdapter
{
	private static final int SelectedBackgroundColor = Color.rgb(200, 220, 240);
	private static final float TextSize = 16f;
	private static final int RowPadding = DisplayMeasure.getInstance().scalePixelLength(12);

	private final Context _context;
	private final DataSource _dataSource;
	private final String _displayValueMapping;
	private final String _valueMapping;

	private boolean _enableConfirmationMode;
	private boolean _multichoiceMode;
	/**
	 * Positions in the order they were marked; outside multi-choice mode it holds at most one.
	 */
	private final List<Integer> _selectedPositions = new ArrayList<>();
	private AdapterView.OnItemClickListener _onItemClickListener;

	public ComboBoxAdapter(Context context, DataSource dataSource, String displayValueMapping, String valueMapping)
	{
		_context = context;
		_dataSource = dataSource;
		_displayValueMapping = displayValueMapping;
		_valueMapping = valueMapping;
	}

	private DataRowCollection getRows()
	{
		return _dataSource != null ? _dataSource.getDataRowCollection() : null;
	}

	@Override
	public int getCount()
	{
		DataRowCollection rows = getRows();
		// A missing data source or row collection counts as an empty list, so the list view asks
		// for no items.
		return rows != null ? rows.size() : 0;
	}

	@Override
	public DataRow getItem(int position)
	{
		return getRows().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * The value column of a row (the display column when no value column is set).
	 */
	public Object getItemValue(int position)
	{
		return getItem(position).getValue(_valueMapping != null ? _valueMapping : _displayValueMapping);
	}

	public String getItemText(int position)
	{
		Object text = getItem(position).getValue(_displayValueMapping);
		return text != null ? text.toString() : "";
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		// A recycled Label may still show another row's text, background and click listener, so
		// every property is set again below.
		Label label = convertView instanceof Label ? (Label) convertView : new Label(_context);

		label.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);
		label.setTextSize(TextSize);
		label.setText(getItemText(position));
		// Marked rows are shown while the dialog stays open for a confirmation or more choices.
		boolean marked = (_enableConfirmationMode || _multichoiceMode) && _selectedPositions.contains(position);
		label.setBackgroundColor(marked ? SelectedBackgroundColor : Color.TRANSPARENT);
		// The listener captures this position and replaces the one left from the row the view
		// showed before.
		label.setOnClickListener(view -> handleItemClick(parent, view, position));

		return label;
	}

	private void handleItemClick(ViewGroup parent, View view, int position)
	{
		if (_multichoiceMode)
		{
			if (_selectedPositions.contains(position))
				_selectedPositions.remove(Integer.valueOf(position));
			else
				_selectedPositions.add(position);
		}
		else
		{
			// Single choice: the tapped row replaces any earlier mark.
			_selectedPositions.clear();
			_selectedPositions.add(position);
		}

		// Redraws the marks before the listener runs, so the listener already sees the new
		// selection in getSelectedValues.
		notifyDataSetChanged();

		if (_onItemClickListener != null)
		{
			// The Label is its own click target, so the parent is passed only when it is an
			// AdapterView and null otherwise; the id is the position, as getItemId returns.
			AdapterView<?> adapterView = parent instanceof AdapterView ? (AdapterView<?>) parent : null;
			_onItemClickListener.onItemClick(adapterView, view, position, position);
		}
	}

	public void setEnableConfirmationMode(boolean enable)
	{
		_enableConfirmationMode = enable;
	}

	public void setMultichoiceMode(boolean multichoiceMode)
	{
		_multichoiceMode = multichoiceMode;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		_onItemClickListener = listener;
	}

	/**
	 * Marks one row as selected; -1 clears the selection.
	 */
	public void setLastSelectedItemPosition(int position)
	{
		_selectedPositions.clear();
		if (position >= 0)
			_selectedPositions.add(position);
		notifyDataSetChanged();
	}

	/**
	 * Values of the selected rows, in the order they were selected.
	 */
	public List<Object> getSelectedValues()
	{
		List<Object> values = new ArrayList<>();
		for (Integer position : _selectedPositions)
		{
			// Positions past the end, left from before the data shrank, are skipped.
			if (position < getCount())
				values.add(getItemValue(position));
		}
		return values;
	}
}
