/*
 * Shows a list whose first row is a single-line text box for a value that is not on the list. The
 * box is added as a header in the constructor, so the ListView wraps any adapter set later, and
 * getCustomAdapter unwraps it to reach the rows. Every edit of the box is passed whole to the
 * listener set by setContextTextChanged. clear resets both the typed text and, for a
 * ComboBoxAdapter, the remembered selection.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.Controls.TextBox.OnTextChanged;
import ZallaTia.Controls.TextBox.TextBox;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Iterator;

/**
 * A plain list with a text box above the rows, where a value that is not on the list (the context
 * text) can be typed.
 */
public class ListWithCustomValue extends ListView implements IListViewControl
{
	private final TextBox _contextTextBox;
	private OnTextChanged _contextTextChanged;

	public ListWithCustomValue(Context context)
	{
		super(context);

		_contextTextBox = new TextBox(context);
		_contextTextBox.setSingleLine(true);
		_contextTextBox.addTextChangedListener(new TextWatcher()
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
				// With no listener set, edits only change the box; an exception from the listener
				// goes to ExceptionHandler instead of leaving the text watcher.
				if (_contextTextChanged != null)
				{
					try
					{
						_contextTextChanged.changed(s.toString());
					}
					catch (Exception e)
					{
						ExceptionHandler.handleException(e);
					}
				}
			}
		});

		// Added as a header that cannot be selected as a list row; because a header exists,
		// getAdapter returns a HeaderViewListAdapter.
		addHeaderView(_contextTextBox, null, false);
	}

	public void setContextTextChanged(OnTextChanged contextTextChanged)
	{
		_contextTextChanged = contextTextChanged;
	}

	public void setContextTextEnabled(boolean enabled)
	{
		_contextTextBox.setEnabled(enabled);
		// GONE rather than INVISIBLE, so a disabled box takes no room above the rows.
		_contextTextBox.setVisibility(enabled ? VISIBLE : GONE);
	}

	public String getContextText()
	{
		return _contextTextBox.getTextValue();
	}

	@Override
	public void setCustomText(String customText)
	{
		_contextTextBox.setTextValue(customText);
	}

	/**
	 * The adapter with the rows (without the header holding the text box).
	 */
	@Override
	public ListAdapter getCustomAdapter()
	{
		ListAdapter adapter = getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * A plain list shows no columns.
	 */
	@Override
	public Iterator<IColumnInfo> getColumnIterator()
	{
		// Callers get null, not an empty iterator.
		return null;
	}

	@Override
	public void refreshColumns()
	{
	}

	@Override
	public void updateAvailableFilters()
	{
	}

	/**
	 * Clears the selection and the typed text.
	 */
	@Override
	public void clear()
	{
		ListAdapter adapter = getCustomAdapter();
		if (adapter instanceof ComboBoxAdapter)
			((ComboBoxAdapter) adapter).setLastSelectedItemPosition(-1);
		_contextTextBox.setTextValue(null);
	}
}
