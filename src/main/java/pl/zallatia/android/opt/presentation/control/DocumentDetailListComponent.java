/*
 * Builds the Android screen that lists a document's positions beside the products they belong to,
 * and lets the user change quantities from an on-screen keypad, hardware keys, scanner key events,
 * scanner broadcasts and camera scans. The constructor reads parameters and app preferences to
 * choose decimal places, scanner mode and the first sort field, then builds the list, empty view,
 * barcode finder panel, keypad and sliding drawer. loadData later fills the DocumentModel on a
 * background DataTask, and showList wires the adapter and restores saved filters. Editing shares
 * state through mDocumentDetail, mSelectedProductUniqueId and the mQuanityValueBuilder text
 * buffer: a row is read into them, the buffer changes, and updateDocumentDetailQuantityValue
 * writes it back and recalculates the document. Filters and quick search become Specification
 * chains handed to the adapter, usually followed by a re-sort on another DataTask.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IControl;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pl.asscecobs.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelActivePromotionSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelErrorPositionsSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductAvailableSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductBarcodeSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCatalogIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategoryIdSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategorySpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategoryTreeIdSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductName2Specification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductNameSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductTradeIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductTypeSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelSelectedPositionsSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelWarehouseSpecification;
import pl.zallatia.android.opt.presentation.adapter.DocumentDetailsListAdapter;
import pl.zallatia.android.opt.presentation.shared.DataTask;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.opt.tools.BoolOperations;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.document.DocumentDetailEditActivity;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailSortMode;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.CameraFeature;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * A FrameLayout whose children, in drawing order, are the list, the empty view, a bottom column
 * with the finder panel and keypad, the sliding drawer and an optional index panel; it also
 * supplies the activity's menu through IMenuSupport.getMenuItems.
 */
public class DocumentDetailListComponent extends FrameLayout implements IMenuSupport {

    private static final String PROFIT_MENU_ITEM_NAME = "Pokaż zysk";
    private static final String SUM_MENU_ITEM_NAME = "Sumuj widoczne";
    private static final String SELECTED_POSITION_FILTER_OFF_TEXT = "Wybrane";
    private static final String SELECTED_POSITION_FILTER_ON_TEXT = "Wszystkie";
    private static final String FILTER_PRODUCT_TYPE_LABEL = "Typ produktu";
    private static final String PROFIT_DIALOG_TITLE = "Zysk";
    private static final String CLOSE_BUTTON_TEXT = "Zamknij";
    private static final int TOP_SPACER_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(16);
    /**
     * Added to the list's bottom padding by showBarcodeFinderPanel while the finder panel is open,
     * so the last rows stay reachable above it.
     */
    private static final int BARCODE_FINDER_PANEL_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(44);

    /**
     * Request code passed to startActivityForResult by showDocumentDetailCard; the hosting
     * activity matches its result on this value, and it differs from AddProductRequestCode (11) so
     * the two results can be told apart.
     */
    public static final int DOCUMENT_DETAIL_CARD_CODE = 10;
    /**
     * Created only when an extended reader mode is on and ReaderSoundConfirm is true; otherwise it
     * stays null and ReadDigitFromBarCode skips the confirmation tone.
     */
    private ToneGenerator toneGenerator = null;
    /**
     * Filled once by initializeMenu and returned as-is by getMenuItems; its order is the order the
     * items are added there.
     */
    private List<MenuItem> mMenuItems;
    private ListView mListView;
    private EmptyView mEmptyView;
    private DocumentDetailsListAdapter mAdapter;
    private QuickSearchView mSearchView = null;
    private BarcodeFinderPanel mBarcodeFinderPanel;
    private MenuItem mShowPosItem;
    private SimpleFilterView mFilterView = null;
    private SlidingDrawer mSlidingDrawer = null;
    /**
     * Base padding copied from this component in initializeView; every later padding change adds
     * the drawer handle, keypad, finder panel or index panel width on top of these values rather
     * than of the current padding.
     */
    private int mListViewLeftPadding, mListViewTopPadding, mListViewRightPadding, mListViewBottomPadding;
    /**
     * Unique id of the product whose row is being edited, set with mDocumentDetail by
     * readDocumentDetailFromAdapter and reset to -1 by clearSelectedItem; createDocumentDetail
     * uses it to create a new position for that product.
     */
    private int mSelectedProductUniqueId;
    /**
     * Quantity decimal places from the QuantityDecPlaces parameter, 2 when missing; only checked
     * for being below 1, in which case updateAdapterQuantityView shows just the integer part.
     */
    private int mDecimalPlaces = 2;
    /**
     * Text of the quantity being typed, always with a dot as the decimal separator so
     * Double.parseDouble can read it; it is created at the end of the constructor, and
     * clearSelectedItem does nothing while it is still null.
     */
    private StringBuilder mQuanityValueBuilder;
    /**
     * Position currently being edited; it may be the DocumentDetail.EMPTY placeholder for a
     * product that has no position yet, which createAndInitDocumentDetailIfEmpty replaces with a
     * real position before any quantity is written.
     */
    private DocumentDetail mDocumentDetail = null;
    /**
     * mSearchViewVisible and mSearchViewFocused track the quick search panel; mRefreshSelection
     * asks the adapter's SelectItemListener to reload the edited row once, after a row was added
     * or reselected.
     */
    private boolean mSearchViewVisible, mSearchViewFocused, mRefreshSelection;
    /**
     * These three flags are read only by showList, so changing them takes effect the next time the
     * list is rebuilt, for example by loadData.
     */
    private boolean mIsOnlyInStock;
    private boolean mIsActivePromotion;
    private boolean mIsSelectedPositions;
    /**
     * Set when the detail card opens and cleared by detailInfoWindowClosed; while true
     * showDocumentDetailCard does nothing, so repeated clicks open a single card.
     */
    private boolean mDetailInfoOpen;
    /**
     * Reader mode parsed from the UseReader preference, 0 meaning key events are not parsed as
     * scans; modes 2 and 3 take their own branches in servicedispatchKeyEvent and
     * dispatchKeyEvent.
     */
    public Integer UseExtendedReader = 0;
    /**
     * Set per key event by servicedispatchKeyEvent to 0, 1 or 2 and cleared again before it
     * returns; a value of 2 makes an Enter key return false instead of being dispatched.
     */
    private Integer ZebraReading = 0;
    /**
     * In reader mode 2, counts key-down events since the last key-up; two or more while barCode
     * already holds digits finish the current code.
     */
    private Integer CountGetActionAction_DOWN = 0;
    /**
     * Limit state: loadData turns ProductLimit_NoFullLicense on, CountAllChangePositions holds
     * changed positions in other documents, and a change is refused once this document's position
     * count plus that number reaches MaxChangeProducts_NoFullLicence, for example 15 + 5 = 20.
     */
    private boolean ProductLimit_NoFullLicense = false;
    private int MaxChangeProducts_NoFullLicence = 20;
    /**
     * Set by fillItemOnList when its loop stops at the limit, and reset at the start of each run.
     */
    private boolean ShowToastWarning_NoFullLicence = false;
    private int CountAllChangePositions =0;
    private Keyboard mKeyboard;

    public ListView getListView()
    {
        return this.mListView;
    }

    /**
     * Measures with a zero (unspecified) spec so the keypad's natural height is known even while
     * it is GONE; the padding methods call this before showing it.
     */
    public int getKeyboardHeight()
    {
        mKeyboard.measure(0,0);
        return mKeyboard.getMeasuredHeight();
    }

    /**
     * Static, so the value written by the add menu item before it starts the product window is
     * shared by all instances and outlives this one.
     */
    public static String DefaultLocalisation ="";
    /**
     * Adds one to every visible row: fillItemOnList runs on a DataTask with a cancellable progress
     * dialog, and cancelling only sets stopFillPositionFlag, which the loop checks before each
     * row, so rows already changed keep their new quantity.
     */
    private void runAutomatFillTask() {
        if (!mActivity.isTaskCanDoWork())
            return;

        DataTask task = new DataTask(mActivity, new DataTask.Work() {

            @Override
            public void doBefore() {
                // Cleared before the work starts, so a cancel left over from an earlier run does
                // not stop this one.
                stopFillPositionFlag = false;
            }

            @Override
            public void doWork() {
                try {

                    fillItemOnList();

                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }

            @Override
            public void doAfter() {
                afterUpdatePosition();
            }

            private void afterUpdatePosition() {
                try {

                    // True only if the user cancelled before every visible row was handled; for
                    // example cancelling after 37 of 120 rows shows the toast and then a dialog
                    // reporting 37 of 120.
                    boolean breakAction = stopFillPositionFlag && (updatePositionCount < mAdapter.getCount());

                    if (breakAction)
                        mActivity.showToast("Czekaj. Trwa odświeżanie widoku...");

                    // Totals are recalculated first, then the current specification is set again
                    // so the adapter re-evaluates its filters against the new quantities before
                    // the rows are redrawn.
                    mDocument.calculateValue();
                    mAdapter.setSpecification(mAdapter.getSpecification());
                    mAdapter.notifyDataSetChanged();

                    // A sort field of 0 means no sort is chosen, so the existing order is left
                    // alone.
                    if (mSortFieldId != 0)
                        sortData();

                    if (breakAction) {
                        String message = "Operacja przerwana! Zaktualizowano tylko " + updatePositionCount + " pozycji z " + mAdapter.getCount() + ".";
                        mActivity.showMessageDialog("Ostrzeżenie", message, null, "OK", R.drawable.toast_warning_ico);
                    }

                    mActivity.setSubtitle("" + mDocument.getDocumentDetailsListCount());

                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }, "", "Aktualizacja pozycji ("+mAdapter.getCount()+") ...", new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                stopFillPositionFlag = true;
            }
        });

        task.setWorkKind(DataTask.WorkKind.UpdateData);
        task.execute();
        // Registering the task lets the activity pause and resume it through the onPauseTasks and
        // onResumeTasks calls forwarded by activityStateChanged.
        mActivity.addTask(task);

    }

    /**
     * Starts true and is cleared in doBefore; the cancel listener sets it again to stop the loop.
     */
    private boolean stopFillPositionFlag = true;
    private int updatePositionCount = 0;

    /**
     * Walks every visible adapter row: rows without a position get a new one with quantity text
     * "1", rows with a position get their quantity raised by 1. After the loop the model is
     * refreshed so the adapter sees the added positions.
     */
    protected void fillItemOnList() throws Exception{

        // The loop overwrites mDocumentDetail and mSelectedProductUniqueId for each row, so any
        // adapter selection is dropped first.
        mAdapter.clearSelectedPosition();

        // One timestamp is shared by all positions created in this run.
        Date date = new Date();

        updatePositionCount = 0;
        ShowToastWarning_NoFullLicence = false;

        for (int i = 0; i < mAdapter.getCount(); i++) {

            if(stopFillPositionFlag)
                break;

            // Loads the row's position and product id into the shared fields; createDocumentDetail
            // below depends on mSelectedProductUniqueId being set here.
            readDocumentDetailFromAdapter(i);

            if (mDocumentDetail != null) {
                // Checked before each row, and since each new position raises the document count,
                // the loop can stop partway; for example with 18 changed positions elsewhere and 2
                // here, the sum is 20 and the run stops before touching any row.
                if(ProductLimit_NoFullLicense && ((mDocument.getDocumentDetailsListCount()+CountAllChangePositions)==MaxChangeProducts_NoFullLicence || (mDocument.getDocumentDetailsListCount()+CountAllChangePositions) > (MaxChangeProducts_NoFullLicence))) {
                    ShowToastWarning_NoFullLicence =true;
                    break;
                }

                if (mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
                    mDocumentDetail = createDocumentDetail();
                    mDocumentDetail.initialize(mDocument, date, false);
                    // Added to the document at once, so the limit check on the next row already
                    // counts it.
                    mDocument.addDetail(mDocumentDetail, false);
                    mDocumentDetail.setUserQuantityText("1");
                } else {
                    // Existing positions grow by exactly 1 in BigDecimal, so a quantity of 2.5
                    // becomes 3.5.
                    BigDecimal quantity = mDocumentDetail.getUserQuantity().add(new BigDecimal(1));
                    mDocumentDetail.setUserQuantity(quantity);
                }

                updatePositionCount++;
            }
        }

        mDocumentModel.refresh();
    }

    /**
     * Leaves every field at its default; only used through this(context) by the constructor below,
     * which sets up the real state.
     */
    public DocumentDetailListComponent(Context context) {
        super(context);
    }

    private BaseActivity mActivity;
    private Document mDocument;
    private DocumentModel mDocumentModel;
    private SharedPreferencesManager pManager;
    private AppConfigurationPref _appConfig;
    public static final String ACTIVE_PROMOTION_COLUMN_NAME = "ActivePromotion";
    /**
     * Forwards the activity's resume and pause to its task pausing, so running DataTasks follow
     * the activity lifecycle; start and stop need nothing here.
     */
    private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
            mActivity.onResumeTasks();
        }

        @Override
        public void onPause() {
            mActivity.onPauseTasks();
        }

