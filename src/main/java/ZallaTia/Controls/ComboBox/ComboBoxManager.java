/*
 * Keeps the combo box selection as a list of row values and matches them to the current DataSource
 * rows only when needed. A value set before the data is loaded therefore shows once its row
 * arrives. Every change of selection goes through setSelectedValues, which refreshes the combo box
 * text and reports to the combo box only when the values differ. The dialog is built lazily by
 * createContentView and kept until a new data source, a refresh or the delivery address option
 * drops it; showDialog marks the selected row on every opening. Taps, the action button, the clear
 * button and long presses all end in setSelectedValues.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Exception.LibraryException;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.DataSource.DataSource;

import pl.zallatia.android.wapromobile.utils.BinaryService;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The data and the selection of a combo box: its data source, the column it shows (column
 * mapping) and the column its value comes from (value mapping). The selection is kept as values,
 * so a value set before the data is loaded shows as soon as its row is there. Opens the choice
 * dialog built by ComboBoxContentFactory and ComboBoxContentView.
 */
public class ComboBoxManager
{
	private static final String AddDeliveryAddressText = Dictionary.getInstance().translate("f3a9c2d1-8b4e-4c7a-9e15-2d6b8f0a4c39", "Dodaj adres dostawy", ContextType.UserMessage);

	private final ComboBox _comboBox;
	private final ComboBoxContentFactory _contentFactory = new ComboBoxContentFactory();
	private ComboBoxContentView _contentView;
	/**
	 * Set together with _contentView in createContentView, so it is non-null whenever a dialog
	 * exists.
	 */
	private IListViewControl _list;

	private ComboBoxContentFactory.ListType _listType = ComboBoxContentFactory.ListType.List;
	private String _columnMapping;
	private String _valueMapping;
	private DataSource _dataSource;
	private ColumnsData _columnsData;
	private BinaryService _binaryService;
	private boolean _selectFirstItemIfOnlyOne;
	private boolean _choiceInDialog = true;
	private boolean _enableClear = true;
	private OnItemClicked _onLongClickItemListener;
	private OnApplyFilter _applyFilter;
	private final List<IControl> _filterControls = new ArrayList<>();

	private boolean _addDeliveryAddressMenuOption;
	private View.OnClickListener _addDeliveryAddressListener;

	/**
	 * Values read from the value column, or from the shown column when no value mapping is set;
	 * the first one is the single-choice value. They are compared with valuesEqual, never by row
	 * identity.
	 */
	private final List<Object> _selectedValues = new ArrayList<>();

	public ComboBoxManager(ComboBox comboBox)
	{
		_comboBox = comboBox;
	}

	//<editor-fold desc="Configuration">
	public void setListType(ComboBoxContentFactory.ListType listType)
	{
		_listType = listType;
	}

	public void setColumnMapping(String columnMapping)
	{
		_columnMapping = columnMapping;
	}

	public void setValueMapping(String valueMapping)
	{
		_valueMapping = valueMapping;
	}

	public String getValueMapping()
	{
		return _valueMapping;
	}

	public void setDataSource(DataSource dataSource)
	{
		_dataSource = dataSource;
		// A dialog built for the old data is dropped.
		_contentView = null;
		// The text is refreshed because the kept values may now find, or lose, their rows.
		_comboBox.updateText();
	}

	public void addColumnCollection(ColumnsData columnsData)
	{
		_columnsData = columnsData;
	}

	public void setBinaryService(BinaryService binaryService)
	{
		_binaryService = binaryService;
	}

	/**
	 * After a refresh that leaves a single row, that row is selected when nothing is.
	 */
	public void setSelectFirstItemIfOnlyOne(boolean selectFirstItemIfOnlyOne)
	{
		_selectFirstItemIfOnlyOne = selectFirstItemIfOnlyOne;
	}

	/**
	 * True: a tap only marks a row and the action button ("Wybierz") confirms the choice. False: a
	 * tap chooses the row and closes the dialog.
	 */
	public void setChoiceInDialog(boolean choiceInDialog)
	{
		_choiceInDialog = choiceInDialog;
	}

