/*
 * Lets the user pick one sortable text column and a sort direction in a dialog. The constructor
 * keeps only the columns allowed for user sorting. The dialog is built on the first show and
 * reused afterwards, and each show preselects the choice from SortParameters. A radio button's id
 * is its column's position plus one. The direction ids are 1 for ascending and 2 for descending.
 * After the "Sort" button is pressed, the caller reads the result through getSortMapping and
 * getDirection.
 */
package ZallaTia.Controls.MultiRowList.Sort;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Okno wyboru sortowania: kolumna (spośród kolumn, które użytkownik może sortować) i kierunek.
 */
public class SortDialog
{
	/**
	 * Each caption is resolved through the Dictionary when the instance is created, with a
	 * fallback text after the lookup key.
	 */
	private final String TitleText = Dictionary.getInstance().translate("4c2d7e1a-8b3f-4e5a-9c6d-1e2f3a4b5c01", "Sortowanie", ContextType.UserMessage);
	private final String SortText = Dictionary.getInstance().translate("5d3e8f2b-9c4a-4f6b-8d7e-2f3a4b5c6d02", "Sortuj", ContextType.UserMessage);
	private final String AscendingText = Dictionary.getInstance().translate("6e4f9a3c-0d5b-4a7c-9e8f-3a4b5c6d7e03", "Rosnąco", ContextType.UserMessage);
	private final String DescendingText = Dictionary.getInstance().translate("7f5a0b4d-1e6c-4b8d-8f9a-4b5c6d7e8f04", "Malejąco", ContextType.UserMessage);

	private final Context _context;
	/**
	 * The order here defines the radio ids: the column at index i gets id i + 1.
	 */
	private final List<TextColumn> _columns = new ArrayList<>();
	private RadioGroup _columnsGroup;
	private RadioGroup _directionGroup;
	private Dialog _dialog;
	private OnClickListener _onClickListener;

	public SortDialog(Context context, List<IColumnInfo> columns)
	{
		_context = context;
		for (IColumnInfo column : columns)
		{
			if (column instanceof TextColumn && ((TextColumn) column).getCanUserSort())
			{
				_columns.add((TextColumn) column);
			}
		}
	}

	/**
	 * Listener przycisku "Sortuj"; po nim okno odczytuje wybór przez getSortMapping i getDirection.
	 */
	public void setOnClickListener(OnClickListener onClickListener)
	{
		_onClickListener = onClickListener;
	}

	public void show(SortParameters parameters) throws Exception
	{
		if (_dialog == null)
		{
			_dialog = createDialog();
		}
		// Clearing first means that null parameters, or a mapping matching no column, leave no
		// column selected rather than keeping the previous choice.
		_columnsGroup.clearCheck();
		for (int i = 0; i < _columns.size(); i++)
		{
			if (parameters != null && _columns.get(i).getName().equals(parameters.getSortMapping()))
			{
				// For example, if the mapping equals the name of the column at index 2, button id
				// 3 is checked.
				_columnsGroup.check(i + 1);
			}
		}
		boolean descending = parameters != null && parameters.getDirection() == SortDirection.Descending;
		// Anything other than Descending, including null parameters, selects ascending.
		_directionGroup.check(descending ? 2 : 1);
		_dialog.show();
	}

	private Dialog createDialog() throws Exception
	{
		LinearLayout content = new LinearLayout(_context);
		content.setOrientation(LinearLayout.VERTICAL);

		_columnsGroup = new RadioGroup(_context);
		for (int i = 0; i < _columns.size(); i++)
		{
			RadioButton button = new RadioButton(_context);
			// Ids start at 1 so that every id is positive, which lets getSortMapping treat a value
			// of 0 or less as no selection.
			button.setId(i + 1);
			button.setText(_columns.get(i).getCaption());
			_columnsGroup.addView(button);
		}
		content.addView(_columnsGroup);

		_directionGroup = new RadioGroup(_context);
		_directionGroup.setOrientation(RadioGroup.HORIZONTAL);
		RadioButton ascending = new RadioButton(_context);
		// Reusing ids 1 and 2 does not clash with the column buttons, because each group's checked
		// id is read separately.
		ascending.setId(1);
		ascending.setText(AscendingText);
		RadioButton descending = new RadioButton(_context);
		descending.setId(2);
		descending.setText(DescendingText);
		_directionGroup.addView(ascending);
		_directionGroup.addView(descending);
		content.addView(_directionGroup);

		// Wrapping the content in a scroll view keeps a long column list reachable.
		ScrollView scroll = new ScrollView(_context);
		scroll.addView(content);

		Dialog.Builder builder = new Dialog.Builder(_context);
		builder.setTitle(TitleText);
		builder.setContentView(scroll);
		builder.setActionButtonText(SortText);
		builder.setActionButtonListener(this::handleSortClicked);
		return builder.create();
	}

	private boolean handleSortClicked(View view) throws Exception
	{
		// With no column chosen, this returns false without calling the listener. Otherwise it
		// returns true if no listener is set, or the listener's own result.
		if (getSortMapping() == null)
		{
			return false;
		}
		return _onClickListener == null || _onClickListener.onClick(view);
	}

	/**
	 * Nazwa pola wybranej kolumny albo null, gdy nie wybrano kolumny.
	 */
	public String getSortMapping()
	{
		// Before the first show there is no group, so -1 is used, giving null. With three columns,
		// only ids 1 to 3 map to a name.
		int checked = _columnsGroup != null ? _columnsGroup.getCheckedRadioButtonId() : -1;
		return checked > 0 && checked <= _columns.size() ? _columns.get(checked - 1).getName() : null;
	}

	public SortDirection getDirection()
	{
		// This gives Ascending before the first show and whenever id 2 is not checked.
		return _directionGroup != null && _directionGroup.getCheckedRadioButtonId() == 2 ? SortDirection.Descending : SortDirection.Ascending;
	}

	public void cancel()
	{
		// This does nothing if the dialog was never created or is already hidden.
		if (_dialog != null && _dialog.isShowing())
		{
			_dialog.dismiss();
		}
	}
}
