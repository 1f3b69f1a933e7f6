/*
 * A vertical panel that combines a header or sliding filter drawer, a record-count label and an
 * inner ListView fed by a private adapter. refreshAdapter copies the source rows that pass the
 * filter map and the quick search into _visibleRows, sorts them, trims the selection to them and
 * redraws; the adapter then builds each item from the text columns. Filters come from
 * setFilterValue, restored maps or the drawer's column filter view when the drawer closes. Sort
 * choices come from the sort dialog. Clicks report a row's index in the data source, and choices
 * can be saved in shared preferences under a key.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.List.IListView;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.Filter.QuickSearchView;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Controls.Panel;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.DataSource;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pl.zallatia.android.opt.presentation.control.SimpleFilterView;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;

/**
 * Lista wielowierszowa: pokazuje wiersze źródła danych w układzie kolumn (każda pozycja ma kilka
 * linii), sortuje je, filtruje, przeszukuje i zgłasza kliknięcia oraz zaznaczenia.
 */
public class MultiRowList extends Panel implements IListViewControl, IMenuSupport
{
	/**
	 * Polish collation, so text sorts by that language's alphabet rules rather than by character
	 * code.
	 */
	private static final Collator TextCollator = Collator.getInstance(new Locale("pl", "PL"));
	/**
	 * Raw pixels, not density-scaled; it is also the minimum right padding of each cell.
	 */
	private static final int RowPadding = 12;
	/**
	 * Used both for the list's press selector and for the background of selected rows.
	 */
	private static final int SelectedRowColor = Color.rgb(204, 229, 255);
	/**
	 * Rodzaje kolumn pokazywane tekstem (obrazy i paski postępu lista pomija).
	 */
	private static final EnumSet<ColumnType> TextColumnTypes = EnumSet.of(ColumnType.Text, ColumnType.Number, ColumnType.Date, ColumnType.CheckBox, ColumnType.ChooseFromTheList);

	/**
	 * These are instance fields, unlike EmptyView's static text, so the strings are translated
	 * again for each list built.
	 */
	private final String FilterText = Dictionary.getInstance().translate("1a2b3c4d-5e6f-4a7b-8c9d-0e1f2a3b4c10", "Filtruj", ContextType.UserMessage);
	private final String SortText = Dictionary.getInstance().translate("2b3c4d5e-6f7a-4b8c-9d0e-1f2a3b4c5d11", "Sortuj", ContextType.UserMessage);
	private final String SearchText = Dictionary.getInstance().translate("3c4d5e6f-7a8b-4c9d-8e1f-2a3b4c5d6e12", "Szukaj", ContextType.UserMessage);
	private final String RecordsCountText = Dictionary.getInstance().translate("4d5e6f7a-8b9c-4d0e-9f2a-3b4c5d6e7f13", "Liczba pozycji: ", ContextType.UserMessage);

	//<editor-fold desc="Fields">
	private final BinaryService _binaryService;
	private final ListType _listType;
	private final boolean _isDialogList;

	private final Header _header;
	private final TouchSlidingDrawer _drawer;
	private final Panel _filtersPanel;
	private final SimpleFilterView _columnFilterView;
	private final QuickSearchView _searchView;
	private final TextView _recordsCountLabel;
	private final ListView _list;
	/**
	 * Created in the field initializer, before the constructor body hands it to the inner list.
	 */
	private final RowsAdapter _adapter = new RowsAdapter();

	/**
	 * Cleared and refilled in place by addColumnCollection and never replaced, since the column
	 * filter view and sort dialog receive this list object.
	 */
	private final List<IColumnInfo> _columns = new ArrayList<>();
	/**
	 * The default sort taken from the column data; setDataSource passes it on to a DataSource.
	 */
	private final List<SortSpecification> _columnsSortSpecifications = new ArrayList<>();
	/**
	 * Rows left after filtering, search and sort. Adapter positions index into this list, not into
	 * the source.
	 */
	private final List<DataRow> _visibleRows = new ArrayList<>();
	/**
	 * Holds row objects matched by equals; refreshAdapter drops any that are no longer visible.
	 */
	private final List<DataRow> _selectedItems = new ArrayList<>();
	/**
	 * Maps a column name to the filters on that column. A row must pass every filter of every
	 * column, tested in insertion order. An empty map means the list is unfiltered.
	 */
	private final Map<String, Map<FilterOperation, FilterValue>> _filterMap = new LinkedHashMap<>();
	/**
	 * Columns whose entries in the filter map come from the drawer's column filters.
	 */
	private final Set<String> _columnFilterNames = new HashSet<>();
	private final List<MenuItem> _menuItems = new ArrayList<>();
	private final MenuItem _filterMenuItem = new MenuItem();
	private final MenuItem _sortMenuItem = new MenuItem();
	private final MenuItem _searchMenuItem = new MenuItem();

