/*
 * Lists customer orders, supplier orders and offers, and turns a selection of them into a new
 * invoice, customer order, WZ or PZ document. onCreate builds the columns, the toolbar item, the
 * context menu and the type lists, initializes the list, and then restores the saved sort and
 * filters. Each context-menu action follows one path: a prepare method reads the selected rows and
 * loads their Document objects, a validate method checks them, and a create method passes an
 * EntityData through the application container to the document edit window. The print, email and
 * copy overrides depend on the submenus that createDocumentsContextMenu builds, so that method
 * must run first.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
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

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.printing.AdditionalPrintDocumentType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Activity for the order document list; it relies on base-class state such as _listView,
 * _columnsCreator, _customerId, _savedFilterMap, pManager and _isDataChanged.
 */
public class OrderDocumentListActivity extends BaseListDocumentActivity {
    /**
     * Warning shown when a multi-selection for WZ creation contains a row whose type is not
     * ZamowienieOdb.
     */
    private static final String MsgWarningOnlyZO = "Musisz wybrać tylko dokumenty ZO.";
    /**
     * Warning shown when a multi-selection for PZ creation contains a row whose type is not
     * ZamowienieDost.
     */
    private static final String MsgWarningOnlyZD = "Musisz wybrać tylko dokumenty ZD.";
    /**
     * Warning shown when a multi-selection mixes document types, in the invoice flow and in the
     * print and email overrides.
     */
    private static final String MsgWarningSameDocType = "Musisz wybrać tylko oferty albo tylko dokumenty zamówień.";
    /**
     * Appended by every validator when a document's status is not KNew and re-realisation is not
     * permitted for that target.
     */
    private static final String ErrorTextWrongStatus = "Niektóre wybrane dokumenty zostały już wyreplikowane.";
    /**
     * Appended by every validator when a later document's customer id differs from the customer id
     * of the first document in the list.
     */
    private static final String ErrorTextDifferentCustomers = "Wybrane dokumenty wystawione są na różnych kontrahentów.";
    /**
     * Resolved once, when the class is initialized, through the shared Dictionary with the Polish
     * text as the fallback; it is used as the ChildDocNumber column header.
     */
    private static final String RealizedText = Dictionary.getInstance().translate("a94a163b-ce1c-4398-8d1c-efc69d7365d6",
            "Zrealizowano na:", ContextType.UserMessage);
    /**
     * Created lazily on the first context-menu build and reused afterwards; it supplies the
     * submenu that asks how a single offer should be copied.
     */
    private ChooseOfferCopyManager _chooseOfferCopyManager;

    /**
     * Submenus for send, print and offer copy; they stay null until createDocumentsContextMenu
     * runs, and the overrides below check for null before using them.
     */
    private ContextMenu _subContextMenuSend, _subContextMenuPrint, _subContextMenuOffer;
    /**
     * Toolbar shortcut for invoice creation; it is built hidden in onCreate and shown only while
     * multi-selection mode is on.
     */
    private MenuItem _createTradeDocumentMenuItem = null;
    /**
     * Parses the filter choices that were saved as JSON strings in pManager.
     */
    private final Gson gson = new Gson();
    /**
     * Confirmation handler for the already-realised question; it re-runs the invoice flow with
     * isRepeatRealisation set to true, so the question is not asked a second time and validation
     * runs.
     */
    private final OnClickListener _yesClick = new OnClickListener() {
        @Override
        public boolean onClick(View sender) throws Exception {
            prepareOrderDocumentsCollection(true);
            return true;
        }
    };
    /**
     * Handler for declining the re-realisation question; it starts no creation and only returns
     * true.
     */
    private OnClickListener _noClick = new OnClickListener() {
        @Override
        public boolean onClick(View sender) throws Exception {
            return true;
        }
    };

    /**
     * Calls the base copy directly and skips this class's copySelectedDocument override, so
     * choosing an offer copy option does not open the offer submenu again.
     */
    private void copyOfert() {
        super.copySelectedDocument();
    }