	public void setOnLongClickItemListener(OnItemClicked listener)
	{
		_onLongClickItemListener = listener;
	}

	/**
	 * Shows a button for adding a delivery address under the list of the dialog.
	 */
	public void setAddDeliveryAddressMenuOption(boolean enabled, View.OnClickListener listener)
	{
		_addDeliveryAddressMenuOption = enabled;
		_addDeliveryAddressListener = listener;
		// Dropping the dialog makes the next showDialog rebuild it with or without the button.
		_contentView = null;
	}

	void setEnableClear(boolean enableClear)
	{
		_enableClear = enableClear;
		// A dialog already built takes the change at once; one built later gets it in
		// createContentView.
		if (_contentView != null)
			_contentView.setEnableClear(enableClear);
	}

	void setOnApplyFilter(OnApplyFilter applyFilter)
	{
		_applyFilter = applyFilter;
	}

	void addFilterControl(IControl control)
	{
		_filterControls.add(control);
	}

	public void addBinding(Binding binding)
	{
		_comboBox.addBinding(binding);
	}
	//</editor-fold>

	//<editor-fold desc="Data">
	/**
	 * Loads the data again for the given context data (null keeps the previous context).
	 */
	public void refresh(EntityData data) throws Exception
	{
		// A data source must be set first, since _dataSource is used here without a null check.
		_dataSource.refresh(data);
		_contentView = null;

		DataRowCollection rows = _dataSource.getDataRowCollection();

		// Auto-selection happens only when nothing is selected. With one loaded row of value 42
		// and an empty selection, the selection becomes [42] and the change is reported; otherwise
		// only the text is refreshed.
		if (_selectedValues.isEmpty() && _selectFirstItemIfOnlyOne && rows != null && rows.size() == 1)
		{
			List<Object> values = new ArrayList<>();
			values.add(getRowValue(rows.get(0)));
			setSelectedValues(values);
		}
		else
		{
			_comboBox.updateText();
		}
	}

	private Object getRowValue(DataRow row)
	{
		// Without a value mapping the shown column also serves as the value.
		return row.getValue(_valueMapping != null ? _valueMapping : _columnMapping);
	}

	private DataRow findRow(Object value)
	{
		DataRowCollection rows = _dataSource != null ? _dataSource.getDataRowCollection() : null;

		if (rows != null && value != null)
		{
			for (DataRow row : rows)
			{
				// Linear search; the first row whose value matches wins, so duplicate values
				// resolve to the earliest row.
				if (valuesEqual(value, getRowValue(row)))
					return row;
			}
		}

		return null;
	}

	/**
	 * Numbers of different types (Integer 5, Long 5, Double 5.0) count as equal.
	 */
	private static boolean valuesEqual(Object first, Object second)
	{
		if (first == null || second == null)
			return first == second;
		if (first instanceof Number && second instanceof Number)
			return ((Number) first).doubleValue() == ((Number) second).doubleValue();
		// Other types fall back to comparing their text, so the String "5" equals the Integer 5.
		return first.equals(second) || first.toString().equals(second.toString());
	}

	/**
	 * The shown texts of the selected rows, joined with ", "; null when nothing is selected.
	 */
	public String getSelectedText()
	{
		if (_selectedValues.isEmpty())
			return null;

		StringBuilder text = new StringBuilder();
		for (Object value : _selectedValues)
		{
			DataRow row = findRow(value);
			Object rowText = row != null && _columnMapping != null ? row.getValue(_columnMapping) : null;

			if (text.length() > 0)
				text.append(", ");
			// A value whose row is not loaded adds an empty part: values [1, 3] with only row 1
			// ("A") loaded give "A, ".
			text.append(rowText != null ? rowText.toString() : "");
		}

		return text.toString();
	}
	//</editor-fold>

	//<editor-fold desc="Selection">
	public Object getSelectedObject()
	{
		return _selectedValues.isEmpty() ? null : _selectedValues.get(0);
	}

	/**
	 * @throws LibraryException when nothing is selected.
	 */
	public List<Object> getSelectedObjectList() throws LibraryException
	{
		if (_selectedValues.isEmpty())
			throw new LibraryException("Nie wybrano pozycji listy");
		return _selectedValues;
	}