        @Override
        public void onStop() {
        }
    };

    /**
     * The context must be a BaseActivity because it is cast and used to run tasks, show dialogs
     * and set titles. _appConfig is loaded before initializeView because view setup reads the
     * UseIndexPanelOnDocumentPositions preference from it.
     */
    public DocumentDetailListComponent(Context context, final Document document) throws Exception {
        this(context);

        mActivity = (BaseActivity) context;
        mActivity.setOnActivityStateChanged(activityStateChanged);

        mDocument = document;
        mDocumentModel = new DocumentModel(mDocument);
        pManager = new SharedPreferencesManager(getContext());

        try {
            // A missing parameter or an exception while reading it both fall back to 2 decimal
            // places.
            Integer decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
            mDecimalPlaces = decimalPlaces != null ? decimalPlaces : 2;

        } catch (Exception ignored) {
            mDecimalPlaces = 2;
        }

        _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
        _appConfig.loadPreferences();


        initializeView();
        initializeMenu();


        // When scans arrive through the broadcast API the key-event parser is switched off by
        // forcing mode 0; otherwise UseReader is parsed, and a non-numeric value would throw
        // NumberFormatException out of the constructor.
        if (_appConfig.getValue("ReaderUsesBroadcastReceiverAPI", false)) UseExtendedReader = 0;
        else {
            UseExtendedReader = Integer.parseInt(_appConfig.getValue("UseReader", "0"));
        }
        // The tone is only useful with key-event scanning, so it is created only for an extended
        // reader mode and when sound confirmation is not turned off.
        if (UseExtendedReader > 0) {
            if (_appConfig.getValue("ReaderSoundConfirm", true) == true)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        }

        int sortDirection;
        String selectedMapping = "";

        // Picks the first sort field: a saved mapping from the sort dialog wins, otherwise the
        // DocumentDetailSortMode parameter decides, and a missing parameter gives 0 (no sort).
        // Field ids are 1 name, 2 catalog index, 3 trade index, 4 warehouse, 5 location and 6
        // document position, matching sortData.
        try {
            Integer sortMode = ParameterManager.getInteger(ParameterType.DocumentDetailSortMode);
            selectedMapping = pManager.getSelectedSortMapping(activityName);
            sortDirection = pManager.getSortDocumentListVector(activityName);
            // A stored direction of -1 means none was saved and is replaced by 1 before
            // conversion.
            _sortDirection = SortDirection.getType(sortDirection == -1 ? 1 : sortDirection);

            if (selectedMapping == "") {
                if (sortMode != null) {
                    DocumentDetailSortMode currentSortMode = DocumentDetailSortMode.getSortMode(sortMode);
                    switch (currentSortMode) {
                        case Alphabetically:
                            mSortFieldId = 1;
                            break;
                        case TradeIndex:
                            mSortFieldId = 3;
                            break;
                        case CatalogIndex:
                            mSortFieldId = 2;
                            break;
                        // The Entry mode maps to 4, the same id used for warehouse sorting.
                        case Entry:
                            mSortFieldId = 4;
                            break;
                        case Location:
                            mSortFieldId = 5;
                            break;
                        case DocumentPosition:
                            mSortFieldId = 6;
                            break;
                        default:
                            mSortFieldId = 0;
                            break;
                    }
                } else
                    mSortFieldId = 0;
            } else {
                mSortAsc = _sortDirection == SortDirection.Ascending;
                switch (selectedMapping) {
                    case "Name":
                        mSortFieldId = 1;
                        break;
                    case "TradeIndex":
                        mSortFieldId = 3;
                        break;
                    case "CatalogIndex":
                        mSortFieldId = 2;
                        break;
                    case "WarehouseName":
                        mSortFieldId = 4;
                        break;
                    case "Localisation":
                        mSortFieldId = 5;
                        break;
                    default:
                        mSortFieldId = 0;
                        break;
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        // With SortByDocumentPos on (the default), a document that already has positions always
        // opens sorted by position, overriding the choice above.
        if (_appConfig.getValue("SortByDocumentPos", true) && mDocument.hasDetails())
            mSortFieldId = 6;

        // Forced to ascending for the first sort whatever direction was read above; _sortDirection
        // still keeps the stored direction for the sort dialog.
        mSortAsc = true;
        mQuanityValueBuilder = new StringBuilder();
    }

    /**
     * Reloads the list on a DataTask: the product list is fetched again only when none is loaded,
     * addNewItem is set or the warehouse, category, type or availability arguments differ from the
     * last load, otherwise only the positions are re-read. doAfter rebuilds filters through
     * showList, toggles the empty view, sorts and shows the row count as the title.
     */
    public void loadData(final Integer warehouseId, final Integer categoryId, final Integer productType, final Double available, final boolean addNewItem) {
        if (!mActivity.isTaskCanDoWork())
            return;

        // Re-checked on each load, so a document that gained its first positions since
        // construction switches to sorting by position.
        if (_appConfig.getValue("SortByDocumentPos", true) && mDocument.hasDetails())
            mSortFieldId = 6;

        DataTask task = new DataTask(mActivity, new DataTask.Work() {

            @Override
            public void doBefore() {
                mListView.setVisibility(View.GONE);
                mEmptyView.setVisibility(VISIBLE);

                if (mAdapter != null) {
                    // The filter is dropped before the model data is replaced, so the adapter does
                    // not evaluate it against half-updated lists.
                    mAdapter.setSpecification(null, true);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void doWork() {
                List<DocumentDetail> documentDetails = mDocument.getDocumentDetailsList();
                List<Product> products;

                // Short-circuit evaluation means parameterChange, which also records the new
                // arguments, runs only when products are already loaded and addNewItem is false.
                if (mDocumentModel.getProducts() == null || addNewItem || parameterChange(warehouseId, categoryId, productType, available)) {
                    ProductRepository productRepository = new ProductRepository(
                            warehouseId,
                            categoryId,
                            productType,
                            available,
                            true);

                    products = productRepository.getData();
                    mDocumentModel.setLists(products, documentDetails);
                } else {
                    mDocumentModel.setDetailsList(documentDetails);
                }
            }

            @Override
            public void doAfter() {
                showList();

                // A missing adapter counts as empty, so the empty view is shown and the list stays
                // hidden.
                boolean isEmptyView = mAdapter == null || mAdapter.getCount() == 0;
                mEmptyView.setVisibility(isEmptyView ? View.VISIBLE : View.GONE);
                mListView.setVisibility(isEmptyView ? View.GONE : View.VISIBLE);

                if (!isEmptyView)
                    mListView.requestFocus();

                if (mAdapter != null) {
                    sortData();
                    mAdapter.notifyDataSetChanged();
                }

                mActivity.setTitle("" + (mAdapter != null ? mAdapter.getCount() : 0));
            }
        }, "", "Wczytywanie listy pozycji...");

        // For REM documents in the two stocktaking variants the limit applies whenever the
        // ModeWorkAPK parameter is not 2; the guard means the count is taken once per component.
        if (DocumentType.getType(mDocument.getType()) == DocumentType.REM && (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest ||  Variant.getVariant() == ApplicationVariant.MobileStorekeeper) )
        {
            if(ProductLimit_NoFullLicense == false) {
                Integer Mode=ParameterManager.getInteger(ParameterType.ModeWorkAPK,2);
                if(Mode!=2) {
                    ProductLimit_NoFullLicense = true;
                    try {
                        // Counts non-zero-quantity positions in all REM documents that are new or
                        // received for edit, then subtracts this document's positions, because
                        // every limit check adds the current count back; for example 25 counted
                        // with 5 here stores 20. Any query error leaves 0.
                        CountAllChangePositions = ((Integer) DatabaseQueryHelper.ExecuteScalar(String.format("Select Count(Quantity) from dbo_DocumentDetail left JOIN dbo_Document on dbo_Document.DocumentId = dbo_DocumentDetail.WarehouseDocumentId  where dbo_DocumentDetail.Quantity<>0 and dbo_Document.Status in ( %d , %d ) and dbo_Document.Type in ( %d ) ",
                                DocumentStatus.KNew.getValue(),
                                DocumentStatus.KReceivedForEdit.getValue(), DocumentType.REM.getValue())));

                        CountAllChangePositions = CountAllChangePositions - mDocument.getDocumentDetailsListCount();
                    } catch (Exception e) {
                        CountAllChangePositions=0;
                    }
                }
            }
        }

        task.setWorkKind(DataTask.WorkKind.LoadData);
        task.execute();
        mActivity.addTask(task);
    }

    /**
     * Adds a copy of a position as a separate position in the model, then rebuilds filters through
     * showList, re-sorts and redraws.
     */
    public void duplicatePosition(DocumentDetail baseDocumentDetail) {
        mDocumentModel.addDocumentDetail(baseDocumentDetail, true);
        showList();
        sortData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as duplicatePosition, returning the passed position so onMark can make it the one
     * being edited.
     */
    public DocumentDetail duplicatePositionWithReturn(DocumentDetail baseDocumentDetail) {
        mDocumentModel.addDocumentDetail(baseDocumentDetail, true);
        showList();
        sortData();
        mAdapter.notifyDataSetChanged();
        return baseDocumentDetail;
    }

    /**
     * Hands the camera scanner result to the finder panel; when it reports success the scanner is
     * opened again, so the user can scan item after item.
     */
    public void barcodeScannerClosed(int requestCode, int resultCode, Intent data) throws Exception {
        boolean success = mBarcodeFinderPanel.handleBarcodeScannerClosed(resultCode, data);

        if (success)
            handleBarcodeScannerClicked();
    }

    private Integer mWarehouseId = null;
    private Integer mCategoryId = null;
    private Integer mProductType = null;
    private Double mAvailable = null;

    /**
     * Compares the four load arguments with those of the previous load, treating two nulls or two
     * equal doubles for availability as unchanged; on any difference it stores the new ones and
     * returns true so loadData refetches products.
     */
    private boolean parameterChange(Integer warehouseId, Integer categoryId, Integer productType, Double available) {
        if (mWarehouseId != warehouseId || mCategoryId != categoryId || mProductType != productType ||
                (mAvailable == null && available != null) || (mAvailable != null && available == null) ||
                (mAvailable != null && available != null && mAvailable.doubleValue() != available.doubleValue())) {
            mWarehouseId = warehouseId;
            mCategoryId = categoryId;
            mProductType = productType;
            mAvailable = available;

            return true;
        } else
            return false;
    }

    /**
     * After this mFilterView is null, so the next showList builds a fresh filter panel over the
     * then-current product list.
     */
    public void clearDetails() {
        if (mAdapter != null)
            mAdapter.clear();

        if (mFilterView != null) {
            mFilterView.clearFilteredProductListCollection();
            mFilterView.removeAllViewsInLayout();
            mFilterView = null;
        }
    }

    @Override
    public List<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    /**
     * Called when the detail card closes, so showDocumentDetailCard can open a card again.
     */
    public void detailInfoWindowClosed() {
        mDetailInfoOpen = false;
    }

    public void filterOnlyOnStock(boolean isEnabled) {
        mIsOnlyInStock = isEnabled;
    }

    public void filterActivePromotion(boolean isEnabled) {
        mIsActivePromotion = isEnabled;
    }

    public void filterSelectedPosition(boolean isEnabled) {
        mIsSelectedPositions = isEnabled;
    }

    /**
     * The model returns the index of the new position in its data source, and the adapter is told
     * that the given list row now maps to it. mRefreshSelection makes the next onSelect reload the
     * row, so the buffer reads the new position rather than the placeholder.
     */
    public void addDocumentDetail(DocumentDetail documentDetail, int position) {
        mAdapter.clearSelectedPosition();
        mRefreshSelection = true;
        int dataSourcePosition = mDocumentModel.addDocumentDetail(documentDetail, true);
        mAdapter.updateDataSourcePosition(dataSourcePosition, position);
    }

    /**
     * Redraws all rows; a position above -1 is selected again and flagged so onSelect reloads its
     * quantity into the buffer.
     */
    public void refreshAdapter(int position) {
        mAdapter.clearSelectedPosition();
        mAdapter.notifyDataSetChanged();

        if (position > -1) {
            mAdapter.setSelectedPosition(position);
            mRefreshSelection = true;
        }
    }

    /**
     * Builds the children in drawing order, later FrameLayout children drawing above earlier ones:
     * list, empty view, a bottom-anchored column with the finder panel and keypad, then the
     * sliding drawer with filters and the search panel.
     */
    private void initializeView() throws Exception {
        Resources resources = mActivity.getResources();

        this.setBackgroundColor(resources.getColor(R.color.listviewbackground));

        mListView = new ListView(mActivity);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.FILL));
        mListViewLeftPadding = this.getPaddingLeft();
        mListViewTopPadding = this.getPaddingTop();
        mListViewRightPadding = this.getPaddingRight();
        mListViewBottomPadding = this.getPaddingBottom();
        mListView.setPadding(mListViewLeftPadding, mListViewTopPadding, mListViewRightPadding, mListViewBottomPadding);
        // A transparent selector leaves row highlighting to the adapter's selectRow and
        // marked-position drawing.
        Drawable selector = ResourcesCompat.getDrawable(resources, android.R.color.transparent,null);
        mListView.setSelector(selector);
        Drawable divider = ResourcesCompat.getDrawable(resources, R.drawable.listview_divider,null);
        mListView.setDivider(divider);
        mListView.setDividerHeight(DisplayMeasure.getInstance().scalePixelLength(2));
        mListView.setBackgroundColor(resources.getColor(R.color.listviewbackground));
        mListView.setCacheColorHint(resources.getColor(R.color.listviewbackground));
        mListView.setScrollingCacheEnabled(true);
        mListView.setClickable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleSelectedItem(view, position);
            }
        });

        // The list stays hidden behind the empty view until loadData or applyFilters finds rows to
        // show.
        mListView.setVisibility(View.GONE);
        addView(mListView);

        mEmptyView = new EmptyView(mActivity);
        mEmptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.FILL));
        mEmptyView.setVisibility(View.VISIBLE);
        addView(mEmptyView);

        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params_spacer = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        content.setLayoutParams(params_spacer);
        addView(content);


        mBarcodeFinderPanel = new BarcodeFinderPanel(mActivity);
        // The finder panel asks the adapter for the product ids matching a barcode; with no
        // adapter yet the destination list stays empty.
        mBarcodeFinderPanel.setGetItemsListener(new BarcodeFinderGetItemsListener() {
            @Override
            public void getItems(String srcBarcode, List<Integer> destList) {
                if (mAdapter != null)
                    mAdapter.findProductsByBarcode(srcBarcode, destList);
            }
        });

        // The field initializer for mBarcodeFinderMarkItemListener runs before the constructor
        // body, so it is already set when initializeView is called from there.
        mBarcodeFinderPanel.setSelectedListener(mBarcodeFinderMarkItemListener);
        mBarcodeFinderPanel.setOpenListener(new BarcodeFinderOpenListener() {
            @Override
            public void onOpen() {
                showBarcodeFinderPanel(true);
            }
        });
        // Closing the panel restores the list padding and removes the marked row highlight.
        mBarcodeFinderPanel.setCloseListener(new BarcodeFinderCloseListener() {
            @Override
            public void onClose() {
                showBarcodeFinderPanel(false);
                mAdapter.setMarkedPosition(-1);
                mAdapter.notifyDataSetChanged();
            }
        });
        mBarcodeFinderPanel.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.TOP));

        content.addView(mBarcodeFinderPanel);

        mKeyboard = new Keyboard(mActivity);
        mKeyboard.setOrientation(LinearLayout.VERTICAL);
        mKeyboard.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        content.addView(mKeyboard);
        // The keypad starts hidden and is shown by showKeyboard when a row is selected.
        mKeyboard.setVisibility(View.GONE);
        mKeyboard.setCurrentView(this);


        // Inicjalizacja SlidingDrawer'a.
        mSlidingDrawer = new SlidingDrawer(mActivity, null);
        mSlidingDrawer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mSlidingDrawer);
        // With the index panel option the drawer leaves IndexPanel.IndexPanelWidth free on the
        // right so it does not cover the panel.
        if(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)) {
            mSlidingDrawer.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
        }

        // Wywołanie metod po otwarciu/zamknięciu SlidingDrawer'a.
        mSlidingDrawer.setOnSlidingDrawerListener(new SlidingDrawer.OnSlidingDrawerListener() {

            @Override
            public void onSlidingDrawerOpened(SlidingDrawer slider) {
                if (mBarcodeFinderPanel != null)
                    mBarcodeFinderPanel.hide();
            }

            @Override
            public void onSlidingDrawerClosed(SlidingDrawer slider) throws Exception {

                // Closing the drawer applies the edited filters, then reruns a non-empty quick
                // search so it narrows the newly filtered rows instead of the old ones.
                handleApplyFilters();

                if (mSearchView != null && mSearchView.isShown() && !mSearchView.getText().isEmpty())
                    mSearchView.searchAgain();
            }

            @Override
            public void onSlidingDrawerBeforeOpen(SlidingDrawer arg0) {
                if (mFilterView != null)
                    mFilterView.onOpenView();
            }
        });
    }

    /**
     * Builds the menu in a fixed order. Filter, sort, search, camera scan, selected positions and
     * +1 are always added; profit needs the ViewPurchasePrices parameter and an order or offer
     * document, the sum item is left out for REM documents, and the add item exists only in the
     * MobileStocktakingSoftlab variant and is visible only for REM documents.
     */
    private void initializeMenu() {
        mMenuItems = new ArrayList<>();
        // Pozycja menu [Filtruj].
        MenuItem filterMenuItem = new MenuItem();
        filterMenuItem.setName(mActivity.getString(R.string.menu_filter));
        filterMenuItem
                .setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_filter, null));
        filterMenuItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                onFilterRequested();
            }
        });
        filterMenuItem.setOnGetName(null);
        mMenuItems.add(filterMenuItem);

        // Pozycja menu [Sortuj].
        MenuItem sortMenuItem = new MenuItem();
        sortMenuItem.setName(mActivity.getString(R.string.menu_sort));
        sortMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_sort,null));
        sortMenuItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onSortRequested();
            }
        });
        sortMenuItem.setOnGetName(null);
        mMenuItems.add(sortMenuItem);

        // Pozycja menu [Szukaj].
        MenuItem searchMenuItem = new MenuItem();
        searchMenuItem.setName(mActivity.getString(R.string.menu_search));
        searchMenuItem
                .setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_search,null));
        searchMenuItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });

        searchMenuItem.setOnGetName(null);
        mMenuItems.add(searchMenuItem);

        // Pozycja menu [Skanuj aparatem].
        MenuItem scanBarcodeItem = new MenuItem();
        scanBarcodeItem.setName(SCAN_BARCODE_MENU_ITEM_NAME);
        scanBarcodeItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_barcode,null));
        scanBarcodeItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBarcodeScannerRequested();
            }
        });
        scanBarcodeItem.setOnGetName(null);

        // Devices without a camera keep the item but disabled.
        scanBarcodeItem.setEnabled(CameraFeature.isCamera(mActivity.getApplicationContext()));
        mMenuItems.add(scanBarcodeItem);

        // A failure reading the parameter only leaves out the profit item; the rest of the menu is
        // still built.
        try {
            if(ParameterManager.getBoolean(ParameterType.ViewPurchasePrices) &&
                    (DocumentType.getType(mDocument.getType()) == DocumentType.ZamowienieOdb ||
                            DocumentType.getType(mDocument.getType()) == DocumentType.ZamowienieDost ||
                            DocumentType.getType(mDocument.getType()) == DocumentType.Offer)) {
                MenuItem warrantyMenuItem = new MenuItem();
                warrantyMenuItem.setName(PROFIT_MENU_ITEM_NAME);
                warrantyMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_summary,null));
                warrantyMenuItem.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            showProfitDialog();

                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    }
                });
                mMenuItems.add(warrantyMenuItem);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }


        // Pozycja menu [Pokaż wybrane]
        mShowPosItem = new MenuItem();
        mShowPosItem.setName(SELECTED_POSITION_FILTER_OFF_TEXT);
        mShowPosItem
                .setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_selected_positions,null));
        mShowPosItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onShowPositionsRequest();
            }
        });
        mShowPosItem.setOnGetName(new OnValueChanged() {

            @Override
            public void valueChanged() {
                selectedPositionsHandleGetName();
            }
        });
        mMenuItems.add(mShowPosItem);


        MenuItem plusItem_menuItem = new MenuItem();
        plusItem_menuItem.setName(mActivity.getString(R.string.AmountPlusOne));
        plusItem_menuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_plus_one,null));
        plusItem_menuItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    int countProducts = mAdapter.getCount();

                    boolean ok =true;
                    // With the limit active, documents received for edit count the visible rows
                    // plus other documents, other documents count their current positions; for
                    // example 12 elsewhere plus 9 visible gives 21, which is at least 20, so the
                    // action is refused with a toast.
                    if(ProductLimit_NoFullLicense) {
                        int allCount = CountAllChangePositions+countProducts;
                        if( mDocument.getStatus() != DocumentStatus.KReceivedForEdit.getValue()) {
                            allCount = mDocument.getDocumentDetailsListCount()+CountAllChangePositions;
                        }
                        if(allCount==MaxChangeProducts_NoFullLicence || allCount>MaxChangeProducts_NoFullLicence) {
                            ok = false;
                            Toast.makeText(getContext().getApplicationContext(), "Brak licencji Pełnej, ograniczenie do " + MaxChangeProducts_NoFullLicence + " produktów", Toast.LENGTH_LONG).show();
                        }
                    }


                    if(ok==true) {
                        // Above 200 visible rows the action is refused with a warning; otherwise
                        // the user confirms before runAutomatFillTask starts.
                        if (countProducts > 200) {
                            mActivity.showMessageDialog("Ostrzeżenie", "Aby użyć tej opcji musisz mieć na liście nie więcej niż 200 pozycji.", null, "Wróć", null);
                        } else {

                            String message = "Czy zwiększyć ilości widocznych pozycji +1 (" + mAdapter.getCount() + ")?";
                            mActivity.showMessageDialog(mActivity.getString(R.string.AmountPlusOne), message, new ZallaTia.Controls.Dialog.OnClickListener() {

                                @Override
                                public boolean onClick(View view) {
                                    runAutomatFillTask();
                                    return true;
                                }
                            }, "Tak", null, "Nie", null);
                        }
                    }

                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        });
        plusItem_menuItem.setOnGetName(null);
        mMenuItems.add(plusItem_menuItem);

        // Pozycja menu [Sumuj widoczne]
        MenuItem sumVisibleMenuItem = new MenuItem();
        sumVisibleMenuItem.setName(SUM_MENU_ITEM_NAME);
        sumVisibleMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_calculator,null));
        sumVisibleMenuItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    mActivity.showMessageDialog("Widoczne pozycje", summarize(), new ZallaTia.Controls.Dialog.OnClickListener() {

                        @Override
                        public boolean onClick(View view) {
                            return true;
                        }
                    }, "OK", null);
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        });

        sumVisibleMenuItem.setOnGetName(null);
        // The sum item is not offered on REM documents.
        if (!(DocumentType.getType(mDocument.getType()) == DocumentType.REM)) {
            mMenuItems.add(sumVisibleMenuItem);
        }

        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) {
            // Pozycja menu [Dodaj].
            MenuItem addMenuItem = new MenuItem();
            addMenuItem.setName(mActivity.getString(R.string.menu_add));
            addMenuItem.setImage(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.ico_add_circle,null));
            addMenuItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The localisation of the newest position in this warehouse is stored in
                        // the static DefaultLocalisation before the product window opens with
                        // AddProductRequestCode.
                        String Location= GetProductLocalisation();
                        DefaultLocalisation =Location;
                        WaproMobileApplication application = (WaproMobileApplication) mActivity.getApplication();
                        application.startActivityForResult(getContext(), WindowType.Product, AddProductRequestCode);

                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                }
            });

            addMenuItem.setOnGetName(null);
            addMenuItem.setVisible(DocumentType.getType(mDocument.getType()) == DocumentType.REM);
            mMenuItems.add(addMenuItem);
        }
    }

    public static final int AddProductRequestCode = 11;

    /**
     * Finds the highest DocumentDetailId in the document's warehouse and returns the localisation
     * of that position's product. Any exception, including one from an empty result, is swallowed
     * and leaves the empty string.
     */
    private String GetProductLocalisation() {
        String result="";
        Integer resultId = 0;
        try {
            resultId = (Integer)DatabaseQueryHelper.ExecuteScalar(String.format("Select Max(DocumentDetailId) from dbo_DocumentDetail where WarehouseId=%d",mDocument.getWarehouseId()));
            if(resultId>0)
            {
                result = (String)DatabaseQueryHelper.ExecuteScalar(String.format("Select Localisation from dbo_Product left JOIN dbo_DocumentDetail on dbo_DocumentDetail.ProductUniqueId=dbo_Product.ProductId where dbo_DocumentDetail.DocumentDetailId=%d",resultId));
            }
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Sums the visible rows that have a real position: quantities as doubles, and net and gross
     * values as quantity times price with all discounts, each row rounded to 2 places HALF_UP
     * before adding. For example 3 at 1.335 gives 4.005, which rounds to 4.01. Rows with no
     * quantity add nothing, and a missing price skips only that value.
     */
    public CharSequence summarize() throws Exception {
        int count = mAdapter.getCount();
        double quantity = 0;
        double valueNet = 0;
        double valueGross = 0;
        BigDecimal bdQuantity;
        BigDecimal price;
        BigDecimal value;
        DocumentDetailModel documentDetailModel;
        DocumentDetail documentDetail;

        for (int i = 0; i < count; i++) {
            documentDetailModel = getDocumentDetailModel(i);
            documentDetail = documentDetailModel.getDocumentDetail();

            if(documentDetail != null && !documentDetail.sameAs(DocumentDetail.EMPTY))
            {
                bdQuantity = documentDetail.getUserQuantity();

                if(bdQuantity != null) {
                    quantity += bdQuantity.doubleValue();

                    price = documentDetail.getNetPriceAllDiscounts();

                    if(price != null)
                    {
                        value = bdQuantity.multiply(price, MathContext.DECIMAL128);
                        valueNet += value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                    }

                    price = documentDetail.getGrossPriceAllDiscounts();

                    if(price != null)
                    {
                        value = bdQuantity.multiply(price, MathContext.DECIMAL128);
                        valueGross += value.setScale(2, RoundingMode.HALF_UP).doubleValue();
                    }
                }
            }
        }

        // With a currency symbol, each total is shown again divided by the document's converter,
        // so 100 zł with a converter of 4 also shows 25 in that currency; without one only zł
        // amounts are shown.
        String sym = FinancialDocument.readCurrencySymbol(mDocument.getCurrencySymbol());
        double converter = mDocument.getCurrencyConverter().doubleValue();

        SpannableStringBuilder finalText = new SpannableStringBuilder();
        SpannableString text1 = new SpannableString("Ilość produktów: ");
        // Labels are bold and values normal; each span covers just its own piece of text.
        text1.setSpan(new StyleSpan(Typeface.BOLD), 0, text1.length(), 0);
        finalText.append(text1);

        text1 = new SpannableString(String.format("\n\t\t%.2f", quantity) + "\n\n");
        text1.setSpan(new StyleSpan(Typeface.NORMAL), 0, text1.length(), 0);
        finalText.append(text1);

        text1 = new SpannableString("Wartość produktów: ");
        text1.setSpan(new StyleSpan(Typeface.BOLD), 0, text1.length(), 0);
        finalText.append(text1);

        String finalStringSum;

        if (sym != null) {
            finalStringSum = String.format("\n\t\t%s: %s %s / %s %s" +
                            "\n\t\t%s: %s %s / %s %s",
                    "netto", ValueFormatter.getStringValue(valueNet, "C"), "zł",
                    sym, ValueFormatter.getStringValue(valueNet / converter, "C"),
                    "brutto", ValueFormatter.getStringValue(valueGross, "C"), "zł",
                    sym, ValueFormatter.getStringValue(valueGross / converter, "C"));
        }
        else finalStringSum = String.format("\n\t\t%s: %s %s" +
                        "\n\t\t%s: %s %s",
                "netto", ValueFormatter.getStringValue(valueNet, "C"), "zł",
                "brutto", ValueFormatter.getStringValue(valueGross, "C"), "zł");


        text1 = new SpannableString(finalStringSum);
        text1.setSpan(new StyleSpan(Typeface.NORMAL), 0, text1.length(), 0);
        finalText.append(text1);

        return finalText;
    }

    /**
     * Creates the adapter and the filter panel on first use, clears the selection, then restores
     * the filters saved in preferences under keys prefixed by activityName and applies them. If
     * that leaves no rows, the saved values and all filters are cleared and the filters are
     * applied again with only the selected-positions filter, so restored filters never leave the
     * list empty.
     */
    private void showList() {
        if (mAdapter == null)
            initListAdapter();

        if (mListView.getAdapter() == null)
            mListView.setAdapter(mAdapter);

        clearSelectedItem();

        if (mFilterView == null)
            createFilterPanel();


        try {
            String categoryFilterNames = pManager.getString(activityName + _categoryFilterName);
            String warehouseFilterNames = pManager.getString(activityName + _warehouseFilterName);
            int categoryInStockFilterValue = pManager.getInt(activityName + _categoryInStockFilterValue);
            int categoryActivePromotionValue = pManager.getInt(activityName + _categoryActiveProductValue);


            // The caller's in-stock and promotion flags apply only when the saved value reads -1;
            // a saved 1 re-adds the filter further down and a saved 0 adds none.
            if (mIsOnlyInStock && categoryInStockFilterValue == -1)
                filterDetails("InStock", "1", FilterOperation.IsEqualTo);

            if (mIsActivePromotion && categoryActivePromotionValue == -1)
                filterDetails(ACTIVE_PROMOTION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

            if (mIsSelectedPositions)
                filterDetails(SELECTED_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

            if(!Objects.equals(categoryFilterNames, "")) {
                // The saved value is the JSON array of names that filterDataSource writes with
                // Gson.
                ArrayList<String> lastItems = new Gson().fromJson(categoryFilterNames, ArrayList.class);
                filterDetails("ProductCategoryName", lastItems, FilterOperation.IsEqualTo);
            }

            if(!Objects.equals(warehouseFilterNames, "")) {
                ArrayList<String> lastItems = new Gson().fromJson(warehouseFilterNames, ArrayList.class);
                filterDetails("WarehouseName", lastItems, FilterOperation.IsEqualTo);
            }

            if(categoryInStockFilterValue == 1) {
                filterDetails("InStock", "1", FilterOperation.IsEqualTo);
            }

            if(categoryActivePromotionValue == 1) {
                filterDetails("ActivePromotion", "1", FilterOperation.IsEqualTo);
            }

            applyFilters(true);

            if (mAdapter.getCount() == 0) {
                pManager.putString(activityName + _warehouseFilterName, "");
                pManager.putString(activityName + _categoryFilterName, "");
                pManager.putInt(activityName + _categoryInStockFilterValue, 0);
                pManager.putInt(activityName + _categoryActiveProductValue, 0);
                mFilterView.clearAllFilters();
                mFilterView.refreshFilters();

                if (mIsSelectedPositions)
                    filterDetails(SELECTED_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

                applyFilters(true);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Creates the adapter over the model and wires its callbacks: the row's action button opens
     * the detail card, the clear callback drops the selection, and the select callback reloads the
     * row only when mRefreshSelection is set, clearing the flag so it fires once.
     */
    private void initListAdapter() {
        mAdapter = new DocumentDetailsListAdapter(mActivity, mDocumentModel);

        mAdapter.setActionButtonListener(new ActionButtonListener() {

            @Override
            public void onClick(int position) {
                try {

                    showDocumentDetailCard(position);

                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        });

        mAdapter.setClearSelectedItemListener(new ClearSelectedItemListener() {

            @Override
            public void onClear() {
                clearSelectedItem();
            }
        });

        mAdapter.setSelectItemListener(new SelectItemListener() {

            @Override
            public void onSelect(int position) {
                if (mRefreshSelection == true) {
                    mRefreshSelection = false;
                    readDocumentDetailFromAdapter(position);
                    initQuanityValueBuilder();
                    updateAdapterQuantityView();
                }
            }
        });
    }

    /**
     * Steps the quantity by value. A minus on a product with no position does nothing; otherwise a
     * position is created if needed, the buffer reloaded and value added to its integer part. A
     * negative result is ignored and the fraction is dropped: "2.5" with -1 gives "1", and an
     * empty buffer becomes "1" for +1 or "0" for -1.
     */
    private void setDocumentDetailValue(int position, int value) {
        try {

            readDocumentDetailFromAdapter(position);

            if (mDocumentDetail != null) {
                if (mDocumentDetail.sameAs(DocumentDetail.EMPTY) && value < 0)
                    return;

                createAndInitDocumentDetailIfEmpty(position);
                initQuanityValueBuilder();

                if (mQuanityValueBuilder.length() > 0) {

                    double v = Double.parseDouble(mQuanityValueBuilder.toString());
                    int v2 = ((int)v) + value;

                    if (v2 >= 0) {
                        mQuanityValueBuilder.setLength(0);
                        mQuanityValueBuilder.append(v2);
                    }
                } else if (value > 0)
                    mQuanityValueBuilder.append(value);
                else
                    mQuanityValueBuilder.append(0);

                updateDocumentDetailQuantityValue(true);
                updateAdapterQuantityView();
            }

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Writes an empty quantity text to a real position; rows without a position are left alone.
     */
    private void clearDocumentDetailValue(int position) {
        try {

            readDocumentDetailFromAdapter(position);

            if (mDocumentDetail != null && !mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
                mQuanityValueBuilder.setLength(0);
                updateDocumentDetailQuantityValue(true);
                updateAdapterQuantityView();
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Makes a given position the one being edited, with positionID stored as the product id; a
     * null position changes nothing.
     */
    private void readDocumentDetailFromAdapter(DocumentDetail documentDetail, int positionID) {
        if (documentDetail != null) {
            mDocumentDetail = documentDetail;
            mSelectedProductUniqueId = positionID;
        }
    }

    /**
     * A position of -1 leaves the previous row's values in the shared fields.
     */
    private void readDocumentDetailFromAdapter(int position) {
        if (position > -1) {
            DocumentDetailModel model = getDocumentDetailModel(position);
            mDocumentDetail = model.getDocumentDetail();
            mSelectedProductUniqueId = model.getProduct().getUniqueId();
        }
    }

    private DocumentDetailModel getDocumentDetailModel(int position) {
        return (DocumentDetailModel)mAdapter.getItem(position);
    }

    /**
     * The factory builds a position for the document's type and the product in
     * mSelectedProductUniqueId, so a row must have been read first.
     */
    private DocumentDetail createDocumentDetail() throws Exception {
        return new DocumentDetailFactory().createDocumentDetail(mDocument.getType(), mSelectedProductUniqueId, null);
    }

    /**
     * Only the EMPTY placeholder is replaced: the new position is created, initialized against the
     * document and added through addDocumentDetail so the list row maps to it.
     */
    private void createAndInitDocumentDetailIfEmpty(int position) {
        if (mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
            try {
                mDocumentDetail = createDocumentDetail();
                mDocumentDetail.initialize(mDocument, new Date(), false);
                addDocumentDetail(mDocumentDetail, position);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Loads the position's quantity text with commas turned into dots, so "2,5" becomes "2.5"; for
     * the placeholder the buffer stays empty.
     */
    private void initQuanityValueBuilder() {
        mQuanityValueBuilder.setLength(0);

        if (!mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
            String qt = mDocumentDetail.getUserQuantityText().replace(",", ".");
            mQuanityValueBuilder.append(qt);
        }
    }

    /**
     * setUserQuantityText reports whether the value changed; only then are totals and the position
     * count updated. The product warning is considered once per position: the flag is set even
     * when checkWarning is false, so a change from a scan suppresses the warning for that position
     * afterwards.
     */
    private void updateDocumentDetailQuantityValue(boolean checkWarning) throws Exception {
        boolean valueModified = mDocumentDetail.setUserQuantityText(mQuanityValueBuilder.toString());

        if (valueModified) {
            if (!mDocumentDetail.isWarningShown()) {
                if (checkWarning)
                    showWarrning(mQuanityValueBuilder.toString());

                mDocumentDetail.setIsWarningShown(true);
            }

            mDocument.calculateValue();
            mActivity.setSubtitle("" + mDocument.getDocumentDetailsListCount());
        }
    }

    private void updateAdapterQuantityView() {
        // Without a selected row there is no view to update and nothing is redrawn.
        TextView quantityView = mAdapter.getSelectedQuantityView();

        if (quantityView != null) {
            // The buffer's dot is shown as a comma; with fewer than 1 decimal place only the part
            // before the comma is shown, so "3.0" appears as "3".
            String quanity = mQuanityValueBuilder.toString().replace(".", ",");

            if (mDecimalPlaces < 1)
                quanity = quanity.split(",")[0];

            quantityView.setText(quanity);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void onFilterRequested() {
        if (mBarcodeFinderPanel != null)
            mBarcodeFinderPanel.hide();

        try {
            openFilterDialog();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * The sort dialog is created on first use and reused; _sortFieldMapping and _sortDirection are
     * what it shows next time.
     */
    SortDialog _sortDialog = null;
    String _sortFieldMapping = null;
    SortDirection _sortDirection = SortDirection.Ascending;
    /**
     * When the sort dialog closes, its direction is saved and mapped to mSortAsc, and its column
     * mapping to a field id 1 to 6, which is saved as well unless it is unknown, giving 0.
     * search() then re-sorts while reapplying any quick search text.
     */
    private ZallaTia.Controls.Dialog.OnClickListener _sortDialogClose = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                _sortDirection = _sortDialog.getDirection();
                mSortAsc = _sortDialog.getDirection() == SortDirection.Ascending;
                _sortFieldMapping = _sortDialog.getSortMapping();
                pManager.setSortDocumentListVector(activityName, _sortDirection.getValue());

                // With the index panel on, any sort other than by name shows a hint, plus a second
                // one on API levels above 28.
                if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false) && !_sortFieldMapping.equals(NAME_COLUMN_NAME)) {
                    Toast.makeText(getContext(), FirstSideBarInfo, Toast.LENGTH_LONG).show();
                    if (Build.VERSION.SDK_INT > 28) {
                        Toast.makeText(getContext(), SecondSideBarInfo, Toast.LENGTH_SHORT).show();
                    }
                }

                switch (_sortFieldMapping) {
                    case NAME_COLUMN_NAME:
                        mSortFieldId = 1;
                        pManager.setSelectedSortMapping(activityName, NAME_COLUMN_NAME);
                        break;
                    case CATALOG_INDEX_COLUMN_NAME:
                        mSortFieldId = 2;
                        pManager.setSelectedSortMapping(activityName, CATALOG_INDEX_COLUMN_NAME);
                        break;
                    case TRADE_INDEX_COLUMN_NAME:
                        mSortFieldId = 3;
                        pManager.setSelectedSortMapping(activityName, TRADE_INDEX_COLUMN_NAME);
                        break;
                    case WAREHOUSE_NAME_COLUMN_NAME:
                        mSortFieldId = 4;
                        pManager.setSelectedSortMapping(activityName, WAREHOUSE_NAME_COLUMN_NAME);
                        break;
                    case "Localisation":
                        mSortFieldId = 5;
                        pManager.setSelectedSortMapping(activityName, "Localisation");
                        break;
                    case "DocumentPos":
                        mSortFieldId = 6;
                        pManager.setSelectedSortMapping(activityName, "DocumentPos");
                        break;
                    default:
                        mSortFieldId = 0;
                        break;
                }

                _sortDialog.cancel();
                search();

            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * Opens the sort dialog preselected with the saved direction, and with the saved mapping or,
     * when none was saved, Name (WarehouseName in the MobileStocktakingSoftlab variant).
     */
    private void onSortRequested() {
        int sort = pManager.getSortDocumentListVector(activityName);

        if (sort != -1)
            _sortDirection = SortDirection.getType(sort);
        try {
            ColumnsDataFactory columnDataFactory = new ColumnsDataFactory();
            columnDataFactory.createColumnsData(RepositoryType.DocumentDetailsProductList);
            ColumnsData columnsData = columnDataFactory.getColumnsData();

            if (_sortDialog == null) {
                _sortDialog = new SortDialog(mActivity, new ArrayList<>(columnsData.getColumnColumnInfoList()));
                _sortDialog.setOnClickListener(_sortDialogClose);
            }


            if (_sortFieldMapping == null) {
                _sortFieldMapping = NAME_COLUMN_NAME;
                if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) {
                    _sortFieldMapping = WAREHOUSE_NAME_COLUMN_NAME;
                }
            }
            if(pManager.getSelectedSortMapping(activityName) != null){
                _sortFieldMapping = pManager.getSelectedSortMapping(activityName);
            }

            SortParameters sortParameters = new SortParameters(_sortFieldMapping, _sortDirection);

            _sortDialog.show(sortParameters);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Toggles the quick search panel, creating it on first use; the finder panel is hidden first
     * so the two do not show together.
     */
    private void onSearchRequested() {
        if (mBarcodeFinderPanel != null)
            mBarcodeFinderPanel.hide();

        if (mSearchView == null)
            createQuickSearchView();

        if (!mSearchView.isShown())
            showSearchView(true);
        else
            showSearchView(false);
    }

    private void onShowPositionsRequest() {
        if (mBarcodeFinderPanel != null)
            mBarcodeFinderPanel.hide();

        try {
            filterSelectedPositions();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void onBarcodeScannerRequested() {
        if (mBarcodeFinderPanel != null)
            mBarcodeFinderPanel.hide();

        try {
            handleBarcodeScannerClicked();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    public BarcodeFinderPanel getBarcodeFinderPanel() {
        return mBarcodeFinderPanel;
    }

    private static final String SCAN_BARCODE_MENU_ITEM_NAME = "Skanuj aparatem";
    int REQUEST_CAMERA = 10101011;

    /**
     * The search is cleared first so it cannot hide scanned rows. Without camera permission only
     * the request is made, with REQUEST_CAMERA as its code, and the scanner is not opened by this
     * call.
     */
    private void handleBarcodeScannerClicked() {
        clearSearch();

        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[1];
            permissions[0] = android.Manifest.permission.CAMERA;
            ActivityCompat.requestPermissions(this.mActivity, permissions, REQUEST_CAMERA);
        } else {
            ((IApplication) mActivity.getApplicationContext()).showBarcodeScanner(mActivity);
        }
    }

    private boolean mSortAsc;
    private int mSortFieldId;

    /**
     * Sorts the adapter on a DataTask by mSortFieldId in the mSortAsc direction, clearing the
     * selection first because row positions change; 0 or any other value leaves the order alone.
     * Sorting by document position also scrolls to the row after the last position.
     */
    private void sortData() {
        if (!mActivity.isTaskCanDoWork())
            return;


        DataTask task = new DataTask(mActivity, new DataTask.Work() {

            @Override
            public void doBefore() {
                clearSelectedItem();
            }

            @Override
            public void doWork() {
                switch (mSortFieldId) {
                    case 1:
                        mAdapter.sortByName(mSortAsc);
                        break;

                    case 2:
                        mAdapter.sortByCatalogIndex(mSortAsc);
                        break;

                    case 3:
                        mAdapter.sortByTradeIndex(mSortAsc);
                        break;

                    case 4:
                        mAdapter.sortByWarehouse(mSortAsc);
                        break;
                    case 5:
                        mAdapter.sortByLocation(mSortAsc);
                        break;

                    case 6:
                        mAdapter.sortByDocumentPosition(mSortAsc);
                        mListView.smoothScrollToPosition(mAdapter.lastDocumentPosition()+1);
                        break;
                }
            }

            @Override
            public void doAfter() {
                mAdapter.notifyDataSetChanged();
            }
        }, "", "Trwa sortowanie...", 1, null);

        task.setWorkKind(DataTask.WorkKind.SortData);
        task.execute();
        mActivity.addTask(task);
    }

    /**
     * With no quick search text only a re-sort is needed; otherwise the search specification is
     * rebuilt from the text.
     */
    private void search() {
        clearSelectedItem();
        String text = (mSearchView != null) ? mSearchView.getText() : "";

        if (text.length() > 0)
            search(text);
        else
            sortData();
    }

    /**
     * A row matches when the text matches the product name, second name, trade index or catalog
     * index, and also the barcode when SearchFilterBarcode is on. The match is ANDed with the
     * current filter specification, so search narrows the filtered rows instead of replacing the
     * filter.
     */
    protected void search(String text) {
        Specification<DocumentDetailModel> specification;

        specification = new DocumentDetailModelProductNameSpecification(text)
                .or(new DocumentDetailModelProductName2Specification(text))
                .or(new DocumentDetailModelProductTradeIndexSpecification(text))
                .or(new DocumentDetailModelProductCatalogIndexSpecification(text));

        if (_appConfig.getValue("SearchFilterBarcode", false))
            specification = specification.or(new DocumentDetailModelProductBarcodeSpecification(text));

        Specification<DocumentDetailModel> dataSourceSpecifications = mAdapter.getSpecification();
        if (dataSourceSpecifications != null)
            specification = BoolOperations.addSpecification(dataSourceSpecifications, specification,
                    BoolOperations.BoolOperation.AND);

        mAdapter.setSearchSpecification(specification);
        sortData();
    }

    private void showProfitDialog() throws Exception {
        final MessageDialog dialog = new MessageDialog();

        // The profit text is built by the document for the position in mDocumentDetail, which is
        // the selected row's position when one is selected.
        dialog.createDialog(mActivity, PROFIT_DIALOG_TITLE, mDocument.getProfitText(mDocumentDetail));
        dialog.setCancelButtonText(CLOSE_BUTTON_TEXT);
        dialog.setCancelButtonStyle(ButtonStyle.Blue);
        dialog.setCancelButtonListener(new ZallaTia.Controls.Dialog.OnClickListener() {

            @Override
            public boolean onClick(View view) {
                dialog.closeDialog();
                return true;
            }
        });

        dialog.showDialog();
    }

    /**
     * Opens the position editor once at a time. The document, the position and the row's product
     * id travel through the application's container under the DocumentDetailEdit window type, and
     * the row position goes in the intent so the result can be matched to it.
     */
    private void showDocumentDetailCard(int position) {
        if(!mDetailInfoOpen){
            mDetailInfoOpen = true;
            clearSelectedItem();

            if (mSearchViewFocused)
                searchViewFocusChanged(false);

            DocumentDetailModel model = getDocumentDetailModel(position);
            DocumentDetail documentDetail = model.getDocumentDetail();
            WaproMobileApplication application = (WaproMobileApplication) mActivity.getApplication();

            EntityData data = new EntityData();
            Entity documentEntity = new Entity(EntityType.Document.getValue());
            Entity documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
            data.addEntityElement(documentDetailEntity, documentDetail);
            data.addEntityElement(documentEntity, mDocument);
            // The product id is sent separately because the row may still hold the EMPTY
            // placeholder, which carries no product of its own.
            data.setValue(documentDetailEntity, "ProductUniqueId", model.getProduct().getUniqueId());
            application.addContainerData(WindowType.DocumentDetailEdit.getValue(), data);

            Intent intent = new Intent(application, DocumentDetailEditActivity.class);
            intent.putExtra("notDialog", true);
            intent.putExtra("Position", position);
            mActivity.startActivityForResult(intent, DOCUMENT_DETAIL_CARD_CODE);
        }
    }

    /**
     * Out-of-range indexes are ignored, so PAGE_UP on the first row (index -1) or PAGE_DOWN past
     * the last row does nothing.
     */
    private void SelectItem (int index){
        if (index > -1 && index < mAdapter.getCount()) {
            mListView.setSelection(index);
            handleSelectedItem(getViewByPosition(index, mListView), index);
        }
    }

    private void handleSelectedItem(View view, int position) {
        // While the search field has focus, a tap only returns focus to the list and clears the
        // selection; a second tap selects the row.
        if (mSearchViewFocused) {
            searchViewFocusChanged(false);
            clearSelectedItem();
        }
        else {
            // In reader mode 3 a manual tap ends any pending scanner reading.
            if (UseExtendedReader == 3)
                sunmiReading = 0;

            // Selecting a row shows the keypad and loads the row's quantity into the buffer, ready
            // for key input.
            mAdapter.selectRow(view, position);
            showKeyboard(true);
            readDocumentDetailFromAdapter(position);
            initQuanityValueBuilder();
        }
    }

    /**
     * Drops the edited position and buffer together; guarded by the buffer so it is safe before
     * the constructor has finished.
     */
    private void clearSelectedItem() {
        if (mQuanityValueBuilder != null) {
            mDocumentDetail = null;
            mSelectedProductUniqueId = -1;
            mQuanityValueBuilder.setLength(0);

            if (mAdapter != null)
                mAdapter.clearSelectedPosition();
        }
    }

    private OnApplyFilter mApplyFilter = null;
    private ProductCategoryFilterControl productCategoryFilter = null;
    private ComboBox mProductTypeFilter = null;
    /**
     * Read once when the instance is created; it decides whether the category tree filter exists
     * and whether mApplyFilter writes the CategoryTreeId entry.
     */
    boolean mShowMultiLevelCategories = ParameterManager.getBoolean(ParameterType.MultiLevelProductCategories, false);

    /**
     * Builds the extra filter controls shown in the drawer: the product type combo box always and
     * the category tree when multi-level categories are on. mApplyFilter turns their current
     * selections into entries of the filter view's business filter map, passing a null map when
     * nothing is selected.
     */
    private ArrayList<IControl> prepareBusinessFilters() {
        ArrayList<IControl> businessControls = new ArrayList<>();

        try {
            mProductTypeFilter = BusinessFilterFactory.createProductTypeFilter(mActivity, FILTER_PRODUCT_TYPE_LABEL, NAME_COLUMN_NAME, PRODUCT_TYPE_COLUMN_NAME);
            businessControls.add(mProductTypeFilter);

            if(mShowMultiLevelCategories) {
                productCategoryFilter = new ProductCategoryFilterControl(mActivity);
                productCategoryFilter.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                productCategoryFilter.loadData(-1);
                businessControls.add(productCategoryFilter);
            }

        } catch (LibraryException e) {
            e.printStackTrace();
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.handleException(e);
        }

        mApplyFilter = new OnApplyFilter() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void applyFilter() throws Exception {
                ComboBoxManager manager = mProductTypeFilter.getManager();
                Object productTypeId = manager.getSelectedObject();
                Map<FilterOperation, FilterValue> filterMap = null;

                if (productTypeId != null) {
                    filterMap = new HashMap<>();
                    filterMap.put(FilterOperation.Contains, new FilterValue(productTypeId));
                }

                mFilterView.addOrUpdateBusinesFilterMap(manager.getValueMapping(), filterMap);

                if(mShowMultiLevelCategories) {
                    Object catId = productCategoryFilter.getSelectedItems();
                    filterMap = null;
                    if (catId != null) {
                        filterMap = new HashMap<>();
                        filterMap.put(FilterOperation.Contains, new FilterValue(catId));
                    }

                    mFilterView.addOrUpdateBusinesFilterMap(CATEGORY_TREE_ID_COLUMN_NAME, filterMap);
                }
            }
        };

        return businessControls;
    }

    private void handleApplyFilters() throws Exception {
        applyFilters(false);
    }

    /**
     * The title shows the number of active filters when there are any and the row count otherwise;
     * the drawer handle turns yellow while filters are active.
     */
    private void updateFilterInfo() {
        int count = mFilterView.getActriveFilterCount();

        mActivity.setTitle("" + ((count > 0) ? count : (mAdapter != null ? mAdapter.getCount() : 0)));

        mSlidingDrawer.setStyle(count > 0 ? SlidingDrawerStyle.Yellow : SlidingDrawerStyle.Blue);
    }

    /**
     * Column keys of the filter map; they must match the cases in filterDataSource and, for
     * sorting, the mappings in _sortDialogClose.
     */
    public static final String NAME_COLUMN_NAME = "Name";
    public static final String TRADE_INDEX_COLUMN_NAME = "TradeIndex";
    public static final String CATALOG_INDEX_COLUMN_NAME = "CatalogIndex";
    public static final String PRODUCT_TYPE_COLUMN_NAME = "ProductTypeId";
    public static final String CATEGORY_COLUMN_NAME = "ProductCategoryName";
    public static final String CATEGORY_ID_COLUMN_NAME = "CategoryId";
    public static final String CATEGORY_TREE_ID_COLUMN_NAME = "CategoryTreeId";
    public static final String WAREHOUSE_NAME_COLUMN_NAME = "WarehouseName";
    public static final String IN_STOCK_COLUMN_NAME = "InStock";
    public static final String ERROR_POSITION_COLUMN_NAME = "Flag";
    public static final String SELECTED_POSITION_COLUMN_NAME = "SelectedPosition";
    /**
     * Preference keys, each stored with activityName as a prefix, that let showList restore the
     * category, warehouse, in-stock and promotion filters.
     */
    private static final String _warehouseFilterName = "WarehouseFilterValues";
    private static final String _categoryFilterName = "CategoryFilterValues";
    private static final String _categoryInStockFilterValue = "CategoryInStockValue";
    private static final String _categoryActiveProductValue = "CategoryActivePromotionValue";
    private String activityName = "DocumentDetailListActivity";
    /**
     * Resolved once through the Dictionary when the class loads, with the given text as the
     * fallback.
     */
    private static final String FirstSideBarInfo = Dictionary.getInstance().translate("3bcb3ea6-c124-4a06-a2f2-93cdcae8090c", "Boczny pasek nawigacji uwzględnia kryterium sortowania.", ContextType.UserMessage);
    private static final String SecondSideBarInfo = Dictionary.getInstance().translate("a1a36a7a-d685-4a64-b976-27ec0c6a5de1", "Zalecamy sortowanie po nazwie", ContextType.UserMessage);

    /**
     * Creates the filter panel from the DocumentDetailList column set and the model's current
     * product list, plus the business filters, and places it inside the sliding drawer.
     */
    private void createFilterPanel() {
        ColumnsDataFactory columnDataFactory = new ColumnsDataFactory();
        columnDataFactory.createColumnsData(RepositoryType.DocumentDetailList);
        ColumnsData columnsData = columnDataFactory.getColumnsData();
        ArrayList columnsInfo = new ArrayList<>(columnsData.getColumnColumnInfoList());

        try {
            ArrayList<IControl> businessFilters = prepareBusinessFilters();
            mFilterView = new SimpleProductFilterView(mActivity, columnsInfo, mDocumentModel.getProducts(), mSlidingDrawer, businessFilters);

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        mSlidingDrawer.addContentView(mFilterView);

    }

    /**
     * Creates the search panel inside the sliding drawer; typing runs search(text), cancel hides
     * the panel, and focus changes move the keypad and padding through searchViewFocusChanged.
     */
    private void createQuickSearchView() {

        mSearchView = new QuickSearchView(mActivity);

        mSearchView.setOnSearchListener(new OnSearchListener() {

            @Override
            public void onSearch(String text) {
                search(text);
            }
        });

        mSearchView.setCancelButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView(false);
            }
        });
        mSlidingDrawer.setSearchPanelView(mSearchView);

        mSearchView.setEditTextOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchViewFocusChanged(hasFocus);
            }
        });
    }

    /**
     * Opens the drawer with animation; a visible but empty search panel is cleared and hidden at
     * the same time.
     */
    private void openFilterDialog() throws Exception {

        if (mSlidingDrawer != null) {
            mSlidingDrawer.setOpen(true, true);

            if (mSearchView != null && mSearchView.isShown() && mSearchView.getText().isEmpty())
                clearSearch();
        }
    }

    /**
     * One toast shared by the scanner messages, so each new message cancels the previous one.
     */
    private Toast toast = null;

    public void showUseExtendedReader() throws Exception {

        // Once any toast exists this reminder is never shown again for this instance.
        if (UseExtendedReader > 0 && toast == null) {
            toast = android.widget.Toast.makeText(this.getContext(), "NALICZ PRODUKTY SKANEREM", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Returns whether the drawer was open, so the caller can tell whether this call closed it.
     */
    public boolean closeFilterDialog() throws Exception {

        boolean result = mSlidingDrawer.isOpen();

        if (mSlidingDrawer != null) {
            if (result)
                mSlidingDrawer.setOpen(false, true);
        }

        return result;
    }

    /**
     * Showing the search panel hides the keypad and removes its height from the list's bottom
     * padding; hiding it does the reverse. The top padding always adds the drawer handle, so with
     * a base bottom of 0 and a 240 pixel keypad the bottom becomes 240 once search closes.
     */
    private void showSearchView(boolean show) {
        try {
            mSearchViewVisible = show;
            mSlidingDrawer.setSearchPanelVisibility(show ? View.VISIBLE : View.GONE);
            mSearchViewFocused = show;
            mKeyboard.setVisibility(show ? View.GONE : View.VISIBLE);

            int top = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();
            int bottom = show ? mListViewBottomPadding : mListViewBottomPadding + getKeyboardHeight();

            if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)) {
                mListView.setPadding(mListViewLeftPadding, top, IndexPanel.IndexPanelWidth, bottom);
            } else {
                mListView.setPadding(mListViewLeftPadding, top, mListViewRightPadding, bottom);
            }
            if (_indexPanel != null) {
                ((FrameLayout.LayoutParams)_indexPanel.getLayoutParams()).bottomMargin = show ? 0 : getKeyboardHeight();
            }

            // Opening search scrolls to the top and drops the selection so no edit targets a row
            // hidden by the new results.
            if (show) {
                mListView.smoothScrollToPosition(0);
                clearSelectedItem();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * The bottom padding adds the keypad height only while it is visible, plus the panel height
     * while the finder panel is shown.
     */
    private void showBarcodeFinderPanel(boolean show) {
        int top = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();
        int bottom = mListViewBottomPadding + (mKeyboard.getVisibility() == View.VISIBLE ? getKeyboardHeight() : 0) + (show ? BARCODE_FINDER_PANEL_HEIGHT : 0);

        if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)) {
            mListView.setPadding(mListViewLeftPadding, top, IndexPanel.IndexPanelWidth, bottom);
        } else {
            mListView.setPadding(mListViewLeftPadding, top, mListViewRightPadding, bottom);
        }
    }

    /**
     * Turns the filter map into one specification: different columns are ANDed, while the values
     * listed for a category or warehouse are ORed, so categories A and B with in stock become (A
     * or B) and available. It also saves the category, warehouse, in-stock and promotion filters
     * for showList and resets those absent from the map. A null map throws; an empty map removes
     * the filter and resets all saved values.
     */
    private void filterDataSource(
            Map<String, Map<FilterOperation, FilterValue>> filterMapCollection) throws Exception {

        Specification<DocumentDetailModel> specification = null;
        ArrayList<String> categories, warehouse;
        Gson gson = new Gson();
        ArrayList<String> columnsName = new ArrayList<>();

        if (filterMapCollection == null)
            throw new LibraryException(Dictionary.getInstance().translate(
                    "8f0ee7fb-6cbb-4953-b42f-2b8749386b9c",
                    "Mapa warunków filtrowania nie może być nullowa.", ContextType.Error));

        if (filterMapCollection.size() > 0) {
            for (Map.Entry<String, Map<FilterOperation, FilterValue>> filter : filterMapCollection
                    .entrySet()) {

                for (Map.Entry<FilterOperation, FilterValue> filterEntry : filter.getValue()
                        .entrySet()) {

                    switch (filter.getKey()) {
                        case NAME_COLUMN_NAME:
                            specification = BoolOperations.addSpecification(specification,
                                    new DocumentDetailModelProductNameSpecification(
                                            (String)filterEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);

                            break;

                        case TRADE_INDEX_COLUMN_NAME:
                            specification = BoolOperations.addSpecification(specification,
                                    new DocumentDetailModelProductTradeIndexSpecification(
                                            (String)filterEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);

                            break;

                        case CATALOG_INDEX_COLUMN_NAME:
                            specification = BoolOperations.addSpecification(specification,
                                    new DocumentDetailModelProductCatalogIndexSpecification(
                                            (String)filterEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);

                            break;

                        case PRODUCT_TYPE_COLUMN_NAME:
                            specification = BoolOperations.addSpecification(specification,
                                    new DocumentDetailModelProductTypeSpecification(
                                            (Integer)filterEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);

                            break;

                        case CATEGORY_ID_COLUMN_NAME:
                            categories = (ArrayList<String>)filterEntry.getValue().getValue();

                            Specification<DocumentDetailModel> categorySpecifications = null;

                            for (String id : categories) {
                                categorySpecifications = BoolOperations.addSpecification(
                                        categorySpecifications,
                                        new DocumentDetailModelProductCategoryIdSpecification(
                                                Integer.valueOf(id)), BoolOperations.BoolOperation.OR);
                            }

                            specification = BoolOperations.addSpecification(specification,
                                    categorySpecifications, BoolOperations.BoolOperation.AND);

                            break;

                        case CATEGORY_TREE_ID_COLUMN_NAME:
                            categories = (ArrayList<String>)filterEntry.getValue().getValue();

                            Specification<DocumentDetailModel> categoryByTreeSpecifications = null;

                            for (String id : categories) {
                                categoryByTreeSpecifications = BoolOperations.addSpecification(
                                        categoryByTreeSpecifications,
                                        new DocumentDetailModelProductCategoryTreeIdSpecification(
                                                Integer.valueOf(id)), BoolOperations.BoolOperation.OR);
                            }

                            specification = BoolOperations.addSpecification(specification,
                                    categoryByTreeSpecifications,
                                    BoolOperations.BoolOperation.AND);

                            break;

                        case CATEGORY_COLUMN_NAME:
                            columnsName.add(CATEGORY_COLUMN_NAME);

                            Specification<DocumentDetailModel> categorySpecification = null;
                            categories = (ArrayList<String>)filterEntry.getValue().getValue();

                            for (String category : categories) {
                                categorySpecification = BoolOperations.addSpecification(
                                        categorySpecification,
                                        new DocumentDetailModelProductCategorySpecification(category),
                                        BoolOperations.BoolOperation.OR);
                            }

                            specification = BoolOperations.addSpecification(specification,
                                    categorySpecification, BoolOperations.BoolOperation.AND);
                            // Writes the same value back into the filter view so the panel shows
                            // it the next time it opens.
                            filterDetails(CATEGORY_COLUMN_NAME, filterEntry.getValue().getValue(), FilterOperation.IsEqualTo);

                            categories = (ArrayList<String>) filterEntry.getValue().getValue();
                            String categoryJson = gson.toJson(categories);
                            pManager.putString(activityName + _categoryFilterName, categoryJson);

                            break;

                        case WAREHOUSE_NAME_COLUMN_NAME:
                            columnsName.add(WAREHOUSE_NAME_COLUMN_NAME);

                            Specification<DocumentDetailModel> warehouseSpecification = null;
                            warehouse = (ArrayList<String>)filterEntry.getValue().getValue();

                            for (String warehouseName : warehouse) {
                                warehouseSpecification = BoolOperations.addSpecification(
                                        warehouseSpecification,
                                        new DocumentDetailModelWarehouseSpecification(warehouseName),
                                        BoolOperations.BoolOperation.OR);
                            }

                            specification = BoolOperations.addSpecification(specification,
                                    warehouseSpecification, BoolOperations.BoolOperation.AND);
                            filterDetails(WAREHOUSE_NAME_COLUMN_NAME, filterEntry.getValue().getValue(), FilterOperation.IsEqualTo);

                            warehouse = (ArrayList<String>) filterEntry.getValue().getValue();
                            String warehouseJson = gson.toJson(warehouse);
                            pManager.putString(activityName + _warehouseFilterName, warehouseJson);

                            break;

                        case IN_STOCK_COLUMN_NAME:
                            columnsName.add("StockAvailable");

                            specification = BoolOperations.addSpecification(specification,
                                    new DocumentDetailModelProductAvailableSpecification(
                                            (String)filterEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            filterDetails("InStock", "1", FilterOperation.IsEqualTo);
                            pManager.putInt(activityName + _categoryInStockFilterValue, 1);

                            break;

                        case ACTIVE_PROMOTION_COLUMN_NAME:
                            columnsName.add(ACTIVE_PROMOTION_COLUMN_NAME);
                            specification = BoolOperations.addSpecification(specification,
                                    new DocumentDetailModelActivePromotionSpecification(
                                            (String)filterEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            filterDetails(ACTIVE_PROMOTION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
                            pManager.putInt(activityName + _categoryActiveProductValue, 1);
                            break;

                        case ERROR_POSITION_COLUMN_NAME:
                            specification = BoolOperations.addSpecification(specification,
                                    new DocumentDetailModelErrorPositionsSpecification(
                                            (String)filterEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);
                            break;

                        case SELECTED_POSITION_COLUMN_NAME:
                            specification = BoolOperations.addSpecification(specification,
                                    new DocumentDetailModelSelectedPositionsSpecification(
                                            (String)filterEntry.getValue().getValue()),
                                    BoolOperations.BoolOperation.AND);

                            break;
                    }
                }
            }

            // Columns not in this filter map have their saved values reset, so a removed filter is
            // not restored by the next showList.
            if (!(columnsName.contains(WAREHOUSE_NAME_COLUMN_NAME))) {
                pManager.putString(activityName + _warehouseFilterName, "");
            }

            if (!(columnsName.contains(CATEGORY_COLUMN_NAME))) {
                pManager.putString(activityName + _categoryFilterName, "");
            }

            if (!(columnsName.contains(ACTIVE_PROMOTION_COLUMN_NAME))) {
                pManager.putInt(activityName + _categoryActiveProductValue, 0);
            }

            if (!(columnsName.contains("StockAvailable"))) {
                pManager.putInt(activityName + _categoryInStockFilterValue, 0);
            }
        }
        else {specification = null;
            pManager.putString(activityName + _warehouseFilterName, "");
            pManager.putString(activityName + _categoryFilterName, "");
            pManager.putInt(activityName + _categoryInStockFilterValue, 0);
            pManager.putInt(activityName + _categoryActiveProductValue, 0);

        }
        // The adapter's data filter is replaced and the rows re-sorted; the quick search
        // specification is set separately by search(text).
        mAdapter.setSpecification(specification);
        sortData();
    }

    /**
     * Only stores the value in the filter view; it takes effect at the next applyFilters.
     * mFilterView must already exist.
     */
    public void filterDetails(String filterColumName, Object filterValue, FilterOperation filterOperation) throws Exception {
        FilterValue productFilterValue = new FilterValue(filterValue);
        mFilterView.setFilterValue(filterColumName, filterOperation, productFilterValue);
    }

    /**
     * The label names the state a tap switches to, based on whether the SelectedPosition filter is
     * currently set.
     */
    private void selectedPositionsHandleGetName() {
        String name = SELECTED_POSITION_FILTER_OFF_TEXT;

        if (isSelectedPositionFilterOn())
            name = SELECTED_POSITION_FILTER_ON_TEXT;

        mShowPosItem.setName(name);
    }

    private boolean isSelectedPositionFilterOn() {
        if(mFilterView == null)
            return false;
        return mFilterView.getFilterMap().containsKey(SELECTED_POSITION_COLUMN_NAME);
    }

    /**
     * Focus in the search field hides the keypad and its padding; losing focus brings them back.
     * The index panel's bottom margin follows the keypad so it is not covered.
     */
    private void searchViewFocusChanged(boolean hasFocus) {
        mKeyboard.setVisibility(hasFocus ? View.GONE : View.VISIBLE);

        int top = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();
        int bottom = hasFocus ? mListViewBottomPadding : mListViewBottomPadding + getKeyboardHeight();
        if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)) {
            mListView.setPadding(mListViewLeftPadding, top, IndexPanel.IndexPanelWidth, bottom);
        } else {
            mListView.setPadding(mListViewLeftPadding, top, mListViewRightPadding, bottom);
        }
        if (_indexPanel != null) {
            ((FrameLayout.LayoutParams)_indexPanel.getLayoutParams()).bottomMargin = hasFocus ? 0 : getKeyboardHeight();
        }

        if (mSearchView != null)
            mSearchView.showKeyboard(hasFocus);

        mSearchViewFocused = hasFocus;
    }

    /**
     * Returns early when the keypad is already in the requested state, so repeated calls do not
     * recompute padding.
     */
    private void showKeyboard(boolean show) {
        if ((show && mKeyboard.getVisibility() == View.VISIBLE) || (!show && mKeyboard.getVisibility() == View.GONE))
            return;

        mKeyboard.setVisibility(show ? View.VISIBLE : View.GONE);

        int top = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();
        int bottom = show ? mListViewBottomPadding + getKeyboardHeight() : mListViewBottomPadding;
        if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false)) {
            mListView.setPadding(mListViewLeftPadding, top, IndexPanel.IndexPanelWidth, bottom);
        } else {
            mListView.setPadding(mListViewLeftPadding, top, mListViewRightPadding, bottom);
        }
        if (_indexPanel != null) {
            ((FrameLayout.LayoutParams)_indexPanel.getLayoutParams()).bottomMargin = show ? getKeyboardHeight() : 0;
        }
    }

    public void setmListViewFocus() throws Exception {
    }

    public void clearErrors() throws Exception {
        mDocumentModel.clearErrors();
    }

    /**
     * Clears every filter in the panel; with runFilter the cleared filters are applied at once.
     */
    public void clearFilters(boolean runFilter) throws Exception {
        if (mFilterView != null) {
            mFilterView.clearAllFilters();

            if (runFilter)
                applyFilters();
        }
    }

    public void applyFilters() throws Exception {
        applyFilters(true);
    }

    /**
     * The filter map is rebuilt only when the panel reports a changed filter or business filter,
     * with business filters written into the map first. When nothing changed and
     * isFilterSpecification is true the adapter's filter is simply removed. The empty view is
     * toggled in both cases.
     */
    public void applyFilters(boolean isFilterSpecification) throws Exception {
        if (mFilterView != null && (mFilterView.isFilterChanged() || mFilterView.isBusinessFilterChanged())) {
            clearSelectedItem();

            if (mFilterView.isBusinessFilterChanged()) {
                if (mApplyFilter != null)
                    mApplyFilter.applyFilter();
            }

            Map<String, Map<FilterOperation, FilterValue>> filterParams = mFilterView.getFilterMap();

            filterDataSource(filterParams);
            updateFilterInfo();
        }
        else if(isFilterSpecification) {
            mAdapter.setSpecification(null);
            updateFilterInfo();
        }

        boolean isEmptyView = mAdapter == null || mAdapter.getCount() == 0;
        mEmptyView.setVisibility(isEmptyView ? View.VISIBLE : View.GONE);
        mListView.setVisibility(isEmptyView ? View.GONE : View.VISIBLE);
        if (mFilterView != null)
            mFilterView.removeAllViews();
    }

    /**
     * Replaces all filters with a single filter on positions flagged as errors.
     */
    public void filterErrorDetails() throws Exception {
        mFilterView.clearAllFilters();
        filterDetails(ERROR_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
        applyFilters();
    }

    /**
     * Toggles the selected-positions filter: its state is read before clearing, so turning it on
     * leaves it as the only filter and turning it off leaves none; other filters are lost either
     * way.
     */
    public void filterSelectedPositions() throws Exception {
        boolean isSelectedPositionFilterOn = isSelectedPositionFilterOn();

        mFilterView.clearAllFilters();

        if (!isSelectedPositionFilterOn)
            filterDetails(SELECTED_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

        applyFilters();
    }

    public void clearFiltersAndSearch(boolean runFilter) throws Exception {
        clearFilters(runFilter);
        clearSearch();
    }

    public void clearSearch() {
        if (mSearchView != null) {
            mSearchView.clear();

            if (mSearchViewVisible)
                showSearchView(false);
        }
    }

    /**
     * Shows the product's warning only when the typed quantity is numeric and non-zero, the
     * previous quantity is exactly 0 (not null), the product has its warning flag and the warning
     * text is not blank. For example typing 5 over a previous 0 shows it; over a previous 2 it
     * does not.
     */
    private void showWarrning(String userQuantityValue) {
        boolean showWarrning = true;

        userQuantityValue = userQuantityValue.trim().replace(',', '.');

        if (userQuantityValue.length() <= 0 || !SysUtils.isNumeric(userQuantityValue))
            showWarrning = false;
        else {
            float qv = Float.parseFloat(userQuantityValue);
            BigDecimal previousQuantity = mDocumentDetail.getPreviousQuantity();

            if (previousQuantity == null || previousQuantity.floatValue() != 0 || qv == 0)
                showWarrning = false;
            else {
                Product product = mDocumentDetail.getProductOpt();
                String warrning = null;

                if (!product.isShowWarning())
                    showWarrning = false;
                else {
                    warrning = product.getWarning().trim();

                    if (warrning.length() <= 0)
                        showWarrning = false;
                }

                if (showWarrning) {
                    try {
                        mActivity.showMessageDialog("Ostrzeżenie", warrning, new ZallaTia.Controls.Dialog.OnClickListener() {

                            @Override
                            public boolean onClick(View view) {
                                return true;
                            }
                        }, "OK", R.drawable.ico_warning);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }
    }


    /** Returns the row view for the given adapter position (a new one if the row is not visible). */
    public View getViewByPosition(int adapterPosition, ListView listView) {
        // Visible rows are reused by offset from the first visible one, so with row 10 at the top,
        // position 13 is child 3.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1;

        if (adapterPosition < firstListItemPosition || adapterPosition > lastListItemPosition ) {
            return listView.getAdapter().getView(adapterPosition, null, listView);
        } else {
            final int childIndex = adapterPosition - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Digits of the code being read from key events; null between codes and restarted as empty on
     * the next key.
     */
    private String barCode = null;
    /**
     * Collects digit keys into barCode until one of three key codes ends the code. The finished
     * code is looked up, each matching row gets its quantity's integer part raised by 1 (so "2.5"
     * becomes "3"), and a toast with the code and a tone report the result. Flag patterns decide
     * how the code is cleaned and whether a non-digit key discards the partial code.
     */
    private void ReadDigitFromBarCode(KeyEvent event, Boolean Digit13) {

        int flagBarcodeDigit = 0;
        int flagBarcodeQR = 0;
        int flagBarcodeCode39 = 0;

        if (event.getFlags() == 0x00000006 || (event.getFlags() == 0x00000028 && event.getKeyCode() == 103)) {
            flagBarcodeDigit = 1;
        }
        if (event.getFlags() == 0x00000008) {
            flagBarcodeQR = 1;
        }
        if (event.getFlags() == 0x00000000) {
            flagBarcodeCode39 = 1;
        }

        if (barCode == null) barCode = "";

        if (event.getKeyCode() == 56 || event.getKeyCode() == 66 || event.getKeyCode() == 103) {
            if (toast != null) toast.cancel();


            if (flagBarcodeCode39 == 1) {
                // For the flag pattern that sets flagBarcodeCode39, "!0" sequences and remaining
                // "!" characters are removed before lookup.
                barCode = barCode.replace("!0", "").replace("!", "");
            }

            if (barCode != null && barCode.length() > 0) {
                ArrayList<Integer> destList = new ArrayList<>();
                Boolean findProduct =  mAdapter.findProductsByBarcode(barCode, destList);

                for (Integer list : destList) {
                    int positionSelected = mAdapter.getPosition(list);
                    if (positionSelected > -1) {

                        mAdapter.selectRow(getViewByPosition(positionSelected, mListView), positionSelected);
                        mListView.setSelection(positionSelected);
                        mAdapter.setSelectedPosition(positionSelected);

                        readDocumentDetailFromAdapter(positionSelected);

                        if (mDocumentDetail != null) {
                            createAndInitDocumentDetailIfEmpty(positionSelected);
                            initQuanityValueBuilder();
                            mAdapter.setTextSelected(false);

                            // Quantity text is kept under 14 characters; longer buffers are left
                            // unchanged.
                            if (mQuanityValueBuilder.length() < 14) {

                                int position = mQuanityValueBuilder.indexOf(".");
                                if (mQuanityValueBuilder.length() > 0) {
                                    double v2 = Double.parseDouble(mQuanityValueBuilder.toString());

                                    mQuanityValueBuilder.setLength(0);
                                    mQuanityValueBuilder.append((int) v2 + 1);

                                } else {
                                    mQuanityValueBuilder.append(1);
                                }

                                try {
                                    updateDocumentDetailQuantityValue(false);
                                    updateAdapterQuantityView();
                                } catch (Exception ex) {
                                    ExceptionHandler.handleException(ex);
                                }
                            }
                        }
                    }
                }

                if (this.barCode.length() > 0) {
                    // The message and tone code depend only on whether the adapter found a
                    // matching product.
                    String msg = !findProduct ? "NIEZNALEZIONY" : "OK ZLICZONO";
                    int soundKeyCode = !findProduct ? 93 : 41;

                    if (toast != null) {
                        toast.cancel();
                    }

                    toast = Toast.makeText(this.getContext(), msg + "\n" + this.barCode, Toast.LENGTH_SHORT);
                    toast.show();

                    try {
                        if (toneGenerator != null)
                            toneGenerator.startTone(soundKeyCode, 200);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }

            this.barCode = null;

        } else{
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    barCode = barCode + (char) event.getUnicodeChar();
                    break;
                default:
                    // A non-digit key under the QR or digit flag patterns, or when the call is
                    // forced, discards the partial code.
                    if (flagBarcodeQR == 1 || flagBarcodeDigit == 1 || Digit13 ==true) {
                        barCode = null;
                    }
                    break;
            }
        }

    }

    /**
     * Handles a code delivered as a string rather than key events: the finder panel processes it,
     * and on success the first row for that barcode is selected and scrolled to. Errors are only
     * printed.
     */
    public void onBarcodeScannedByApi(String barcode)
    {
        try {
            boolean success = mBarcodeFinderPanel.handleBarcodeScanned(barcode, null);

            if(success) {
                int positionSelected = mAdapter.getPositionByBarcode(barcode);
                if(positionSelected >= 0) {
                    mAdapter.selectRow(getViewByPosition(positionSelected, mListView), positionSelected);
                    mListView.setSelection(positionSelected);
                    mAdapter.setSelectedPosition(positionSelected);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In reader mode 3 a positive value makes dispatchKeyEvent swallow scanner-looking keys;
     * setSunmiReadingOn sets it to 3, and the next other key or a row tap resets it to 0.
     */
    public int sunmiReading = 0;

    /*when reader uses dispatchKeyEvent(KeyEvent event) */
    public boolean servicedispatchKeyEvent(KeyEvent event) {
        // Mode 3 returns false at once, leaving these events to other handling.
        if (UseExtendedReader==3){
            return false;
        }
        if (UseExtendedReader > 0) {
            boolean goGetAction = false;
            // Delete, back and menu keys are never treated as scanner input.
            if (event.getKeyCode() != KeyEvent.KEYCODE_DEL && event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
                ZebraReading = 0;
                if (UseExtendedReader == 2) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        CountGetActionAction_DOWN=0;
                    else
                        CountGetActionAction_DOWN = CountGetActionAction_DOWN + 1;

                    // Source, key and flag values set ZebraReading for this event; a value of 2
                    // later makes Enter return false.
                    if (event.getSource() == 1281 && event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1 && (event.getFlags() == 40 || event.getFlags() == 168))
                        ZebraReading = 1;
                    else if (event.getSource() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getFlags() == 6) {
                        ZebraReading = 2;
                    }
                    // Repeated key-down events while a code is being read finish the reading
                    if (barCode!=null && barCode.length()>0 && CountGetActionAction_DOWN>=2) {
                        goGetAction = true;
                        CountGetActionAction_DOWN = 0;
                    }
                }

                // Events matching the scanner patterns are read into barCode on key-up, or at once
                // when two key-downs finished a code, and then passed to the FrameLayout's own
                // dispatch, which skips this class's keypad handling. All other events go through
                // this class's dispatchKeyEvent and the method returns false.
                if (((event.getFlags() == 8 || event.getFlags() == 0 || event.getFlags() == 40 ) && event.getSource() == 257) || ZebraReading > 0 || goGetAction ||
                        (UseExtendedReader ==3 && sunmiReading >0)) {
                    try {
                        if (event.getAction() == android.view.KeyEvent.ACTION_UP || goGetAction ) {
                            if (UseExtendedReader !=3) ReadDigitFromBarCode(event, goGetAction);
                        }
                    }
                    catch (Exception e){
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    if (ZebraReading == 2 && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER) {
                        ZebraReading = 0;
                        return false;
                    }
                    ZebraReading = 0;
                    return super.dispatchKeyEvent(event);
                }
            }
        }
        dispatchKeyEvent(event);
        return false;
    }

    public void setSunmiReadingOn(){
        sunmiReading = 3;
    }
    /**
     * Scanner-looking keys are passed on or swallowed before the keypad logic, so scanned digits
     * are never typed into a quantity. Otherwise each action fires on key-down only: the key-up is
     * consumed, except for menu. Letter keys open sort, the detail card, clear, filter and search;
     * page keys move the selection; digits, separators, delete and numpad plus and minus edit the
     * selected quantity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (UseExtendedReader > 0) {
            boolean goGetAction =false;

            if (event.getKeyCode() != KeyEvent.KEYCODE_DEL && event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_MENU
                    && (((event.getFlags() == 8 || event.getFlags() == 0 || event.getFlags() == 40) && event.getSource() == 257) || (UseExtendedReader ==3 && sunmiReading >0) || ZebraReading > 0 || goGetAction)) {

                if (ZebraReading == 2 && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER) return false;
                if (UseExtendedReader ==3 ) {
                    if (sunmiReading >0){
                        return false;
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        }

        // In mode 3 the first key after a scanner reading only resets sunmiReading and is not
        // handled.
        if (UseExtendedReader ==3 ) {
            if (sunmiReading >0){
                sunmiReading = 0;
                return false;
            }
        }


        // While the search field has focus, keys go to it unchanged.
        if (event == null || mSearchViewFocused)
            return super.dispatchKeyEvent(event);

        int keyCode = event.getKeyCode();
        final boolean keyUp = event.getAction() == KeyEvent.ACTION_UP;

        if (keyCode != KeyEvent.KEYCODE_MENU && keyUp)
            return true;

        int position = mAdapter.getSelectedPosition();

        switch (keyCode) {
            case KeyEvent.KEYCODE_S:
                onSortRequested();
                break;

            case KeyEvent.KEYCODE_D:
                if (position > -1)
                    showDocumentDetailCard(position);
                break;

            case KeyEvent.KEYCODE_E:
                clearDocumentDetailValue(position);
                break;

            case KeyEvent.KEYCODE_F:
                onFilterRequested();
                break;

            case KeyEvent.KEYCODE_SEARCH:
                onSearchRequested();
                break;

            case KeyEvent.KEYCODE_MEDIA_CLOSE:
                showKeyboard(false);
                break;

            case KeyEvent.KEYCODE_PAGE_UP:
                SelectItem(position - 1);
                break;

            case KeyEvent.KEYCODE_PAGE_DOWN:
                SelectItem(position + 1);
                break;

            case KeyEvent.KEYCODE_COMMA:
            case KeyEvent.KEYCODE_PERIOD:
                // Adds a single decimal point to the buffer; a second press leaves it unchanged
                // since the buffer already contains one.
                if (position > -1 && mDocumentDetail != null) {
                    createAndInitDocumentDetailIfEmpty(position);

                    // While the quantity shows as selected text, the first key replaces it instead
                    // of appending, so typing 5 over a selected "3" gives "5".
                    if (mAdapter.isCurrentQuantityTextSelected())
                        mQuanityValueBuilder.setLength(0);

                    if (mQuanityValueBuilder.length() < 14) {
                        mAdapter.setTextSelected(false);
                        int position2 = mQuanityValueBuilder.indexOf(".");
                        if (position2 == -1) {
                            mQuanityValueBuilder.append(".");
                        }

                        try {
                            updateDocumentDetailQuantityValue(false);
                            // When mRefreshSelection is set a row was just added, and the onSelect
                            // callback reloads the view instead, after the adapter has remapped
                            // the row.
                            if (!mRefreshSelection)
                                updateAdapterQuantityView();
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    }
                }
                break;

            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                setDocumentDetailValue(position, -1);
                break;

            case KeyEvent.KEYCODE_NUMPAD_ADD:
                // At or above the limit a plus press clears the quantity and returns false with a
                // toast instead of adding 1.
                if (ProductLimit_NoFullLicense && ((CountAllChangePositions + mDocument.getDocumentDetailsListCount()) == MaxChangeProducts_NoFullLicence
                        || (CountAllChangePositions + mDocument.getDocumentDetailsListCount()) > MaxChangeProducts_NoFullLicence)) {
                    clearDocumentDetailValue(position);
                    Toast.makeText(getContext().getApplicationContext(), "Brak licencji Pełnej, ograniczenie do "+MaxChangeProducts_NoFullLicence+" produktów", Toast.LENGTH_LONG).show();
                    return false;
                }
                setDocumentDetailValue(position, 1);
                break;

            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:

                if (position > -1 && mDocumentDetail != null) {
                    createAndInitDocumentDetailIfEmpty(position);

                    if (mAdapter.isCurrentQuantityTextSelected())
                        mQuanityValueBuilder.setLength(0);

                    mAdapter.setTextSelected(false);

                    int q = mQuanityValueBuilder.length();

                    // At exactly the limit only starting a new quantity (empty buffer) is refused;
                    // above it every digit is refused. For example 15 elsewhere plus 5 here allows
                    // typing after "3" but not into an empty buffer.
                    if( ProductLimit_NoFullLicense && ((((CountAllChangePositions + mDocument.getDocumentDetailsListCount()) ==MaxChangeProducts_NoFullLicence)   && q==0)
                            || ((CountAllChangePositions + mDocument.getDocumentDetailsListCount()) > (MaxChangeProducts_NoFullLicence))))
                    {
                        clearDocumentDetailValue(position);
                        Toast.makeText(getContext().getApplicationContext(), "Brak licencji Pełnej, ograniczenie do "+MaxChangeProducts_NoFullLicence+" produktów", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    if (q < 14) {

                        int position2 = mQuanityValueBuilder.indexOf(".");

                        // Digit key codes are consecutive, so subtracting KEYCODE_0 gives the
                        // digit itself.
                        mQuanityValueBuilder.append(keyCode - KeyEvent.KEYCODE_0);

                        try {
                            updateDocumentDetailQuantityValue(true);
                            if (!mRefreshSelection)
                                updateAdapterQuantityView();
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    }
                }
                break;

            case KeyEvent.KEYCODE_DEL:
                if (position > -1 && mDocumentDetail != null && !mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {

                    // Delete on selected text sets the quantity to 0; otherwise it removes the
                    // last character.
                    if (mAdapter.isCurrentQuantityTextSelected()) {
                        mQuanityValueBuilder.setLength(0);
                        mQuanityValueBuilder.append(0);
                    }
                    else {
                        if (mQuanityValueBuilder.length() > 0)
                            mQuanityValueBuilder.deleteCharAt(mQuanityValueBuilder.length() - 1);
                    }

                    try {
                        updateDocumentDetailQuantityValue(false);
                        updateAdapterQuantityView();
                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                }
                break;

            default:
                return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Duplication state for scans in a unit other than the product's: isDubblingOn chooses a
     * separate position in the barcode's unit, duplicateOption is -1 until a remembered answer
     * exists and then 0 (no) or 1 (yes), and the _current fields keep the pending scan for the
     * dialog buttons.
     */
    private boolean isDubblingOn = false;
    private boolean isStaticOptionSelected;
    private int duplicateOption = -1;
    private boolean _currentAddValue = true;
    private int _currentItemId = -1;
    private String _currentBarcode = "";

    // "Yes" in the duplication dialog: add the scanned unit as a separate position
    private final ZallaTia.Controls.Dialog.OnClickListener _yesClick = new ZallaTia.Controls.Dialog.OnClickListener()
    {
        @Override
        public boolean onClick(View view) throws Exception
        {
            // With the remember checkbox ticked, later scans skip the dialog and onMark applies
            // duplicateOption 1.
            isDubblingOn = true;
            if (isStaticOptionSelected)
                duplicateOption = 1;
            mBarcodeFinderMarkItemListener.onMark(_currentItemId, _currentAddValue, _currentBarcode);
            return true;
        }
    };

    // "No" in the duplication dialog: add the quantity to the existing position
    private ZallaTia.Controls.Dialog.OnClickListener _noClick = new ZallaTia.Controls.Dialog.OnClickListener()
    {
        @Override
        public boolean onClick(View view) throws Exception
        {
            // Remembered as duplicateOption 0 when the checkbox is ticked, so later scans add into
            // the existing position.
            isDubblingOn = false;

            if (isStaticOptionSelected)
                duplicateOption = 0;

            mBarcodeFinderMarkItemListener.onMark(_currentItemId, _currentAddValue, _currentBarcode);
            return true;
        }
    };

    private CompoundButton.OnCheckedChangeListener _checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors the dialog checkbox; while true userSelectOption goes straight to onMark
            // without asking.
            if (isChecked) {
                isStaticOptionSelected = true;
            }
            else {
                isStaticOptionSelected = false;
            }
        }
    };

    private BarcodeFinderMarkItemListener mBarcodeFinderMarkItemListener = new BarcodeFinderMarkItemListener() {

        // Moves the marked row among the rows of one product. Forward takes the first row after
        // the marked one and wraps to the first; backward takes the last row before it and wraps
        // to the last. With rows 3, 8 and 12 and row 12 marked, forward goes to 3. A product with
        // one row is left as is.
        @Override
        public boolean handleSelectedItemChanged(int itemID, boolean select) throws Exception {
            java.util.List<Integer> positions = mAdapter.getProductPositions(itemID);//pozycja z listy po barcode
            int markedPosition = mAdapter.getMarkedPosition();//zaznaczona pozycja
            if (positions.size() > 1) {

                if (select == true) {
                    for (int i = 0; i < positions.size(); i++) {
                        if (positions.get(i) > markedPosition) {
                            mAdapter.setMarkedPosition(positions.get(i));
                            mListView.setSelection(positions.get(i));
                            return true;
                        } else {
                            mAdapter.setMarkedPosition(positions.get(0));
                            mListView.setSelection(positions.get(0));
                        }

                    }
                    return true;
                } else {
                    for (int i = positions.size() - 1; i >= 0; i--) {
                        if (positions.get(i) < markedPosition) {
                            mAdapter.setMarkedPosition(positions.get(i));
                            mListView.setSelection(positions.get(i));
                            return true;
                        } else {
                            mAdapter.setMarkedPosition(positions.get(positions.size() - 1));
                            mListView.setSelection(positions.get(positions.size() - 1));
                        }

                    }
                    return true;
                }

            }
            return true;
        }

        // Decides how a scan is added. Documents received for edit always use duplication mode.
        // Otherwise the barcode is found by value and warehouse, a missing barcode giving unit -2;
        // if its unit differs from the product's unit and no choice is remembered, the user is
        // asked, or without a barcode record it is added without duplication.
        @Override
        public boolean userSelectOption(int itemID, boolean add, String barcodeValue) throws Exception {

            if (mDocument.getStatus() == DocumentStatus.KReceivedForEdit.getValue()) {
                isDubblingOn = true;
                onMark(itemID, add, barcodeValue);
                return true;
            }

            int selectedProductPosition = mAdapter.getPosition(itemID);
            Product product = mAdapter.getItemAsProduct(selectedProductPosition);
            int warId = product.getWarehouse().getWarehouseId();

            BarcodeRepository barcodeRepository = new BarcodeRepository(null);
            EntityIdentity identity = new EntityIdentity("Barcode", barcodeValue);
            identity.addValue("WarId", String.valueOf(warId));
            Barcode barcode = (Barcode) barcodeRepository.find(identity);
            int currentBarUnitId = barcode == null ? -2 : barcode.getUnitId();

            if (currentBarUnitId != 0 && !isStaticOptionSelected && currentBarUnitId != product.getUnit().getUnitId()) {
                _currentItemId = itemID;
                _currentAddValue = add;
                _currentBarcode = barcodeValue;

                if (currentBarUnitId != -1 && barcode != null)
                {
                    QuestionDialog dialogDuplicate = new QuestionDialog();
                    dialogDuplicate.showDialog(mActivity, "Duplikacja pozycji",
                            "Czy ten artykuł ma zostać dodany jako osobna pozycja w jednostce przypisanej do kodu kreskowego?",
                            _yesClick, _noClick);
                    dialogDuplicate.setCheckBox("Zapamiętaj wybór dla tego dokumentu", _checkBoxListener);
                }
                else
                {
                    isDubblingOn = false;

                    onMark(_currentItemId, _currentAddValue, _currentBarcode);
                }
            }
            else
            {
                onMark(itemID, add, barcodeValue);
            }
            return true;
        }

        // Resolves the barcode's unit, default quantity and unit conversion rate, then adds the
        // scan. In duplication mode it finds or creates a position in the barcode's unit, cloned
        // with zero quantity, and adds the default quantity later on the list's queue; otherwise
        // it adds default quantity times conversion rate to the position in the product's unit.
        @Override
        public boolean onMark(final int itemID, boolean add, String barcodeValue) throws Exception {

            int selectedProductPosition = mAdapter.getPosition(itemID);

            Product product = mAdapter.getItemAsProduct(selectedProductPosition);
            int warId = product.getWarehouse().getWarehouseId();

            BarcodeRepository barcodeRepository = new BarcodeRepository(null);

            EntityIdentity identity = new EntityIdentity("Barcode", barcodeValue);
            identity.addValue("WarId", String.valueOf(warId));
            final Barcode bar = (Barcode) barcodeRepository.find(identity);


            double quantityToAdd = 1;
            int userSetUnitId = 0;
            double conversionRate = 1;

            if (barcodeValue != null && !barcodeValue.equals("")) {

                try {
                    if (bar != null)
                        userSetUnitId = bar.getUnitId();

                    // Barcode without its own unit: use the product's unit
                    if (userSetUnitId == -1 || userSetUnitId == 0) {
                        if (bar != null)
                            bar.setUnitId(product.getUnit().getUnitId());
                        userSetUnitId = product.getUnit().getUnitId();
                        isDubblingOn = false;
                    }

                    ProductUnitRepository unitRepository = new ProductUnitRepository(null);
                    EntityIdentity identityUnit = new EntityIdentity();

                    // Without a barcode record the unit is looked up with "0", and the rate stays
                    // 1 if no unit is found.
                    if (bar != null)
                        identityUnit.addValue("UnitId", bar.getUnitId());
                    else
                        identityUnit.addValue("UnitId", "0");

                    ProductUnit unit = (ProductUnit) unitRepository.find(identityUnit);

                    if (unit != null)
                        conversionRate = (unit.getConversionRate().doubleValue());

                    if (bar != null)
                        quantityToAdd = bar.getDefQuantity();

                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }

            if (selectedProductPosition > -1) {

                clearSelectedItem();

                // Remembered answer from the duplication dialog
                if (duplicateOption == 0) {
                    isDubblingOn = false;
                } else if (duplicateOption == 1) {
                    isDubblingOn = true;
                }

                if (add) {

                    if (isDubblingOn) {
                        // When no position exists in the barcode's unit yet, the product's own row
                        // is used as the base.
                        int selectedProductPositionDuplicate = mAdapter.getPosition(itemID, userSetUnitId, true, bar);
                        if (selectedProductPositionDuplicate != -1)
                            selectedProductPosition = mAdapter.getPosition(itemID, userSetUnitId, true, bar);
                        readDocumentDetailFromAdapter(selectedProductPosition);
                        if (mDocumentDetail != null) {

                            createAndInitDocumentDetailIfEmpty(selectedProductPosition);

                            initQuanityValueBuilder();
                            mAdapter.setTextSelected(false);

                            DocumentDetailModel model = getDocumentDetailModel(selectedProductPosition);
                            DocumentDetail documentDetail = model.getDocumentDetail();

                            // The clone gets the barcode's unit and zero quantity, is added as a
                            // separate position, and becomes the edited position, so the quantity
                            // added below lands on it.
                            if (userSetUnitId != documentDetail.getUnitId() && (mDocument.getStatus() != DocumentStatus.KReceivedForEdit.getValue())) {

                                DocumentDetail documentDetailDuplicate = (DocumentDetail) documentDetail.clone();

                                try {

                                    documentDetailDuplicate.setUnitId(userSetUnitId);
                                    documentDetailDuplicate.setUserQuantity(new BigDecimal(0));
                                    DocumentDetail dupl = duplicatePositionWithReturn(documentDetailDuplicate);
                                    readDocumentDetailFromAdapter(dupl, model.getProduct().getUniqueId());
                                    mListView.setSelection(selectedProductPosition);

                                } catch (Exception ex) {
                                    ExceptionHandler.handleException(ex);
                                }
                            } else if (userSetUnitId != documentDetail.getUnitId() && (mDocument.getStatus() == DocumentStatus.KReceivedForEdit.getValue()) && mDocumentDetail != null) {
                                isDubblingOn = !isDubblingOn;
                            }

                            if (isDubblingOn && mDocumentDetail != null) {

                                final int FinalBarUnitId = userSetUnitId;
                                final double quan = quantityToAdd;
                                // Runs later on the list's UI queue, after the current call
                                // returns; it looks the row up again and keeps the earlier lookup
                                // only when the new one finds nothing.
                                mListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int selectedProductPositionDuplicate = mAdapter.getPosition(itemID, FinalBarUnitId, true, bar);
                                        initQuanityValueBuilder();
                                        mAdapter.setTextSelected(false);

                                        if (mQuanityValueBuilder.length() < 14) {

                                            int position = mQuanityValueBuilder.indexOf(".");
                                            if (mQuanityValueBuilder.length() > 0) {
                                                double v2 = Double.parseDouble(mQuanityValueBuilder.toString());
                                                // In the barcode's own unit the default quantity is
                                                // added without conversion, so "2.0" plus 1 gives
                                                // "3.0"; an empty buffer becomes "1".
                                                v2 = v2 + quan;

                                                mQuanityValueBuilder.setLength(0);
                                                mQuanityValueBuilder.append(v2);
                                            } else {
                                                mQuanityValueBuilder.append(1);
                                            }

                                            try {
                                                updateDocumentDetailQuantityValue(false);
                                            } catch (Exception ex) {
                                                ExceptionHandler.handleException(ex);
                                            }
                                        }
                                        int selectedProductPositionDuplicate1 = mAdapter.getPosition(itemID, FinalBarUnitId, true, bar);

                                        if (selectedProductPositionDuplicate1 != -1)
                                            selectedProductPositionDuplicate = selectedProductPositionDuplicate1;

                                        if (selectedProductPositionDuplicate != -1) {
                                            mAdapter.setMarkedPosition(selectedProductPositionDuplicate);
                                            mListView.setSelection(selectedProductPositionDuplicate);
                                        }

                                    }
                                });
                            }

                        }
                    }

                    if (!isDubblingOn) {

                        // The existing row is the one in the product's unit, or for documents
                        // received for edit the one in the barcode's unit.
                        int EAN_existing_pos = mAdapter.getPosition(itemID, product.getUnit().getUnitId(), false, bar);

                        if (mDocument.getStatus() == DocumentStatus.KReceivedForEdit.getValue()) {
                            EAN_existing_pos = mAdapter.getPosition(itemID, userSetUnitId, false, bar);
                        }

                        final int finalNewPos = EAN_existing_pos;
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.setMarkedPosition(finalNewPos);
                                mListView.setSelection(finalNewPos);
                            }
                        });

                        readDocumentDetailFromAdapter(EAN_existing_pos);
                        if (mDocumentDetail != null) {

                            createAndInitDocumentDetailIfEmpty(EAN_existing_pos);

                            initQuanityValueBuilder();
                            mAdapter.setTextSelected(false);

                            if (mQuanityValueBuilder.length() < 14) {

                                int position = mQuanityValueBuilder.indexOf(".");
                                if (mQuanityValueBuilder.length() > 0) {
                                    double v2 = Double.parseDouble(mQuanityValueBuilder.toString());
                                    // For example a carton barcode with default quantity 1 and
                                    // conversion rate 12 raises an existing 5 to 17.
                                    v2 = v2 + quantityToAdd * conversionRate;

                                    mQuanityValueBuilder.setLength(0);
                                    mQuanityValueBuilder.append(v2);

                                } else {
                                    mQuanityValueBuilder.append(1);
                                }

                                try {
                                    updateDocumentDetailQuantityValue(false);
                                } catch (Exception ex) {
                                    ExceptionHandler.handleException(ex);
                                }
                            }
                        }
                    }
                }
            }

            return true;
        }
    };

    /**
     * Keeps the panel so the keypad and search methods can set its bottom margin, and adds it last
     * so it draws above the other children.
     */
    public void addIndexLayout(IndexPanel indexPanel) {
        _indexPanel = indexPanel;
        addView(indexPanel);
    }

    private IndexPanel _indexPanel;
}