    /**
     * Rebuilds the print and send submenus and the offer-copy submenu, wires the two offer-copy
     * callbacks, and appends four creation items after the items the base class adds. onCreate
     * calls it before the list is initialized.
     */
    @Override
    protected void createDocumentsContextMenu(int contextMenuId) throws Exception {
        super.createDocumentsContextMenu(contextMenuId);

        createSubContextMenuPrint();
        createSubContextMenuSend();

        // The manager survives rebuilds, so only the first call creates it; the submenu itself is
        // recreated on every call.
        if (_chooseOfferCopyManager == null) {
            _chooseOfferCopyManager = new ChooseOfferCopyManager();
        }

        _subContextMenuOffer = _chooseOfferCopyManager.createSubContextMenu(this);

        // _isOfferContinue is set before copyOfert runs, so the base copy sees the option chosen
        // in the submenu (continue the offer or start a new one).
        _chooseOfferCopyManager.setOnContinueOfferClick(new OnItemClicked() {
            @Override
            public void itemClicked(int i) {
                _isOfferContinue = true;
                copyOfert();
            }
        });

        _chooseOfferCopyManager.setOnNewOfferClick(new OnItemClicked() {
            @Override
            public void itemClicked(int i) {
                _isOfferContinue = false;
                copyOfert();
            }
        });

        // Invoice creation from the selection; passing false lets the flow ask first when a
        // selected document has already been realised.
        ContextMenuItem createInvoiceDocumentContextMenuItem = new ContextMenuItem(this);
        createInvoiceDocumentContextMenuItem.setText("Utwórz fakturę");
        createInvoiceDocumentContextMenuItem.setTextSize(24);
        createInvoiceDocumentContextMenuItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int i) throws Exception {
                prepareOrderDocumentsCollection(false);
            }
        });
        this.addContextMenuItem(createInvoiceDocumentContextMenuItem);

        // Labelled as ZO creation, but it runs the offer flow, which builds a ZamowienieOdb
        // document from selected offers.
        ContextMenuItem createZODocumentContextMenuItem = new ContextMenuItem(this);
        createZODocumentContextMenuItem.setText("Utwórz dokument ZO");
        createZODocumentContextMenuItem.setTextSize(24);
        createZODocumentContextMenuItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int i) throws Exception {
                prepareOfferDocumentsCollection();
            }
        });
        this.addContextMenuItem(createZODocumentContextMenuItem);

        // WZ creation, which accepts only customer orders as sources.
        ContextMenuItem createWZDocumentContextMenuItem = new ContextMenuItem(this);
        createWZDocumentContextMenuItem.setText("Utwórz dokument WZ");
        createWZDocumentContextMenuItem.setTextSize(24);
        createWZDocumentContextMenuItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int i) throws Exception {
                prepareZoForWzDocumentsCollection();
            }
        });
        this.addContextMenuItem(createWZDocumentContextMenuItem);

        // PZ creation, which accepts only supplier orders as sources.
        ContextMenuItem createPZDocumentContextMenuItem = new ContextMenuItem(this);
        createPZDocumentContextMenuItem.setText("Utwórz dokument PZ");
        createPZDocumentContextMenuItem.setTextSize(24);
        createPZDocumentContextMenuItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int i) throws Exception {
                prepareZdForPzDocumentsCollection();
            }
        });
        this.addContextMenuItem(createPZDocumentContextMenuItem);
    }

    /**
     * Sets up the whole screen inside one try block, so an exception at any step is passed to
     * ExceptionHandler and every later setup step is skipped.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setWindowTitle("Dokumenty zamówienia");
        _activityName = "OrderDocumentListActivity";
        try {
            // Multi-selection shortcut for the same invoice flow as the context-menu item; it
            // stays invisible until the selection-mode listener shows it.
            _createTradeDocumentMenuItem = new MenuItem();
            _createTradeDocumentMenuItem.setImage(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ico_add_document, null));
            _createTradeDocumentMenuItem.setName("Utwórz fakturę");
            _createTradeDocumentMenuItem.setEnabled(true);
            _createTradeDocumentMenuItem.setVisible(false);
            _createTradeDocumentMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        prepareOrderDocumentsCollection(false);
                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                }
            });

            _listView.addControl(_createTradeDocumentMenuItem, new ControlLayoutInfo(9, 1));

            // Row layout: Name and the three amount columns each get weight 1.0 so they share the
            // width, and the amount columns are right-aligned with Gravity.END.
            _columnsCreator.addTextColumn("SysStatus", "Status sys.:", 2, FieldType.String, -2, "Number",
                    false, true, null, 8F, 0, false, false, null, ColumnType.Text);

            _columnsCreator.addTextColumn("Name", "Kontrahent", 3, FieldType.String, -1, "Number",
                    false, false, null, null, 0, false, true, null, ColumnType.ChooseFromTheList)
                    .getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            ColumnAttributes columnAttributes = _columnsCreator.addTextColumn("WorthNet", "Netto:", 2, FieldType.Decimal, -1, "Number",
                    true, false, null, 8F, 1, false, false, "C")
                    .getColumnAttributes();

            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
            columnAttributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            ColumnAttributes columnAttributes2 = _columnsCreator.addTextColumn("WorthGross", "Brutto:", 3, FieldType.Decimal, -1, "Number",
                    true, false, null, 8F, 1, false, false, "C")
                    .getColumnAttributes();

            columnAttributes2.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
            columnAttributes2.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));

            // Shows the number of the document this row was realised into; HideIfEmpty hides the
            // cell for rows that have no such number.
            _columnsCreator.addTextColumn("ChildDocNumber", RealizedText, 4, FieldType.String, -1, "Number",
                    true, true, null, 8F, null, false, false, null, ColumnType.Text)
                    .getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HideIfEmpty.getValue(), "1"));

            // Advance payment amount, right-aligned like the other amounts and hidden when empty.
            ColumnAttributes columnAttributes3 =  _columnsCreator.addTextColumn("WorthPayments", "Zaliczka:", 4, FieldType.Decimal, -1, "Number",
                    true, false, null, null, 1, false, false, "C")
                    .getColumnAttributes();

            columnAttributes3.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
            columnAttributes3.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.0"));
            columnAttributes3.add(new ColumnAttribute(ColumnAttributeType.HideIfEmpty.getValue(), "1"));

            ColumnsData columnsData = _columnsCreator.getColumnsData();

            //Ustawienie listy typów dokumentów na liście
            ArrayList<String[]> documentTypes = getDocumentTypeList(DocumentListType.OrderList);
            // First document-type list, taken from the base-class helper for
            // DocumentListType.OrderList; after the list is initialized, onCreate passes a
            // customer-dependent list to setDocumentTypeList again.
            setDocumentTypeList(documentTypes);

            // Base-class filter setup; it runs before initializeList, like the column definitions.
            prepareBusinessFilters();

            WaproMobileApplication application = (WaproMobileApplication) getApplication();
            // Container data stored under the OrderDocument window key by whoever opened this
            // screen; it is passed unchanged to initializeList.
            EntityData inputData = (EntityData) application.getContainerData(WindowType.OrderDocument.getValue());

            enabledMultiSelection(true);

            // Each toggle switches the toolbar: print, copy, mail and invoice creation appear only
            // in multi-selection mode, while new, delete-on-server and summarise appear only
            // outside it.
            this.setOnSelectionModeMenuItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        handleSelectionMode();

                        setVisiblePrintMenuItem(isMultiSelectionMode());
                        setVisibleCopyMenuItem(isMultiSelectionMode());
                        setVisibleMailMenuItem(isMultiSelectionMode());
                        _createTradeDocumentMenuItem.setVisible(isMultiSelectionMode());
                        setVisibleNewMenuItem(!isMultiSelectionMode());
                        setVisibleDeleteDocServMenuItem(!isMultiSelectionMode());
                        setVisibleSummariseMenuItem(!isMultiSelectionMode());

                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            });

            // The menu must exist before the first print, email or copy action, because those
            // overrides do nothing or fall back to the base class while their submenu is null.
            createDocumentsContextMenu(7);

            initializeList(new RepositoryIdentity(RepositoryType.OrderDocumentList.getValue()),
                    1, columnsData, inputData);


            _listView.setTitle("Dokumenty zamówienia");

            // Types offered for new documents: with a customer context, only the order types
            // matching the customer's recipient or supplier role are added, and none are added if
            // Customer.find returns null; without a customer context, both order types are added.
            // Offer is appended in every case.
            ArrayList<String[]> listDocumentTypes = new ArrayList<>();

            if (_customerId != null) {
                Customer customer = Customer.find(_customerId);
                if (customer != null) {
                    if (customer.isRecipient()) {
                        listDocumentTypes.add(new String[]{Integer.toString(DocumentType.ZamowienieOdb.getValue()), "Zamówienie od odbiorcy"});
                    }
                    if (customer.isSupplier()) {
                        listDocumentTypes.add(new String[]{Integer.toString(DocumentType.ZamowienieDost.getValue()), "Zamówienie do dostawcy"});
                    }
                }
            } else {
                listDocumentTypes.add(new String[]{Integer.toString(DocumentType.ZamowienieDost.getValue()), "Zamówienie do dostawcy"});
                listDocumentTypes.add(new String[]{Integer.toString(DocumentType.ZamowienieOdb.getValue()), "Zamówienie od odbiorcy"});
            }

            listDocumentTypes.add(new String[]{Integer.toString(DocumentType.Offer.getValue()), "Oferta"});
            setDocumentTypeList(listDocumentTypes);


            ArrayList<String> columnNames = new ArrayList<>(Arrays.asList("Number","IssueDate", "StatusOpis",
                    "CreateDate", "Name"));
            // Registers the columns whose sort choices are remembered under this activity's name.
            _listView.setRememberChoicesOptions(_activityName, columnNames);
            // Sort state is read from pManager using keys prefixed with _activityName; a stored
            // direction of -1 selects the default sort, newest CreateDate first.
            String sortedByColumn = pManager.getString(_activityName + "sortedByColumn");
            int sortedDirection = pManager.getInt(_activityName + "sortedDirection");

            if (sortedDirection != -1)
                sort(sortedByColumn, SortDirection.getType(sortedDirection));
            else
                sort("CreateDate", SortDirection.Descending);

            // Registers the columns whose filter choices are remembered; the three saved filters
            // below use the same column names.
            ArrayList<String> columnNamesForFilter = new ArrayList<>(Arrays.asList("IssueDate", "CreateDate", "StatusOpis"));
            _listView.setRememberFilterChoicesOptions(_activityName, columnNamesForFilter);

            // Pattern for the saved filter dates: English month abbreviations and a 12-hour hour
            // field; both ends of each saved range are parsed with it.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.ENGLISH);

            // An empty string from pManager means no saved filter exists for that column, and that
            // filter's block is skipped.
            String tempChosenFilterStatusOpis = pManager.getString(_activityName + "chosenFilterStatusOpis");

            String tempChosenFilterCreateDate = pManager.getString(_activityName + "chosenFilterCreateDate");

            String tempChosenFilterIssueDate = pManager.getString(_activityName + "chosenFilterIssueDate");

            if (!Objects.equals(tempChosenFilterStatusOpis, "")) {
                // The saved status filter is a JSON array; the contained-in operation keeps rows
                // whose StatusOpis value is in that array.
                ArrayList<Integer> statuses = gson.fromJson(tempChosenFilterStatusOpis, ArrayList.class);

                FilterValue fv = new FilterValue(statuses);
                FilterOperation operation = FilterOperation.IsContainedIn;

                HashMap<FilterOperation, FilterValue> filterMap = new HashMap<>();
                filterMap.put(operation, fv);

                _savedFilterMap.put("StatusOpis", filterMap);
            }

            if (!Objects.equals(tempChosenFilterCreateDate, "")) {
                // When the saved end choice is "actualDate", the stored end date is ignored and
                // replaced by the current moment, so the range always reaches today.
                boolean isToday = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToCreateDate"), "actualDate");

                // The saved value is a two-element JSON array: index 0 is the start date and index
                // 1 the end date, both stored as strings.
                Object[] tempDates = gson.fromJson(tempChosenFilterCreateDate, Object[].class);

                tempDates[0] = simpleDateFormat.parse((String) tempDates[0]);

                if (isToday)
                    tempDates[1] = new Date();
                else
                    tempDates[1] = simpleDateFormat.parse((String) tempDates[1]);

                FilterValue fv = new FilterValue(tempDates);
                // Date-only comparison for the Between range, as used for both date filters.
                fv.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation operation = FilterOperation.Between;

                HashMap<FilterOperation, FilterValue> filterMap = new HashMap<>();
                filterMap.put(operation, fv);

                _savedFilterMap.put("CreateDate", filterMap);
            }

            if (!Objects.equals(tempChosenFilterIssueDate, "")) {
                // Same handling as CreateDate: an "actualDate" end choice is replaced by the
                // current moment.
                boolean isToday = Objects.equals(pManager.getString(_activityName + "chosenFilterDateToIssueDate"), "actualDate");

                Object[] tempDates = gson.fromJson(tempChosenFilterIssueDate, Object[].class);

                tempDates[0] = simpleDateFormat.parse((String) tempDates[0]);

                if (isToday)
                    tempDates[1] = new Date();
                else
                    tempDates[1] = simpleDateFormat.parse((String) tempDates[1]);

                FilterValue fv = new FilterValue(tempDates);
                fv.setTimeDateFormat(TimeDateFormat.Date);
                FilterOperation operation = FilterOperation.Between;

                HashMap<FilterOperation, FilterValue> filterMap = new HashMap<>();
                filterMap.put(operation, fv);

                _savedFilterMap.put("IssueDate", filterMap);
            }


            // Applies the restored filters; if they leave the list empty, all filters are cleared
            // and the list is filtered again, so stale saved filters cannot leave the screen
            // blank.
            _listView.setFirstTimeFilterMap(_savedFilterMap);
            _listView.filter();

            if (_listView.getCustomAdapter().getCount() == 0) {
                _listView.clearFilters();
                _listView.filter();
            }

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Offer flow. In multi-selection mode, mixed types are rejected first; the Offer-only rule
     * itself is enforced by validateOfferDocumentsCollection. The customer id comes from the first
     * selected row, and each document is loaded in the TradeDocument context.
     */
    private void prepareOfferDocumentsCollection() throws Exception {
        List<DataRow> dataRows = _listView.getSelectedItems();

        if (this.isMultiSelectionMode() && getOnlyOneTypeOfDocuments(dataRows) == -1) {
            showWarningDialog("Musisz wybrać tylko oferty.");
            return;
        }

        List<Document> listDocuments = new ArrayList<>();
        Integer customerId = null;

        for (DataRow selectedItem : dataRows) {
            Integer documentId = selectedItem.getValueAsInt("DocumentId");
            if (customerId == null)
                customerId = selectedItem.getValueAsInt("CustomerId");

            Document document = Document.find(documentId, DocumentContextType.TradeDocument);
            listDocuments.add(document);
        }

        // Filled by the validator with the message for the first failed check; it is shown only
        // when validation fails.
        StringBuffer errorMessage = new StringBuffer();

        if (validateOfferDocumentsCollection(listDocuments, errorMessage)) {
            createOrderDocument(listDocuments, customerId);
            // Empties the list returned by getSelectedItems, and only after a successful
            // validation.
            dataRows.clear();

        } else
            showWarningDialog(errorMessage.toString());

    }

    /**
     * Packages the creation request for a ZamowienieOdb: type and label, customer id, the source
     * documents and OnlyHeader = TRUE. It opens the edit window only if DocumentAccess allows this
     * type; otherwise it shows the returned message as a toast. _isDataChanged is set to 1
     * whenever the list is non-empty, even when creation was refused or failed.
     */
    private void createOrderDocument(List<Document> listDocuments, Integer customerId) {
        if (listDocuments.size() > 0) {
            WaproMobileApplication application = (WaproMobileApplication) this.getApplication();

            EntityData inputData = new EntityData();

            Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            inputData.setValue(documentCreateEntity, "DocumentCreate",
                    new String[]{Integer.toString(DocumentType.ZamowienieOdb.getValue()), "Zamówienie od odbiorcy"});
            inputData.setValue(customerEntity, "CustomerId", customerId);
            inputData.setValue(documentCreateEntity, "RelatedDocumentsList", listDocuments);
            inputData.setValue(documentCreateEntity, "OnlyHeader", Boolean.TRUE);

            try {
                StringBuffer message = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.ZamowienieOdb.getValue(), message)) {
                    application.addContainerData(WindowType.DocumentEdit.getValue(), inputData);
                    application.startActivity(WindowType.DocumentEdit);
                } else
                    showToast(message.toString());
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Checks each document in order: status must be KNew, type must be Offer, and customer must
     * match the first document's customer. The loop stops at the first failure and keeps its
     * message. Example: two new offers for customers 5 and 7 pass both checks for the first
     * document; the second fails the customer check, and the result is false with
     * ErrorTextDifferentCustomers. An empty list returns false with the no-selection message.
     */
    private boolean validateOfferDocumentsCollection(List<Document> listDocuments, StringBuffer errorMessage) {
        boolean isValid = false;
        Integer customerId = null;

        if (listDocuments.size() > 0) {
            isValid = true;
            for (Document document : listDocuments) {
                if (DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew)
                    isValid = true;
                else
                    isValid = false;

                if (!isValid) {
                    errorMessage.append(ErrorTextWrongStatus);
                    break;
                }
                if (document.getType() == DocumentType.Offer.getValue()) {
                    isValid = true;
                } else
                    isValid = false;

                if (!isValid) {
                    errorMessage.append("Dokument ZO można utworzyć tylko z oferty.");
                    break;
                } else {
                    // The first document fixes the reference customer, and each later document
                    // must compare equal to it.
                    if (customerId == null) {
                        customerId = document.getCustomerId();
                        isValid = true;
                    } else if (customerId.compareTo(document.getCustomerId()) == 0) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }

                    if (!isValid) {
                        errorMessage.append(ErrorTextDifferentCustomers);
                        break;
                    }
                }
            }
        } else {
            isValid = false;
            errorMessage.append("Nie wybrano żadnych dokumentów.");
        }

        return isValid;
    }

    /**
     * Invoice flow. After the same mixed-type guard, every selected document is loaded, and
     * wasRealised becomes true if any of them has its number found as a source document number. In
     * that case, unless this is a repeat run, the user is asked whether to realise again and the
     * method ends; validation and creation happen only in the other branch.
     */
    protected void prepareOrderDocumentsCollection(boolean isRepeatRealisation) throws Exception {
        List<DataRow> dataRows = _listView.getSelectedItems();

        if (this.isMultiSelectionMode() && getOnlyOneTypeOfDocuments(dataRows) == -1) {
            showWarningDialog(MsgWarningSameDocType);
            return;
        }

        List<Document> listDocuments = new ArrayList<>();
        Integer customerId = null;
        Boolean wasRealised = false;

        for (DataRow selectedItem : dataRows) {
            Integer documentId = selectedItem.getValueAsInt("DocumentId");
            if (customerId == null)
                customerId = selectedItem.getValueAsInt("CustomerId");

            Document tempDoc = Document.find(documentId, DocumentContextType.TradeDocument);
            listDocuments.add(tempDoc);

            if (Document.findBySourceDocNumber(tempDoc.getNumber()) != null) {
                wasRealised = true;
            }
        }

        // Example: one selected order that already has a follow-up document, called from the menu
        // with false, opens the question dialog; choosing yes calls this method again with true,
        // which skips the dialog and validates.
        if (wasRealised && !isRepeatRealisation) {
                final QuestionDialog bp = new QuestionDialog();
                bp.showDialog(this, "Utwórz fakturę", "Dokument został już zrealizowany, czy realizować ponownie?", _yesClick, _noClick);
        } else {
            StringBuffer errorMessage = new StringBuffer();

            if (validateOrderDocumentsCollection(listDocuments, errorMessage)) {
                createTradeDocument(listDocuments, customerId);
                dataRows.clear();
            } else
                showWarningDialog(errorMessage.toString());
        }
    }

    /**
     * WZ flow. In multi-selection mode every row must be ZamowienieOdb; documents are loaded in
     * the WarehouseDocument context before the WZ-specific validation.
     */
    private void prepareZoForWzDocumentsCollection() throws Exception {
        List<DataRow> dataRows = _listView.getSelectedItems();

        if (this.isMultiSelectionMode() && !getOnlyZoTypeOfDocuments(dataRows)) {
            showWarningDialog(MsgWarningOnlyZO);
            return;
        }

        List<Document> listDocuments = new ArrayList<>();
        Integer customerId = null;

        for (DataRow selectedItem : dataRows) {
            Integer documentId = selectedItem.getValueAsInt("DocumentId");
            if (customerId == null)
                customerId = selectedItem.getValueAsInt("CustomerId");

            Document tempDoc = Document.find(documentId, DocumentContextType.WarehouseDocument);
            listDocuments.add(tempDoc);
        }

        StringBuffer errorMessage = new StringBuffer();

        if (validateOrderForWzDocumentsCollection(listDocuments, errorMessage)) {
            createWZDocument(listDocuments, customerId);
            dataRows.clear();
        } else
            showWarningDialog(errorMessage.toString());

    }

    /**
     * PZ flow. In multi-selection mode every row must be ZamowienieDost; documents are loaded in
     * the WarehouseDocument context before the PZ-specific validation.
     */
    private void prepareZdForPzDocumentsCollection() throws Exception {
        List<DataRow> dataRows = _listView.getSelectedItems();

        if (this.isMultiSelectionMode() && !getOnlyZdTypeOfDocuments(dataRows)) {
            showWarningDialog(MsgWarningOnlyZD);
            return;
        }

        List<Document> listDocuments = new ArrayList<>();
        Integer customerId = null;

        for (DataRow selectedItem : dataRows) {
            Integer documentId = selectedItem.getValueAsInt("DocumentId");
            if (customerId == null)
                customerId = selectedItem.getValueAsInt("CustomerId");

            Document tempDoc = Document.find(documentId, DocumentContextType.WarehouseDocument);
            listDocuments.add(tempDoc);
        }

        StringBuffer errorMessage = new StringBuffer();

        if (validateOrderForPzDocumentsCollection(listDocuments, errorMessage)) {
            createPZDocument(listDocuments, customerId);
            dataRows.clear();
        } else
            showWarningDialog(errorMessage.toString());

    }


    /**
     * Invoice validation, applied per document in this order: status must be KNew unless the trade
     * re-realisation parameter is true; no trade document may already be related;
     * ifCorrectDocStatusExtId must hold; type must not be ZamowienieDost; customer must match the
     * first one. Customer orders and offers pass the type check. The first failure ends the loop
     * with its message.
     */
    private boolean validateOrderDocumentsCollection(List<Document> listDocuments, StringBuffer errorMessage) throws Exception {
        boolean isValid = false;
        Integer customerId = null;

        if (listDocuments.size() > 0) {
            // Read once per call with a default of false, so by default only documents in KNew
            // status pass the status check.
            boolean canReRealiseTrade = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToTrade, false);

            isValid = true;
            for (Document document : listDocuments) {
                if (DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew)
                    isValid = true;
                else {
                    if (canReRealiseTrade)
                        isValid = true;
                    else
                        isValid = false;
                }

                if (!isValid) {
                    errorMessage.append(ErrorTextWrongStatus);
                    break;
                }

                isValid = !document.ifExistsRelatedTradeDocument();

                if (!isValid) {
                    errorMessage.append("Dla niektórych wybranych dokumentów zostały już utworzone faktury.");
                    break;
                } else {

                    isValid = document.ifCorrectDocStatusExtId();

                    if (!isValid) {
                        errorMessage.append("Niektóre z wybranych zamówień zostały już zrealizowane w systemie centralnym.");
                        break;
                    } else {

                        if (document.getType() != DocumentType.ZamowienieDost.getValue())
                            isValid = true;
                        else
                            isValid = false;

                        if (!isValid) {
                            errorMessage.append("Z zamówienia do dostawcy nie można utworzyć dokumentu handlowego.");
                            break;
                        } else {
                            if (customerId == null) {
                                customerId = document.getCustomerId();
                                isValid = true;
                            } else if (customerId.compareTo(document.getCustomerId()) == 0) {
                                isValid = true;
                            } else {
                                isValid = false;
                            }

                            if (!isValid) {
                                errorMessage.append(ErrorTextDifferentCustomers);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            isValid = false;
            errorMessage.append("Nie wybrano żadnych dokumentów.");
        }

        return isValid;
    }

    /**
     * PZ validation: the same status, related-warehouse and external-status checks as the WZ
     * validation, using the warehouse parameter, then rejects ZamowienieOdb and Offer types and
     * requires one customer across the selection.
     */
    private boolean validateOrderForPzDocumentsCollection(List<Document> listDocuments, StringBuffer errorMessage) throws Exception {
        boolean isValid = false;
        Integer customerId = null;

        if (listDocuments.size() > 0) {
            boolean canReRealiseWarehouse = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false);

            isValid = true;
            for (Document document : listDocuments) {
                if (DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew)
                    isValid = true;
                else {
                    if (canReRealiseWarehouse)
                        isValid = true;
                    else
                        isValid = false;
                }

                if (!isValid) {
                    errorMessage.append(ErrorTextWrongStatus);
                    break;
                }

                isValid = !document.ifExistsRelatedWarehouseDocument();

                if (!isValid) {
                    errorMessage.append("Dla niektórych wybranych dokumentów zostały już utworzone dokumenty magazynowe");
                    break;
                } else {

                    isValid = document.ifCorrectDocStatusExtId();

                    if (!isValid) {
                        errorMessage.append("Niektóre z wybranych zamówień zostały już zrealizowane w systemie centralnym.");
                        break;
                    } else {
                        if (document.getType() != DocumentType.ZamowienieOdb.getValue())
                            isValid = true;
                        else
                            isValid = false;

                        if (!isValid) {
                            errorMessage.append("Z zamówienia odbiorcy nie można utworzyć dokumentu PZ");
                            break;
                        } else {
                            if (document.getType() != DocumentType.Offer.getValue())
                                isValid = true;
                            else
                                isValid = false;

                            if (!isValid) {
                                errorMessage.append("Z oferty nie można utworzyć dokumentu PZ");
                                break;
                            } else {

                                if (customerId == null) {
                                    customerId = document.getCustomerId();
                                    isValid = true;
                                } else if (customerId.compareTo(document.getCustomerId()) == 0) {
                                    isValid = true;
                                } else {
                                    isValid = false;
                                }

                                if (!isValid) {
                                    errorMessage.append(ErrorTextDifferentCustomers);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            isValid = false;
            errorMessage.append("Nie wybrano żadnych dokumentów.");
        }

        return isValid;
    }

    /**
     * WZ validation: status KNew unless the warehouse re-realisation parameter is true, no related
     * warehouse document, a correct external status, type neither ZamowienieDost nor Offer, and
     * the same customer as the first document.
     */
    private boolean validateOrderForWzDocumentsCollection(List<Document> listDocuments, StringBuffer errorMessage) throws Exception {
        boolean isValid = false;
        Integer customerId = null;

        if (listDocuments.size() > 0) {
            boolean canReRealiseWarehouse = ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false);

            isValid = true;
            for (Document document : listDocuments) {
                if (DocumentStatus.getType(document.getStatus()) == DocumentStatus.KNew)
                    isValid = true;
                else {
                    if (canReRealiseWarehouse)
                        isValid = true;
                    else
                        isValid = false;
                }

                if (!isValid) {
                    errorMessage.append(ErrorTextWrongStatus);
                    break;
                }

                isValid = !document.ifExistsRelatedWarehouseDocument();

                if (!isValid) {
                    errorMessage.append("Dla niektórych wybranych dokumentów zostały już utworzone dokumenty magazynowe");
                    break;
                } else {

                    isValid = document.ifCorrectDocStatusExtId();

                    if (!isValid) {
                        errorMessage.append("Niektóre z wybranych zamówień zostały już zrealizowane w systemie centralnym.");
                        break;
                    } else {
                        if (document.getType() != DocumentType.ZamowienieDost.getValue())
                            isValid = true;
                        else
                            isValid = false;

                        if (!isValid) {
                            errorMessage.append("Z zamówienia do dostawcy nie można utworzyć dokumentu WZ");
                            break;
                        } else {
                            if (document.getType() != DocumentType.Offer.getValue())
                                isValid = true;
                            else
                                isValid = false;

                            if (!isValid) {
                                errorMessage.append("Z oferty nie można utworzyć dokumentu WZ");
                                break;
                            } else {

                                if (customerId == null) {
                                    customerId = document.getCustomerId();
                                    isValid = true;
                                } else if (customerId.compareTo(document.getCustomerId()) == 0) {
                                    isValid = true;
                                } else {
                                    isValid = false;
                                }

                                if (!isValid) {
                                    errorMessage.append(ErrorTextDifferentCustomers);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            isValid = false;
            errorMessage.append("Nie wybrano żadnych dokumentów.");
        }

        return isValid;
    }

    /**
     * Builds the same request as createOrderDocument but with type Faktura; the edit window
     * receives the selected documents as RelatedDocumentsList.
     */
    private void createTradeDocument(List<Document> listDocuments, Integer customerId) {
        if (listDocuments.size() > 0) {
            WaproMobileApplication application = (WaproMobileApplication) this.getApplication();

            EntityData inputData = new EntityData();

            Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            inputData.setValue(documentCreateEntity, "DocumentCreate",
                    new String[]{Integer.toString(DocumentType.Faktura.getValue()), "Faktura"});
            inputData.setValue(customerEntity, "CustomerId", customerId);
            inputData.setValue(documentCreateEntity, "RelatedDocumentsList", listDocuments);
            inputData.setValue(documentCreateEntity, "OnlyHeader", Boolean.TRUE);

            try {
                StringBuffer message = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.Faktura.getValue(), message)) {
                    application.addContainerData(WindowType.DocumentEdit.getValue(), inputData);
                    application.startActivity(WindowType.DocumentEdit);
                } else
                    showToast(message.toString());
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Same request shape for a WZ document; the permission check is made against the Wz type.
     */
    private void createWZDocument(List<Document> listDocuments, Integer customerId) {
        if (listDocuments.size() > 0) {
            WaproMobileApplication application = (WaproMobileApplication) this.getApplication();

            EntityData inputData = new EntityData();

            Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            inputData.setValue(documentCreateEntity, "DocumentCreate",
                    new String[]{Integer.toString(DocumentType.Wz.getValue()), "Wydanie zewnętrzne"});
            inputData.setValue(customerEntity, "CustomerId", customerId);
            inputData.setValue(documentCreateEntity, "RelatedDocumentsList", listDocuments);
            inputData.setValue(documentCreateEntity, "OnlyHeader", Boolean.TRUE);

            try {
                StringBuffer message = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.Wz.getValue(), message)) {
                    application.addContainerData(WindowType.DocumentEdit.getValue(), inputData);
                    application.startActivity(WindowType.DocumentEdit);
                } else
                    showToast(message.toString());
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Same request shape for a PZ document; the permission check is made against the PZ type.
     */
    private void createPZDocument(List<Document> listDocuments, Integer customerId) {
        if (listDocuments.size() > 0) {
            WaproMobileApplication application = (WaproMobileApplication) this.getApplication();

            EntityData inputData = new EntityData();

            Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            inputData.setValue(documentCreateEntity, "DocumentCreate",
                    new String[]{Integer.toString(DocumentType.PZ.getValue()), "Przyjęcie zewnętrzne"});
            inputData.setValue(customerEntity, "CustomerId", customerId);
            inputData.setValue(documentCreateEntity, "RelatedDocumentsList", listDocuments);
            inputData.setValue(documentCreateEntity, "OnlyHeader", Boolean.TRUE);

            try {
                StringBuffer message = new StringBuffer();
                if (DocumentAccess.canCreateNewDocument(DocumentType.PZ.getValue(), message)) {
                    application.addContainerData(WindowType.DocumentEdit.getValue(), inputData);
                    application.startActivity(WindowType.DocumentEdit);
                } else
                    showToast(message.toString());
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            _isDataChanged = 1;
        }
    }

    /**
     * Opens the first selected document. cardWasOpened prevents a second window while one is
     * already opening, and it is reset if an exception occurs. Documents that cannot be edited
     * only show their message, if it is non-empty, and leave the flag unset. Writable documents
     * open in the edit window in the OrderDocument context; read-only ones open as a review in the
     * document card window for a result.
     */
    @Override
    public void showCard() {
        List<DataRow> selectedItems = null;
        selectedItems = _listView.getSelectedItems();

        try {
            if (!cardWasOpened) {
                if (selectedItems.size() > 0) {
                    DataRow firstRow = selectedItems.get(0);
                    Integer documentId = firstRow.getValueAsInt("DocumentId");

                    Document document = Document.find(documentId);

                    // Returning here leaves cardWasOpened false, so the user can pick another
                    // document.
                    if (!document.canDocumentEdit()) {
                        if (document.getMessage().length() > 0)
                            showToast(document.getMessage());
                        return;
                    }

                    cardWasOpened = true;

                    WaproMobileApplication application = (WaproMobileApplication) this.getApplication();

                    EntityData documentEditContainerData = new EntityData();
                    Entity entity;

                    if (!document.isReadOnly()) {
                        entity = new Entity(EntityType.DocumentEdit.getValue());
                        documentEditContainerData.setValue(entity, "DocumentId", documentId);
                        documentEditContainerData.setValue(entity, "CustomerId", _customerId);

                        documentEditContainerData.setValue(entity, "DocumentContext", DocumentContextType.OrderDocument.getValue());
                        // Replication is flagged as blocked before the next window starts, on both
                        // branches.
                        WaproMobileApplication.isReplicationBlocked().postValue(true);

                        application.addContainerData(WindowType.DocumentEdit.getValue(), documentEditContainerData);
                        application.startActivity(WindowType.DocumentEdit);
                        _isDataChanged = 1;
                    } else {
                        entity = new Entity(EntityType.Document.getValue());
                        Document document2;

                        // The read-only branch reloads the document in the OrderDocument context
                        // and passes the whole object instead of its id.
                        document2 = Document.find(documentId, DocumentContextType.OrderDocument);

                        documentEditContainerData.addEntityElement(entity, document2);
                        documentEditContainerData.setValue(entity, "IsReview", true);
                        documentEditContainerData.setValue(entity, "StepsCount", _stepsCount);
                        documentEditContainerData.setValue(entity, "CurrentStepIndex", _fakeSummaryStepIndex);

                        WaproMobileApplication.isReplicationBlocked().postValue(true);

                        application.addContainerData(WindowType.DocumentCard.getValue(),
                                documentEditContainerData);
                        // The request code is the DOCUMENT_SUMMARY step value, so the result can
                        // be matched to this review.
                        application.startActivityForResult(this, WindowType.DocumentCard,
                                FakeStepType.DOCUMENT_SUMMARY.getValue());
                    }
                }
            }
        } catch (Exception e) {
            cardWasOpened = false;
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Sums WorthNet and WorthGross over the rows that pass the current filter, in three groups:
     * customer orders, supplier orders and offers; rows of any other type are ignored. Returns
     * null when the list has no data or every sum is zero. Example: two customer-order rows with
     * net 100 and 50 give a single bold header followed by netto 150 and the gross total, both
     * formatted with "C" and suffixed with zł.
     */
    @Override
    public CharSequence summarize() throws Exception {
        IDataSource dataSource = _listView.getDataSource();
        IData iData;
        DataTable dataTable = null;
        DataRowCollection dataRows = null;

        // Each level of the data source can be null; any missing level leaves dataRows null and
        // the method returns null.
        if (dataSource != null) {
            iData = dataSource.getItems();
            if (iData != null) {
                dataTable = iData.getData();
                if (dataTable != null) {
                    dataRows = dataTable.getRows();
                }
            }
        }

        if (dataRows == null)
            return null;

        double vatGross = 0.0;
        double vatNet = 0.0;

        double zdvatGross = 0.0;
        double zdvatNet = 0.0;

        double ofVatGross = 0.0;
        double ofVatNet = 0.0;

        for (DataRow dataRow : dataRows.filteredIterator()) {
            Integer type = dataRow.getValueAsInt("Type");
            DocumentType documentType = DocumentType.getType(type);
            double net = (Double) dataRow.getValueAsDouble("WorthNet");
            double gross = (Double) dataRow.getValueAsDouble("WorthGross");

            if (documentType == DocumentType.ZamowienieOdb) {
                vatNet += net;
                vatGross += gross;
            } else if (documentType == DocumentType.ZamowienieDost) {
                zdvatNet += net;
                zdvatGross += gross;
            } else if (documentType == DocumentType.Offer) {
                ofVatNet += net;
                ofVatGross += gross;

            }
        }

        if (vatNet == 0 && vatGross == 0 && zdvatNet == 0 && zdvatGross == 0 && ofVatNet == 0 && ofVatGross == 0)
            return null;


        SpannableStringBuilder sb = new SpannableStringBuilder();

        // A section is written only when its net or gross sum is non-zero; sections keep their
        // fixed order, and the first two end with a blank line as a separator.
        if (vatNet != 0 || vatGross != 0) {

            SpannableString string = new SpannableString("Od odbiorców:");
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), 0);

            sb.append(string);

            string = new SpannableString( String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto", ValueFormatter.getStringValue(vatNet, "C"), "zł", "brutto", ValueFormatter.getStringValue(vatGross, "C"), "zł" ) + "\n\n");
            string.setSpan(new StyleSpan(Typeface.NORMAL), 0, string.length(), 0);

            sb.append(string);
        }

        if (zdvatNet != 0 || zdvatGross != 0) {

            SpannableString string = new SpannableString("Do dostawców:");
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), 0);

            sb.append(string);

            string = new SpannableString( String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto", ValueFormatter.getStringValue(zdvatNet, "C"), "zł", "brutto", ValueFormatter.getStringValue(zdvatGross, "C"), "zł") + "\n\n");
            string.setSpan(new StyleSpan(Typeface.NORMAL), 0, string.length(), 0);

            sb.append(string);
        }

        if (ofVatNet != 0 || ofVatGross != 0) {

            SpannableString string = new SpannableString("Oferty:");
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), 0);

            sb.append(string);

            // The offers section is last, so it has no trailing blank lines.
            string = new SpannableString( String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s", "netto", ValueFormatter.getStringValue(ofVatNet, "C"), "zł", "brutto", ValueFormatter.getStringValue(ofVatGross, "C"), "zł"));
            string.setSpan(new StyleSpan(Typeface.NORMAL), 0, string.length(), 0);

            sb.append(string);
        }

        return sb;
    }

    /**
     * Ignores mode and returns one UPDATE statement that sets RemoteDelFlag to 1 on approved
     * documents whose flag is still 0 and whose type is one of the two order types or Offer. The
     * numeric values are taken from the enums and joined into the IN list.
     */
    @Override
    protected String PrepareSrvDocDelQuery(SrvDocDelMode mode) {
        String result = "";
        String docTypes = "";
        String status = "";

        status = "UPDATE dbo_Document SET RemoteDelFlag=1 WHERE Status=" + DocumentStatus.KApproved.getValue() + " AND RemoteDelFlag=0 AND Type IN";

        docTypes = "(" +
                DocumentType.ZamowienieDost.getValue() + ", " +
                DocumentType.ZamowienieOdb.getValue() + ", " +
                DocumentType.Offer.getValue() +
                ")";

        result = status + " " + docTypes;

        return result;
    }

    /**
     * Creates the print submenu on first use and clears it on later calls, so rebuilding the
     * context menu does not duplicate its two items: order print and pro forma invoice print.
     */
    public void createSubContextMenuPrint() throws Exception {

        if (_subContextMenuPrint == null) {
            _subContextMenuPrint = new ContextMenu(this);
        } else
            _subContextMenuPrint.clear();

        //Drukowanie zamówienia|faktury
        ContextMenuItem pickupItem = new ContextMenuItem(this);
        pickupItem.setText("Drukuj zamówienie");
        pickupItem.setTextSize(24);
        pickupItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int i) {
                printSelectedDocuments(AdditionalPrintDocumentType.None, null);
            }
        });
        _subContextMenuPrint.addControl(pickupItem, null);

        //Drukowanie faktury proforma
        ContextMenuItem proFormaItem = new ContextMenuItem(this);
        proFormaItem.setText("Drukuj fakturę Pro Forma");
        proFormaItem.setTextSize(24);
        proFormaItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int i) {
                printSelectedDocuments(AdditionalPrintDocumentType.ProformaInvoice, null);
            }
        });
        _subContextMenuPrint.addControl(proFormaItem, null);
    }

    /**
     * Send submenu, built the same way as the print submenu: cleared on rebuild, with the order
     * email item and the pro forma email item.
     */
    private void createSubContextMenuSend() throws Exception {
        if (_subContextMenuSend == null) {
            _subContextMenuSend = new ContextMenu(this);
        } else {
            _subContextMenuSend.clear();
        }

        //Wysyłanie zamówienia
        ContextMenuItem pickupItem = new ContextMenuItem(this);
        pickupItem.setText("Wyślij zamówienie");
        pickupItem.setTextSize(24);
        pickupItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int i) {
                emailSelectedDocuments(AdditionalPrintDocumentType.None);
            }
        });
        _subContextMenuSend.addControl(pickupItem, null);

        //Wysyłanie Proformy
        ContextMenuItem proFormaItem = new ContextMenuItem(this);
        proFormaItem.setText("Wyślij fakturę Pro Forma");
        proFormaItem.setTextSize(24);
        proFormaItem.setOnItemClicked(new OnItemClicked() {
            @Override
            public void itemClicked(int i) {
                emailSelectedDocuments(AdditionalPrintDocumentType.ProformaInvoice);
            }
        });
        _subContextMenuSend.addControl(proFormaItem, null);
    }

    /**
     * Ignores its argument and does nothing while the print submenu is null. An empty selection
     * shows a warning. A single offer, or a multi-selection made only of offers, goes to the base
     * printing; a mixed multi-selection is rejected. Any other selection opens the submenu, titled
     * with the document number for a single row or with a generic title for many rows.
     */
    @Override
    public void printSelectedDocuments(Integer additionalPrintDocumentType) {

        if (_subContextMenuPrint != null) {
            try {
                List<DataRow> selectedItems = _listView.getSelectedItems();

                if ((selectedItems == null) || (selectedItems.size() == 0)) {
                    showWarningDialog("Nie wybrano żadnych dokumentów.");
                    return;
                }

                if (!isMultiSelectionMode()) {
                    DataRow selectedItem = selectedItems.get(0);

                    if (selectedItem != null) {
                        _subContextMenuPrint.setTitle(selectedItem.getValueAsString("Number"));

                        if (DocumentType.getType(selectedItem.getValueAsInt("Type")) == DocumentType.Offer) {
                            super.printSelectedDocuments(null);
                            return;
                        }
                    }


                } else {
                    Integer onlyOnetTypeDoc = getOnlyOneTypeOfDocuments(selectedItems);
                    if (onlyOnetTypeDoc == -1) {
                        showWarningDialog(MsgWarningSameDocType);
                        return;
                    }

                    if (onlyOnetTypeDoc == DocumentType.Offer.getValue()) {
                        super.printSelectedDocuments(null);
                        return;

                    } else {
                        _subContextMenuPrint.setTitle("Wybór wydruku");
                    }

                }
                _subContextMenuPrint.show();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }


    /**
     * Returns the type shared by every row, or -1 when types differ or the list is empty. Example:
     * types 3, 3, 5 keep 3 through the second row; at the third row 3 differs from 5 and the
     * method returns -1 at once.
     */
    private Integer getOnlyOneTypeOfDocuments(List<DataRow> selectedItems) throws NumberFormatException, LibraryException {

        Integer chosenDocumentType = -1;
        Integer nextDocumentType = -1;

        for (DataRow selectedItem : selectedItems) {
            Integer type = selectedItem.getValueAsInt("Type");

            nextDocumentType = type;

            if (chosenDocumentType != -1 && !chosenDocumentType.equals(nextDocumentType)) {
                return -1;
            }

            chosenDocumentType = nextDocumentType;
        }

        return chosenDocumentType;
    }

    /**
     * True only for a non-empty list in which every row has type ZamowienieOdb; it returns at the
     * first other type.
     */
    private boolean getOnlyZoTypeOfDocuments(List<DataRow> selectedItems) throws NumberFormatException, LibraryException {

        for (DataRow selectedItem : selectedItems) {
            Integer type = selectedItem.getValueAsInt("Type");

            if (!type.equals(DocumentType.ZamowienieOdb.getValue())) {
                return false;
            }
        }

        return !selectedItems.isEmpty();
    }

    /**
     * True only for a non-empty list in which every row has type ZamowienieDost.
     */
    private boolean getOnlyZdTypeOfDocuments(List<DataRow> selectedItems) throws NumberFormatException, LibraryException {

        for (DataRow selectedItem : selectedItems) {
            Integer type = selectedItem.getValueAsInt("Type");

            if (!type.equals(DocumentType.ZamowienieDost.getValue())) {
                return false;
            }
        }

        return !selectedItems.isEmpty();
    }

    /**
     * Same routing as the print override: it returns without action while the send submenu is
     * null, sends offers through the base email, rejects mixed multi-selections, and otherwise
     * opens the send submenu.
     */
    @Override
    public void emailSelectedDocuments() {
        if (_subContextMenuSend != null) {
            try {
                List<DataRow> selectedItems = _listView.getSelectedItems();

                if ((selectedItems == null) || (selectedItems.size() == 0)) {
                    showWarningDialog("Nie wybrano żadnych dokumentów.");
                    return;
                }

                if (!isMultiSelectionMode()) {
                    DataRow selectedItem = selectedItems.get(0);

                    if (selectedItem != null) {
                        _subContextMenuSend.setTitle(selectedItem.getValueAsString("Number"));

                        if (DocumentType.getType(selectedItem.getValueAsInt("Type")) == DocumentType.Offer) {
                            super.emailSelectedDocuments();
                            return;
                        }
                    }
                } else {
                    Integer onlyOnetTypeDoc = getOnlyOneTypeOfDocuments(selectedItems);
                    if (onlyOnetTypeDoc == -1) {
                        showWarningDialog(MsgWarningSameDocType);
                        return;
                    }

                    if (onlyOnetTypeDoc == DocumentType.Offer.getValue()) {
                        super.emailSelectedDocuments();
                        return;
                    } else {
                        _subContextMenuSend.setTitle("Wybór wydruku");
                    }
                }

                _subContextMenuSend.show();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Exactly one selected row of type Offer opens the offer-copy submenu, titled with its number,
     * where the user chooses to continue the offer or create a new one. Any other selection, or a
     * submenu that was never built, falls back to the base copy.
     */
    @Override
    public void copySelectedDocument() {
        if (_subContextMenuOffer != null) {
            try {
                DataRow selectedItem = null;

                List<DataRow> selectedItems =_listView.getSelectedItems();
                Integer type = null;
                if (selectedItems != null && selectedItems.size() > 0) {
                    selectedItem = selectedItems.get(0);
                    type = selectedItem.getValueAsInt("Type");
                }

                if (selectedItems == null || selectedItems.size() != 1 || type == null || type != DocumentType.Offer.getValue()) {
                    super.copySelectedDocument();
                    return;
                } else {
                    _subContextMenuOffer.setTitle(selectedItem.getValueAsString("Number"));
                    _subContextMenuOffer.show();
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        } else
            super.copySelectedDocument();
    }
}