	/**
	 * Selects the row with the given value; null clears the selection.
	 */
	public void setSelectedValue(Object value)
	{
		List<Object> values = new ArrayList<>();
		if (value != null)
			values.add(value);
		setSelectedValues(values);
	}

	/**
	 * Selects the row showing the given text, or else the row of the code (see findRowByText);
	 * null, or a text no row shows, clears the selection.
	 */
	public void setSelectedText(String text)
	{
		DataRow row = findRowByText(text, false);
		List<Object> values = new ArrayList<>();
		if (row != null)
			values.add(getRowValue(row));

		setSelectedValues(values);
	}

	/**
	 * The first row showing the text (unless codeOnly) or, failing that, the first whose text
	 * begins with it and " - " (a code "PL" finds "PL - Polska"); null when there is none.
	 */
	DataRow findRowByText(String text, boolean codeOnly)
	{
		DataRowCollection rows = _dataSource != null ? _dataSource.getDataRowCollection() : null;
		DataRow codeRow = null;

		if (rows != null && text != null && _columnMapping != null)
		{
			for (DataRow row : rows)
			{
				Object rowText = row.getValue(_columnMapping);
				// An exact match ends the search at once, even when a code match was found
				// earlier; with codeOnly the exact match is never tried.
				if (rowText != null && !codeOnly && text.equals(rowText.toString()))
					return row;
				// Only the first code match is kept, and " - " must follow the code directly, so
				// "PL" does not match a text starting "PLN - ".
				if (rowText != null && codeRow == null && rowText.toString().startsWith(text + " - "))
					codeRow = row;
			}
		}

		return codeRow;
	}

	/**
	 * Clears the marks of the dialog's list; the selection stays.
	 */
	void clearDialogList()
	{
		if (_contentView != null)
			_contentView.clear();
	}

	/**
	 * Replaces the selection; a change is reported to the combo box's bindings and listeners.
	 */
	void setSelectedValues(List<Object> values)
	{
		// A different size counts as a change at once. Equal sizes are compared pair by pair in
		// order, so [1, 2] against [2, 1] is a change while [5] against [5L] is not.
		boolean changed = values.size() != _selectedValues.size();
		for (int i = 0; !changed && i < values.size(); i++)
			changed = !valuesEqual(values.get(i), _selectedValues.get(i));

		_selectedValues.clear();
		_selectedValues.addAll(values);
		// The text is refreshed even without a change, since the same values may show other texts
		// after a data load.
		_comboBox.updateText();

		if (changed)
			_comboBox.onSelectionChanged();
	}
	//</editor-fold>

	//<editor-fold desc="Dialog">
	public Dialog getDialog()
	{
		return _contentView != null ? _contentView.getDialog() : null;
	}

	/**
	 * Opens the choice dialog (built on first use and after the data changes).
	 */
	public void showDialog() throws Exception
	{
		if (_contentView == null)
			createContentView();

		ListAdapter adapter = _list.getCustomAdapter();
		if (adapter instanceof ComboBoxAdapter)
			markSelectedRow((ComboBoxAdapter) adapter);

		// The clear button is enabled only while something is selected.
		_contentView.enableClearButton(!_selectedValues.isEmpty());
		_contentView.show();
	}

	public void closeDialog()
	{
		if (_contentView != null)
			_contentView.close();
	}

	private void markSelectedRow(ComboBoxAdapter adapter)
	{
		int position = -1;
		Object selected = getSelectedObject();
		// Only the first selected value is marked; when no row matches, the position stays -1 and
		// all marks are cleared.
		for (int i = 0; selected != null && i < adapter.getCount(); i++)
		{
			if (valuesEqual(selected, adapter.getItemValue(i)))
			{
				position = i;
				break;
			}
		}
		adapter.setLastSelectedItemPosition(position);
	}

