/*
 * Abstract base for document list screens. It builds the shared list columns, the toolbar items
 * (add, print, e-mail, copy, summary), an optional document-type filter and a "Dokumenty
 * serwerowe" options submenu, while subclasses supply the summary text, the card view and the
 * server-delete query. Actions read the rows selected in _listView, pack DocumentCube lists or
 * EntityData into the application's container under a WindowType key, and then start that window.
 * Before leaving for another window, an action sets the _isDataChanged code, which onResume reads:
 * 1 reloads the list, and 2 looks for a Paragon saved with an id above LastDocumentIdParagon and
 * prints it. Below API 33, printing and e-mailing first pass a storage-permission check that can
 * defer the action to onRequestPermissionsResult. Which id column, type checks and print limits
 * apply depends on which subclass the activity is, tested with instanceof on _context.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ColumnAttribute;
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
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.printing.AdditionalPrintDocumentType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.repository.ColumnsDataCreator;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.Mail.MailValidate;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;

/**
 * Subclasses implement summarize, showCard and PrepareSrvDocDelQuery. They should call
 * setActivityName before prepareBusinessFilters so that each list keeps its own saved type filter
 * under its own preference key.
 */
public abstract class BaseListDocumentActivity extends BaseListActivity
{

    /**
     * Bit flags for createDocumentsContextMenu. Each non-zero flag is a distinct power of two so
     * they can be combined with |. For example, MENU_ITEM_PRINT | MENU_ITEM_COPY is 5, which
     * yields a print entry and a copy entry.
     */
    public static final int MENU_ITEM_NONE = 0;
    public static final int MENU_ITEM_PRINT = 1;
    public static final int MENU_ITEM_EMAIL = 2;
    public static final int MENU_ITEM_COPY = 4;


    protected final String strNetto = "netto";
    protected final String strBrutto = "brutto";
    public static final String CurrencyLabel = "z\u0142";
    public static final String CurrencyUSDLabel = "$";
    public static final String CurrencyEURLabel = "\u20AC";

    public static final float CONTEXT_MENU_ITEM_TEXT_SIZE = 24;

    protected final static String ErrorTextNoDocuments = "Nie wybrano żadnych dokumentów.";
    protected final static String MsgWarningSameDocType = "Aby wydrukować musisz wybrać tylko paragony albo tylko faktury.";
    /**
     * Format text whose %s is filled with the document number of the first Paragon or Faktura row
     * that already has a print count above zero.
     */
    protected final static String MsgWarningFiskal = "Dokument %s został już ufiskalniony.";

    protected final static String MsgWarningCannotPrintProformaInvoice = "Fakturę Pro Forma można wydrukować tylko na podstawie dokumentu Zamówienia od odbiorcy (ZO).";

    /**
     * Created in onCreate and used only to keep the selected document-type filter between
     * sessions.
     */
    protected SharedPreferencesManager pManager;
    /**
     * Assigned at the very end of onCreate's try block. Until then it is null, and every
     * instanceof check in the print and e-mail paths fails.
     */
    private Context _context;
    /**
     * Built lazily by addDocument or onResume, whichever needs it first, and then reused.
     */
    private PrinterConfiguration _printerConfig;
    /**
     * Return-action code read and cleared by onResume: 0 means nothing to do, 1 reloads the list,
     * and 2 checks for a newly saved Paragon to print. addDocument only sets 2 when
     * print-after-save is configured.
     */
    protected Integer _isDataChanged = 0;
    protected Integer _stepsCount = 4;
    protected Integer _fakeSummaryStepIndex = 3;

    /**
     * Stays null unless prepareBusinessFilters runs with a non-empty type list. The apply-filter
     * lambda reads it, and that lambda is only installed in that same case.
     */
    private ComboBox _documentTypeFilter = null;
    protected ColumnsDataCreator _columnsCreator = null;
    /**
     * Each entry is {numeric DocumentType value as text, display label}. addDocument,
     * createDocumentTypeFilter and the type filter all parse entry [0] as an integer.
     */
    private ArrayList<String[]> _documentTypeList = new ArrayList<String[]>();
    /**
     * Null when the list is not tied to a customer. Otherwise it is read from the collection
     * passed to initializeList and forwarded to new, copied and filtered documents.
     */
    protected Integer _customerId = null;
    protected boolean _hasCustomerContext = false;

    /**
     * Returning null means there is nothing to summarise. The summary button then shows
     * NoDocumentsOnListText in a toast instead of a dialog.
     */
    public abstract CharSequence summarize() throws Exception;
    public abstract void showCard() throws NumberFormatException, LibraryException;

    /**
     * Icons are instance fields that start as null, so each activity instance loads every icon
     * once, on first use.
     */
    private Drawable icoNewDocument = null;
    private Drawable icoCopyDocument = null;
    private Drawable icoPrintDocument = null;
    private Drawable icoMailDocument = null;
    private Drawable icoServerDoc = null;
    private Drawable icoSummarise = null;

    /**
     * Read by onPrepareOptionsMenu. Turning it off only stops the submenu from being added; a
     * submenu that already exists stays in place.
     */
    private boolean _visibleDeleteDocServMenuItem = true;


    /**
     * For a non-DeleteAll mode, deleteServerDocuments appends " AND DATE(IssueDate)<=..." to the
     * returned text. The query must therefore end in a condition that an AND clause can extend.
     */
    protected abstract String PrepareSrvDocDelQuery(SrvDocDelMode mode);
    /**
     * Set by the deleteServerDocuments1/2/3 and deleteAllServerDocuments handlers just before the
     * confirmation dialog. The dialog's yes listener reads it at click time.
     */
    private SrvDocDelMode _sevDocDelMode = SrvDocDelMode.None;

    private SrvDocDelMode getSevDocDelMode()
    {
        return _sevDocDelMode;
    }

    private void setSevDocDelMode(SrvDocDelMode mode)
    {
        _sevDocDelMode = mode;
    }


    /**
     * Only forwarded when an Offer document is copied.
     */
    protected boolean _isOfferContinue = false;

    protected WaproMobileApplication _application = Application.getInstance().getApplication();
    /**
     * Prefix of the preference key "<name>FilterDocumentType". Subclasses that keep this default
     * share one saved filter.
     */
    protected String _activityName = "BaseListDocumentActivity";
    protected Map<String, Map<FilterOperation, FilterValue>> _savedFilterMap = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The base list activity must be set up before the layout and list view are created below.
        super.onCreate(savedInstanceState);

