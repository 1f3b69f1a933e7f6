/*
 * Lists warehouse documents and turns selected ones into follow-up documents, deletes them, opens
 * them, or totals them by type. On creation the list's columns are built to suit the application
 * variant, and any saved sort order and filters are restored from preferences. Each "create"
 * action follows the same path: the selected rows become Document objects through Document.find, a
 * validator checks them and writes any error into a StringBuffer, and on success an EntityData is
 * placed in the application container before the next window starts. The _document field carries
 * the document being deleted from the confirmation dialog into the buttons of the follow-up
 * dialog. The eData field is reused to refresh the list after each deletion.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IDataSource;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Builds on BaseListDocumentActivity and uses its members _listView, _columnsCreator, pManager,
 * _savedFilterMap, _activityName, _isDataChanged, cardWasOpened and the menu-visibility helpers;
 * only the list setup, context menu, validators and summary are defined here.
 */
public class WarehouseDocumentListActivity extends BaseListDocumentActivity {
    //#region Constants

    private static final String MsgWarningOnlyZD = "Musisz wybrać tylko dokumenty ZD.";
    /**
     * Shown when multi-selection holds any row that is not a ZO order, before a WZ document is
     * built; MsgWarningOnlyZD plays the same role for PZ.
     */
    private static final String MsgWarningOnlyZO = "Musisz wybrać tylko dokumenty ZO.";
    /**
     * Serves as both the toolbar menu item name and the context menu item text, so changing it
     * changes both labels.
     */
    private static final String CreateTradeDocument = "Utwórz dokument handlowy";
    private static final String ErrorCannotCreateINvoiceDocument = "Z dokumentu Magazyn wydał nie można utworzyć dokumentu handlowego.";
    private static final String ErrorCannotCreateINvoiceDocumentFromPW = "Z dokumentu PW nie można utworzyć dokumentu handlowego.";
    /**
     * Declared as Object rather than String; the validators pass these to
     * StringBuffer.append(Object), which appends their toString() text, so the message shown is
     * the same.
     */
    private static final Object ErrorTextDifferentCustomers = "Wybrane dokumenty wystawione są na różnych kontrahentów.";
    private static final Object ErrorTextWrongStatus = "Niektóre wybrane dokumenty zostały już wyreplikowane.";
    private static final Object ErrorTextHasTradeDocument = "Niektóre wybrane dokumenty są już powiązane z dokumentami handlowymi.";



    //#endregion Constants

    //#region Variables

    private Document _document;
    /**
     * Created and hidden in onCreate; only the selection-mode listener shows it, and only outside
     * the MobileStorekeeper variant, so in that variant it stays hidden.
     */
    private MenuItem _createTradeDocumentMenuItem = null;
    /**
     * Column definitions collected from _columnsCreator once all variant-specific columns are
     * added; passed to initializeList.
     */
    private ColumnsData cData = null;
    /**
     * Container data the application holds for the WarehouseDocument window, read in onCreate and
     * passed to every _listView.refresh after a deletion.
     */
    private EntityData eData = null;
    /**
     * Parses the JSON strings that hold the saved filter choices for status and date ranges.
     */
    private final Gson gson = new Gson();


    //#endregion Variables

    //#region Listeners

