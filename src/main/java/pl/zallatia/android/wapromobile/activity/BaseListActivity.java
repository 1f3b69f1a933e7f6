/*
 * Base list screen that binds a MultiRowList to a repository-backed data source and adds sorting,
 * filtering, a long-press context menu and an optional multi-selection toggle. Subclasses assign
 * _listView, then call initializeList. That call builds the DataSource from the repository
 * identity and its primary keys, attaches the columns and runs the first refresh with the given
 * filters. On a long press, the context menu's items are shown or hidden by comparing each item's
 * text with the pressed document's type, status, app variant and configuration. The selection-mode
 * menu item is created by enabledMultiSelection. handleSelectionMode toggles the shared
 * _multiSelectionMode flag, and both the long-press handler and the menu label read that flag.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.List.IListView;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.activity.customer.CustomersListActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.query.RepositoryInfoFactory;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public class BaseListActivity extends BaseActivity
{
    /**
     * Null until a subclass assigns it; initializeList, sort, filter and the selection helpers all
     * dereference it.
     */
    protected MultiRowList _listView = null;

    private RepositoryIdentity _identity = null;

    private Drawable FilterIcon = null;
    private Drawable SortIcon = null;
    private Drawable SearchIcon = null;

    private boolean _multiSelectionMode = false;

    /**
     * MultiSelectionMode is the label shown while multi-selection is on and SingleSelectionMode
     * while it is off (see handleGetName).
     */
    private static final String MultiSelectionMode = "Opuść tryb zaznaczania";
    private static final String SingleSelectionMode = "Tryb zaznaczania";

    /**
     * Created only by createContextMenu; the title, add, clear and enable helpers do nothing while
     * it is null, and long presses then show no menu.
     */
    private ContextMenu _contextMenu;
    private int _sourceId;
    /**
     * Read in onCreate; used by the long-press handler to decide whether the send and print items
     * are visible.
     */
    private AppConfigurationPref _appConfig = null;

    public boolean isMultiSelectionMode() {
        return _multiSelectionMode;
    }

    public void setMultiSelectionMode(boolean _multiSelectionMode) {
        this._multiSelectionMode = _multiSelectionMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
        this.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Checkbox mode and the long-press listener are wired first. Columns must be added before the
     * data source is set, and the data source before refresh applies filtersData.
     */
    public void initializeList(RepositoryIdentity identity, int sourceId, ColumnsData columnsData, EntityData filtersData) {
        _listView.setMultiChoiceCheckBoxEnabled(_multiSelectionMode, false);
        _listView.setOnLongItemClicked(_onItemContextMenuClicked);

        _sourceId = sourceId;
        _identity = identity;
        DataSourceProvider dataSourceProvider = new DataSourceProvider();
        List<String> primaryColumns = null;
        RepositoryInfoFactory repositoryInfoFactory = new RepositoryInfoFactory();
        // If the key lookup throws, the error is reported and the DataSource is built with null
        // primary columns.
        try {
            primaryColumns = repositoryInfoFactory.getPrimaryKeys(_identity);
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        }
        DataSource dataSource = new DataSource(_identity, _sourceId, dataSourceProvider, primaryColumns, null);

        initializeListMenuItems();

        _listView.setFilterIcon(FilterIcon);
        _listView.setSortIcon(SortIcon);
        _listView.setSearchIcon(SearchIcon);
        _listView.showHeader(false);
        _listView.setShowListRecordsCount(true);

        // A failure in any step here is reported and the remaining steps are skipped, so the
        // search focus listener may never be attached.
        try {
            _listView.addColumnCollection(columnsData);
            _listView.setDataSource(dataSource);
            _listView.refresh(filtersData);
            _listView.setOnFocusChangeListenerOnSearchView(new View.OnFocusChangeListener(){
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    searchViewFocusChanged(hasFocus);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * On focus, the list's top padding grows by the handler height so rows are not covered by the
     * search bar, and the list scrolls to the first row; losing focus resets the padding to 0.
     */
    private void searchViewFocusChanged(boolean hasFocus){
        int searchViewHeight = hasFocus ? _listView.getHandlerHeight() : 0;
        IListView listView = _listView.getListView();
        if (listView != null) {
            listView.setPadding(0, searchViewHeight, 0, 0);
            if (hasFocus && listView instanceof ListView){
                ((ListView)listView).smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Icons are loaded once per instance and reused if initializeList runs again.
     */
    private void initializeListMenuItems() {
        Resources resources = this.getResources();

        if(FilterIcon == null)
            FilterIcon = ResourcesCompat.getDrawable(resources, R.drawable.ico_filter, null);

        if(SortIcon == null)
            SortIcon = ResourcesCompat.getDrawable(resources, R.drawable.ico_sort, null);

        if(SearchIcon == null)
            SearchIcon = ResourcesCompat.getDrawable(resources, R.drawable.ico_search, null);
    }

    /**
     * Replaces the current sort column and direction, then re-sorts; errors are reported rather
     * than thrown to the caller.
     */
    public void sort(String columnName, SortDirection direction) {
        try {
            SortParameters sortParameters = new SortParameters(columnName, direction);
            _listView.setSortParameters(sortParameters);
            _listView.sort();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * The raw value is wrapped in FilterValue, then the filter for that column is replaced and
     * reapplied; errors are reported, not thrown.
     */
    public void filter(String columnName, FilterOperation operation, Object filterValue) {
        try {
            FilterValue fv = new FilterValue(filterValue);
            _listView.setFilterValue(columnName, operation, fv);
            _listView.filter();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Callback through which the selection-mode menu item asks for its current label and icon.
     */
    protected OnValueChanged _onGetName = new OnValueChanged() {
        @Override
        public void valueChanged() throws Exception
        {
            handleGetName();
        }
    };

    /**
     * Example: with multi-selection on, the item shows MultiSelectionMode with the unchecked icon;
     * with it off, SingleSelectionMode with the checked icon. Before enabledMultiSelection(true)
     * creates the item, nothing happens.
     */
    protected void handleGetName()
    {
        if (_selectionModeItem != null) {
            Drawable image = null;
            String name = "";
            Resources resources = this.getResources();
            if (_multiSelectionMode) {
                image = ResourcesCompat.getDrawable(resources, R.drawable.ico_check_off, null);
                name = MultiSelectionMode;
            } else {
                image = ResourcesCompat.getDrawable(resources, R.drawable.ico_check_on, null);
                name = SingleSelectionMode;
            }

            _selectionModeItem.setName(name);
            _selectionModeItem.setImage(image);
        }
    }

    /**
     * Long-press handler: it does nothing in multi-selection mode or when no context menu exists.
     * The record is the first element of getSelectedItems, not looked up by itemIndex; an empty
     * selection makes get(0) throw, which is reported, and the menu is not shown.
     */
    private OnItemClicked _onItemContextMenuClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int itemIndex) throws Exception {
            if (!_multiSelectionMode && _contextMenu != null) {
                try {
                    List<?> selectedItems = _listView.getSelectedItems();
                    DataRow record = (DataRow) selectedItems.get(0);
                    if (record != null) {
                        DocumentType type = DocumentType.getType(record.getValueAsInt("Type"));
                        DocumentStatus status = DocumentStatus.getType(record.getValueAsInt("Status"));

                        List<ContextMenuItem> cmis = _contextMenu.getContextMenuItems();
                        // Every item is first made visible and then hidden by the rules below, so
                        // visibility from a previous press never carries over. Rules match exact
                        // item text, so renaming an item's text silently disables its rule.
                        for (ContextMenuItem cmi : cmis) {
                            cmi.setVisible(true);

                            String cmiText = (String) cmi.getText();

                            if ("Utwórz dokument handlowy".compareTo(cmiText) == 0) {
                                // The trade document item is hidden for the listed document types
                                // and for every document in the MobileStorekeeper variant.
                                if (type == DocumentType.RW || type == DocumentType.PW || type == DocumentType.PZ || type == DocumentType.REM || type == DocumentType.ZamowienieOdb || Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
                                    cmi.setVisible(false);
                            } else if ("Powiel".compareTo(cmiText) == 0) {
                                if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper && (type == DocumentType.ZamowienieOdb || type == DocumentType.ZamowienieDost || type == DocumentType.Offer || type == DocumentType.Faktura))
                                    cmi.setVisible(false);
                            } else if ("Utwórz dokument WZ".compareTo(cmiText) == 0) {
                                // The parameter defaults to 1 when unset. Example: a ZamowienieOdb
                                // with the parameter at 0 and a status other than KRVerified hides
                                // the WZ item; any other document type always hides it.
                                int canCreateWZbeforeVerification = ParameterManager.getInteger(ParameterType.CanCreateWZbeforVerification, 1);
                                if (!(type == DocumentType.ZamowienieOdb && (canCreateWZbeforeVerification != 0 || status == DocumentStatus.KRVerified)))
                                    cmi.setVisible(false);
                            } else if ("Utwórz dokument PZ".compareTo(cmiText) == 0) {
                                // The PZ rule reads the same parameter type as the WZ rule, so one
                                // setting governs both, applied here to ZamowienieDost.
                                int canCreatePZbeforeVerification = ParameterManager.getInteger(ParameterType.CanCreateWZbeforVerification, 1);
                                if (!(type == DocumentType.ZamowienieDost && (canCreatePZbeforeVerification != 0 || status == DocumentStatus.KRVerified)))
                                    cmi.setVisible(false);
                            } else if ("Utwórz fakturę".compareTo(cmiText) == 0) {
                                if (type == DocumentType.ZamowienieDost || type == DocumentType.Faktura)
                                    cmi.setVisible(false);
                            } else if ("Utwórz dokument ZO".compareTo(cmiText) == 0) {
                                if ((type == DocumentType.ZamowienieOdb || type == DocumentType.ZamowienieDost))
                                    cmi.setVisible(false);
                            } else if ("Usuń".compareTo(cmiText) == 0) {
                                // Delete stays visible only for the two order document types.
                                if (!(type == DocumentType.ZamowienieOdb || type == DocumentType.ZamowienieDost))
                                    cmi.setVisible(false);
                            } else if ("Wyślij".compareTo(cmiText) == 0 || "Drukuj".compareTo(cmiText) == 0) {
                                // When the configuration holds no stored value, the fallback is
                                // true only in the MobileTrader variant, so send and print are
                                // shown by default only there.
                                if (!_appConfig.getValue("EnableDocumentPrintAndShare", Variant.getVariant() == ApplicationVariant.MobileTrader))
                                    cmi.setVisible(false);

                            }

                        }

                        // The title becomes the record's Number, replacing the header given to
                        // createContextMenu. A null record leaves both the title and the item
                        // visibility unchanged before show.
                        _contextMenu.setTitle(record.getValueAsString("Number"));
                    }

                    _contextMenu.show();
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }
    };

    /**
     * Docks the given layout at the end edge with IndexPanel's width and full height, inside the
     * list view. Child clipping is turned off so the panel can draw, and the sliding drawer is
     * brought to the front afterwards so the drawer stays above the panel.
     */
    protected void displayIndex(LinearLayout linearLayout) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = 0;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundColor(Color.rgb(242, 243, 244));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Setting a null listener still marks the view clickable, so taps on the panel are
        // consumed instead of reaching the list underneath.
        linearLayout.setOnClickListener(null);
        _listView.setClipChildren(false);
        _listView.addView(linearLayout);
        _listView.bringSlidingDrawerToFront();
    }

    /**
     * Default toggle for the selection-mode item; exceptions are reported instead of escaping into
     * the view click dispatch.
     */
    private View.OnClickListener _selectionModeItemClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            try {
                handleSelectionMode();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            return;
        }
    };

    private MenuItem _selectionModeItem = null;

    /**
     * An existing menu is reused and only retitled, so items added earlier stay in place.
     */
    public void createContextMenu(String menuHeader) throws Exception
    {
        if (_contextMenu == null) {
            _contextMenu = new ContextMenu(this);
        }
        _contextMenu.setTitle(menuHeader);
        _contextMenu.setHideButtons(true);
    }

    public ContextMenu getContextMenu() {
        return _contextMenu;
    }

    public void setContextMenuTitle(String menuHeader) throws Exception {
        if (_contextMenu != null)
            _contextMenu.setTitle(menuHeader);
    }

    public void addContextMenuItem(ContextMenuItem item) throws Exception {
        if (_contextMenu != null)
            _contextMenu.addControl(item, null);
    }

    public void clearContextMenu() {
        if (_contextMenu != null) {
            _contextMenu.clear();
        }
    }

    public void setContextMenuEnabled(boolean value) {
        if (_contextMenu != null)
            _contextMenu.setEnabled(value);
    }

    /**
     * Passing false does nothing and does not remove an item added earlier. Passing true again
     * adds a second item and keeps only the newest in _selectionModeItem.
     */
    public void enabledMultiSelection(boolean value) throws LibraryException {
        if (value) {
            _selectionModeItem = new MenuItem();
            _selectionModeItem.setName(MultiSelectionMode);
            _selectionModeItem.setOnClickListener(_selectionModeItemClick);
            _selectionModeItem.setOnGetName(_onGetName);

            // Uses the current item count so the new item is placed after the existing menu items.
            int itemsCount = _listView.getMenuItems().size();
            _listView.addControl(_selectionModeItem, new ControlLayoutInfo(itemsCount, 1));
        }
    }

    /**
     * Replaces the default toggle listener; it has no effect before enabledMultiSelection(true)
     * has created the item.
     */
    public void setOnSelectionModeMenuItemClickListener(View.OnClickListener onClickListener) {
        if(_selectionModeItem != null) {
            _selectionModeItem.setOnClickListener(onClickListener);
        }
    }

    /**
     * The selection is cleared so rows checked in one mode do not carry into the other. The second
     * checkbox argument is true only when this is a CustomersListActivity, and the adapter refresh
     * redraws the rows with or without checkboxes.
     */
    public void handleSelectionMode() throws Exception {
        _multiSelectionMode = !_multiSelectionMode;
        _listView.getSelectedItems().clear();
        _listView.setMultiChoiceCheckBoxEnabled(_multiSelectionMode, this instanceof CustomersListActivity);
        _listView.refreshAdapter(true, true);
    }
}