	private IDataSource _dataSource;
	private SortParameters _sortParameters;
	private SortDialog _sortDialog;
	private OnItemClicked _onItemClicked;
	private OnItemClicked _onLongItemClicked;
	private OnApplyFilter _onApplyFilter;
	private boolean _multiChoice = false;
	private boolean _itemsClickable = true;
	private boolean _showRecordsCount = false;
	private boolean _backlightSelector = true;
	private boolean _sortFilterMenuHidden = false;
	private String _customText;
	private String _rememberKey;
	/**
	 * Columns whose sort choice may be saved; setRememberChoicesOptions replaces this list with
	 * the one it is given.
	 */
	private List<String> _rememberColumns = new ArrayList<>();
	private List<String> _rememberFilterColumns = new ArrayList<>();
	private ListType _listStyle = ListType.Normal;
	//</editor-fold>

	public MultiRowList(Context context, BinaryService binaryService)
	{
		this(context, binaryService, ListType.Normal, false);
	}

	/**
	 * @param listType Simple: lista bez wyszukiwania, filtrów i sortowania.
	 * @param isDialogList true dla listy wyboru w oknie comboboxa.
	 */
	public MultiRowList(Context context, BinaryService binaryService, ListType listType, boolean isDialogList)
	{
		this(context, null, binaryService, listType, isDialogList);
	}

	/**
	 * The list as a layout declares it: class="ZallaTia.Controls.MultiRowList.MultiRowList$InLayout".
	 * A (Context, AttributeSet) constructor of MultiRowList itself would make the callers'
	 * new MultiRowList(context, null) ambiguous.
	 */
	public static class InLayout extends MultiRowList
	{
		public InLayout(Context context, AttributeSet attrs)
		{
			// A layout cannot pass these values, so the shared BinaryService and a full,
			// non-dialog list are used.
			super(context, attrs, BinaryService.getInstance(), ListType.Normal, false);
		}
	}