    private View.OnClickListener _onSelectionModeClick = new View.OnClickListener() {

        // Runs when the user toggles selection mode; handleSelectionMode is called first, so every
        // isMultiSelectionMode() call below reads the new mode.
        @Override
        public void onClick(View view) {
            try {
                handleSelectionMode();
                // In multi-selection, print, copy and mail are shown and new, delete-on-server and
                // summarise are hidden; single selection shows the reverse set.
                setVisiblePrintMenuItem(isMultiSelectionMode());
                setVisibleCopyMenuItem(isMultiSelectionMode());
                setVisibleMailMenuItem(isMultiSelectionMode());
                // The storekeeper variant never shows the create-trade item, so this step is
                // skipped there.
                if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper) {
                    _createTradeDocumentMenuItem.setVisible(isMultiSelectionMode());
                }
                setVisibleNewMenuItem(!isMultiSelectionMode());
                setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
                setVisibleSummariseMenuItem(!isMultiSelectionMode());
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Toolbar action; any failure while collecting or validating the selection is routed to
     * ExceptionHandler instead of reaching the view.
     */
    private View.OnClickListener _createTradeClicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                prepareWarehouseDocumentsCollection();
            } catch (Exception exception) {
                ExceptionHandler.handleException(exception);
            }
        }
    };

    /**
     * Context-menu twin of _createTradeClicked; it has no try/catch, so exceptions are thrown to
     * whatever invokes itemClicked.
     */
    private OnItemClicked _onContextMenuCreateTradeDocClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int selectedIndex) throws Exception {
            prepareWarehouseDocumentsCollection();
        }
    };

    /**
     * Confirmation "yes" handler for deleting a document. Each pass of the loop overwrites
     * _document, so after it _document is the document of the last selected row; with no selected
     * rows the loop does nothing and _document keeps its earlier value.
     */
    private final OnClickListener _deleteCustomerYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) throws Exception {
            List<DataRow> selectedItems = _listView.getSelectedItems();
            Integer customerId = null;
            Integer documentId = null;
            for (DataRow dataRow : selectedItems) {
                documentId = dataRow.getValueAsInt("DocumentId");

                if (customerId == null) {
                    customerId = dataRow.getValueAsInt("CustomerId");
                }
                // Loaded in the WarehouseDocument context, unlike
                // prepareWarehouseDocumentsCollection, which loads rows in the TradeDocument
                // context.
                _document = Document.find(documentId, DocumentContextType.WarehouseDocument);
            }

            try {
                if (_document != null) {
                    // When deletion is not allowed, the document's own message is shown through
                    // showWarning with no action listener and the back text as the button label.
                    if (_document.checkIfCanBeDeleted()) {

                        // A DocumentTradeBL whose linked warehouse documents can be removed asks a
                        // second question first; any other document is unlinked from its warehouse
                        // documents and then deleted at once.
                        if (_document instanceof DocumentTradeBL && _document.isWarehouseDocumentsPossibleToRemove()) {
                            showDeleteWarehouseDocumentDialog();
                        } else {
                            _document.disconnectWarehouseDocuments();
                            deleteDocument(_document);
                            // Refreshes with the same eData used at initialisation, so the deleted
                            // row disappears under the current container data.
                            _listView.refresh(eData);
                        }


                    } else {
                        showWarning(null, getResources().getString(R.string.BackText));
                    }
                }
            } catch (Exception ex) {

                // The error is logged under a fixed tag and then passed to ExceptionHandler; the
                // handler still returns true.
                String msg = "Błąd w trakcie pytania o usuwanie " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/askForDelete " + msg);
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * Created lazily by showDeleteWarehouseDocumentDialog and reused afterwards; both button
     * listeners below close it before doing anything else.
     */
    private MessageDialog _dialogDeleteWarehouseDocument = null;

    /**
     * "Tak" answer: deletes _document without calling disconnectWarehouseDocuments first, unlike
     * the "Nie" answer below.
     */
    private OnClickListener _confirmDeleteWarehouseDocumentButtonListener = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                _dialogDeleteWarehouseDocument.closeDialog();
                deleteDocument(_document);
                _listView.refresh(eData);
            } catch (Exception ex) {
                String msg = "Błąd w trakcie potwierdzenia usuwania dokumentu magazynowego " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_confirmDeleteWarehouseDocumentButtonListener " + msg);
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * "Nie" answer: unlinks the warehouse documents from _document and then deletes it, so the
     * document is removed on both answers and only the handling of its links differs.
     */
    private OnClickListener _dontDeleteWarehouseDocumentButtonListener = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                _dialogDeleteWarehouseDocument.closeDialog();
                // Guards the unlink call only; deleteDocument does its own null check.
                if (_document != null) {
                    _document.disconnectWarehouseDocuments();
                }
                deleteDocument(_document);
                _listView.refresh(eData);
                return true;
            } catch (Exception ex) {
                String msg = "Błąd w trakcie anulowania usuwania dokumentu magazynowego " + ex.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_dontDeleteWarehouseDocumentButtonListener " + msg);
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    //#endregion Listeners

    //#region BaseActivity Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup runs before the inherited list view and column creator are used below.
        super.onCreate(savedInstanceState);

        setActivityName("WarehouseDocumentListActivity");

        ApplicationVariant variant = Variant.getVariant();
        String title;

        final String WarehouseDocumentsTitle = "Dokumenty magazynowe";
        final String WarehouseDocumentsTitleST = "Dokumenty ST";

        // Both stocktaking variants get the short title; every other variant gets the general one,
        // which is used for both the window and the list.
        if (variant == ApplicationVariant.MobileStocktakingBest ||
                variant == ApplicationVariant.MobileStocktakingSoftlab)
            title = WarehouseDocumentsTitleST;
        else
            title = WarehouseDocumentsTitle;

        setWindowTitle(title);
        try {
            // The menu item starts enabled but hidden; the selection-mode listener decides when it
            // appears.
            _createTradeDocumentMenuItem = new MenuItem();
            _createTradeDocumentMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_document, null));
            _createTradeDocumentMenuItem.setName(CreateTradeDocument);
            _createTradeDocumentMenuItem.setEnabled(true);
            _createTradeDocumentMenuItem.setVisible(false);
            _createTradeDocumentMenuItem.setOnClickListener(_createTradeClicked);
            _listView.addControl(_createTradeDocumentMenuItem, new ControlLayoutInfo(9, 1));

            _listView.setTitle(title);

            // Prices are hidden only when the ShowPriceViewOnDocumentDetail parameter equals 4; a
            // missing parameter or a read error leaves noPriceDocView false, so prices stay
            // visible.
            boolean noPriceDocView = false;
            try {
                Integer showPriceViewOnWarehouseDocument = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);
                if (showPriceViewOnWarehouseDocument != null) {
                    noPriceDocView = showPriceViewOnWarehouseDocument.equals(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Status, customer, price and invoice columns are added only for the Trader and
            // Storekeeper variants; other variants use just the columns the base class defines.
            if ((Variant.getVariant() == ApplicationVariant.MobileTrader ||
                    Variant.getVariant() == ApplicationVariant.MobileStorekeeper)) {
                _columnsCreator.addTextColumn("SysStatus", "Status sys.:", 2, FieldType.String,
                        -2, "Number", false, true, null, 8f, 0, false,
                        false, null, ColumnType.Text);

                // The customer column gets weight 1.0 so it shares the free row width with the
                // other weighted columns.
                _columnsCreator.addTextColumn("Name", "Kontrahent", 3, FieldType.String,
                        -1, "Number", false, false, null, null, 0, false,
                        true, null, ColumnType.ChooseFromTheList).getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

                // Net and gross columns use the "C" format, are aligned to the end of the cell and
                // get equal weight so the two amounts line up on the right.
                if (!noPriceDocView) {
                    ColumnAttributes worthNetAttr = _columnsCreator.addTextColumn("WorthNet", "Netto:", 2, FieldType.Decimal, -1,
                            "Number", true, false, null, 8f, 1, false, false, "C").getColumnAttributes();
                    worthNetAttr.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
                    worthNetAttr.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
                    ColumnAttributes worthGrossAttr = _columnsCreator.addTextColumn("WorthGross", "Brutto:", 3, FieldType.Decimal, -1, "Number",
                            true, false, null, 8f, 1, false, false, "C").getColumnAttributes();
                    worthGrossAttr.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
                    worthGrossAttr.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
                }

                // The source invoice number column is left out for storekeepers and, where
                // present, carries HideIfEmpty set to "1".
                if (!(Variant.getVariant() == ApplicationVariant.MobileStorekeeper)) {
                    ColumnAttributes sourceDocNumberColumn = _columnsCreator.addTextColumn("SourceDocNumber", "Faktura:", 4, FieldType.String,
                            -1, "Number", true, true, null, 8f, null, false,
                            false, null, ColumnType.Text).getColumnAttributes();
                    sourceDocNumberColumn.add(new ColumnAttribute(ColumnAttributeType.HideIfEmpty.getValue(), "1"));
                }
            }

            // Read only after every addTextColumn call above, so it holds all columns chosen for
            // the variant.
            cData = _columnsCreator.getColumnsData();

            setDocumentTypeList(getDocumentTypeList(DocumentListType.WarehouseList));

            prepareBusinessFilters();

            // eData must be fetched before initializeList below, which takes it as an argument.
            eData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.WarehouseDocument.getValue());
            // Multi-selection, and so bulk creation from several documents, is turned on only for
            // Trader and Storekeeper.
            if (variant == ApplicationVariant.MobileTrader ||
                    variant == ApplicationVariant.MobileStorekeeper)
                enabledMultiSelection(true);
            else
                enabledMultiSelection(false);
            setOnSelectionModeMenuItemClickListener(_onSelectionModeClick);
            // Index 7 is passed on to the base class; this class's override then adds its own
            // items after the base ones.
            createDocumentsContextMenu(7);
            // The list is initialised before the sort and filter steps below, which act on the
            // data it loads.
            initializeList(new RepositoryIdentity(RepositoryType.WarehouseDocumentList.getValue()),
                    1, cData, eData);
            // Columns whose choices the list view remembers under this activity's name.
            final ArrayList<String> columnNamesList = new ArrayList<String>(Arrays.asList("Number", "IssueDate", "StatusOpis", "CreateDate", "Name"));
            _listView.setRememberChoicesOptions(_activityName, columnNamesList);

            // A stored direction of -1 means no saved sort, and the list falls back to CreateDate,
            // newest first; any other value restores the saved column and direction.
            String sortColumn = pManager.getString(_activityName + "sortedByColumn");
            int sortOrder = pManager.getInt(_activityName + "sortedDirection");
            if (sortOrder != -1) {
                sort(sortColumn, SortDirection.getType(sortOrder));
            }
            else {
                sort("CreateDate", SortDirection.Descending);
            }

            final ArrayList<String> filterColumnNamesList = new ArrayList<String>(Arrays.asList("IssueDate", "CreateDate", "StatusOpis"));
            _listView.setRememberFilterChoicesOptions(_activityName, filterColumnNamesList);

            // Storekeepers get a one-time default status filter: while the stored flag is empty,
            // it is set to "true" and the list is preset to show only the two statuses added
            // below, so later launches skip this block.
            if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
            {
                if (Objects.equals(pManager.getString("defaultFilterValuesBinded"), "")) {
                    pManager.putString("defaultFilterValuesBinded", "true");

                    ArrayList<String> defaultStatuses = new ArrayList<String>();

                    defaultStatuses.add("Odebrany do weryfikacji");
                    defaultStatuses.add("Nowy");

                    FilterValue value = new FilterValue(defaultStatuses);

                    FilterOperation operation = FilterOperation.IsContainedIn;


                    // Each entry in _savedFilterMap maps a column name to its operation and value;
                    // here the operation is IsContainedIn with the status list.
                    HashMap<FilterOperation, FilterValue> map = new HashMap();
                    map.put(operation, value);
                    _savedFilterMap.put("StatusOpis", map);
                }
            }

            // Saved dates are stored as text in this English month-name pattern and parsed back
            // with the same pattern below.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);

            // Each key holds a JSON value written when the user chose a filter; the blocks below
            // restore a filter only when its string is not empty.
            String chosenFilterStatus = pManager.getString(_activityName + "chosenFilterStatusOpis");
            String chosenFilterCreateDate = pManager.getString(_activityName + "chosenFilterCreateDate");
            String chosenFilterIssueDate = pManager.getString(_activityName + "chosenFilterIssueDate");


            // A saved status list replaces the storekeeper default put in the map above, because
            // it is stored under the same "StatusOpis" key.
            if (!Objects.equals(chosenFilterStatus, "")) {
                ArrayList<String> savedStatusesObject = gson.fromJson(chosenFilterStatus, ArrayList.class);
                FilterValue value = new FilterValue(savedStatusesObject);
                FilterOperation operation = FilterOperation.IsContainedIn;
                HashMap<FilterOperation, FilterValue> map = new HashMap();
                map.put(operation, value);
                _savedFilterMap.put("StatusOpis", map);
            }

            // The saved CreateDate range is a two-element JSON array of formatted dates, index 0
            // the start and index 1 the end; both are parsed into Date objects before use.
            if (!Objects.equals(chosenFilterCreateDate, "")) {
                Object[] savedValue = gson.fromJson(chosenFilterCreateDate, Object[].class);
                savedValue[0] = formatter.parse((String) savedValue[0]);

                // If the end was saved as "actualDate", the range ends at the current moment
                // instead of the stored date, so a range saved to end today keeps ending today on
                // later days.
                boolean restoreActualDate = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToCreateDate"), "actualDate") ? true : false;

                if (restoreActualDate)
                    savedValue[1] = new Date();
                else
                    savedValue[1] = formatter.parse((String) savedValue[1]);

                FilterValue filterValue = new FilterValue(savedValue);

                // Both bounds are compared as dates only, not as full timestamps.
                filterValue.setTimeDateFormat(TimeDateFormat.Date);

                FilterOperation betweenOp = FilterOperation.Between;

                HashMap<FilterOperation, FilterValue> filterOpToFilterVal = new HashMap();
                filterOpToFilterVal.put(betweenOp, filterValue);

                _savedFilterMap.put("CreateDate", filterOpToFilterVal);
            }

            // Same restore as for CreateDate, but for IssueDate and its own "actualDate" key.
            if (!Objects.equals(chosenFilterIssueDate, "")) {
                Object[] savedValue = gson.fromJson(chosenFilterIssueDate, Object[].class);
                savedValue[0] = formatter.parse((String) savedValue[0]);

                boolean restoreActualDate = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToIssueDate"), "actualDate") ? true : false;

                if (restoreActualDate)
                    savedValue[1] = new Date();
                else
                    savedValue[1] = formatter.parse((String) savedValue[1]);

                FilterValue filterValue = new FilterValue(savedValue);

                filterValue.setTimeDateFormat(TimeDateFormat.Date);

                FilterOperation betweenOp = FilterOperation.Between;

                HashMap<FilterOperation, FilterValue> filterOpToFilterVal = new HashMap();
                filterOpToFilterVal.put(betweenOp, filterValue);

                _savedFilterMap.put("IssueDate", filterOpToFilterVal);
            }

            // The restored map is given to the list view and applied once by filter().
            _listView.setFirstTimeFilterMap(_savedFilterMap);
            _listView.filter();

            // If the restored filters leave no rows, they are all cleared and the list is filtered
            // again, so the user does not open an empty list because of old choices.
            if (_listView.getCustomAdapter().getCount() == 0){
                _listView.clearFilters();
                _listView.filter();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }


    /**
     * Adds, after the base items, context entries for creating a trade, PZ and WZ document; the
     * storekeeper variant also gets a delete entry.
     */
    @Override
    protected void createDocumentsContextMenu(int index) throws Exception {
        super.createDocumentsContextMenu(index);

        ContextMenuItem zoToDocumentMenuItem = new ContextMenuItem(this);
        zoToDocumentMenuItem.setText(CreateTradeDocument);
        zoToDocumentMenuItem.setTextSize(24.0f);
        zoToDocumentMenuItem.setOnItemClicked(_onContextMenuCreateTradeDocClicked);
        addContextMenuItem(zoToDocumentMenuItem);

        // "Create PZ" works on ZD orders through prepareZoForPzDocumentsCollection, even though
        // the variable name mentions ZO.
        ContextMenuItem zoToDocPzDocumentMenuItem = new ContextMenuItem(this);
        zoToDocPzDocumentMenuItem.setText("Utwórz dokument PZ");
        zoToDocPzDocumentMenuItem.setTextSize(24.0f);
        zoToDocPzDocumentMenuItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int selectedIndex) throws Exception {
                prepareZoForPzDocumentsCollection();
            }
        });
        addContextMenuItem(zoToDocPzDocumentMenuItem);

        // "Create WZ" works on ZO orders through prepareZoForWzDocumentsCollection.
        ContextMenuItem zoToDocwzDocumentMenuItem = new ContextMenuItem(this);
        zoToDocwzDocumentMenuItem.setText("Utwórz dokument WZ");
        zoToDocwzDocumentMenuItem.setTextSize(24.0f);
        zoToDocwzDocumentMenuItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int selectedIndex) throws Exception {
                prepareZoForWzDocumentsCollection();
            }
        });
        addContextMenuItem(zoToDocwzDocumentMenuItem);

        // Only storekeepers can delete from this list; errors from the confirmation flow are
        // logged and handled inside the item, not passed up.
        if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
        {
            ContextMenuItem deleteDocumentMenuItem = new ContextMenuItem(this);
            deleteDocumentMenuItem.setText("Usuń");
            deleteDocumentMenuItem.setTextSize(24.0f);
            deleteDocumentMenuItem.setOnItemClicked(new OnItemClicked() {
                @Override
                public void itemClicked(int selectedIndex) throws Exception {
                    try {
                         askForDeleteDoc();
                    } catch (Exception ex) {
                        String msg = "Błąd w trakcie usuwania " + ex.getMessage();
                        Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_deleteClick " + msg);
                        ExceptionHandler.handleException(ex);
                    }
                }
            });
            addContextMenuItem(deleteDocumentMenuItem);
        }
    }

    /**
     * Asks for confirmation; only "Tak, usuń" continues, through _deleteCustomerYesClick, while
     * "Nie" has no listener.
     */
    private void askForDeleteDoc() throws Exception {
        QuestionDialog confirmDeleteDialog = new QuestionDialog("Tak, usuń", "Nie");
        confirmDeleteDialog.showDialog(this,
                "Potwierdzenie usunięcia",
                "Czy na pewno chcesz usunąć ten dokument?",
                _deleteCustomerYesClick,
                null);
    }

    /**
     * Shows nothing unless _document is set and has a non-empty message; the caller's listener and
     * button text go straight to the base message dialog.
     */
    private void showWarning(OnClickListener useActionButtonListener, String actionButtonText) throws Exception {
        if (_document != null && _document.getMessage().length() > 0)
            showMessageDialog("Ostrzeżenie",
                    _document.getMessage(),
                    useActionButtonListener,
                    actionButtonText,
                    R.drawable.toast_warning_ico);
    }

    /**
     * Marks the document deleted and then persists it, in that order; a null document is ignored.
     */
    private void deleteDocument(Document document) throws Exception {
        if (document != null) {
            document.deleteDocument();
            document.persist();
        }
    }

    //#endregion BaseActivity Methods

    //#region Helper Methods

    private void showDeleteWarehouseDocumentDialog() throws Exception {
        // The dialog object is created once, but createDialog and every button setting run on each
        // call, so each showing is set up fresh.
        if (_dialogDeleteWarehouseDocument == null)
            _dialogDeleteWarehouseDocument = new MessageDialog();

        _dialogDeleteWarehouseDocument.createDialog(this, "Ostrzeżenie", "Czy usunąć powiązane dokumenty magazynowe?");
        _dialogDeleteWarehouseDocument.setCancelButtonText("Nie");
        _dialogDeleteWarehouseDocument.setActionButtonText("Tak");
        _dialogDeleteWarehouseDocument.setActionButtonListener(_confirmDeleteWarehouseDocumentButtonListener);
        _dialogDeleteWarehouseDocument.setCancelButtonListener(_dontDeleteWarehouseDocumentButtonListener);
        _dialogDeleteWarehouseDocument.showDialog();
    }

    /**
     * Turns the selected rows into Document objects in the TradeDocument context and uses the
     * first row's customer id; on success it opens trade-document creation and clears
     * selectedItems, otherwise it shows the validator's message.
     */
    protected void prepareWarehouseDocumentsCollection() throws Exception {
        List<DataRow> selectedItems = _listView.getSelectedItems();
        List<Document> documents = new ArrayList<Document>();
        Integer customerId = null;
        Integer documentId = null;
        for (DataRow dataRow : selectedItems) {
            documentId = dataRow.getValueAsInt("DocumentId");

            if (customerId == null) {
                customerId = dataRow.getValueAsInt("CustomerId");
            }
            documents.add(Document.find(documentId, DocumentContextType.TradeDocument));
        }
        // Filled by the validator with the first error it meets; on success it stays empty.
        StringBuffer error = new StringBuffer();

        if (validateWarehouseDocumentsCollection(documents, error)) {
            createTradeDocument(documents, customerId);
            selectedItems.clear();
        } else {
            showWarningDialog(error.toString());
        }
    }

    /**
     * In multi-selection every selected row must be a ZO order before any document is loaded; in
     * single selection the type check is skipped and validation alone decides. For example, a
     * multi-selection of one ZO and one ZD stops here with MsgWarningOnlyZO.
     */
    private void prepareZoForWzDocumentsCollection() throws Exception {
        List<DataRow> selectedItems = _listView.getSelectedItems();
        if (isMultiSelectionMode() && !getOnlyZoTypeOfDocuments(selectedItems)) {
            showWarningDialog(MsgWarningOnlyZO);
        } else {
            List<Document> documents = new ArrayList<Document>();
            Integer customerId = null;
            Integer documentId = null;
            for (DataRow dataRow : selectedItems) {
                documentId = dataRow.getValueAsInt("DocumentId");

                if (customerId == null) {
                    customerId = dataRow.getValueAsInt("CustomerId");
                }
                documents.add(Document.find(documentId, DocumentContextType.WarehouseDocument));
            }
            StringBuffer error = new StringBuffer();

            if (validateOrderForWzDocumentsCollection(documents, error)) {
                createWZDocument(documents, customerId);
                selectedItems.clear();
            } else {
                showWarningDialog(error.toString());
            }
        }
    }

    /**
     * PZ counterpart of the WZ path: multi-selection must hold only ZD orders, and the validated
     * documents go to createPZDocument.
     */
    private void prepareZoForPzDocumentsCollection() throws Exception {
        List<DataRow> selectedItems = _listView.getSelectedItems();
        if (isMultiSelectionMode() && !getOnlyZdTypeOfDocuments(selectedItems)) {
            showWarningDialog(MsgWarningOnlyZD);
        } else {
            List<Document> documents = new ArrayList<Document>();
            Integer customerId = null;
            Integer documentId = null;
            for (DataRow dataRow : selectedItems) {
                documentId = dataRow.getValueAsInt("DocumentId");

                if (customerId == null) {
                    customerId = dataRow.getValueAsInt("CustomerId");
                }
                documents.add(Document.find(documentId, DocumentContextType.WarehouseDocument));
            }
            StringBuffer error = new StringBuffer();

            if (validateOrderForPzDocumentsCollection(documents, error)) {
                createPZDocument(documents, customerId);
                selectedItems.clear();
            } else {
                showWarningDialog(error.toString());
            }
        }
    }

    /**
     * Returns true only when the list is not empty and every row's Type equals ZamowienieOdb; the
     * first row with another type returns false at once, and an empty list returns false.
     */
    private boolean getOnlyZoTypeOfDocuments(List<DataRow> selectedItems) throws NumberFormatException, LibraryException {
		for (DataRow dataRow : selectedItems) {
			if(!dataRow.getValueAsInt("Type").equals(DocumentType.ZamowienieOdb.getValue())) {
                return false;
            }
        }
        return !selectedItems.isEmpty();
    }

    /**
     * Same check as getOnlyZoTypeOfDocuments, but every row must be a ZamowienieDost order.
     */
    private boolean getOnlyZdTypeOfDocuments(List<DataRow> selectedItems) throws NumberFormatException, LibraryException {
        for (DataRow dataRow : selectedItems) {
            if(!dataRow.getValueAsInt("Type").equals(DocumentType.ZamowienieDost.getValue())) {
                return false;
            }
        }
        return !selectedItems.isEmpty();
    }

    /**
     * Checks each order in turn and stops at the first failure with one message: allowed status,
     * status not ReceivedForEdit, no warehouse document created yet, correct external status, and
     * the same customer as the first order. An empty list fails with "no documents selected".
     */
    private boolean validateOrderForWzDocumentsCollection(List<Document> documents, StringBuffer error) throws Exception {
        boolean isValid = false;

        if (documents.size() > 0) {
            isValid = true;
            Integer customerId = null;
            // Read once before the loop; when true it lets orders in any status pass the first
            // check, although the next check still rejects ReceivedForEdit.
            final boolean CanRealizeReplicatedOrderDocument = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false);
            for (Document document : documents) {

                // ReceivedForEdit passes this check but always fails the next one, so such orders
                // get the "verify the order first" message instead of the wrong-status one. For
                // example, with the parameter false, a KNew order passes both checks, while a
                // KReceivedForEdit order stops at the second.
                isValid = DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew ||
                        DocumentStatus.getType(document.getStatus()) == DocumentStatus.KRVerified ||
                        DocumentStatus.getType(document.getStatus()) == DocumentStatus.KReceivedForEdit ||
                        CanRealizeReplicatedOrderDocument;
                if (!isValid) {
                    error.append(ErrorTextWrongStatus);
                    break;
                }
                isValid = DocumentStatus.getType(document.getStatus()) != DocumentStatus.KReceivedForEdit;
                if (!isValid) {
                    error.append("Przed utworzeniem dokumentu WZ zweryfikuj zamówienie.");
                    break;
                }

                isValid = !document.ifExistsRelatedWarehouseDocument();
                if (!isValid) {
                    error.append("Dla niektórych wybranych dokumentów zostały już utworzone dokumenty magazynowe.");
                    break;
                }

                isValid = document.ifCorrectDocStatusExtId();
                if (isValid) {
                    // The first document that passes sets the customer, and each later one must
                    // have the same customer id, compared with compareTo.
                    if (customerId == null) {
                        customerId = document.getCustomerId();
                    } else {
                        isValid = customerId.compareTo(document.getCustomerId()) == 0;
                    }
                    if (!isValid) {
                        error.append(ErrorTextDifferentCustomers);
                        break;
                    }
                } else {
                    error.append("Niektóre z wybranych zamówień zostały już zrealizowane w systemie centralnym.");
                    break;
                }
            }
        } else {
            error.append("Nie wybrano żadnych dokumentów.");
        }
        return isValid;
    }

    /**
     * Same rule sequence as validateOrderForWzDocumentsCollection; only the "verify the order"
     * text names PZ instead of WZ.
     */
    private boolean validateOrderForPzDocumentsCollection(List<Document> documents, StringBuffer error) throws Exception {
        boolean isValid = false;

        if (documents.size() > 0) {
            isValid = true;
            Integer customerId = null;
            final boolean CanRealizeReplicatedOrderDocument = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false);
            for (Document document : documents) {

                isValid = DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew ||
                        DocumentStatus.getType(document.getStatus()) == DocumentStatus.KRVerified ||
                        DocumentStatus.getType(document.getStatus()) == DocumentStatus.KReceivedForEdit ||
                        CanRealizeReplicatedOrderDocument;
                if (!isValid) {
                    error.append(ErrorTextWrongStatus);
                    break;
                }
                isValid = DocumentStatus.getType(document.getStatus()) != DocumentStatus.KReceivedForEdit;
                if (!isValid) {
                    error.append("Przed utworzeniem dokumentu PZ zweryfikuj zamówienie.");
                    break;
                }

                isValid = !document.ifExistsRelatedWarehouseDocument();
                if (!isValid) {
                    error.append("Dla niektórych wybranych dokumentów zostały już utworzone dokumenty magazynowe.");
                    break;
                }

                isValid = document.ifCorrectDocStatusExtId();
                if (isValid) {
                    if (customerId == null) {
                        customerId = document.getCustomerId();
                    } else {
                        isValid = customerId.compareTo(document.getCustomerId()) == 0;
                    }
                    if (!isValid) {
                        error.append(ErrorTextDifferentCustomers);
                        break;
                    }
                } else {
                    error.append("Niektóre z wybranych zamówień zostały już zrealizowane w systemie centralnym.");
                    break;
                }
            }
        } else {
            error.append("Nie wybrano żadnych dokumentów.");
        }
        return isValid;
    }

    /**
     * Packs the WZ type code and name, the customer id, the source documents and OnlyHeader=true
     * into an EntityData. It opens DocumentEdit only if DocumentAccess allows a new WZ, and shows
     * the reason as a toast otherwise.
     */
    private void createWZDocument(List<Document> documents, Integer customerId) {
        if(documents.size() > 0) {
            WaproMobileApplication application = (WaproMobileApplication) getApplication();

            EntityData data = new EntityData();

            String strDocumentType = Integer.toString(DocumentType.Wz.getValue());
            String strDocumentTypeName = "Wydanie zewnętrzne";

            Entity documentTypeEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());
            // The DocumentCreate value is a two-element array: the type code as text first, then
            // its display name.
            data.setValue(documentTypeEntity, "DocumentCreate", new String[] { strDocumentType, strDocumentTypeName });
            data.setValue(customerEntity, "CustomerId", customerId);
            data.setValue(documentTypeEntity, "RelatedDocumentsList", documents);
            data.setValue(documentTypeEntity, "OnlyHeader", true);
            try {
                StringBuffer errorMsg = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.Wz.getValue(), errorMsg)) {
                    application.addContainerData(WindowType.DocumentEdit.getValue(), data);
                    application.startActivity(WindowType.DocumentEdit);
                } else {
                    showToast(errorMsg.toString());
                }
            }catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            // Set whenever the list is not empty, even when access was refused or an exception was
            // handled.
            _isDataChanged = 1;
        }
    }

    /**
     * PZ counterpart of createWZDocument, with the same EntityData layout and the same access
     * check for the PZ type.
     */
    private void createPZDocument(List<Document> documents, Integer customerId) {
        if(documents.size() > 0) {
            WaproMobileApplication application = (WaproMobileApplication) getApplication();

            EntityData data = new EntityData();

            String strDocumentType = Integer.toString(DocumentType.PZ.getValue());
            String strDocumentTypeName = "Przyjęcie zewnętrzne";

            Entity documentTypeEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());
            data.setValue(documentTypeEntity, "DocumentCreate", new String[] { strDocumentType, strDocumentTypeName });
            data.setValue(customerEntity, "CustomerId", customerId);
            data.setValue(documentTypeEntity, "RelatedDocumentsList", documents);
            data.setValue(documentTypeEntity, "OnlyHeader", true);
            try {
                StringBuffer errorMsg = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.PZ.getValue(), errorMsg)) {
                    application.addContainerData(WindowType.DocumentEdit.getValue(), data);
                    application.startActivity(WindowType.DocumentEdit);
                } else {
                    showToast(errorMsg.toString());
                }
            }catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            _isDataChanged = 1;
        }
    }


    /**
     * Checks documents for trade-document creation and stops at the first failure. Mw and PW
     * documents are always rejected, and the status must be KNew unless the parameter allows
     * replicated documents. A document must not be linked to a trade document yet, and all must
     * share the first document's customer. An empty list returns false with the "no documents"
     * message.
     */
    private boolean validateWarehouseDocumentsCollection(List<Document> documents, StringBuffer error) {
        boolean isValid = false;

        if (documents.size() > 0) {
            isValid = true;
            Integer customerId = null;
            // Default false, so without this parameter only new documents can be turned into trade
            // documents.
            final boolean CanRealizeReplicatedWarehouseDocument = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedWarehouseDocumentToTrade, false);
            for (Document document : documents) {
                
                isValid = !(document.getType() == DocumentType.Mw.getValue());
                if (!isValid) {
                    error.append(ErrorCannotCreateINvoiceDocument);
                    break;
                }

                isValid = !(document.getType() == DocumentType.PW.getValue());
                if (!isValid) {
                    error.append(ErrorCannotCreateINvoiceDocumentFromPW);
                    break;
                }

                isValid = DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew || CanRealizeReplicatedWarehouseDocument;
                if (!isValid) {
                    error.append(ErrorTextWrongStatus);
                    break;
                }

                // The link check comes before the customer check, so a linked document reports
                // ErrorTextHasTradeDocument even if its customer also differs.
                isValid = !document.isConnectedToTradeDocument();
                if(isValid) {
                    if (customerId == null) {
                        customerId = document.getCustomerId();
                    } else {
                        isValid = customerId.compareTo(document.getCustomerId()) == 0;
                    }

                    if (!isValid) {
                        error.append(ErrorTextDifferentCustomers);
                        break;
                    }
                }else {
                    error.append(ErrorTextHasTradeDocument);
                    break;
                }
            }
        } else {
            error.append("Nie wybrano żadnych dokumentów.");
        }
        return isValid;
    }

    /**
     * Unlike the WZ and PZ paths, no access check is made here: ContainerDialog opens with the
     * list of trade document types, so the user picks the type, and the customer, source documents
     * and OnlyHeader flag go with it.
     */
    private void createTradeDocument(List<Document> documents, Integer customerId) {
        if(documents.size() > 0) {
            WaproMobileApplication application = (WaproMobileApplication) getApplication();

            EntityData data = new EntityData();

            Entity documentTypeEntity = new Entity(EntityType.DocumentType.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());
            data.setValue(documentTypeEntity, "DocumentType", getDocumentTypeList(DocumentListType.TradeList));
            data.setValue(customerEntity, "CustomerId", customerId);
            data.setValue(documentTypeEntity, "OnlyHeader", true);
            data.setValue(documentTypeEntity, "RelatedDocumentsList", documents);

            application.addContainerData(WindowType.ContainerDialog.getValue(), data);
            application.startActivity(WindowType.ContainerDialog);

            _isDataChanged = 1;
        }

    }

    //#endregion Helper Methods

    //#region IListActivity Methods

    @Override
    public void showCard() {
        // Opens the first selected row only. cardWasOpened blocks a second open while one is
        // pending and is reset only in the catch block here.
        List<DataRow> selectedItems = _listView.getSelectedItems();
        try {
            if (!cardWasOpened && selectedItems.size() > 0) {
                Integer documentId = selectedItems.get(0).getValueAsInt("DocumentId");
                // Loaded without a context only to check canDocumentEdit; if editing is refused,
                // its message, when present, is shown as a toast and nothing opens.
                Document doc = Document.find(documentId.intValue());

                if(!doc.canDocumentEdit()) {
                    if (doc.getMessage().length() > 0)
                        showToast(doc.getMessage());
                    return;
                }

                cardWasOpened = true;
                WaproMobileApplication application = (WaproMobileApplication) getApplication();

                EntityData data = new EntityData();

                // Editable documents open in DocumentEdit with only their id and the
                // WarehouseDocument context. Read-only ones open a review DocumentCard with the
                // full document loaded in that context.
                if (!doc.isReadOnly()) {
                    Entity documentEntity = new Entity(EntityType.DocumentEdit.getValue());
                    data.setValue(documentEntity, "DocumentId", documentId);
                    data.setValue(documentEntity, "DocumentContext", Integer.valueOf(DocumentContextType.WarehouseDocument.getValue()));
                    // Replication is blocked before the editor starts; the card path below does
                    // the same.
                    WaproMobileApplication.isReplicationBlocked().postValue(true);
                    application.addContainerData(WindowType.DocumentEdit.getValue(), data);
                    application.startActivity(WindowType.DocumentEdit);
                    _isDataChanged = 1;
                } else {

                    Entity documentEntity = new Entity(EntityType.Document.getValue());
                    data.addEntityElement(documentEntity, Document.find(documentId.intValue(), DocumentContextType.WarehouseDocument));
                    data.setValue(documentEntity, "IsReview", true);
                    // The step count and the summary step index come from the base class and let
                    // the card show its summary step directly.
                    data.setValue(documentEntity, "StepsCount", _stepsCount);
                    data.setValue(documentEntity, "CurrentStepIndex", _fakeSummaryStepIndex);

                    WaproMobileApplication.isReplicationBlocked().postValue(true);
                    application.addContainerData(WindowType.DocumentCard.getValue(), data);

                    // Started for a result, with the DOCUMENT_SUMMARY step value as the request
                    // code.
                    application.startActivityForResult(this, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                }
            }
        } catch (Exception e) {
            cardWasOpened = false;
            ExceptionHandler.handleException(e);
        }
    }


    //#endregion IListActivity Methods

    //#region ISummable Abstract Methods

    @Override
    public CharSequence summarize() throws Exception {
        // Sums net and gross values by document type over the rows left by the current filters and
        // builds a styled text with one section per type that has a non-zero total. Types other
        // than the six checked, such as REM, are not counted. A null WorthNet or WorthGross counts
        // as 0. For example, two Wz rows of 100.00/123.00 and 50.00/61.50 give an external-issue
        // section with net 150.00 and gross 184.50.
        double totalReceiptNettoValue = 0.0d;
        double totalReceiptGrossValue = 0.0d;
        double totalSenderNettoValue = 0.0d;
        double totalSenderGrossValue = 0.0d;
        double totalWithdrawalNettoValue = 0.0d;
        double totalWithdrawalGrossValue = 0.0d;
        double totalDeliveryNettoValue = 0.0d;
        double totalDeliveryGrossValue = 0.0d;
        double totalTransferSenderNettoValue = 0.0d;
        double totalTransferSenderGrossValue = 0.0d;
        double totalTransactionValueNettoValue = 0.0d;
        double totalTransactionValueGrossValue = 0.0d;

        // Each level of the data source chain is checked for null; if any is missing, all totals
        // stay 0.
        IDataSource dataSource = _listView.getDataSource();
        if (dataSource != null) {
            IData data = dataSource.getItems();
            if (data != null) {
                DataTable dataTable = data.getData();
                if (dataTable != null) {
                    DataRowCollection dataRows = dataTable.getRows();
                    if (dataRows != null) {
                        // filteredIterator walks only the rows the user's filters leave visible,
                        // so the summary matches the list on screen.
                        for (DataRow row : dataRows.filteredIterator()) {
                            DocumentType type = DocumentType.getType(row.getValueAsInt("Type"));
                            Double worthNet = row.getValueAsDouble("WorthNet");
                            Double worthGross = row.getValueAsDouble("WorthGross");
                            if (type == DocumentType.Wz) {
                                totalReceiptNettoValue += worthNet != null ? worthNet : 0;
                                totalReceiptGrossValue += worthGross != null ? worthGross : 0;
                            } else if (type == DocumentType.RW) {
                                totalSenderNettoValue += worthNet != null ? worthNet : 0;
                                totalSenderGrossValue += worthGross != null ? worthGross : 0;
                            } else if (type == DocumentType.PW) {
                                totalWithdrawalNettoValue += worthNet != null ? worthNet : 0;
                                totalWithdrawalGrossValue += worthGross != null ? worthGross : 0;
                            } else if (type == DocumentType.PZ) {
                                totalDeliveryNettoValue += worthNet != null ? worthNet : 0;
                                totalDeliveryGrossValue += worthGross != null ? worthGross : 0;
                            } else if (type == DocumentType.Su) {
                                totalTransferSenderNettoValue += worthNet != null ? worthNet : 0;
                                totalTransferSenderGrossValue += worthGross != null ? worthGross : 0;
                            } else if (type == DocumentType.Mw) {
                                totalTransactionValueNettoValue += worthNet != null ? worthNet : 0;
                                totalTransactionValueGrossValue += worthGross != null ? worthGross : 0;
                            }
                        }
                    }
                }
            }
        }
        // For the storekeeper variant a builder is always returned, and it may be empty when every
        // total is 0; other variants get null when nothing was summed.
        if ((totalReceiptNettoValue != 0) || (totalReceiptGrossValue != 0)
                || (totalSenderNettoValue != 0) || (totalSenderGrossValue != 0)
                || (totalWithdrawalNettoValue != 0) || (totalWithdrawalGrossValue != 0)
                || (totalDeliveryNettoValue != 0) || (totalDeliveryGrossValue != 0)
                || (Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
                || (totalTransferSenderNettoValue != 0) || (totalTransferSenderGrossValue != 0)
                || (totalTransactionValueNettoValue != 0) || (totalTransactionValueGrossValue != 0)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Each section has the same form: a bold title, then a normal-style body of two
            // indented lines for net and gross in "zł", then a blank line.
            if ((totalReceiptNettoValue != 0) || (totalReceiptGrossValue != 0)) {
                SpannableString title = new SpannableString("Wydanie zewnętrzne:");
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
                builder.append(title);
                String content = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                        ValueFormatter.getStringValue(totalReceiptNettoValue, "C"),
                        "zł",
                        "brutto",
                        ValueFormatter.getStringValue(totalReceiptGrossValue, "C"), "zł");
                content += "\n\n";

                SpannableString contentSpan = new SpannableString(content);
                contentSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, contentSpan.length(), 0);
                builder.append(contentSpan);
            }
            // Service-sale (Su) totals are still added up for storekeepers but never shown to
            // them.
            if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper) {
                if ((totalTransferSenderNettoValue != 0) || (totalTransferSenderGrossValue != 0)) {
                    SpannableString title = new SpannableString("Sprzedaż usług:");
                    title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
                    builder.append(title);
                    String content = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                            ValueFormatter.getStringValue(totalTransferSenderNettoValue, "C"),
                            "zł",
                            "brutto",
                            ValueFormatter.getStringValue(totalTransferSenderGrossValue, "C"), "zł");
                    content += "\n\n";

                    SpannableString contentSpan = new SpannableString(content);
                    contentSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, contentSpan.length(), 0);
                    builder.append(contentSpan);
                }
            }
            if ((totalTransactionValueNettoValue != 0) || (totalTransactionValueGrossValue != 0)) {
                SpannableString title = new SpannableString("Magazyn wydał:");
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
                builder.append(title);
                String content = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                        ValueFormatter.getStringValue(totalTransactionValueNettoValue, "C"),
                        "zł",
                        "brutto",
                        ValueFormatter.getStringValue(totalTransactionValueGrossValue, "C"), "zł");
                content += "\n\n";

                SpannableString contentSpan = new SpannableString(content);
                contentSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, contentSpan.length(), 0);
                builder.append(contentSpan);
            }
            if ((totalSenderNettoValue != 0) || (totalSenderGrossValue != 0)) {
                SpannableString title = new SpannableString("Rozchód wewnętrzny:");
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
                builder.append(title);
                String content = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                        ValueFormatter.getStringValue(totalSenderNettoValue, "C"),
                        "zł",
                        "brutto",
                        ValueFormatter.getStringValue(totalSenderGrossValue, "C"), "zł");
                content += "\n\n";

                SpannableString contentSpan = new SpannableString(content);
                contentSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, contentSpan.length(), 0);
                builder.append(contentSpan);
            }
            if ((totalWithdrawalNettoValue != 0) || (totalWithdrawalGrossValue != 0)) {
                SpannableString title = new SpannableString("Przychód wewnętrzny:");
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
                builder.append(title);
                String content = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                        ValueFormatter.getStringValue(totalWithdrawalNettoValue, "C"),
                        "zł",
                        "brutto",
                        ValueFormatter.getStringValue(totalWithdrawalGrossValue, "C"), "zł");
                content += "\n\n";

                SpannableString contentSpan = new SpannableString(content);
                contentSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, contentSpan.length(), 0);
                builder.append(contentSpan);
            }
            if ((totalDeliveryNettoValue != 0) || (totalDeliveryGrossValue != 0)) {
                SpannableString title = new SpannableString("Przyjęcie zewnętrzne:");
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
                builder.append(title);
                String content = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto",
                        ValueFormatter.getStringValue(totalDeliveryNettoValue, "C"),
                        "zł",
                        "brutto",
                        ValueFormatter.getStringValue(totalDeliveryGrossValue, "C"), "zł");

                // The last section has no trailing blank lines, so the text ends straight after
                // the gross amount.
                SpannableString contentSpan = new SpannableString(content);
                contentSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, contentSpan.length(), 0);
                builder.append(contentSpan);
            }
            return builder;
        } else {
            return null;
        }
    }

    //#endregion ISummable Abstract Methods

    //#region SrvDocDel methods
    @Override
    protected String PrepareSrvDocDelQuery(SrvDocDelMode mode) {
        // Builds an SQL statement that sets RemoteDelFlag to 1 on approved documents whose flag is
        // still 0 and whose type is one of the six listed warehouse types; PZ is not among them.
        // The numbers come from the enums' getValue.
        String query = "";

        query = "UPDATE dbo_Document SET RemoteDelFlag=1 " + "WHERE Status=" + DocumentStatus.KApproved.getValue()
                + " AND RemoteDelFlag=0"
                + " AND Type IN (" + DocumentType.Wz.getValue()
                + ", " + DocumentType.Su.getValue()
                + ", " + DocumentType.RW.getValue()
                + ", " + DocumentType.PW.getValue()
                + ", " + DocumentType.REM.getValue()
                + ", " + DocumentType.Mw.getValue() + ")";

        return query;
    }
    //#endregion

}