	private void createContentView() throws Exception
	{
		ContentListParameter parameter = new ContentListParameter(_comboBox.getContext(), _listType, _dataSource, _columnMapping, _valueMapping);
		// Read from the enabled state at build time, so a later enable change applies only after
		// the dialog is rebuilt.
		parameter._isReadOnly = !_comboBox.isEnabled();
		// Confirmation is used only for a plain list with the choice in the dialog; a MultiRowList
		// always chooses on tap.
		parameter._isEnableConfirmation = _choiceInDialog && _listType == ComboBoxContentFactory.ListType.List;
		parameter._itemSelected = this::handleItemSelected;
		parameter._binaryService = _binaryService;
		parameter._businessFilterControls = _filterControls;
		parameter._columnsData = _columnsData;
		parameter._applyFilter = _applyFilter;

		_list = _contentFactory.createList(parameter);

		if (_list instanceof MultiRowList)
		{
			// The row index of a MultiRowList click is the index in the data source.
			MultiRowList multiRowList = (MultiRowList) _list;
			multiRowList.setOnItemClicked(index -> chooseRow(index, true));
		}

		_contentView = new ComboBoxContentView();
		_contentView.setEnableClear(_enableClear);
		// Clearing sets an empty selection, which is reported when something was selected, and
		// then closes the dialog.
		_contentView.setOnClearClickListener(view -> {
			setSelectedValue(null);
			closeDialog();
		});
		_contentView.setOnActionClickListener(view -> {
			confirmAdapterSelection();
			return true;
		});
		if (_onLongClickItemListener != null)
		{
			_contentView.setOnLongClickItemListener(index -> {
				// The long-pressed row is the one the listener works on.
				chooseRow(index, false);
				_onLongClickItemListener.itemClicked(index);
			});
		}

		// ComboBoxContentView makes the dialog full screen when this flag is false: a plain list
		// gets a window with a title, a MultiRowList the whole screen. The action button is shown
		// only when it confirms the choice.
		boolean plainList = _listType == ComboBoxContentFactory.ListType.List;
		_contentView.initialize(_comboBox.getContext(), _list, plainList, parameter._isEnableConfirmation, _comboBox.getLabelText(), _listType, false);

		if (_addDeliveryAddressMenuOption)
			addDeliveryAddressButton();
	}

	private void addDeliveryAddressButton() throws Exception
	{
		Button addButton = new Button(_comboBox.getContext());
		addButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addButton.setButtonStyle(ButtonStyle.Blue);
		addButton.setText(AddDeliveryAddressText);
		addButton.setOnClickListener(view -> {
			// The dialog is closed before the listener runs.
			closeDialog();
			if (_addDeliveryAddressListener != null)
				_addDeliveryAddressListener.onClick(view);
		});
		_contentView.getDialog().addDialogContent(addButton);
	}

	/**
	 * A tap on a plain list row: confirmed at once, or (with the choice in the dialog) only
	 * enables the action button.
	 */
	private void handleItemSelected()
	{
		try
		{
			ListAdapter adapter = _list.getCustomAdapter();

			// Same condition as _isEnableConfirmation in createContentView: the action button is
			// enabled only while a row is marked.
			if (_choiceInDialog && _listType == ComboBoxContentFactory.ListType.List)
			{
				_contentView.enableAcion(adapter instanceof ComboBoxAdapter && !((ComboBoxAdapter) adapter).getSelectedValues().isEmpty());
			}
			else
			{
				// The selection is confirmed first and the dialog closed afterwards, so the new
				// value is set before the dialog goes away.
				confirmAdapterSelection();
				closeDialog();
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	private void confirmAdapterSelection()
	{
		ListAdapter adapter = _list != null ? _list.getCustomAdapter() : null;

		// Any other adapter leaves the selection unchanged.
		if (adapter instanceof ComboBoxAdapter)
			setSelectedValues(((ComboBoxAdapter) adapter).getSelectedValues());
	}

	private void chooseRow(int index, boolean close)
	{
		DataRowCollection rows = _dataSource.getDataRowCollection();

		// With an index out of range or no rows the selection stays unchanged, but the dialog is
		// still closed when close is true.
		if (rows != null && index >= 0 && index < rows.size())
		{
			List<Object> values = new ArrayList<>();
			values.add(getRowValue(rows.get(index)));
			setSelectedValues(values);
		}

		if (close)
			closeDialog();
	}
	//</editor-fold>
}