	protected MultiRowList(Context context, AttributeSet attrs, BinaryService binaryService, ListType listType, boolean isDialogList)
	{
		// Uses Panel's (Context, AttributeSet) constructor, so attributes from a layout reach the
		// panel.
		super(context, attrs);
		_binaryService = binaryService;
		_listType = listType;
		_isDialogList = isDialogList;
		setOrientation(VERTICAL);

		_header = new Header(context, false);
		_filtersPanel = new Panel(context);
		_filtersPanel.setOrientation(VERTICAL);
		_searchView = new QuickSearchView(context);
		// Each keystroke in the search box reruns the whole filter, search and sort pass.
		_searchView.setOnSearch(this::refreshAdapter);
		// Cell values are read through getRowValue, so a column missing from a row counts as null
		// instead of failing.
		_columnFilterView = new SimpleFilterView(context, _columns, null, null, null)
		{
			@Override
			protected String getColumnValue(Object item, String columnName)
			{
				Object value = getRowValue((DataRow) item, columnName);
				return value != null ? value.toString() : null;
			}
		};

		// A Simple list adds only the header and leaves _drawer null; every use of the drawer
		// below checks for that.
		if (listType == ListType.Simple)
		{
			_drawer = null;
			addView(_header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			// The header becomes the drawer's handle. The business filter panel and the column
			// filter view are stacked as its content, and the search bar goes into its search
			// slot.
			_drawer = new TouchSlidingDrawer(context, _header);
			_drawer.addContentView(_filtersPanel);
			_drawer.addContentView(_columnFilterView);
			_drawer.setSearchPanelView(_searchView);
			_drawer.setOnTouchSlidingDrawerListener(new TouchSlidingDrawer.OnTouchSlidingDrawerListener()
			{
				@Override
				public void onTouchSlidingDrawerOpened(TouchSlidingDrawer drawer)
				{
				}

				@Override
				public void onTouchSlidingDrawerClosed(TouchSlidingDrawer drawer) throws Exception
				{
					// Filters take effect when the drawer closes; opening it or changing values
					// inside it does not refilter.
					applyDrawerFilters();
				}

				@Override
				public void onTouchSlidingDrawerBeforeOpen(TouchSlidingDrawer drawer)
				{
					// The view receives the unfiltered source rows before every opening, so its
					// value choices include rows hidden by the current filters.
					_columnFilterView.setItems(getRows());
					_columnFilterView.onOpenView();
				}
			});
			addView(_drawer);
		}

		_recordsCountLabel = new TextView(context);
		// Hidden until setShowListRecordsCount(true), although its text is updated on every
		// refresh.
		_recordsCountLabel.setVisibility(View.GONE);
		addView(_recordsCountLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// No choice mode: the selection is kept in _selectedItems and drawn by the adapter, not by
		// the ListView.
		_list = new ListView(context, false);
		_list.setAdapter(_adapter);
		_list.setOnItemClickListener((parent, view, position, id) -> handleItemClick(position));
		_list.setOnItemLongClickListener((parent, view, position, id) -> handleItemLongClick(position));
		// Height 0 with weight 1 lets the list take all the height left after the header or drawer
		// and the count label.
		addView(_list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		initializeMenuItems();
	}

	//<editor-fold desc="Menu">
	private void initializeMenuItems()
	{
		_filterMenuItem.setName(FilterText);
		_filterMenuItem.setOnClickListener(view -> openFilters());
		_sortMenuItem.setName(SortText);
		_sortMenuItem.setOnClickListener(view -> showSortDialog());
		_searchMenuItem.setName(SearchText);
		// Acts as a toggle: a visible search bar is hidden and cleared, and a hidden one is shown.
		_searchMenuItem.setOnClickListener(view -> showSearch(_searchView.getVisibility() != View.VISIBLE));
		// The items are set up for every list, but only a Normal list exposes them; a Simple
		// list's menu starts empty.
		if (_listType != ListType.Simple)
		{
			_menuItems.add(_filterMenuItem);
			_menuItems.add(_sortMenuItem);
			_menuItems.add(_searchMenuItem);
		}
	}

	@Override
	public List<MenuItem> getMenuItems()
	{
		return _menuItems;
	}

	public void setFilterIcon(Drawable icon)
	{
		_filterMenuItem.setImage(icon);
	}

	public void setSortIcon(Drawable icon)
	{
		_sortMenuItem.setImage(icon);
	}

	public void setSearchIcon(Drawable icon)
	{
		_searchMenuItem.setImage(icon);
	}

	public void hideSortFilterMenu(boolean hide)
	{
		_sortFilterMenuHidden = hide;
		// The search item is hidden along with the filter and sort items.
		_filterMenuItem.setVisible(!hide);
		_sortMenuItem.setVisible(!hide);
		_searchMenuItem.setVisible(!hide);
	}

	/**
	 * Dodaje pozycję menu listy w miejscu wskazanym indeksem.
	 */
	public void addControl(MenuItem item, ControlLayoutInfo layoutInfo)
	{
		Integer index = layoutInfo != null ? layoutInfo.getIndex() : null;
		// With no index, or one outside 0 to size-1, the item is appended. Example with three
		// items: index 1 inserts between the first and second items, while index 3 appends through
		// the else branch.
		if (index != null && index >= 0 && index < _menuItems.size())
		{
			_menuItems.add(index, item);
		}
		else
		{
			_menuItems.add(item);
		}
	}

	public void addControl(MenuItem item, ControlLayoutInfo layoutInfo, boolean visible)
	{
		item.setVisible(visible);
		addControl(item, layoutInfo);
	}

	/**
	 * Kontrolka dodana do listy jest filtrem biznesowym, pokazywanym w wysuwanym panelu.
	 */
	@Override
	public void addControl(IControl control, ControlLayoutInfo layoutInfo)
	{
		// Controls added this way go into the drawer's panel, not into the rows.
		_filtersPanel.addControl(control, layoutInfo);
	}

	public void setBusinessFilterControls(List<IControl> controls)
	{
		// A null list adds nothing; each control is appended without layout info.
		if (controls != null)
		{
			for (IControl control : controls)
			{
				_filtersPanel.addControl(control, null);
			}
		}
	}

	private void openFilters()
	{
		try
		{
			if (_drawer != null)
			{
				// Toggles the drawer with animation. A Simple list has no drawer and ignores the
				// filter item.
				_drawer.setOpen(!_drawer.isOpen(), true);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	private void showSortDialog()
	{
		try
		{
			// Built on first use and kept afterwards; addColumnCollection drops it so the next
			// opening sees the new columns.
			if (_sortDialog == null)
			{
				_sortDialog = new SortDialog(getContext(), _columns);
				_sortDialog.setOnClickListener(view -> {
					// The dialog's choice replaces the sort, is saved if its column is remembered,
					// and then the rows are sorted again.
					setSortParameters(new SortParameters(_sortDialog.getSortMapping(), _sortDialog.getDirection()));
					rememberSort();
					sort();
					return true;
				});
			}
			// Receives the current parameters, which are null until a sort is chosen.
			_sortDialog.show(_sortParameters);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	private void showSearch(boolean show)
	{
		try
		{
			if (_drawer != null)
			{
				_drawer.setSearchPanelVisibility(show ? View.VISIBLE : View.GONE);
			}
			else
			{
				_searchView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
			// Hiding also empties the search text, which through the text watcher refreshes the
			// rows without the search.
			if (!show)
			{
				_searchView.clear();
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}
	//</editor-fold>

	//<editor-fold desc="Header and look">
	public void showHeader(boolean show)
	{
		_header.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setTitle(String title)
	{
		_header.setTextValue(title);
	}

	public void setHeaderStyle(BackgroundStyle style)
	{
		_header.setStyle(style);
	}

	public void setShowListRecordsCount(boolean show)
	{
		_showRecordsCount = show;
		_recordsCountLabel.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void disableSelector(boolean disable)
	{
		// The selector is the ListView's own press highlight; disabling it swaps in a transparent
		// one. Selected rows are coloured separately by the adapter.
		_list.setSelector(disable ? new ColorDrawable(Color.TRANSPARENT) : new ColorDrawable(SelectedRowColor));
	}

	/**
	 * Czy zaznaczone pozycje mają podświetlone tło.
	 */
	public void setBacklightSelector(boolean backlight)
	{
		_backlightSelector = backlight;
		// Redraws the visible items so their backgrounds follow the flag at once.
		_adapter.notifyDataSetChanged();
	}

	public void setListStyle(ListType listStyle)
	{
		_listStyle = listStyle;
	}

	public int getHandlerHeight()
	{
		// Height of the part above the list: the drawer handle, or the header for a Simple list.
		// The header reports zero before layout.
		return _drawer != null ? _drawer.getHandlerHeight() : _header.getHeight();
	}

	public void bringSlidingDrawerToFront()
	{
		if (_drawer != null)
		{
			_drawer.bringToFront();
		}
	}

	public void setOnFocusChangeListenerOnSearchView(View.OnFocusChangeListener listener)
	{
		_searchView.setEditTextOnFocusChangeListener(listener);
	}

	public IListView getListView()
	{
		return _list;
	}

	public void setCacheColorHint(int color)
	{
		_list.setCacheColorHint(color);
	}

	public void setDivider(Drawable divider)
	{
		_list.setDivider(divider);
	}

	public void setDividerHeight(int height)
	{
		_list.setDividerHeight(height);
	}

	public void setAdapter(ListAdapter adapter)
	{
		// Replaces the inner list's adapter, while getCustomAdapter still returns the row adapter.
		_list.setAdapter(adapter);
	}
	//</editor-fold>

	//<editor-fold desc="Columns">
	public void addColumnCollection(ColumnsData columnsData)
	{
		// Columns and default sort are replaced together. The sort dialog is dropped so it is
		// rebuilt for the new columns, and the adapter redraws.
		_columns.clear();
		_columns.addAll(columnsData.getColumnColumnInfoList());
		_columnsSortSpecifications.clear();
		_columnsSortSpecifications.addAll(columnsData.getSortSpecifications());
		_sortDialog = null;
		_adapter.notifyDataSetChanged();
	}

	@Override
	public Iterator<IColumnInfo> getColumnIterator()
	{
		return _columns.iterator();
	}

	@Override
	public void refreshColumns()
	{
		_adapter.notifyDataSetChanged();
	}

	private List<TextColumn> getTextColumns()
	{
		// Only TextColumn entries appear in rows and in the search; other column kinds are
		// skipped.
		List<TextColumn> columns = new ArrayList<>();
		for (IColumnInfo column : _columns)
		{
			if (column instanceof TextColumn)
			{
				columns.add((TextColumn) column);
			}
		}
		return columns;
	}
	//</editor-fold>

	//<editor-fold desc="Data">
	/**
	 * Źródło danych listy; domyślne sortowanie kolumn przechodzi do źródła.
	 */
	public void setDataSource(IDataSource dataSource)
	{
		_dataSource = dataSource;
		// A new source clears the selection but does not refresh; call refresh or refreshAdapter
		// to show its rows.
		_selectedItems.clear();
		// The default sort goes only to a DataSource, and only if the columns supplied one; other
		// IDataSource types keep their own order.
		if (dataSource instanceof DataSource && !_columnsSortSpecifications.isEmpty())
		{
			((DataSource) dataSource).setSortSpecification(_columnsSortSpecifications);
		}
	}

	public IDataSource getDataSource()
	{
		return _dataSource;
	}

	/**
	 * Ładuje dane źródła dla podanych danych kontekstu i odświeża listę.
	 */
	public void refresh(EntityData contextData) throws Exception
	{
		// Only a DataSource reloads; any other source is shown as it stands.
		if (_dataSource instanceof DataSource)
		{
			((DataSource) _dataSource).refresh(contextData);
		}
		// The selection is cleared before rebuilding, so no row stays selected across a reload.
		_selectedItems.clear();
		refreshAdapter();
	}

	/**
	 * Ładuje dane źródła ponownie z poprzednimi danymi kontekstu.
	 */
	public void refreshWithOldContextData() throws Exception
	{
		// Any source other than a DataSource gets null context, which refresh ignores in that
		// case.
		refresh(_dataSource instanceof DataSource ? ((DataSource) _dataSource).getContextData() : null);
	}

	/**
	 * Odświeża widok wierszy: filtry, wyszukiwanie i sortowanie na bieżących danych.
	 */
	public void refreshAdapter()
	{
		// Rebuilt from scratch on each call. Example: with 10 source rows, 4 passing the filters
		// and 2 of those containing the search text "ab", _visibleRows holds those 2 sorted rows
		// and the label reads the prefix plus 2.
		_visibleRows.clear();
		DataRowCollection rows = getRows();
		if (rows != null)
		{
			// Trimmed and lower-cased once here; matchesSearch lower-cases each cell and tests for
			// containment.
			String searchText = _searchView.getText().trim().toLowerCase(Locale.getDefault());
			for (DataRow row : rows)
			{
				if (matchesFilters(row) && matchesSearch(row, searchText))
				{
					_visibleRows.add(row);
				}
			}
		}
		// List.sort is stable, so rows with equal keys keep the source order, as do all rows when
		// no sort column is set.
		Comparator<DataRow> comparator = createComparator();
		if (comparator != null)
		{
			_visibleRows.sort(comparator);
		}
		// Selected rows hidden by a filter or the search leave the selection, so getSelectedItems
		// holds only visible rows after each refresh.
		_selectedItems.retainAll(_visibleRows);
		_adapter.notifyDataSetChanged();
		_recordsCountLabel.setText(RecordsCountText + _visibleRows.size());
		// The drawer is blue when the filter map is empty and yellow when it has any column;
		// search text does not change the colour.
		updateDrawerStyle();
	}

	/**
	 * @param keepSelection false czyści zaznaczenie.
	 * @param scrollToTop true przewija listę na początek.
	 */
	public void refreshAdapter(boolean keepSelection, boolean scrollToTop)
	{
		if (!keepSelection)
		{
			_selectedItems.clear();
		}
		refreshAdapter();
		if (scrollToTop)
		{
			_list.setSelection(0);
		}
	}

	private void updateDrawerStyle()
	{
		if (_drawer != null)
		{
			_drawer.setStyle(_filterMap.isEmpty() ? SlidingDrawerStyle.Blue : SlidingDrawerStyle.Yellow);
		}
	}

	private DataRowCollection getRows()
	{
		if (_dataSource == null)
		{
			return null;
		}
		IData items = _dataSource.getItems();
		// A null at any level (no source, no items or no data) gives null, which callers treat as
		// no rows.
		return items != null && items.getData() != null ? items.getData().getRows() : null;
	}

	@Override
	public ListAdapter getCustomAdapter()
	{
		return _adapter;
	}

	/**
	 * Pozycje zaznaczone (wybrana pozycja albo pozycje zaznaczone w trybie wielokrotnego wyboru).
	 */
	public List<DataRow> getSelectedItems()
	{
		// The live list: changes made by a caller show up as selection at the next redraw.
		return _selectedItems;
	}

	@Override
	public void clear()
	{
		_selectedItems.clear();
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void setCustomText(String customText)
	{
		_customText = customText;
	}
	//</editor-fold>

	//<editor-fold desc="Sort">
	public void setSortParameters(SortParameters sortParameters)
	{
		// Only stores the parameters; call sort or refreshAdapter to apply them.
		_sortParameters = sortParameters;
	}

	public void sort()
	{
		refreshAdapter();
	}

	private Comparator<DataRow> createComparator()
	{
		if (_sortParameters == null || _sortParameters.getSortMapping() == null)
		{
			return null;
		}
		final String column = _sortParameters.getSortMapping();
		// The column name is captured once; each comparison reads both rows' values through
		// getRowValue.
		Comparator<DataRow> comparator = (first, second) -> compareValues(getRowValue(first, column), getRowValue(second, column));
		// reversed also flips the order of nulls, so nulls come last when descending.
		return _sortParameters.getDirection() == SortDirection.Descending ? comparator.reversed() : comparator;
	}

	private static int compareValues(Object first, Object second)
	{
		if (first == null || second == null)
		{
			// In ascending order nulls come before any value: (null, 5) gives -1, (5, null) gives
			// 1 and two nulls give 0.
			return first == null ? (second == null ? 0 : -1) : 1;
		}
		if (first instanceof Number && second instanceof Number)
		{
			// Numbers compare by value across types: Integer 10 against Double 9.5 compares 10.0
			// with 9.5 and gives 1.
			return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
		}
		// Anything else, including a number paired with text, compares by its string form under
		// the Polish collator.
		return TextCollator.compare(first.toString(), second.toString());
	}

	public void setRememberChoicesOptions(String key, ArrayList<String> columns)
	{
		_rememberKey = key;
		// Both remember setters set the same key; the later call decides which key is used.
		_rememberColumns = columns;
	}

	public void setRememberFilterChoicesOptions(String key, ArrayList<String> columns)
	{
		_rememberKey = key;
		_rememberFilterColumns = columns;
	}

	/**
	 * Zapamiętuje sortowanie wybrane przez użytkownika, jeśli kolumna jest na liście zapamiętywanych.
	 */
	private void rememberSort()
	{
		// Saved only when a key is set and the chosen column is in the remembered list. Each
		// preference key is the list key plus a fixed suffix.
		if (_rememberKey != null && _sortParameters != null && _rememberColumns.contains(_sortParameters.getSortMapping()))
		{
			SharedPreferencesManager preferences = new SharedPreferencesManager(getContext());
			preferences.putString(_rememberKey + "sortedByColumn", _sortParameters.getSortMapping());
			// The direction is stored as its numeric value from getValue.
			preferences.putInt(_rememberKey + "sortedDirection", _sortParameters.getDirection().getValue());
		}
	}

	/**
	 * Keeps the filters of the remembered columns under the list's key, as the lists read them on
	 * start: a JSON array of the chosen values, or of a date range's two ends ("MMM dd, yyyy
	 * hh:mm:ss", English; an open start as the earliest date), with "actualDate" under
	 * "chosenFilterDateTo" when the range ends today or is open; "" for no filter.
	 */
	private void rememberFilters()
	{
		if (_rememberKey == null)
			return;
		SharedPreferencesManager preferences = new SharedPreferencesManager(getContext());
		SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);
		Gson gson = new Gson();
		// Every remembered column is written, so a column with no filter gets an empty string
		// instead of keeping its old entry.
		for (String column : _rememberFilterColumns)
		{
			Map<FilterOperation, FilterValue> filter = _filterMap.get(column);
			String chosen = "";
			if (filter != null && filter.get(FilterOperation.Between) != null)
			{
				// A Between filter holds a two-element array, start then end, and either element
				// may be null.
				Object[] range = (Object[]) filter.get(FilterOperation.Between).getValue();
				boolean toNow = range[1] == null || DateUtils.isToday(((Date) range[1]).getTime());
				Date from = range[0] != null ? (Date) range[0] : new Date(0);
				chosen = gson.toJson(new String[]{format.format(from), format.format(toNow ? new Date() : (Date) range[1])});
				preferences.putString(_rememberKey + "chosenFilterDateTo" + column, toNow ? "actualDate" : "");
			}
			else if (filter != null && !filter.isEmpty())
			{
				// Only the column's first filter is saved. A collection value is saved as is, and
				// a single value is wrapped in a one-element list, so both come out as JSON
				// arrays.
				Object value = filter.values().iterator().next().getValue();
				chosen = gson.toJson(value instanceof Collection ? value : Collections.singletonList(value));
			}
			preferences.putString(_rememberKey + "chosenFilter" + column, chosen);
		}
	}
	//</editor-fold>

	//<editor-fold desc="Filter">
	public void setFilterValue(String columnName, FilterOperation operation, FilterValue value)
	{
		// Creates the column's map on first use; a second value for the same column and operation
		// replaces the first.
		Map<FilterOperation, FilterValue> columnFilters = _filterMap.get(columnName);
		if (columnFilters == null)
		{
			columnFilters = new HashMap<>();
			_filterMap.put(columnName, columnFilters);
		}
		columnFilters.put(operation, value);
	}

	/**
	 * The filters restored on start; the drawer shows them as its column filters.
	 */
	public void setFirstTimeFilterMap(Map<String, Map<FilterOperation, FilterValue>> filterMap)
	{
		for (Map.Entry<String, Map<FilterOperation, FilterValue>> entry : filterMap.entrySet())
		{
			// Each inner map is copied into a new HashMap, so later changes to the caller's inner
			// maps do not reach the list.
			_filterMap.put(entry.getKey(), new HashMap<>(entry.getValue()));
			// Marked as column filters, so the next drawer close replaces them with the drawer's
			// choices instead of adding to them.
			_columnFilterNames.add(entry.getKey());
			for (Map.Entry<FilterOperation, FilterValue> value : entry.getValue().entrySet())
			{
				// Also loaded into the column filter view, which the drawer shows.
				_columnFilterView.setFilterValue(entry.getKey(), value.getKey(), value.getValue());
			}
		}
	}

	public void filter()
	{
		refreshAdapter();
	}

	public void clearFilters()
	{
		_filterMap.clear();
		_columnFilterNames.clear();
		_columnFilterView.clearAllFilters();
		// Runs last, so the refresh it triggers through the search watcher already sees the
		// emptied filter map.
		_searchView.clear();
	}

	public void setOnApplyFilter(OnApplyFilter onApplyFilter)
	{
		_onApplyFilter = onApplyFilter;
	}

	/**
	 * Stosuje filtry biznesowe (zdarzenie OnApplyFilter ładuje dane od nowa).
	 */
	public void applyFilters() throws Exception
	{
		if (_onApplyFilter != null)
		{
			// With no handler set, the current rows are refiltered in place.
			_onApplyFilter.applyFilter();
		}
		else
		{
			refreshAdapter();
		}
	}

	/**
	 * Closing the drawer applies its filters: the column filters chosen in it become the list's
	 * filter values (a choice of several values lets a row with any of them pass), then the
	 * business filters are applied.
	 */
	private void applyDrawerFilters() throws Exception
	{
		// When the drawer's filters are unchanged, the filter map stays as it is, but the business
		// filters are still applied below.
		if (_columnFilterView.isFilterChanged())
		{
			// Only column-filter entries are dropped. Example: with Status set from the drawer and
			// Date from setFilterValue, only Status is removed before the drawer's new choices go
			// in.
			_filterMap.keySet().removeAll(_columnFilterNames);
			_columnFilterNames.clear();
			for (Map.Entry<String, Map<FilterOperation, FilterValue>> filter : _columnFilterView.getFilterMap().entrySet())
			{
				_columnFilterNames.add(filter.getKey());
				for (Map.Entry<FilterOperation, FilterValue> value : filter.getValue().entrySet())
				{
					// A collection value is stored under IsContainedIn whatever operation the view
					// reported.
					setFilterValue(filter.getKey(), value.getValue().getValue() instanceof Collection ? FilterOperation.IsContainedIn : value.getKey(), value.getValue());
				}
			}
			// Saved only after a real change, so opening and closing the drawer without edits
			// writes nothing.
			rememberFilters();
		}
		// The view's child views are removed on every close; the before-open hook calls onOpenView
		// again each time.
		_columnFilterView.removeAllViews();
		applyFilters();
	}

	public void updateAvailableFilters()
	{
		refreshAdapter();
	}

	private boolean matchesFilters(DataRow row)
	{
		// A row must pass every filter (AND across and within columns); an empty map lets every
		// row pass.
		for (Map.Entry<String, Map<FilterOperation, FilterValue>> entry : _filterMap.entrySet())
		{
			Object rowValue = getRowValue(row, entry.getKey());
			for (Map.Entry<FilterOperation, FilterValue> filter : entry.getValue().entrySet())
			{
				FilterValue filterValue = filter.getValue();
				// A null filter value is skipped instead of excluding rows.
				if (filterValue == null)
				{
					continue;
				}
				// Daty są w wierszach tekstem; filtr z datami porównuje je jako daty.
				Object elementValue = rowValue;
				if (containsDate(filterValue.getValue()))
				{
					// When the text does not convert to a date, the raw value is passed on and the
					// filter's own matching decides.
					Date date = TextColumn.toDate(rowValue);
					elementValue = date != null ? date : rowValue;
				}
				if (!filterValue.matches(filter.getKey(), elementValue))
				{
					return false;
				}
			}
		}
		return true;
	}

	private static boolean containsDate(Object value)
	{
		if (value instanceof Date)
		{
			return true;
		}
		// Looks at a single Date, an array such as a Between range, or a collection; one Date
		// element is enough.
		Collection<?> values = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : value instanceof Collection ? (Collection<?>) value : null;
		if (values != null)
		{
			for (Object item : values)
			{
				if (item instanceof Date)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The column's value in the row; null where the list's query does not select the column.
	 */
	private static Object getRowValue(DataRow row, String columnName)
	{
		return row.hasColumn(columnName) ? row.getValue(columnName) : null;
	}

	private boolean matchesSearch(DataRow row, String searchText)
	{
		if (searchText.isEmpty())
		{
			return true;
		}
		// A row passes if any text column's formatted value contains the search text. Example:
		// "ko" matches a cell "Kowalski", since both sides are lower-cased.
		for (TextColumn column : getTextColumns())
		{
			String text = column.formatValue(getRowValue(row, column.getName()));
			if (text.toLowerCase(Locale.getDefault()).contains(searchText))
			{
				return true;
			}
		}
		return false;
	}
	//</editor-fold>

	//<editor-fold desc="Selection and clicks">
	public void setMultiChoiceCheckBoxEnabled(boolean enabled, boolean keepSelection)
	{
		_multiChoice = enabled;
		if (!keepSelection)
		{
			_selectedItems.clear();
		}
		_adapter.notifyDataSetChanged();
	}

	/**
	 * false: lista tylko do odczytu, kliknięcia pozycji są pomijane.
	 */
	@Override
	public void setClickable(boolean clickable)
	{
		super.setClickable(clickable);
		// Sets both the view's clickable flag and the item flag. handleItemClick checks the item
		// flag; handleItemLongClick does not.
		_itemsClickable = clickable;
	}

	public void setOnItemClicked(OnItemClicked onItemClicked)
	{
		_onItemClicked = onItemClicked;
	}

	public void setOnLongItemClicked(OnItemClicked onLongItemClicked)
	{
		_onLongItemClicked = onLongItemClicked;
	}

	private int getSourceIndex(DataRow row)
	{
		DataRowCollection rows = getRows();
		// Position in the source rows, found by equals; -1 when there are no rows or the row is no
		// longer there.
		return rows != null ? rows.indexOf(row) : -1;
	}

	/**
	 * Kliknięcie pozycji: w trybie wielokrotnego wyboru przełącza zaznaczenie, w innym wypadku
	 * zaznacza pozycję; potem zgłasza kliknięcie z indeksem wiersza w źródle danych.
	 */
	private void handleItemClick(int position)
	{
		if (position < 0 || position >= _visibleRows.size() || !_itemsClickable)
		{
			return;
		}
		DataRow row = _visibleRows.get(position);
		if (_multiChoice)
		{
			// remove returns false when the row was not selected, so one call toggles: tapping a
			// selected row deselects it, and tapping an unselected one adds it.
			if (!_selectedItems.remove(row))
			{
				_selectedItems.add(row);
			}
		}
		else
		{
			_selectedItems.clear();
			_selectedItems.add(row);
		}
		// The list redraws before the callback, so the highlight shows even if the handler throws.
		_adapter.notifyDataSetChanged();
		try
		{
			if (_onItemClicked != null)
			{
				// Reports the source index, not the visible position. Example: if the third source
				// row is shown first, a tap on position 0 reports 2.
				_onItemClicked.itemClicked(getSourceIndex(row));
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	private boolean handleItemLongClick(int position)
	{
		// Returning false leaves the long press unconsumed.
		if (position < 0 || position >= _visibleRows.size() || _onLongItemClicked == null)
		{
			return false;
		}
		DataRow row = _visibleRows.get(position);
		// In multi-choice mode a long press leaves the selection untouched; otherwise it selects
		// the row the way a click does.
		if (!_multiChoice)
		{
			_selectedItems.clear();
			_selectedItems.add(row);
			_adapter.notifyDataSetChanged();
		}
		try
		{
			_onLongItemClicked.itemClicked(getSourceIndex(row));
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
		return true;
	}
	//</editor-fold>

	/**
	 * Adapter pozycji: każda pozycja to linie kolumn o tym samym numerze wiersza.
	 */
	private class RowsAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return _visibleRows.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _visibleRows.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position is the id, so ids change whenever filtering or sorting moves rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new item view is built on every call, so nothing carries over between rows.
			Context context = parent.getContext();
			DataRow row = _visibleRows.get(position);
			boolean selected = _selectedItems.contains(row);

			LinearLayout item = new LinearLayout(context);
			item.setOrientation(HORIZONTAL);
			item.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);
			item.setBackgroundColor(selected && _backlightSelector ? SelectedRowColor : Color.TRANSPARENT);
			if (_multiChoice)
			{
				CheckBox checkBox = new CheckBox(context);
				checkBox.setChecked(selected);
				// Not clickable or focusable, so taps reach the list's item click handler, which
				// toggles the selection.
				checkBox.setClickable(false);
				checkBox.setFocusable(false);
				item.addView(checkBox);
			}

			LinearLayout lines = new LinearLayout(context);
			lines.setOrientation(VERTICAL);
			// The TreeMap orders lines by row index, so row index 0 comes before 1 whatever the
			// column order; columns that share an index sit side by side on one line.
			Map<Integer, LinearLayout> lineByRow = new java.util.TreeMap<>();
			java.util.Set<Integer> separatedRows = new java.util.HashSet<>();
			for (TextColumn column : getTextColumns())
			{
				// A column with no type is treated as text; a column with a type outside the text
				// set is skipped.
				if (column.getColumnType() != null && !TextColumnTypes.contains(column.getColumnType()))
				{
					continue;
				}
				String text = column.formatValue(getRowValue(row, column.getName()));
				// The caption is added only to non-empty text, so an empty value can still be
				// hidden below. Example: caption Price with text 12,50 gives "Price: 12,50".
				if (column.getShowCaption() && !text.isEmpty())
				{
					text = column.getCaption() + ": " + text;
				}
				// An empty value in a column that is not hidden when empty still takes its share
				// of the line.
				if (text.isEmpty() && column.getHiddenIfEmpty())
				{
					continue;
				}
				LinearLayout line = lineByRow.get(column.getRowIndex());
				if (line == null)
				{
					line = new LinearLayout(context);
					line.setOrientation(HORIZONTAL);
					lineByRow.put(column.getRowIndex(), line);
				}
				if (column.getShowSeparator())
				{
					// A separator is drawn under a line if any of its columns asks for one.
					separatedRows.add(column.getRowIndex());
				}
				TextView textView = new TextView(context);
				textView.setText(text);
				// A disabled column is shown greyed, as a value that cannot be edited.
				textView.setEnabled(!column.getDisabled());
				textView.setTextColor(column.getDisabled() ? Color.GRAY : Color.BLACK);
				// The right padding is at least RowPadding: a column padding of 4 becomes 12,
				// while one of 20 stays 20.
				textView.setPadding(column.getLeftPadding(), 0, Math.max(column.getRightPadding(), RowPadding), 0);
				if (column.getTextSize() != null)
				{
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, column.getTextSize() * 2);
				}
				// Equal weights split each line evenly among its columns, whatever the length of
				// their text.
				line.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
			for (Map.Entry<Integer, LinearLayout> line : lineByRow.entrySet())
			{
				lines.addView(line.getValue());
				if (separatedRows.contains(line.getKey()))
				{
					View separator = new View(context);
					separator.setBackgroundColor(Color.LTGRAY);
					// The separator is one raw pixel high.
					lines.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
			}
			item.addView(lines, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			return item;
		}
	}
}
