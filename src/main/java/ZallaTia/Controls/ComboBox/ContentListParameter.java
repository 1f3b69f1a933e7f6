/*
 * Carries the settings of one combo box dialog list from ComboBoxManager to
 * ComboBoxContentFactory. The manager passes the basic values to the constructor and then writes
 * the package-private fields directly. validate checks that the combination can build a list.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.TextBox.OnTextChanged;
import ZallaTia.DataSource.DataSource;

import pl.zallatia.android.wapromobile.utils.BinaryService;

import android.content.Context;

import java.util.List;

/**
 * Everything ComboBoxContentFactory needs to build the list of a combo box dialog.
 */
public class ContentListParameter
{
	Context _context;
	/**
	 * Fields left unset keep their defaults: false for each flag, null for each reference and
	 * ListType.Normal for the list style. The list type default is always overwritten by the
	 * constructor.
	 */
	ComboBoxContentFactory.ListType _listType = ComboBoxContentFactory.ListType.List;
	DataSource _dataSource;
	String _displayValueMapping;
	String _valueMapping;
	boolean _isContextTextEnabled;
	OnTextChanged _contextTextChanged;
	boolean _isReadOnly;
	boolean _isEnableConfirmation;
	boolean _isMultiChoice;
	OnListItemSelected _itemSelected;
	BinaryService _binaryService;
	List<IControl> _businessFilterControls;
	ColumnsData _columnsData;
	boolean _isBacklightSelector;
	OnApplyFilter _applyFilter;
	ListType _listStyle = ListType.Normal;

	public ContentListParameter(Context context, ComboBoxContentFactory.ListType listType, DataSource dataSource, String displayValueMapping, String valueMapping)
	{
		_context = context;
		_listType = listType;
		_dataSource = dataSource;
		_displayValueMapping = displayValueMapping;
		_valueMapping = valueMapping;
	}

	/**
	 * A list needs a context and a data source; a plain list also the column it shows, a
	 * MultiRowList its columns.
	 */
	public void validate() throws LibraryException
	{
		// The checks run in order and only the first missing item is reported; for example,
		// without a context a missing data source is not mentioned.
		String reason = null;

		if (_context == null)
			reason = "Brak kontekstu listy comboboxa.";
		else if (_dataSource == null)
			reason = "Brak źródła danych listy comboboxa.";
		else if (_listType == ComboBoxContentFactory.ListType.List && _displayValueMapping == null)
			reason = "Brak mapowania wyświetlanej kolumny comboboxa.";
		else if (_listType == ComboBoxContentFactory.ListType.MultiRowList && _columnsData == null)
			reason = "Brak kolumn listy wielowierszowej comboboxa.";

		if (reason != null)
		{
			String translatedInfo = Dictionary.getInstance().translate("5442ac13-7f48-48c7-bf34-1c040a6dc955", "Błąd w konfiguracji kontrolki.", ContextType.UserMessage);
			// The translated general message comes first and the specific reason is passed as the
			// second argument.
			throw new LibraryException(translatedInfo, reason);
		}
	}
}