        pManager = new SharedPreferencesManager(getApplicationContext());
        try
        {
            _columnsCreator = new ColumnsDataCreator();
            ApplicationVariant variant = Variant.getVariant();
            // The add and summary items only appear in the MobileTrader and MobileStorekeeper
            // variants. The same check gates the copy entry of the context menu.
            boolean enabled = (variant == ApplicationVariant.MobileTrader
                    || variant == ApplicationVariant.MobileStorekeeper);

            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.document_list, null);
            setContentView(view);

            // The click handler is wired here, so the multi-selection copy check and showCard run
            // for every row tap.
            _listView = (MultiRowList)findViewById(R.id.documentListView);
            _listView.setOnItemClicked(_onItemClicked);


            _addDocumentMenuItem = new MenuItem();

            if (icoNewDocument==null)
                icoNewDocument = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_document, null);
            _addDocumentMenuItem.setImage(icoNewDocument);
            _addDocumentMenuItem.setName(getString(R.string.menu_add));
            _addDocumentMenuItem.setEnabled(true);
            _addDocumentMenuItem.setVisible(true);
            _addDocumentMenuItem.setOnClickListener(_newClicked);

            // This if only guards adding the add item. The print, mail and copy items below are
            // created and added for every variant.
            if (enabled)
                _listView.addControl(_addDocumentMenuItem, new ControlLayoutInfo(5, 1));


                //---------- Print Document Menu Item -----------//
                this._printDocumentMenuItem = new MenuItem();

                if (icoPrintDocument==null)
                    icoPrintDocument = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_print, null);
                this._printDocumentMenuItem.setImage(icoPrintDocument);
                this._printDocumentMenuItem.setName(getString(R.string.menu_print));
                this._printDocumentMenuItem.setEnabled(true);
                // Print starts hidden. Subclasses reveal it with setVisiblePrintMenuItem(true).
                this._printDocumentMenuItem.setVisible(false);
                this._printDocumentMenuItem.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        printSelectedDocuments(null);
                    }
                });
                this._listView.addControl(_printDocumentMenuItem, new ControlLayoutInfo(6, 1));


            //---------- Send Document Menu Item -----------//
            this._mailDocumentMenuItem = new MenuItem();

            if (icoMailDocument==null)
                icoMailDocument = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_mail_send, null);
            this._mailDocumentMenuItem.setImage(icoMailDocument);
            this._mailDocumentMenuItem.setName(getString(R.string.menu_send));
            this._mailDocumentMenuItem.setEnabled(true);
            this._mailDocumentMenuItem.setVisible(false);
            this._mailDocumentMenuItem.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailSelectedDocuments();
                }
            });
            this._listView.addControl(_mailDocumentMenuItem, new ControlLayoutInfo(7, 1));


            //---------- Copy Document Menu Item -----------//
                this._copyDocumentMenuItem = new MenuItem();

                if (icoCopyDocument==null)
                    icoCopyDocument = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_copy_document, null);
                this._copyDocumentMenuItem.setImage(icoCopyDocument);
                this._copyDocumentMenuItem.setName(getString(R.string.menu_copy));
                this._copyDocumentMenuItem.setEnabled(false);
                this._copyDocumentMenuItem.setVisible(false);
                this._copyDocumentMenuItem.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copySelectedDocument();
                    }
                });
                this._listView.addControl(_copyDocumentMenuItem, new ControlLayoutInfo(8, 1));


        // The summary item calls the subclass summarize() through _itemResultClick.
        _summariseMenuItem = new MenuItem();
            if (icoSummarise==null)
                icoSummarise = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_summary, null);
            _summariseMenuItem.setImage(icoSummarise);
            _summariseMenuItem.setName(getString(R.string.Summary));
            _summariseMenuItem.setVisible(true);
            _summariseMenuItem.setOnClickListener(_itemResultClick);

            if (enabled)
           _listView.addControl(_summariseMenuItem, new ControlLayoutInfo(10, 1));

            TextColumn column;

            // Number text colour is taken from the row's NumberColor value through a
            // TextColorValueMapping attribute.
            column = _columnsCreator.addTextColumn("Number", "Numer", 1, FieldType.String, -1, null, false, false, null, 9.8f,
                    1, false, true, null, ColumnType.Text);
            column.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "NumberColor"));

            // The issue date is right-aligned with Gravity.END.
            column = _columnsCreator.addTextColumn("IssueDate", "Data wystawienia", 1, FieldType.Datetime, -2, "Number", false, false, null, 9.0f,
                    0, false, true, "DS", ColumnType.Date);
            column.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));

            // Both the status header colour and the text colour come from the row's Color value.
            column = _columnsCreator.addTextColumn("StatusOpis", "Status dokumentu", 2, FieldType.String, -2, "Number", false, false, null, 8.0f,
                    1, false, true, null, ColumnType.ChooseFromTheList);
            column.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextColorMapping.getValue(), "Color"));
            column.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.TextColorValueMapping.getValue(), "Color"));

            // Of these columns, only CreateDate is explicitly made sortable and filterable by the
            // user.
            column = _columnsCreator.addTextColumn("CreateDate", "Data utworzenia", 2, FieldType.Datetime, -2, "Number", false, false, null, null,
                    null, true, true, "DS", ColumnType.Date);
            column.setCanUserSort(true);
            column.setCanUserFilter(true);
            _context = this;
        }
        catch (Exception e)
        {
            // Any failure here leaves the remaining items, columns and _context unset. Later
            // setters that touch those items then fail with a null reference.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Builds a context menu titled "Dokument" with one entry per flag bit set. Print and e-mail
     * entries call the same methods as the toolbar items.
     */
    protected void createDocumentsContextMenu(int flag) throws Exception
    {
        // A flag of zero or below creates no context menu at all.
        if (flag > 0)
        {
            createContextMenu("Dokument");
            //------------- Print Context Menu Item
            if ((flag & MENU_ITEM_PRINT) == MENU_ITEM_PRINT)
            {
                ContextMenuItem printContextMenuItem = new ContextMenuItem(_context);
                printContextMenuItem.setText(getString(R.string.menu_print));
                printContextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
                printContextMenuItem.setOnItemClicked(new OnItemClicked() {
                    @Override
                    public void itemClicked(int index) {
                        printSelectedDocuments(null);
                    }
                });
                addContextMenuItem(printContextMenuItem);
            }
            //------------- E-mail Context Menu Item
            if ((flag & MENU_ITEM_EMAIL) == MENU_ITEM_EMAIL)
            {
                ContextMenuItem emailContextMenuItem = new ContextMenuItem(_context);
                emailContextMenuItem.setText(getString(R.string.menu_send));
                emailContextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
                emailContextMenuItem.setOnItemClicked(new OnItemClicked() {
                    @Override
                    public void itemClicked(int index) {
                        emailSelectedDocuments();
                    }
                });
                addContextMenuItem(emailContextMenuItem);
            }
            //------------- Copy Context Menu Item
            ApplicationVariant variant = Variant.getVariant();
            boolean enabled = (variant == ApplicationVariant.MobileTrader
                    || variant == ApplicationVariant.MobileStorekeeper);

            if (enabled)
                if ((flag & MENU_ITEM_COPY) == MENU_ITEM_COPY)
                {
                    ContextMenuItem copyContextMenuItem = new ContextMenuItem(_context);
                    copyContextMenuItem.setText(getString(R.string.menu_copy));
                    copyContextMenuItem.setTextSize(CONTEXT_MENU_ITEM_TEXT_SIZE);
                    copyContextMenuItem.setOnItemClicked(new OnItemClicked() {
                        @Override
                        public void itemClicked(int index) {
                            copySelectedDocument();
                        }
                    });
                    addContextMenuItem(copyContextMenuItem);
                }
        }
    }

    /**
     * This and the following visibility setters require onCreate to have created the menu item
     * first.
     */
    public void setVisibleNewMenuItem(boolean visible)
    {
        _addDocumentMenuItem.setVisible(visible);
    }

    /**
     * Only records the wish. It takes effect on the next onPrepareOptionsMenu and cannot remove a
     * submenu that was already added.
     */
    public void setVisibleDeleteDocServMenuItem(boolean visible)
    {
        _visibleDeleteDocServMenuItem = visible;
    }

    public void setVisibleSummariseMenuItem(boolean visible)
    {
        _summariseMenuItem.setVisible(visible);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The base class fills its own entries first, so the loop below sees them along with any
        // submenu this method added earlier.
        super.onPrepareOptionsMenu(menu);

        // The MobileStocktakingSoftlab variant turns the submenu off for the rest of this
        // activity's life, whatever the setter says.
        if (Variant.getVariant() ==ApplicationVariant.MobileStocktakingSoftlab)
            _visibleDeleteDocServMenuItem = false;

        boolean hasDeleteDocServ = false;
        // onPrepareOptionsMenu runs every time the menu is shown. Searching for the submenu by its
        // title stops a second copy from being added.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).hasSubMenu() && "Dokumenty serwerowe".equals(String.valueOf(menu.getItem(i).getTitle())))
                hasDeleteDocServ = true;

        if (_visibleDeleteDocServMenuItem && !hasDeleteDocServ) {

            SubMenu deleteDocServ;

            if (icoServerDoc==null)
                icoServerDoc = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_server_documents, null);
            deleteDocServ = menu.addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE, "Dokumenty serwerowe");
            deleteDocServ.setIcon(icoServerDoc);

            // Each handler sets a delete mode and opens the confirmation dialog. Returning false
            // leaves further handling to the normal menu dispatch.
            deleteDocServ.add(Menu.NONE, Menu.NONE, Menu.NONE, "Usuń wszystkie").setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                    deleteAllServerDocuments();
                    return false;
                }
            });


            deleteDocServ.add(Menu.NONE, Menu.NONE, Menu.NONE, "Usuń sprzed miesiąca").setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                    deleteServerDocuments1();
                    return false;
                }
            });


            deleteDocServ.add(Menu.NONE, Menu.NONE, Menu.NONE, "Usuń sprzed 2 miesięcy").setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                    deleteServerDocuments2();
                    return false;
                }
            });

            deleteDocServ.add(Menu.NONE, Menu.NONE, Menu.NONE, "Usuń sprzed 3 miesięcy").setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                    deleteServerDocuments3();
                    return false;
                }
            });
        }
        return true;
    }


    /**
     * Runs the subclass delete query. For any mode except DeleteAll it is restricted to documents
     * issued on or before today moved back by deleteType.getValue() months.
     */
    protected void deleteServerDocuments(final SrvDocDelMode deleteType) throws Exception {
        String Query = PrepareSrvDocDelQuery(deleteType);
        if (deleteType != SrvDocDelMode.DeleteAll)
        {
            // android.text.format.Time gives the year in full and the month from 0. This matches
            // what the java.sql.Date(year-1900, month, day) constructor expects.
            Time time = new Time(Time.getCurrentTimezone());
            time.setToNow();
            int Year = time.year;
            int Month = time.month;
            int Day = time.monthDay;
            // The constructor normalises an out-of-range month. If getValue() is 2 and today is 15
            // January (month 0), the month becomes -2, which gives 15 November of the previous
            // year. A day beyond the target month's length also rolls forward into the following
            // month.
            Date date = new java.sql.Date(Year - 1900, Month-deleteType.getValue(), Day);
            // java.sql.Date prints as yyyy-mm-dd, so the condition compares against a text such as
            // '2020-11-15' in the database's DATE() format.
            Query = Query + String.format(" AND DATE(IssueDate)<='%s'", date);
        }
            DatabaseQueryHelper.ExecuteUpdate(Query);
    }

    /**
     * Shows a yes/no dialog. Only "Tak, usuń" runs the delete; passing null for "Nie" attaches no
     * action.
     */
    private void askForDelete() throws Exception {
        final OnClickListener yesClick = new OnClickListener()
        {

            @Override
            public boolean onClick(View sender)
            {
                        try {
                            // The mode is read when the button is pressed, not when the dialog is
                            // built. It is the value stored by the menu handler that opened the
                            // dialog.
                            deleteServerDocuments(getSevDocDelMode());
                        } catch (Exception e) {
                            // A failing delete is passed to the shared handler, and the dialog
                            // still reports the click as handled.
                            ExceptionHandler.handleException(e);
                        }
                return true;
            }
        };

        QuestionDialog questionDialog;

        questionDialog = new QuestionDialog("Tak, usuń", "Nie");
        questionDialog.showDialog(this,"Usuwanie dokumentów", "Czy na pewno chcesz usunąć dokumenty serwerowe?", yesClick, null);
    }


    @Override
    public void initializeList(RepositoryIdentity identity, int columnsFromIndex, ColumnsData columnsData,
                               EntityData dataCollection)
    {
        // The base class sets up the list first. The customer context and the add item's enabled
        // state are then adjusted from the same collection.
        super.initializeList(identity, columnsFromIndex, columnsData, dataCollection);
        if (dataCollection != null)
        {
            Entity entity = new Entity(EntityType.DocumentList.getValue());
            // The customer values are read only when the DocumentList entity in the collection
            // carries CustomerId.
            if (dataCollection.isEntityValueFromDataCollection("CustomerId", entity))
            {
                try
                {
                    _customerId = (Integer)dataCollection.getValue(entity, "CustomerId");
                    // The HasCustomerContext value is cast and unboxed directly, so it must be
                    // present together with CustomerId.
                    _hasCustomerContext = (Boolean) dataCollection.getValue(entity, "HasCustomerContext");
                    // New documents cannot be added for a customer marked as deleted. For other
                    // customers the add item keeps the enabled state it got in onCreate.
                    if(_customerId!= null && Customer.find(_customerId).IsDeleted() && _addDocumentMenuItem!= null)
                                setEnabledAddDocumentMenuItem(false);
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleException(e);
                }
            }
        } else
        {
            try
            {
                // With no collection, the list is opened on its own. Adding documents then depends
                // on the CreateNewDocumentFromBrowser parameter.
                setEnabledAddDocumentMenuItem(ParameterManager.getBoolean(ParameterType.CreateNewDocumentFromBrowser));
            } catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }

    }

    @Override
    public void 	onResume ()
    {
        super.onResume();
        // cardWasOpened is reset here. menuWasOpened is not, so the automatic options menu opens
        // only once per activity instance.
        cardWasOpened=false;
        if(_isDataChanged>0)
        {
            Integer lastDocumentIdParagon = null;
            // Code 2 is set only by addDocument's multi-type path when print-after-save is
            // configured and a Paragon type is offered.
            if(_isDataChanged==2)
            {
                if(_printerConfig== null)
                   _printerConfig = new PrinterConfiguration(this, true);

                if(_printerConfig.getPrintAfterSaveFiscalDocument())
                {
                    try
                    {
                        // Looks for the newest Paragon with an id above the one recorded before
                        // creation. If the recorded id was 120 and id 121 was saved, the query
                        // yields 121. If nothing newer exists, max() yields null and the list is
                        // only reloaded.
                        if(LastDocumentIdParagon!= null)
                           lastDocumentIdParagon = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT max(DocumentId) FROM dbo_Document WHERE Type=" + DocumentType.Paragon.getValue() + " and DocumentId>"+ LastDocumentIdParagon);
                    } catch (Exception ex) {
                        Log.i("printSelectedDocuments", "onResume() ex.getMessage()=" + ex.getMessage());
                    }
                }

            }
            // The code is cleared before printing or reloading, so one return to this screen acts
            // only once.
            _isDataChanged=0;
            try
            {
               // Printing the new Paragon takes the place of the reload. printSelectedDocuments
               // then sets the code to 1, so the return from the print window reloads the list.
               if( lastDocumentIdParagon != null)
                   printSelectedDocuments(lastDocumentIdParagon);
                else
                   reloadList();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }

        // The 100 ms delay lets the activity finish resuming before openOptionsMenu is called.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Open_Document_List_Options_Menu preference defaults to true, except in the
                // two stocktaking variants.
                boolean isOpenOptionsMenu = Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("Open_Document_List_Options_Menu",
                        Variant.getVariant() !=  ApplicationVariant.MobileStocktakingBest
                        && Variant.getVariant() !=  ApplicationVariant.MobileStocktakingSoftlab);
               if(isOpenOptionsMenu && menuWasOpened==false)
               {
                   openOptionsMenu();
                   menuWasOpened = true;
               }
            }
        }, 100);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Restarts the repeating replication service when the activity comes back from being
        // stopped and the service is not running.
        if(!_application.isRepeatingReplicationService()){
            try{
                _application.startRepeatingReplicationService();
            } catch (Exception e) { ExceptionHandler.handleException(e); }
        }
    }

    private void reloadList() throws Exception
    {
        // Re-runs the list's last query with its previous context data and then sorts again, so
        // current filters and order are kept.
        _listView.refreshWithOldContextData();
        _listView.sort();

    }
    /**
     * Opens document creation. With exactly one allowed type it goes straight to the editor. With
     * several types it opens a chooser dialog carrying the type list. It also sets _isDataChanged
     * so that onResume reloads or prints on return.
     */
    public void addDocument()
    {
        WaproMobileApplication app = (WaproMobileApplication) getApplication();
        EntityData data = new EntityData();
        Entity entityCustomer = new Entity(EntityType.Customer.getValue());
        // The customer id is passed even when it is null, so creation sees that there is no
        // customer context.
        data.setValue(entityCustomer, "CustomerId", _customerId);

        // Cleared so that the single-type path never triggers the Paragon print in onResume. The
        // multi-type path may set it again below.
        LastDocumentIdParagon = null;

        if (_documentTypeList.size() == 1)
        {
            Entity entity = new Entity(EntityType.DocumentCreate.getValue());
            data.setValue(entity, "DocumentCreate", _documentTypeList.get(0));
            data.setValue(entity, "OnlyHeader", false);

            // Entry [0] is the numeric type. A non-numeric value would throw NumberFormatException
            // before the try block.
            int selectedType = Integer.parseInt(_documentTypeList.get(0)[0]);
            StringBuffer errorMessage = new StringBuffer();
            try
            {
                // canCreateNewDocument appends its reason to errorMessage when it refuses. That
                // text is then shown as a toast.
                if (DocumentAccess.canCreateNewDocument(selectedType, errorMessage))
                {
                    switch (DocumentType.getType(selectedType))
                    {
                        case Faktura:
                        case Paragon:
                        case Su:
                        case Wz:
                        case RW:
                        case PW:
                        case PZ:
                        case Mw:
                        case REM:
                        case ZamowienieOdb:
                        case ZamowienieDost:
                        case Offer:
                            // Trade, warehouse, order and offer types share the DocumentEdit
                            // window. Kp and Kw use FinDocumentEdit.
                            app.addContainerData(WindowType.DocumentEdit.getValue(), data);
                            app.startActivity(WindowType.DocumentEdit);
                            break;
                        case Kp:
                        case Kw:
                            app.addContainerData(WindowType.FinDocumentEdit.getValue(), data);
                            app.startActivity(WindowType.FinDocumentEdit);
                            break;
                        // A type outside both groups opens nothing. _isDataChanged is still set to
                        // 1 below.
                        default:
                            break;
                    }
                }
                else
                {
                    showToast(errorMessage.toString());
                }
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
        else if (_documentTypeList.size() > 1)
        {
            data.setValue(new Entity(EntityType.DocumentType.getValue()), "DocumentType", _documentTypeList);
            if(_printerConfig== null)
                _printerConfig = new PrinterConfiguration(this, true);
            // Only when printing after a fiscal save is configured does the id of the newest
            // existing Paragon need recording for onResume to compare against.
            if(_printerConfig.getPrintAfterSaveFiscalDocument())
            {
                for (int i = 0; i < _documentTypeList.size(); i++)
                {
                    int selectedType = Integer.parseInt(_documentTypeList.get(i)[0]);
                    if(DocumentType.getType(selectedType)==DocumentType.Paragon)
                    {
                        _isDataChanged=2;
                        try
                        {
                            // IfNull(...,0) makes an empty table record 0. The onResume query then
                            // finds the first Paragon ever saved.
                            LastDocumentIdParagon = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT IfNull(max(DocumentId),0) FROM dbo_Document WHERE Type=" + DocumentType.Paragon.getValue());
                        } catch (Exception ex) {
                            Log.i("printSelectedDocuments", "onResume() ex.getMessage()=" + ex.getMessage());
                        }
                        // One Paragon type in the list is enough. The loop stops at the first
                        // match.
                        break;
                    }
                }
            }
            app.addContainerData(WindowType.ContainerDialog.getValue(), data);
            app.startActivity(WindowType.ContainerDialog);
        }
        else
        {
            showToast("NO DOCUMENT TYPE");
        }

        // Keeps code 2 when the Paragon check was armed. In every other case, including a refused
        // or unknown type, the list reloads on return.
        if(_isDataChanged!=2)
        _isDataChanged=1;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect addDocument and the
     * filter.
     */
    public ArrayList<String[]> getDocumentTypeList()
    {
        return _documentTypeList;
    }
    public void setDocumentTypeList(ArrayList<String[]> value)
    {
        _documentTypeList = value;
    }

    /**
     * Builds a fresh list of {type value, label} pairs for one list kind. For example,
     * WarehouseList gives six entries for MobileTrader in the Bussines version, five for other
     * MobileTrader versions, six for MobileStorekeeper, and only REM for any other variant.
     */
    public ArrayList<String[]> getDocumentTypeList(DocumentListType listType)
    {
        ArrayList<String[]> list = new ArrayList<String[]>();

        switch (listType)
        {
            case FinanceList:
                list.add(new String[]{Integer.toString(DocumentType.Kp.getValue()), "Kasa przyjmie"});
                list.add(new String[]{Integer.toString(DocumentType.Kw.getValue()), "Kasa wyda"});
                break;
            case WarehouseList:
                if (Variant.getVariant() == ApplicationVariant.MobileTrader)
                {
                    if (Version.getVersion() ==  ApplicationVersion.Bussines)
                    {
                        list.add(new String[]{Integer.toString(DocumentType.Wz.getValue()), "Wydanie zewnętrzne (WZ)"});
                    }
                    list.add(new String[]{Integer.toString(DocumentType.Su.getValue()), "Sprzedaż usług (SU)"});
                    list.add(new String[]{Integer.toString(DocumentType.Mw.getValue()), "Magazyn wydał (MW)"});
                    list.add(new String[]{Integer.toString(DocumentType.PW.getValue()), "Przychód wewnętrzny (PW)"});
                    list.add(new String[]{Integer.toString(DocumentType.PZ.getValue()), "Przyjęcie zewnętrzne (PZ)"});
                    list.add(new String[]{Integer.toString(DocumentType.RW.getValue()), "Rozchód wewntęrzny (RW)"});
                } else if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
                {
                    list.add(new String[]{Integer.toString(DocumentType.Wz.getValue()), "Wydanie zewnętrzne (WZ)"});
                    list.add(new String[]{Integer.toString(DocumentType.RW.getValue()), "Rozchód wewntęrzny (RW)"});
                    list.add(new String[]{Integer.toString(DocumentType.PW.getValue()), "Przychód wewnętrzny (PW)"});
                    list.add(new String[]{Integer.toString(DocumentType.PZ.getValue()), "Przyjęcie zewnętrzne (PZ)"});
                    list.add(new String[]{Integer.toString(DocumentType.Mw.getValue()), "Magazyn wydał (MW)"});
                    list.add(new String[]{Integer.toString(DocumentType.REM.getValue()), "Remanent (REM)"});
                } else
                {
                    list.add(new String[]{Integer.toString(DocumentType.REM.getValue()), "Remanent (REM)"});
                }
                break;
            case TradeList:
                list.add(new String[]{Integer.toString(DocumentType.Paragon.getValue()), "Paragon"});
                list.add(new String[]{Integer.toString(DocumentType.Faktura.getValue()), "Faktura"});
                break;
            case OrderList:
                list.add(new String[]{Integer.toString(DocumentType.ZamowienieOdb.getValue()), "Zamówienie od odbiorcy"});
                list.add(new String[]{Integer.toString(DocumentType.ZamowienieDost.getValue()), "Zamówienie do dostawcy"});
                list.add(new String[]{Integer.toString(DocumentType.Offer.getValue()), "Oferta"});
                break;
            // An unhandled list type yields an empty list. prepareBusinessFilters then adds no
            // filter, and addDocument shows "NO DOCUMENT TYPE".
            default:
                break;
        }

        return list;
    }

    /**
     * Adds the document-type combo at layout (0, 2). It restores the type last saved for this
     * activity name and installs the filter callback that rebuilds the query data.
     */
    protected void prepareBusinessFilters()
    {
        if (getDocumentTypeList().size() > 0)
        {
            try
            {
                    // This throws NumberFormatException if an entry's [0] is not numeric. The
                    // catch below then skips restoring the saved type.
                    _documentTypeFilter = createDocumentTypeFilter(_documentTypeList);
                    _listView.addControl(_documentTypeFilter, new ControlLayoutInfo(0, 2));
                Integer documentType = pManager.getInt(_activityName + "FilterDocumentType");
                // A stored -1 means that no type was chosen last time, so no type is preselected.
                if (documentType != -1)
                {
                    _documentTypeFilter.getManager().setSelectedValue(documentType);
                    _listView.applyFilters();
                }
            } catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }

            _listView.setOnApplyFilter(() ->
            {
                    // A new EntityData is built on every apply. Only the customer and the chosen
                    // type are sent; earlier values are not kept.
                    EntityData data = new EntityData();
                    Entity entity = new Entity(EntityType.DocumentList.getValue());
                    ComboBoxManager manager = _documentTypeFilter.getManager();
                    Object selectedObject = manager.getSelectedObject();
                    if(_customerId != null)
                        data.setValue(entity, "CustomerId", _customerId);
                    // A selection of -1 is treated as no type. It is neither saved nor sent as a
                    // filter.
                    if (selectedObject != null && (((Integer)selectedObject ).intValue() !=-1))
                    {
                        pManager.putInt(_activityName + "FilterDocumentType", (Integer) selectedObject);
                        data.setValue(entity, "DocumentTypeId", selectedObject);
                    }
                    // Clearing the combo stores -1, so the next start opens without a type filter.
                    if (manager.getSelectedObject() == null)
                        pManager.putInt(_activityName + "FilterDocumentType", -1);


                    // The refresh uses only this data. A list without a customer and without a
                    // selected type is reloaded unfiltered.
                    _listView.refresh(data);
            });
        }
    }

    /**
     * Builds a dialog-mode combo whose items come from an in-memory two-column table. "Type" holds
     * the label that is shown, and "DocumentTypeId" holds the integer value that the filter reads
     * back.
     */
    private ComboBox createDocumentTypeFilter(ArrayList<String[]> list) throws LibraryException, Exception
    {
        ComboBox comboBox = new ComboBox(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        comboBox.setLayoutParams(new LinearLayout.LayoutParams(params));
        comboBox.setLabelText("Typ dokumentu");
        comboBox.setDialogMode(true);
        comboBox.setEnabled(true);

        ComboBoxManager cbManager = comboBox.getManager();
        cbManager.setListType(ComboBoxContentFactory.ListType.List);
        cbManager.setColumnMapping("Type");
        cbManager.setValueMapping("DocumentTypeId");

        DataTable table = new DataTable();
        DataColumnCollection collection = new DataColumnCollection();
        collection.add(new DataColumn("Type"));
        collection.add(new DataColumn("DocumentTypeId"));
        table.loadColumns(collection);
        for (String[] value : list)
        {
            // Row values follow the column order: label first, then the parsed type id from entry
            // [0].
            table.loadDataRow(new Object[]{value[1], Integer.valueOf(value[0])});
        }
        Data data = new Data(table);

        // The data source only wraps the local table. The zero repository identity and the null
        // arguments mean nothing is fetched from elsewhere.
        DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
        dataSource.setItems(data);
        cbManager.setDataSource(dataSource);

        return comboBox;
    }

    private MenuItem _addDocumentMenuItem;

    /**
     * Requires onCreate to have created the add item. initializeList calls it with the
     * CreateNewDocumentFromBrowser parameter or for a deleted customer.
     */
    public void setEnabledAddDocumentMenuItem(boolean flag)
    {
        _addDocumentMenuItem.setEnabled(flag);
    }

    private MenuItem _copyDocumentMenuItem;

    public void setVisibleCopyMenuItem(boolean flag)
    {
        _copyDocumentMenuItem.setVisible(flag);
    }

    private MenuItem _printDocumentMenuItem;

    public void setVisiblePrintMenuItem(boolean flag)
    {
        _printDocumentMenuItem.setVisible(flag);
    }

    private MenuItem _mailDocumentMenuItem;
    public void setVisibleMailMenuItem(boolean flag)
    {
        _mailDocumentMenuItem.setVisible(flag);
    }

    private MenuItem _summariseMenuItem;

    /**
     * Toolbar and context-menu entry point. If the storage permission has to be requested first,
     * printing is retried with a null id from onRequestPermissionsResult.
     */
    public void printSelectedDocuments(@Nullable Integer paragonIdByFiscal)
    {
        if (checkPermission( BaseListActivity.REQUEST_PRINT_WRITE_EXTERNAL_STORAGE))
            printSelectedDocuments(AdditionalPrintDocumentType.None, paragonIdByFiscal);
    }

    /**
     * E-mail entry point. Like printing, it may be deferred until the permission result arrives.
     */
    public void emailSelectedDocuments()
    {
        if (checkPermission(BaseListActivity.REQUEST_EMAIL_WRITE_EXTERNAL_STORAGE))
            emailSelectedDocuments(AdditionalPrintDocumentType.None);
    }

    /**
     * Returns true when the caller may continue at once. From API 33 (TIRAMISU) no storage request
     * is made. Below it, when lacksPermissions returns true, the permission is requested and false
     * is returned. The action then resumes in onRequestPermissionsResult under the same request
     * code.
     */
    private boolean checkPermission(int permission)
    {

        // WRITE_EXTERNAL_STORAGE is the only permission checked, for both printing and e-mail.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && (lacksPermissions(this, permissions)))
        {

            ActivityCompat.requestPermissions(this, permissions, permission);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial of the first requested permission shows an offer to open the app's settings
        // screen. It does not retry the action.
        if (grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED)
        {
            // Only the print and e-mail request codes fill the text. Any other code leaves it
            // empty, so no dialog is shown.
            String textMsg = "";

            switch (requestCode)
            {
                case REQUEST_EMAIL_WRITE_EXTERNAL_STORAGE:
                case REQUEST_PRINT_WRITE_EXTERNAL_STORAGE:
                    textMsg = "Pamięć – wysyłka dokumentów, zapisanie konfiguracji oraz pliku log aplikacji.";
                    break;

                default:

                    break;
            }
            if (textMsg.length() > 0)
            {
                String message = "Do prawidłowej pracy aplikacji, należy nadać niezbędne uprawnienia.\n" +
                        "Zakres wymaganych uprawnień dotyczy:\n\n" + textMsg + "\n\n"
                        + "Czy wyświetlić ustawienia aplikacji?";
                QuestionDialog questionDialog = new QuestionDialog();

                try
                {
                    questionDialog.showDialog(this, "Nadawanie uprawnień", message, _yesClick, _noClick);
                } catch (Exception e2)
                {
                    e2.printStackTrace();
                }

            }
        } else if (requestCode == REQUEST_PRINT_WRITE_EXTERNAL_STORAGE)
        {
            if (grantResults.length > 0)
                printSelectedDocuments(AdditionalPrintDocumentType.None, null);
        } else if (requestCode == REQUEST_EMAIL_WRITE_EXTERNAL_STORAGE)
        {
            if (grantResults.length > 0)
                emailSelectedDocuments(AdditionalPrintDocumentType.None);
        }
    }

    /**
     * Returns null after showing ErrorTextNoDocuments when nothing is selected, so every caller
     * must check for null before use.
     */
    private List<DataRow> getSelectedItems() throws Exception
    {
        List<DataRow> selectedItems = _listView.getSelectedItems();

        if (selectedItems.size() == 0)
        {
            showWarningDialog(ErrorTextNoDocuments);
            return null;
        }
        return selectedItems;
    }

    /**
     * @param paragonIdByFiscal when != null, the document with this id is printed instead of the selected ones.
     */
    protected void printSelectedDocuments(AdditionalPrintDocumentType additionalPrintDocumentType, @Nullable Integer paragonIdByFiscal)
    {
        try
        {
            Integer type;
            final List<DocumentCube> list = new ArrayList<DocumentCube>();
            if(paragonIdByFiscal == null) {
                List<DataRow> selectedItems = getSelectedItems();
                if (selectedItems == null)
                    return;
                Integer firstDocumentType = null;

                // On the trade list, all selected rows must share one type. For example, types
                // [Paragon, Paragon, Faktura] fail at the third row, and nothing is printed.
                if (_context instanceof TradeDocumentListActivity) {
                    for (DataRow dataRow : selectedItems)
                    {
                        Integer typeTemp = dataRow.getValueAsInt("Type");
                        if (!(firstDocumentType == null || firstDocumentType.equals(typeTemp)))
                        {
                            showWarningDialog(MsgWarningSameDocType);
                            return;
                        }
                        firstDocumentType = typeTemp;
                    }
                }
                // A pro forma invoice printed from the order list is refused as a whole if any
                // selected row is a ZamowienieDost.
                if (additionalPrintDocumentType == AdditionalPrintDocumentType.ProformaInvoice && _context instanceof OrderDocumentListActivity) {
                    for (DataRow dataRow : selectedItems)
                        if (dataRow.getValueAsInt("Type").intValue() == DocumentType.ZamowienieDost.getValue())
                        {
                            showWarningDialog(MsgWarningCannotPrintProformaInvoice);
                            return;
                        }
                }
                for (DataRow dataRow : selectedItems)
                {
                    type = dataRow.getValueAsInt("Type");
                    String number = dataRow.getValueAsString("Number");
                    Integer documentId = null;
                    // The id comes from DocumentId for trade, order and warehouse lists, and from
                    // FinDocId for the financial list. For any other activity it stays null and
                    // the row is skipped below.
                    if (_context instanceof TradeDocumentListActivity ||
                            _context instanceof OrderDocumentListActivity ||
                            _context instanceof WarehouseDocumentListActivity) {
                        documentId = dataRow.getValueAsInt("DocumentId");
                    } else if (_context instanceof FinancialDocumentListActivity) {
                        documentId = dataRow.getValueAsInt("FinDocId");
                    }

                    Integer printCount = 0;
                    PriceForm priceForm = null;

                    // Print count and price form are read only on the trade list. Elsewhere they
                    // stay 0 and null.
                    if (_context instanceof TradeDocumentListActivity) {
                        printCount = dataRow.getValueAsInt("PrintCount");
                        Integer numericPriceForm = dataRow.getValueAsInt("PriceForm");
                        priceForm = PriceForm.getPriceForm(numericPriceForm);

                        // A single Paragon or Faktura that was already printed stops the whole
                        // batch, including rows that passed before it.
                        if ((DocumentType.getType(type) == DocumentType.Paragon || DocumentType.getType(type) == DocumentType.Faktura) && printCount != null && printCount > 0) {
                            showWarningDialog(String.format(MsgWarningFiskal, number));
                            return;
                        }
                    }

                    // For a pro forma print, every row is sent with the ProformaInvoice type
                    // instead of its own type.
                    if (additionalPrintDocumentType == AdditionalPrintDocumentType.ProformaInvoice) {
                        type = DocumentType.ProformaInvoice.getValue();
                    }

                    // Rows without an id or type are dropped silently. If all are dropped, the
                    // list is empty and no window opens.
                    if (documentId == null || type == null) continue;

                    list.add(new DocumentCube(documentId, type, number, null, priceForm));
                }
            }
            else  if(paragonIdByFiscal>0)
            {
                // Number, price form and type are each fetched from dbo_Document with a separate
                // scalar query.
                String  number  = (String)  DatabaseQueryHelper.ExecuteScalar("SELECT number FROM dbo_Document WHERE DocumentId=" + paragonIdByFiscal);
                PriceForm  priceForm  = PriceForm.getPriceForm((Integer)  DatabaseQueryHelper.ExecuteScalar("SELECT PriceForm FROM dbo_Document WHERE DocumentId=" + paragonIdByFiscal));
                type  = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT type FROM dbo_Document WHERE DocumentId=" + paragonIdByFiscal);
                list.add(new DocumentCube(paragonIdByFiscal, type, number, null, priceForm));
            }

            if (!list.isEmpty())
            {
                WaproMobileApplication app = (WaproMobileApplication) getApplication();
                EntityData data = new EntityData();
                data.setValue(new Entity(EntityType.Document.getValue()), "ListCheckedDoc", list);
                app.addContainerData(WindowType.PrinterOptions.getValue(), data);
                app.startActivity(WindowType.PrinterOptions);
                // Set only when the print window actually opens.
                _isDataChanged=1;
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * After MailValidate approves the selection, it builds DocumentCube entries that carry the
     * customer id for each row and opens EmailChooser with them under a DocumentList entity.
     */
    protected void emailSelectedDocuments(AdditionalPrintDocumentType additionalPrintDocumentType)
    {
        try
        {
            List<DataRow> selectedItems = getSelectedItems();
            if (selectedItems == null)
                return;

            MailValidate mailValidate = new MailValidate();
            mailValidate.setDataItem(selectedItems);

            // When validation fails, the validator's own message is shown and nothing is sent.
            if (mailValidate.checkBeforeStart())
            {
                List<DocumentCube> list = new ArrayList<DocumentCube>();
                for (DataRow dataRow : selectedItems)
                {
                    Integer type = dataRow.getValueAsInt("Type");
                    String number = dataRow.getValueAsString("Number");
                    Integer customerId = dataRow.getValueAsInt("CustomerId");
                    Integer documentId = null;
                    if (_context instanceof TradeDocumentListActivity ||
                            _context instanceof OrderDocumentListActivity ||
                            _context instanceof WarehouseDocumentListActivity) {
                        documentId = dataRow.getValueAsInt("DocumentId");
                    } else if (_context instanceof FinancialDocumentListActivity) {
                        documentId = dataRow.getValueAsInt("FinDocId");
                    }

                    // Unlike printing, here the null check runs before the pro forma override.
                    // Rows missing an id or type are skipped either way.
                    if (documentId == null || type == null) continue;
                    if (additionalPrintDocumentType == AdditionalPrintDocumentType.ProformaInvoice) {
                        type = DocumentType.ProformaInvoice.getValue();
                    }

                    list.add(new DocumentCube(documentId, type, number, customerId));
                }
                // _isDataChanged is not set here, so returning from the e-mail chooser does not
                // reload the list.
                if (!list.isEmpty())
                {
                    WaproMobileApplication app = (WaproMobileApplication) getApplication();
                    EntityData data = new EntityData();
                    data.setValue(new Entity(EntityType.DocumentList.getValue()), "ListCheckedDoc", list);
                    app.addContainerData(WindowType.EmailChooser.getValue(), data);
                    app.startActivity(WindowType.EmailChooser);
                }
            } else
            {
                showWarningDialog(mailValidate.getMessage());
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Opens the editor to create a new document from exactly one selected document. The source id,
     * its type, the customer context and the offer flag are passed, and code 1 is set for a reload
     * on return.
     */
    protected void copySelectedDocument()
    {
        try
        {
            List<DataRow> selectedItems = getSelectedItems();
            if (selectedItems == null)
                return;
            // More than one selected row shows a warning and opens nothing.
            if (selectedItems.size() == 1)
            {
                DataRow dataRow = selectedItems.get(0);
                Integer documentIdToCopy = dataRow.getValueAsInt("DocumentId");
                Integer type = dataRow.getValueAsInt("Type");

                WaproMobileApplication app = (WaproMobileApplication) getApplication();
                EntityData data = new EntityData();
                Entity entityDocumentCreate = new Entity(EntityType.DocumentCreate.getValue());
                Entity entityCustomer = new Entity(EntityType.Customer.getValue());
                // The type is wrapped in the same {type, label} shape as _documentTypeList
                // entries, with an empty label.
                data.setValue(entityDocumentCreate, "DocumentCreate", new String[]{Integer.toString(type), ""});
                data.setValue(entityDocumentCreate, "CopyFrom", documentIdToCopy);
                data.setValue(entityCustomer, "CustomerId", _customerId);
                data.setValue(entityDocumentCreate, "HasCustomerContext", _hasCustomerContext);

                // The flag is added only for offers. Other copied types never receive
                // IsOfferContinue.
                if (type == DocumentType.Offer.getValue())
                    data.setValue(entityDocumentCreate, "IsOfferContinue", _isOfferContinue);

                app.addContainerData(WindowType.DocumentEdit.getValue(), data);
                app.startActivity(WindowType.DocumentEdit);
                _isDataChanged=1;
            } else
            {
                showWarningDialog("Aby kontynuować musisz zaznaczyć tylko jeden dokument.");
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * This and the three methods below differ only in the mode they store before asking for
     * confirmation. The mode decides whether a date limit is applied.
     */
    private void deleteAllServerDocuments()
    {
        setSevDocDelMode(SrvDocDelMode.DeleteAll);
        try
        {
            askForDelete();
        } catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    private void deleteServerDocuments1()
    {
        setSevDocDelMode(SrvDocDelMode.DeleteMc1);
        try
        {
            askForDelete();
        } catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    private void deleteServerDocuments2()
    {
        setSevDocDelMode(SrvDocDelMode.DeleteMc2);
        try
        {
            askForDelete();
        } catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }


    private void deleteServerDocuments3()
    {
        setSevDocDelMode(SrvDocDelMode.DeleteMc3);
        try
        {
            askForDelete();
        } catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Handles row taps. With single selection it opens the subclass card. With multi-selection it
     * re-evaluates whether the copy item can be enabled.
     */
    private final OnItemClicked _onItemClicked = new OnItemClicked()
    {
        @Override
        public void itemClicked(int index) throws Exception
        {
            if (!isMultiSelectionMode())
            {
                showCard();
            } else
            {
                // orders cannot be copied, so copying is disabled when any is selected
                List<DataRow> itemList = getSelectedItems();
                if (itemList != null)
                {
                    for (int i = 0; i < itemList.size(); i++)
                    {
                        // Reads the fourth value of the row by position, not the "Type" column
                        // used elsewhere. The list's column order therefore has to keep the type
                        // there.
                        int docType =  itemList.get(i).getValueAsInt(3);
                        if (docType == DocumentType.ZamowienieOdb.getValue() ||
                                docType == DocumentType.ZamowienieDost.getValue()) {
                            _copyDocumentMenuItem.setEnabled(false);
                            // The list adapter is refreshed only on the disabling path.
                            _listView.refreshAdapter();
                            return;
                        }
                    }
                }
                _copyDocumentMenuItem.setEnabled(true);
            }
        }
    };

    /**
     * Must run before prepareBusinessFilters to give this activity its own saved-filter key.
     */
    protected void setActivityName(String name)
    {
        _activityName=name;
    }

    /**
     * Summary button handler. It shows the text from summarize() in a dialog titled with the
     * Summary string, or a toast when the result is null.
     */
    private final View.OnClickListener _itemResultClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                CharSequence message = null;
                message = summarize();
                if (message == null)
                    Toast.makeText(_context, NoDocumentsOnListText, Toast.LENGTH_LONG).show();
                else
                    showMessageDialog(getString(R.string.Summary), message);
            } catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }

        }
    };

    /**
     * Set after the delayed onResume task opens the options menu once. It is never reset in this
     * class.
     */
    boolean menuWasOpened = false;
    boolean cardWasOpened = false;
    /**
     * The text is looked up once, when the class is initialised, with a fixed dictionary key and a
     * Polish fallback.
     */
    private static final String NoDocumentsOnListText = Dictionary.getInstance().translate("25c2104d-f69f-4480-a767-9ae636d9b284", "Brak dokumentów na liście", ContextType.UserMessage);
    /**
     * Id of the newest Paragon before creation, recorded by addDocument and compared in onResume.
     * It starts at 0, and the single-type path sets it to null, which skips the onResume lookup.
     */
    Integer LastDocumentIdParagon = 0;

    /**
     * The add button routes to addDocument. Any error is handed to the shared exception handler.
     */
    private final View.OnClickListener _newClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            try
            {
                addDocument();
            } catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }


        }
    };

    /**
     * Opens this app's system details screen so the user can grant the storage permission
     * manually.
     */
    private final OnClickListener _yesClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View sender)
        {
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settingsIntent);
            return true;
        }
    };

    /**
     * Closes the permission dialog with no further action. The pending print or e-mail is not
     * retried.
     */
    private final OnClickListener _noClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View sender)
        {
            return true;
        }
    };
}
