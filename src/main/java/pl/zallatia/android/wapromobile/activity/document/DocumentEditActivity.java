/*
 * Creates a new document or edits a stored one through a step wizard, and feeds barcode scans into
 * the document's item list. onCreate reads a request that the application keeps under the
 * DocumentEdit window key, builds the matching Document subtype, links any related documents, then
 * builds the Wizard and a type-specific helper (_docWizard) that later handlers use. Scans arrive
 * from a Honeywell AIDC reader, from two broadcast receivers and from key events; each is passed
 * to _docWizard.mDetailListComponent. Results from child screens are routed by request code in
 * onActivityResult, and some of them are applied later in onPostResume through three fields.
 * Saving runs onSaveClick, then finalizeActivity, and may open a follow-up document by putting a
 * new create request under the same key.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.Logger;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchStep;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeBroadcastReceiver;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.document.DocumentErrorRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * All handlers below share one document instance in _documentEntity and one helper in _docWizard.
 * Both are set in onCreate and stay null when the request is missing, the document type has no
 * matching branch, or creating or loading the document fails.
 */
public class DocumentEditActivity extends BaseEditActivity implements IActivity, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener{
    /**
     * Action of the fixed scanner broadcast registered in registerSReceiver; DATA is the extra key
     * the receiver reads the scanned text from.
     */
    private final static String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private final static String DATA = "data";
    /**
     * Request code matched in onActivityResult: on RESULT_OK it refreshes the customer combo and
     * applies the NewCustomerId extra when that id is above zero.
     */
    protected final static int CustomerRequestCode = 110;
    /**
     * Loaded lazily in onResume. onStop reads it without a null check, so it depends on onResume
     * having run first.
     */
    private AppConfigurationPref mAppConfigurationPref;

    /**
     * The document being created or edited; its runtime class (trade, order or warehouse) decides
     * which linking and follow-up rules apply below.
     */
    private Document _documentEntity;
    private Wizard _wizard;
    private BaseDocumentEditWizard _docWizard = null;
    /**
     * Set only by setNewDocumentTitle, so when an existing document is edited it stays null and
     * changeToolBarTitle sets a null title on the steps without the toolbar.
     */
    private String _windowMainTitle = null;

    /**
     * These four views are looked up lazily on first use, because they exist only after
     * initializeWizard has set the wizard layout as the content view.
     */
    private AppCompatImageButton btnBack = null;
    private AppCompatImageButton btnNext = null;
    private LinearLayout contentView = null;
    private LinearLayout priceView = null;

    /**
     * Mirrors the wizard's step index and is updated only in _switchStep, so it stays 0 until the
     * first step change. Scans and key events go to the item list only when it equals
     * _topToolBarActiveIndex.
     */
    private int CurrentStepIndex = 0;
    /**
     * Step on which the navigation toolbar is shown and scanning is active. It defaults to 1 and
     * becomes 0 for received and supplier orders in the MobileStorekeeper variant.
     */
    private int _topToolBarActiveIndex = 1;

    //-----------------------------------------------------------------------
    // Obsługa czytników
    //-----------------------------------------------------------------------
    private BarcodeScannerConfiguration _barcodeScannerConf = null;

    //==================Sunmi==================

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Unlike barcodeBroadcastReceiver, this receiver does not check the current step, so a
        // scan reaches the item list on whatever step is showing. It requires _docWizard to be
        // set.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The scanned text is read from the DATA extra. setSunmiReadingOn is called on the
            // item list before the code is passed to it.
            String iBarcodeString = intent.getStringExtra(DATA);
            _docWizard.mDetailListComponent.setSunmiReadingOn();
            _docWizard.mDetailListComponent.onBarcodeScannedByApi(iBarcodeString);
        }
    };

    /**
     * Called on every onResume; onStop unregisters this receiver inside a try so that a failed
     * unregister does not stop the activity from stopping.
     */
    private void registerSReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        registerReceiver(receiver, filter);
    }

    //==================Sunmi==================

    private final BarcodeBroadcastReceiver barcodeBroadcastReceiver = new BarcodeBroadcastReceiver(iBarcodeString -> {
        if (_docWizard != null) {
            if (CurrentStepIndex == _topToolBarActiveIndex) {
                _docWizard.mDetailListComponent.onBarcodeScannedByApi(iBarcodeString);
            }
        }
    });

    /**
     * The extra key is set before registering so the receiver reads the scanned text from the key
     * configured in the ReaderBroadcastExtras preference.
     */
    public void registerBarcodeBroadcastReceiver(String action, String extra) {
        barcodeBroadcastReceiver.setExtraString(extra);
        registerReceiver(barcodeBroadcastReceiver, new IntentFilter(action));
    }

    private AidcManager managerAidc;
    /**
     * Static, so the reader outlives this activity instance and is visible to any other code that
     * refers to it through this class.
     */
    public static BarcodeReader barcodeReader;

    @Override
    public void activeHoneywellReader() {
        // AidcManager.create delivers the manager through a callback. Inside it the reader is
        // created, both listeners and the trigger mode and properties are set, and then the
        // scanner is claimed. If createBarcodeReader throws, the exception is swallowed, and if
        // barcodeReader is still null the setup and the claim are skipped.
        AidcManager.create(this, aidcManager -> {
            managerAidc = aidcManager;
            try {
                barcodeReader = managerAidc.createBarcodeReader();
            } catch (Exception e) {
            }

            if (barcodeReader != null) {

                // register bar code event listener
                barcodeReader.addBarcodeListener(DocumentEditActivity.this);

                try {
                    // Automatic trigger control lets the reader scan when its hardware trigger is
                    // pressed. A reader that does not support the property throws, and that is
                    // ignored so the remaining setup continues.
                    barcodeReader.setProperty(BarcodeReader.PROPERTY_TRIGGER_CONTROL_MODE, BarcodeReader.TRIGGER_CONTROL_MODE_AUTO_CONTROL);
                } catch (UnsupportedPropertyException e) {
                }

                // register trigger state change listener
                barcodeReader.addTriggerListener(DocumentEditActivity.this);

                // Applies the property map returned by getHoneywellScannerProperties after the
                // listeners are attached.
                barcodeReader.setProperties(getHoneywellScannerProperties());
            }

            // claim the scanner; it is released again in onPause
            if (barcodeReader != null) {
                try {
                    // A reader that cannot be claimed only prints the stack trace. Scanning stays
                    // off until onResume tries to claim again.
                    barcodeReader.claim();
                } catch (ScannerUnavailableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        // The reader's callback can arrive off the main thread, so the item list, which updates
        // views, is called through runOnUiThread. As with the fixed broadcast receiver, there is
        // no step check here.
        runOnUiThread(() -> {
            String iBarcodeString = event.getBarcodeData();
            _docWizard.mDetailListComponent.onBarcodeScannedByApi(iBarcodeString);
        });
    }
    @Override
    protected void onResume() {
        // Sets up all three scan sources on each resume. The Honeywell reader is claimed again
        // here because onPause releases it.
        super.onResume();

        //Reader (-6: Honeywell reader)
        if(barcodeReader != null && _barcodeScannerConf.getUseReader() == -6) {
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
            }
        }

        //sunmi
        registerSReceiver();
        if (mAppConfigurationPref==null)
            mAppConfigurationPref= Application.getInstance().getApplication().getAppConfigurationPrefs();
        // A third scan source, used only when the preference is on: the broadcast action and extra
        // key come from preferences and default to empty strings.
        if(mAppConfigurationPref.getValue("ReaderUsesBroadcastReceiverAPI",false)){
            String action=mAppConfigurationPref.getValue("ReaderBroadcastAction","");
            String extra=mAppConfigurationPref.getValue("ReaderBroadcastExtras","");
            registerBarcodeBroadcastReceiver(action,extra);
        }

        // Lists are refreshed on every resume so that changes made in child screens become
        // visible.
        if (_docWizard != null)
            _docWizard.invalidateListViews();
    }

    @Override
    protected void onPause() {
        // The reader is released on pause so it is not held while this screen is in the
        // background; onResume claims it again.
        if(barcodeReader != null && _barcodeScannerConf.getUseReader() == -6)
            barcodeReader.release();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The configurable receiver is unregistered only when its preference is on. The fixed
        // receiver is unregistered in every case, and any exception from that is ignored.
        if(mAppConfigurationPref.getValue("ReaderUsesBroadcastReceiverAPI",false)){
            unregisterReceiver(barcodeBroadcastReceiver);
        }
        try {
            unregisterReceiver(receiver);
        }catch (Exception ignore){}
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything below runs inside one try. Any exception is logged, shown as a long toast and
        // passed to ExceptionHandler, and the activity is left open.
        super.onCreate(savedInstanceState);
        Context context = Application.getInstance().getApplication().getApplicationContext();

        // Created before anything else can fail, because onResume, onPause and the end of this
        // method read it without null checks.
        _barcodeScannerConf = new BarcodeScannerConfiguration(context);
        try {
            // Set to false by showWarning when creating, copying or loading the document fails.
            // The wizard is then never built, and the warning's Close button finishes the
            // activity.
            boolean bInitialized = true;
            // receipt without a customer: apply the customer from the SkipToPostionStep parameter
            boolean skipToPositionStep = false;
            // Passed to every wizard helper constructor. createNextDocument sets it to true for
            // follow-up documents.
            boolean onlyHeader = false;
            DocumentType docType;
            DocumentContextType documentContextType;
            // Stays 99 unless a create request or an edit request sets it. It chooses both the
            // entity class and the wizard helper.
            int documentType = 99;
            WaproMobileApplication waproApplication = (WaproMobileApplication) getApplication();
            // The request that started this screen: either a DocumentCreate entry or a
            // DocumentEdit entry with a DocumentId. When there is no request, no document is
            // loaded, but the wizard is still built with a null document.
            EntityData containerData = (EntityData) waproApplication.getContainerData(WindowType.DocumentEdit.getValue());

                if (containerData != null) {
                    Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
                    final Entity documentEditEntity = new Entity(EntityType.DocumentEdit.getValue());
                    // Customer context of the request. It may be null, and for receipts a null
                    // value turns on skipToPositionStep below.
                    Integer currentCustomerId = (Integer) containerData.getValue(new Entity(EntityType.Customer.getValue()), "CustomerId");
                    // A missing HasCustomerContext value counts as false.
                    final boolean openCurrentCustomer = containerData.getValue(documentCreateEntity, "HasCustomerContext") != null ? (boolean) containerData.getValue(documentCreateEntity, "HasCustomerContext") : false;
                    if (containerData.isEntityValueFromDataCollection("DocumentCreate", documentCreateEntity)) {
                        // The first element is the document type number as text and the second is
                        // the name shown in the title. createNextDocument builds the same
                        // two-element array.
                        String[] documentCreateValue = (String[]) containerData.getValue(documentCreateEntity, "DocumentCreate");
                        documentType = Integer.parseInt(documentCreateValue[0]);
                        setNewDocumentTitle(documentCreateValue[1]);
                        Integer priceForm = null;
                        List<Document> relatedDocuments = null;
                        Integer orderProdDocumentId  = null;
                        Integer copyDocumentId  = null;
                        boolean isOfferContinue  = false;
                        // Defaults to true. createNextDocument passes false, so follow-up
                        // documents do not create a visit.
                        Boolean isCreateVisit = true;

                        if(containerData.isEntityValueFromDataCollection("PriceForm", documentCreateEntity)){
                            priceForm = (Integer) containerData.getValue(documentCreateEntity, "PriceForm");
                        }
                        if(containerData.isEntityValueFromDataCollection("RelatedDocumentsList", documentCreateEntity)){
                            relatedDocuments = (List<Document>)containerData.getValue(documentCreateEntity, "RelatedDocumentsList");
                        }
                        // Replaced with an empty list when absent, so the size checks below never
                        // see null.
                        if(relatedDocuments == null){
                            relatedDocuments = new ArrayList<>();
                        }
                        if(containerData.isEntityValueFromDataCollection("OnlyHeader", documentCreateEntity)){
                            onlyHeader = ((boolean)containerData.getValue(documentCreateEntity, "OnlyHeader")) ;
                        }
                        if(containerData.isEntityValueFromDataCollection("OrderProdDocumentId", documentCreateEntity)){
                            orderProdDocumentId = (Integer) containerData.getValue(documentCreateEntity, "OrderProdDocumentId");
                        }
                        if(containerData.isEntityValueFromDataCollection("CopyFrom", documentCreateEntity)){
                            copyDocumentId = (Integer) containerData.getValue(documentCreateEntity, "CopyFrom");
                        }
                        if(containerData.isEntityValueFromDataCollection("IsOfferContinue", documentCreateEntity)){
                            isOfferContinue = ((boolean)containerData.getValue(documentCreateEntity, "IsOfferContinue")) ;
                        }
                        if(containerData.isEntityValueFromDataCollection("CreateVisit", documentCreateEntity)){
                            isCreateVisit = (Boolean)containerData.getValue(documentCreateEntity, "CreateVisit");
                        }

                        Date dateApp;
                        dateApp = waproApplication.getCurrentDateTime();

                        // The entity class follows the type: invoices and receipts are trade
                        // documents, orders and offers are order documents, and the listed
                        // warehouse types are warehouse documents. Any other type leaves
                        // _documentEntity null and skips all setup below.
                        docType = DocumentType.getType(documentType);
                        switch (docType) {
                            case Faktura:
                                _documentEntity = new DocumentTradeBL(dateApp);
                                break;
                            case Paragon:
                                _documentEntity = new DocumentTradeBL(dateApp);
                                // A receipt opened without a customer uses the customer from the
                                // SkipToPostionStep parameter, applied after the wizard is built.
                                skipToPositionStep = currentCustomerId == null;
                                break;
                            case ZamowienieOdb:
                            case ZamowienieDost:
                            case Offer:
                                _documentEntity = new DocumentOrderBL(dateApp);
                                break;
                            case Wz:
                                _documentEntity = new DocumentWarehouseBL(dateApp);
                                break;
                            case Su:
                            case RW:
                            case PW:
                            case PZ:
                            case Mw:
                                _documentEntity = new DocumentWarehouseBL(dateApp);
                                break;
                            case REM:
                                _documentEntity = new DocumentWarehouseBL(dateApp);
                                break;
                            default:
                                break;
                        }

                        if (_documentEntity != null) {
                            _documentEntity.setIsCreateVisit(isCreateVisit);
                            // On failure the entity's message is shown with a Close button that
                            // finishes the activity, and bInitialized becomes false.
                            if (!_documentEntity.createNewDocument(documentType, currentCustomerId, openCurrentCustomer)) {
                                bInitialized = showWarning(_blockEditListener, "Zamknij");
                            } else {
                                bInitialized = true;

                                // For trade documents, the class of the first related document
                                // decides the linking: warehouse documents are attached directly,
                                // order documents as orders, and another trade document as an
                                // order together with that document's own warehouse documents.
                                if (_documentEntity instanceof DocumentTradeBL)
                                {
                                    if (priceForm != null) {
                                        _documentEntity.setPriceForm(priceForm);
                                    }
                                    if(relatedDocuments.size() > 0){
                                        //magazyn
                                        if (relatedDocuments.get(0) instanceof DocumentWarehouseBL) {
                                            ((DocumentTradeBL)_documentEntity).connectWarehouseDocuments(relatedDocuments);
                                        } else if (relatedDocuments.get(0) instanceof DocumentOrderBL) {
                                            _documentEntity.connectOrderDocuments(relatedDocuments, this);
                                        } else if(relatedDocuments.get(0) instanceof DocumentTradeBL) {
                                            _documentEntity.connectOrderDocuments(relatedDocuments, this);
                                            if(relatedDocuments.get(0).getWarehouseDocuments()!=null)
                                            ((DocumentTradeBL) _documentEntity).connectWarehouseDocuments(relatedDocuments.get(0).getWarehouseDocuments());
                                        }
                                        // The first related document records the new document's
                                        // number, so the parent points to its child.
                                        relatedDocuments.get(0).setChildDocNumber(_documentEntity.getNumber());
                                    }
                                } else if (_documentEntity instanceof DocumentOrderBL) {
                                    // For order documents, the offer-continue flag is applied
                                    // first. A failed copy from a producer order shows the warning
                                    // and stops initialization.
                                    _documentEntity.setIsOfferContinue(isOfferContinue);
                                    if (orderProdDocumentId != null) {
                                        if(!((DocumentOrderBL)_documentEntity).copyFromOrderProducer( orderProdDocumentId))
                                            bInitialized = showWarning(_blockEditListener, "Zamknij");
                                    }
                                    if(relatedDocuments.size() > 0) {
                                        if (relatedDocuments.get(0) instanceof DocumentOrderBL)//oferta
                                            ((DocumentOrderBL)_documentEntity).connectOfferDocuments(relatedDocuments, this);
                                    }
                                } else if (_documentEntity instanceof DocumentWarehouseBL){
                                    // A warehouse document is linked only when exactly one related
                                    // document is given and it is an order. The order first
                                    // registers the new document under its own warehouse id, then
                                    // the two are connected.
                                    if (relatedDocuments.size() == 1 && relatedDocuments.get(0) instanceof DocumentOrderBL) {
                                        relatedDocuments.get(0).initAndAddWarehouseDocument(_documentEntity, relatedDocuments.get(0).getWarehouseId(), false, relatedDocuments.get(0));
                                        _documentEntity.connectOrderDocuments(relatedDocuments, this);
                                        _documentEntity.setWzWithoutTradeDocument(true);
                                        // Only Wz documents receive the source order's number; the
                                        // other warehouse types are linked without it.
                                        if (documentType == DocumentType.Wz.getValue()){
                                            _documentEntity.setSourceDocNumber(relatedDocuments.get(0).getNumber());
                                        }
                                        relatedDocuments.get(0).setChildDocNumber(_documentEntity.getNumber());
                                        relatedDocuments.get(0).setChildDocId(_documentEntity.getDocumentId());
                                    }
                                }
                                // Copying runs after all linking and only if initialization has
                                // not already failed. The copy flag is set before copyFrom is
                                // called.
                                if(bInitialized && copyDocumentId != null && _documentEntity != null){
                                    _documentEntity.setCopyDocument(true);
                                    if(!_documentEntity.copyFrom(copyDocumentId)){
                                        bInitialized = showWarning(_blockEditListener, "Zamknij");
                                    }
                                }

                            }
                        }
                    } else {
                        // Edit request: DocumentId selects the stored document and DocumentContext
                        // is mapped to the repository context used to load it.
                        if (containerData.isEntityValueFromDataCollection("DocumentId", documentEditEntity)) {
                            int documentId = (int) containerData.getValue(documentEditEntity, "DocumentId");
                            Integer documentContext = (Integer) containerData.getValue(documentEditEntity, "DocumentContext");
                            documentContextType = DocumentContextType.getDocumentContext(documentContext);

                            setWindowTitle(getResources().getString(R.string.TitleEditDocument));

                            // The loaded document is used without a null check, so the request
                            // must name a document that exists in the given context.
                            _documentEntity = Document.find(documentId, documentContextType);
                            if (!_documentEntity.editDocument()) {
                                bInitialized = showWarning(_blockEditListener, "Zamknij");
                            } else {
                                bInitialized = true;
                                // The type is taken from the loaded document, so the wizard helper
                                // chosen below matches the stored document and not the default 99.
                                documentType = _documentEntity.getType();
                            }
                        }
                    }
                }

                    // The steps below run only when creation or loading succeeded, or when no
                    // request was found at all.
                    if (bInitialized) {
                        initializeWizard();
                        if (_documentEntity != null) {
                            MenuItem _deleteMenuItem = null;
                            MenuItem _menuItemErrorDoc = null;
                            // New documents get no menu items. Stored ones get Delete, and only
                            // those with the KIncorrect status also get the error-list item.
                            if(_documentEntity.getState() != EntityState.New){
                                _deleteMenuItem = new MenuItem();
                                _deleteMenuItem.setName(getResources().getString(R.string.MenuDocumentDeleteLabel));
                                _deleteMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_file_delete, null));
                                _deleteMenuItem.setOnClickListener(_deleteClick);
                                if (_documentEntity.getStatus() == DocumentStatus.KIncorrect.getValue()) {
                                        _menuItemErrorDoc = new MenuItem();
                                        _menuItemErrorDoc.setName(getResources().getString(R.string.MenuDocumentErrorsLabel));
                                        _menuItemErrorDoc.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_file_warning, null));
                                        _menuItemErrorDoc.setOnClickListener(_showErrorsClick);
                                }
                            }
                            // Chooses the wizard helper by type, using the same groups as the
                            // entity switch above. A type with no case leaves _docWizard null, and
                            // every handler that reaches _docWizard then depends on it being set.
                            switch (DocumentType.getType(documentType)) {
                                case Faktura:
                                case Paragon: {
                                    _docWizard = new TradeDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, _deleteMenuItem, _menuItemErrorDoc);
                                    break;
                                }
                                case ZamowienieOdb:
                                case ZamowienieDost: {
                                    _docWizard = new OrderDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, _deleteMenuItem, _menuItemErrorDoc);

                                    // In the MobileStorekeeper variant orders show the navigation
                                    // toolbar immediately and take scans on step 0 instead of step
                                    // 1.
                                    if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                                        initToolbar(true);
                                        _topToolBarActiveIndex = 0;
                                    }

                                    break;
                                }
                                case Offer: {
                                    _docWizard = new OrderDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, _deleteMenuItem, _menuItemErrorDoc);
                                    break;
                                }
                                case Su:
                                case Wz:
                                case RW:
                                case PW:
                                case PZ:
                                case Mw:
                                case REM: {
                                    _docWizard = new WarehouseDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, _deleteMenuItem, _menuItemErrorDoc);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        // Called after the helper constructor, which receives _wizard and the
                        // document and sets up the steps.
                        _wizard.afterInitialize();

                            if (_documentEntity != null) {
                                // REM documents get customer id 0, except in the two stocktaking
                                // variants named here, which keep the customer set at creation.
                                if (DocumentType.getType(_documentEntity.getType()) == DocumentType.REM &&
                                        Variant.getVariant() != ApplicationVariant.MobileStocktakingBest &&
                                        Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab){
                                    _documentEntity.setCustomerId(0);
                                }
                                if (DocumentType.getType(_documentEntity.getType()) == DocumentType.REM) {
                                }
                            }
                            // The first subtitle is set here; later step changes update it in
                            // changeToolBarTitle.
                            setSubtitle(_wizard.getCurrentStepTitle());

                        // customerId stays 0 when reading the parameter fails, and then nothing is
                        // applied. For example, a parameter value of 25 is applied only if
                        // Customer.find(25) returns a customer.
                        if(skipToPositionStep) {
                            Integer customerId = 0;
                            try{
                                customerId = ParameterManager.getInteger(ParameterType.SkipToPostionStep);
                            }catch (Exception e){
                                String error = "Błąd w trakcie dodawania dokumentu " + e.getMessage();
                                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/SkipPositionStep " + error);
                                e.printStackTrace();
                            }
                            if(customerId > 0)
                            {
                                    if(Customer.find(customerId) != null)
                                    {
                                        if(_documentEntity != null){
                                            _documentEntity.setCustomerId(customerId);
                                        }
                                    }
                            }

                        }
                    }

                    // This sits outside the bInitialized block: in the MobileStocktakingBest
                    // variant an REM document starts one step further in, and the back button then
                    // cancels from step 1 instead of going back.
                    if(Variant.getVariant() == ApplicationVariant.MobileStocktakingBest &&
                            _documentEntity.getType() == DocumentType.REM.getValue() ) {
                        _docWizard._wizard.handleNextClicked();
                    }
                    // The Honeywell reader is started only when the configured reader is -6, the
                    // same value onResume and onPause test.
                    if(_barcodeScannerConf.getUseReader() == -6)
                        activeHoneywellReader();


        } catch (Exception e) {
            String error = "Błąd w trakcie dodawania dokumentu " + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity " + error);
            Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), error, Toast.LENGTH_LONG).show();

            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Always returns false, so callers can write bInitialized = showWarning(...). The dialog
     * appears only when the entity has a non-empty message, which must not be null.
     */
    private boolean showWarning(OnClickListener clickListener, String buttonText) throws Exception {
        if (_documentEntity != null && _documentEntity.getMessage().length() > 0) {
            showMessageDialog("Ostrzeżenie", _documentEntity.getMessage(), clickListener, buttonText, R.drawable.toast_warning_ico);
        }
        return false;
    }

    /**
     * Button handler for initialization failures: closing the warning finishes the activity,
     * because there is no usable document to edit.
     */
    private final OnClickListener _blockEditListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            finish();
            return true;
        }
    };

    private void setNewDocumentTitle(String documentKName) {
        // The title is the localized new-document label followed by " - " and the type name taken
        // from the create request.
        _windowMainTitle = getResources().getString(R.string.TitleNewDocument) + " - " + documentKName;
        setWindowTitle(_windowMainTitle);
    }

    /**
     * Builds the Wizard, connects its save, end, step-switch and filter-close callbacks, and makes
     * the inflated wizard layout the content view. Every findViewById call for the toolbar views
     * depends on this having run first. The toolbar starts hidden.
     */
    private void initializeWizard()
    {
        _wizard = new Wizard(this);
        _wizard.setOnCloseFiltersWindow(()-> {
           // Back navigation first offers the helper a chance to close an open filter dialog on
           // step 1; a true result means the step does not change.
           return closeFiltersWindow(_wizard.getCurrentStepIndex());
        });
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ico_cancel);
        _wizard.setMenuCancelIcon(icon);
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        _wizard.setOnSwitchStep(_switchStep);
        LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.wizard, null);
        layout.addView(_wizard);
        setContentView(layout);
        setSupportActionBar(findViewById(R.id.wizard_toolbar));
        initToolbar(false);
    }

    /**
     * Shows or hides the bottom toolbar. The price panel is added only when viewPrice stays false:
     * for example, a ShowPriceViewOnDocumentDetail value of 2 adds the panel, and the default 4
     * does not. The MobileStocktakingBest variant forces viewPrice to true even if reading the
     * parameter fails.
     */
    private void initToolbar(boolean show)
    {
        if (contentView == null)
        {
            contentView = findViewById(R.id.contentView);
        }

        boolean viewPrice = false;
        try {
            Integer showPriceValue = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 4);
            if ((showPriceValue != null) && (showPriceValue.equals(4))) {
                viewPrice = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest) {
                viewPrice = true;
            }
        }

        if (show)
        {
            contentView.setVisibility(View.VISIBLE);
            initToolbarNavigateButtons();
            if (!viewPrice)
                initToolbarPriceInformation();
        }
        else
        {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Only step 1 has a filter dialog. The helper returns true when it closed one, and callers
     * then stop their own navigation.
     */
    private boolean closeFiltersWindow(int currentPageNumber) throws Exception {
        if (currentPageNumber == 1) {
            return _docWizard.closeFiltersDialog();
        }
        return false;
    }

    private void initToolbarNavigateButtons() {
        if (btnBack == null) {
            btnBack = findViewById(R.id.btn_back);
        }
        // initToolbar runs on every step change, so listeners are attached only when the button
        // has none, which keeps a single handler per button.
        if (!btnBack.hasOnClickListeners()) {
            btnBack.setOnClickListener(view -> {
                try {
                    int currentPageNumber = _wizard.getCurrentStepIndex();
                    if (closeFiltersWindow(currentPageNumber))
                        return;
                    // Matches onCreate, which moves this variant's REM documents past the first
                    // step at start: back from step 1 cancels the wizard instead of returning to a
                    // step that is skipped.
                    if (DocumentType.getType(_documentEntity.getType()) == DocumentType.REM && currentPageNumber == 1 &&
                            Variant.getVariant() == ApplicationVariant.MobileStocktakingBest) {
                        _wizard.cancelWizard();
                    } else {
                        _wizard.handlePrevClicked();
                    }
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            });
        }
        if (btnNext == null) {
            btnNext = findViewById(R.id.btn_next);
        }
        if (!btnNext.hasOnClickListeners()) {
            btnNext.setOnClickListener(view -> {
                try {
                    // Errors from moving forward are logged with their source and passed to
                    // ExceptionHandler, so a click never crashes the activity.
                    _wizard.handleNextClicked();
                } catch (Exception e) {
                    String error = "Błąd w trakcie ustawiania ToolbarNavigateButtons " + e.getMessage();
                    Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/initToolbarNavigateButtons " + error);
                    ExceptionHandler.handleException(e);
                }
            });
        }
    }

    /**
     * The helper's header panel button is added to the price area only once; a non-empty priceView
     * means it is already there.
     */
    private void initToolbarPriceInformation() {

        if (_docWizard != null) {

            if (priceView == null) {
                priceView = findViewById(R.id.priceView);
            }
            if (priceView.getChildCount() == 0) {
                priceView.addView(_docWizard.documentHeaderPanelButton);
            }
        }
    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events from the extended reader are copied to the item list only on the scanning
        // step. Every event still goes to super, so normal key handling continues.
        if(_docWizard!=null &&
                CurrentStepIndex == _topToolBarActiveIndex &&
                _docWizard.mDetailListComponent.UseExtendedReader > 0) {
            _docWizard.mDetailListComponent.dispatchKeyEvent(event);
            _docWizard.mDetailListComponent.servicedispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The wizard's save button runs the full save flow, including the demo limit and any extra
     * questions.
     */
    private final OnSaveClicked _saveClicked = () -> onSaveClick();

    /**
     * Ending the wizard clears the application-wide replication block when it is set, then closes
     * without saving. The isCancelled argument is not used.
     */
    private final OnEndClicked _endClicked = isCancelled -> {
        if(WaproMobileApplication.isReplicationBlocked().getValue() != null && WaproMobileApplication.isReplicationBlocked().getValue()) {
            WaproMobileApplication.isReplicationBlocked().postValue(false);
        }
        cancelWizard();
    };

    /**
     * Clears the wizard before finishing. deleteDocument, the end button and the summary's cancel
     * result all come here.
     */
    private void cancelWizard() {
        _wizard.clear();
        finish();
    }

    /**
     * Keeps CurrentStepIndex, the titles and the toolbar in line with the wizard after each move,
     * and shows the extended-reader view when step 1 is entered.
     */
    private final OnSwitchStep _switchStep = new OnSwitchStep() {
        @Override
        public void previousStep() {
            CurrentStepIndex = _wizard.getCurrentStepIndex();
            changeToolBarTitle(CurrentStepIndex);
            showOrHideToolBarContent(CurrentStepIndex);
            // Going back checks for step 1 directly, while nextStep uses a switch on the same
            // index.
            if(CurrentStepIndex == 1 && _docWizard!=null
                    && _docWizard.mDetailListComponent.UseExtendedReader > 0) {
                try {
                    _docWizard.mDetailListComponent.showUseExtendedReader();
                }catch (Exception e){
                    ExceptionHandler.handleException(e);
                }
            }
        }

        @Override
        public void nextStep() {
            CurrentStepIndex = _wizard.getCurrentStepIndex();
            changeToolBarTitle(CurrentStepIndex);
            showOrHideToolBarContent(CurrentStepIndex);
            switch (CurrentStepIndex) {
                case 1: {
                    if (_docWizard != null && _docWizard.mDetailListComponent.UseExtendedReader > 0) {
                        try {
                            _docWizard.mDetailListComponent.showUseExtendedReader();
                        } catch (Exception e) {
                            ExceptionHandler.handleException(e);
                        }
                    }
                    break;
                }
                case 2:{
                    break;
                }
                default:
                    // Steps other than 1 and 2 return here, so the duplicate-items toast appears
                    // only when moving forward onto step 1 or step 2.
                    return;
            }
            if (_documentEntity!=null && _documentEntity.hasDuplicatedDetails()){
                showToast("Na dokumencie istnieją zdublowane pozycje.");
            }
        }

        private void showOrHideToolBarContent(int currentStepIndex) {
            // The toolbar is visible only on the scanning step; every other step hides it.
            initToolbar(currentStepIndex == _topToolBarActiveIndex);
        }

        private void changeToolBarTitle(int currentStepIndex) {
            // On the scanning step the title is cleared and the subtitle shows the number of
            // document items. For example, three items show "3". Other steps show the main title
            // and the step title.
            if (currentStepIndex == _topToolBarActiveIndex) {
                setTitle("");
                if(_documentEntity != null)
                    setSubtitle("" + _documentEntity.getDocumentDetailsListCount());
            } else {
                setTitle(_windowMainTitle);
                setSubtitle(_wizard.getCurrentStepTitle());
            }
        }
    };

    private final View.OnClickListener _deleteClick = view -> {
        try {
            // Errors from building or showing the confirmation are logged and passed to
            // ExceptionHandler.
            askForDelete();
        } catch (Exception e) {
            String error = "Błąd w trakcie usuwania " + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_deleteClick " + error);
            ExceptionHandler.handleException(e);
        }
    };

    private final View.OnClickListener _showErrorsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The error list is read for the document's id and type. When it is not empty,
                // DocumentId and Type are handed to the error window through container data keyed
                // by its window value, and that window is started. Otherwise a toast says that no
                // error information was found.
                DocumentErrorRepository DE_Rep = new DocumentErrorRepository(null);
                if (_documentEntity != null) {
                    List<?> lDE = DE_Rep.getDocumentListError(_documentEntity.getDocumentId(), DocumentType.getType(_documentEntity.getType()));
                    if (lDE.size() > 0) {
                        EntityData entityData = new EntityData();
                        Entity mainEntity = new Entity(EntityType.Document.getValue());
                        entityData.setValue(mainEntity, "DocumentId", _documentEntity.getDocumentId());
                        entityData.setValue(mainEntity, "Type", _documentEntity.getType());

                        WaproMobileApplication apCurrent = (WaproMobileApplication) getApplication();
                        apCurrent.addContainerData(WindowType.DocumentError.getValue(), entityData);
                        apCurrent.startActivity(WindowType.DocumentError);
                    } else {
                        showToast("Nie znaleziono informacji o błędach na tym dokumencie.");
                    }
                }
            } catch (LibraryException e) {
                String error = "Błąd w trakcie sprawdzania dokumentu " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/Library " + error);
                ExceptionHandler.handleException(e);
            } catch (Exception e) {
                String error = "Błąd w trakcie sprawdzania dokumentu " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/Catch " + error);
                ExceptionHandler.handleException(e);
            }
        }
    };

    private void askForDelete() throws Exception {
        // Only the Yes button has a handler, so choosing No just closes the question.
        QuestionDialog questionDialog = new QuestionDialog("Tak, usuń", "Nie");
        questionDialog.showDialog(this, "Potwierdzenie usunięcia",
                "Czy na pewno chcesz usunąć ten dokument?", _deleteCustomerYesClick, null);
    }

    private final OnClickListener _deleteCustomerYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                if (_documentEntity != null) {
                    // A document that cannot be deleted shows the entity's message. A trade
                    // document whose warehouse documents can be removed triggers a second
                    // question. Every other deletable document has its warehouse documents
                    // disconnected before it is deleted.
                    if (_documentEntity.checkIfCanBeDeleted()) {
                        if (_documentEntity instanceof DocumentTradeBL && _documentEntity.isWarehouseDocumentsPossibleToRemove()) {
                            showDeleteWarehouseDocumentDialog();
                        } else {
                            _documentEntity.disconnectWarehouseDocuments();
                            deleteDocument();
                        }
                    } else {
                        showWarning(null, getResources().getString(R.string.BackText));
                    }
                }
            } catch (Exception e) {
                String error = "Błąd w trakcie pytania o usuwanie " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/askForDelete " + error);
                ExceptionHandler.handleException(e);
            }
            // Returns true on every path, including after an exception has been reported.
            return true;
        }
    };

    /**
     * Used as the OK button of the save warning and as the No button of the cash-payment question,
     * so both paths still save the document.
     */
    private final OnClickListener _finalizeListener = v -> {
        finalizeActivity();
        return true;
    };

    /**
     * Saves, then persists, and finishes only if both succeed. The error variable records the
     * stage that failed for the log, and onSaveClick uses isFinishing to tell whether the save
     * went through.
     */
    private void finalizeActivity() {
        String error = "";
        try {
            if (_documentEntity != null) {
                error = "Zapis dokumentu";
                _documentEntity.saveDocument();
                error = "persist";
                _documentEntity.persist();
            }
            finish();
        } catch (Exception e) {
            String errorMessage  = "Błąd w trakcie zamykania okna dokumentu (" + error + ") " + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/finalizeActivity " + errorMessage);
            ExceptionHandler.handleException(e);
            // The document stays open with its edits, and the user is told why.
            showToast(errorMessage);
        }
    }

    /**
     * In demo mode saving is refused once the stored document count reaches 100. For example, 100
     * stored documents block the save and 99 allow it.
     */
    private void onSaveClick() throws Exception {
        if (((WaproMobileApplication) getApplication()).isDemoVersion()) {
            int counterLimit = 100;
            DocumentRepository docRep = new DocumentRepository(null);
            int countDocuments = docRep.countDocuments();
            if (countDocuments >= counterLimit) {
                String messageText = "Ograniczenie wystawiania dokumentów do " + counterLimit + " w trybie demonstracyjnym.\n" +
                        "Aktualnie zapisano w bazie - " + countDocuments + ".";
                showWarningDialog(messageText);
                return;
            }
        }
        if (_documentEntity != null) {
            // A header that fails validation shows the entity's message with the Back text, and
            // nothing is saved.
            if (_documentEntity.validateDocHeader()) {
                // When the entity asks an extra question, a pending message is shown with an OK
                // button that saves. With no message, a question about registering the cash
                // payment is asked: Yes sets the flag before saving and No saves directly.
                if (_documentEntity.askExtraQuestion()) {
                    if (_documentEntity.getMessage().length() > 0) {
                        showWarning(_finalizeListener, "OK");
                    } else {
                        QuestionDialog questionDialog = new QuestionDialog();
                        questionDialog.showDialog(this, "", "Czy chcesz automatycznie zarejestrować wpłatę gotówkową za ten dokument?", _createKpYesClick, _finalizeListener);
                    }
                }
                else {
                        // The follow-up document is started only when isFinishing shows that the
                        // save succeeded. A warehouse document checks its own follow-up type,
                        // where -1 means none; an order document compares its type against
                        // InvalidDocType.
                        finalizeActivity();
                        // start the wizard of the follow-up document, if one is required and the
                        // document was saved (the activity finishes only then)
                        if (isFinishing() && _documentEntity instanceof DocumentWarehouseBL && _documentEntity.getDocType_docWh().compareTo(-1) != 0) {
                            // The price form is cloned before it is handed to the new document.
                            startNextDocumentWizardThread(new String[]{_documentEntity.getDocType_docWh().toString(), ""}, Cloner.clone(_documentEntity.getPriceForm_docWh()));
                        } else if(isFinishing() && _documentEntity instanceof DocumentOrderBL && _documentEntity.getCreateAdditionalDocumentsAfterVerification() != DocumentType.InvalidDocType.getValue()) {
                            // The type number and the enum name are both passed as text, matching
                            // the two-element array onCreate reads.
                            startNextDocumentWizardThread(new String[]{String.valueOf(_documentEntity.getCreateAdditionalDocumentsAfterVerification()), DocumentType.getType(_documentEntity.getCreateAdditionalDocumentsAfterVerification()).toString()}, _documentEntity.getPriceForm());
                        }

                }
            } else {
                showWarning(null, getResources().getString(R.string.BackText));
            }
        }
    }

    /**
     * Builds the same create request onCreate reads: the current document as the only related
     * document, OnlyHeader true, CreateVisit false, and the current customer. It stores the
     * request under the DocumentEdit window key and starts a new edit screen, whose onCreate then
     * links the documents.
     */
    private void createNextDocument(String[] documentType, Integer priceForm) {
        EntityData entityData = new EntityData();
        Entity mainEntity = new Entity(EntityType.DocumentCreate.getValue());
        Entity relatedDocumentEntity = new Entity(EntityType.Customer.getValue());
        entityData.setValue(mainEntity, "DocumentCreate", documentType);
        List<Document> relatedDocuments = new ArrayList<>();
        if (_documentEntity != null) {
            relatedDocuments.add(_documentEntity);
        }
        entityData.setValue(mainEntity, "RelatedDocumentsList", relatedDocuments);
        entityData.setValue(mainEntity, "PriceForm", priceForm);

        entityData.setValue(mainEntity, "OnlyHeader", true);
        entityData.setValue(mainEntity, "CreateVisit", false);
        if (_documentEntity != null) {
            entityData.setValue(relatedDocumentEntity, "CustomerId", _documentEntity.getCustomerId());
        }

        WaproMobileApplication waproApplication = (WaproMobileApplication) this.getApplication();
        waproApplication.addContainerData(WindowType.DocumentEdit.getValue(), entityData);
        waproApplication.startActivity(WindowType.DocumentEdit);
    }

    /**
     * Creates the next document on a separate thread and finishes this activity in finally,
     * whether or not the start succeeded.
     */
    private void startNextDocumentWizardThread(final String[] documentType, final Integer priceForm) {
        new Thread() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        createNextDocument(documentType, priceForm);
                    } catch (Exception e) {
                        String error = "Błąd w trakcie uruchamiania następnego kreatora dokumentu " + e.getMessage();
                        Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/startNextDocumentWizardThread " + error);
                        ExceptionHandler.handleException(e);
                    } finally {
                        finish();
                    }
                }
            }
        }.start();
    }

    /**
     * The cast requires the document to be a DocumentTradeBL; setting _automaticCreateNewKP before
     * finalizeActivity makes the flag part of the save.
     */
    private final OnClickListener _createKpYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            ((DocumentTradeBL) _documentEntity)._automaticCreateNewKP = true;
            finalizeActivity();
            return true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code selects the branch. Every exception is logged and passed to
        // ExceptionHandler so that returning from a child screen never crashes this one.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A scan from a child screen is used only on RESULT_OK and only when the Barcode extra
            // is not the empty string; it is then passed to the item list's barcode finder panel.
            if (requestCode == 100001) {
                if (resultCode != RESULT_OK) {
                    return;
                }
                String barcodeData  =  "";
                if(data != null){
                    barcodeData = data.getStringExtra("Barcode");
                }
                if(!Objects.equals(barcodeData, ""))
                {
                    _docWizard.mDetailListComponent.getBarcodeFinderPanel().handleBarcodeScanned(barcodeData, null, true);
                }
            } else {
                // Customer choice: the CustomerId extra defaults to -1, and only ids above zero
                // are applied. The customer's remarks are then added when the parameter is 1 and
                // the document remarks do not already contain them. For example, remarks "A" and
                // customer remarks "B" become "A\n-\nB", while empty remarks become "-\nB".
                if (requestCode == 10001) {

                    if (resultCode == RESULT_OK) {
                        int currentCustomerId = 0;
                        if (data != null) {
                            currentCustomerId = data.getIntExtra("CustomerId", -1);
                        }
                        if (currentCustomerId > 0) {
                            if (_documentEntity != null) {
                                _documentEntity.setCustomerId(currentCustomerId);
                                Integer ocdValue = ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0);
                                if (ocdValue == 1) {
                                    Customer customer = _documentEntity.getCustomer();
                                    if (customer != null) {
                                        String customerRemarks = customer.getRemarks();
                                        if (customerRemarks != null && customerRemarks.length() > 0) {
                                            String remarks = _documentEntity.getRemarks();
                                            if (remarks.contains(customerRemarks) == false) {
                                                if (remarks.length() > 0) {
                                                    remarks += "\n";
                                                }
                                                remarks += "-\n" + customerRemarks;
                                                _documentEntity.setRemarks(remarks);
                                            }
                                        }
                                    }
                                }
                                WaproMobileApplication application = Application.getInstance().getApplication();
                                StringBuffer messageAddress = new StringBuffer();
                                // A blocked customer is removed again, and the blockade message is
                                // shown with its wording changed to refer to choosing the customer
                                // instead of issuing the document. The check uses today's date
                                // without the time.
                                if (!_documentEntity.checkCustomerBlockade(SysUtils.getDateWithoutTime(application.getCurrentDateTime()), messageAddress)) {
                                    _documentEntity.setCustomerId(null);
                                    showWarningDialog(messageAddress.toString().replace("Tego dokumentu nie można wystawić", "Nie można wybrać tego kontrahenta"));
                                }
                            }
                        }
                    }
                } else if (requestCode == FakeStepType.DOCUMENT_SUMMARY.getValue()) {
                    // The summary step either cancels the wizard, when its cancelWizard extra is
                    // true, or runs the normal save.
                    if (resultCode == RESULT_OK) {

                        boolean startFinalize = false;
                        if (data != null) {
                            startFinalize = data.getBooleanExtra("cancelWizard", false);
                        }

                        if (startFinalize) {
                            cancelWizard();
                        } else {
                            onSaveClick();
                        }
                    } else {
                            // When the summary is left without RESULT_OK and writing to remarks is
                            // allowed, any validation text the summary added after the separator
                            // is removed from the remarks. The remarks are written back only if
                            // they changed.
                            if (BaseDocumentEditWizard.AllowedWriteToRemarks != 0) {
                                if (_documentEntity != null) {
                                    String RemarksText = _documentEntity.getRemarks();
                                    String WithoutMarkText = _documentEntity.removeFromDescriptionValidationText(RemarksText, BaseDocumentEditWizard.SeparatorInRemarks);
                                    if (RemarksText.compareTo(WithoutMarkText) != 0) {
                                        _documentEntity.setRemarks(WithoutMarkText);
                                    }
                                }
                            }
                    }
                } else if (requestCode == FakeStepType.CUSTOMER_CONTACT.getValue()) {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            // The contact id defaults to -1 when missing. Only the trade helper
                            // has a contact combo, but every helper gets its signature refreshed.
                            int contactId = data.getIntExtra("contactId", -1);

                            if (_docWizard instanceof TradeDocumentEditActivity) {
                                ((TradeDocumentEditActivity) _docWizard).refreshComboBoxContact(contactId);
                            }
                            _docWizard.refreshSignature(contactId);
                        }
                    }
                } else if (requestCode == FakeStepType.ROUTE_CONTACT.getValue()) {
                }else if( requestCode == CustomerRequestCode){
                    if (resultCode == RESULT_OK) {
                        // The customer combo is refreshed first so that a newly created customer
                        // can be shown once it is selected below.
                        _docWizard.refreshCustomerCombo();
                        int newCustomerId=-1;

                        if (data!=null) {
                             newCustomerId = data.getIntExtra("NewCustomerId", -1);
                        }
                        if (newCustomerId>0){
                            if(_documentEntity!=null){
                                _documentEntity.setCustomerId(newCustomerId);
                            }
                        }
                    }
                }else if (requestCode == 10) {
                    // The helper is told the detail window has closed whatever the result. Then a
                    // duplicate request is stored for onPostResume, an added product is inserted
                    // at the returned position, or the list is refreshed at that position.
                    if (_docWizard != null){
                        _docWizard.detailInfoWindowClosed();
                    }
                    if (resultCode == RESULT_OK && data != null) {
                        int position = data.getIntExtra("Position", -1);
                        boolean addProduct = data.getBooleanExtra("AddDocumentDetail", false);
                        duplicatePosition = data.getBooleanExtra("DuplicatePosition", false);
                        if (duplicatePosition) {
                            WaproMobileApplication wapApplication = (WaproMobileApplication) getApplication();
                            EntityData entityData = (EntityData) wapApplication.getContainerData(WindowType.DocumentEdit.getValue());
                            if (entityData != null) {
                                // The item to duplicate is kept in a field rather than used now;
                                // onPostResume calls duplicatePosition and then clears the fields.
                                documentDetail = (DocumentDetail) entityData.getFirstElement(new Entity(EntityType.DocumentDetail.getValue()));
                            }
                            return;
                        }
                        if (addProduct) {
                            if (position != -1) {
                                WaproMobileApplication wapApplication = (WaproMobileApplication) getApplication();
                                EntityData entityData = (EntityData) wapApplication.getContainerData(WindowType.DocumentEdit.getValue());
                                if (entityData != null) {
                                    // The new item is read from the container data the detail
                                    // screen left under the DocumentEdit key and is inserted at
                                    // the returned position. A position of -1 adds nothing.
                                    DocumentDetail documentDetail = (DocumentDetail) entityData.getFirstElement(new Entity(EntityType.DocumentDetail.getValue()));
                                    _docWizard.addDocumentDetail(documentDetail, position);
                                }
                            }
                        } else {
                            _docWizard.refreshDetailsList(position);
                        }
                    }
                } else if (requestCode == 666) {
                    // Scanner screen results are passed on to the helper unchanged, together with
                    // the request and result codes.
                    _docWizard.barcodeScannerClosed(requestCode, resultCode, data);
                }else if (requestCode == 11) {
                    if (resultCode == RESULT_OK) {
                        WaproMobileApplication waproApplication = (WaproMobileApplication) this.getApplication();
                        EntityData containerData = (EntityData) waproApplication.getContainerData(WindowType.ProductsList.getValue());
                        if (containerData != null) {
                            Entity detailEntity = new Entity(EntityType.ProductWarehouse.getValue());
                            // The chosen product's id is stored here; onPostResume turns it into a
                            // new item unless the document already contains that product.
                            newProductUniqueId = (Integer) containerData.getValue(detailEntity, "ProductUniqueId");
                        }
                    }
                } else if (requestCode == 99) {
                    // The delivery address combo is refreshed on any result, whether or not the
                    // user confirmed.
                    _docWizard.refreshDeliveryAddressComboBox();
                }
            }
        } catch (Exception e) {
            String error  =  "Błąd w trakcie odczytu danych po powrocie z innego okna " + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/onActivityResult " + error);
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Hand-off fields: onActivityResult runs before onResume, so these are filled there and used
     * and reset in onPostResume.
     */
    boolean duplicatePosition = false;
    DocumentDetail documentDetail = null;
    Integer newProductUniqueId = 0;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        try {
            // Only one hand-off runs per resume, and the duplicate request comes before a new
            // product. All three fields are reset in finally, even after an error.
            if (duplicatePosition && documentDetail!= null) {
                _docWizard.duplicatePosition(documentDetail);
            }
            else if(newProductUniqueId > 0 && _documentEntity!=null)
            {
                // The -1 argument is passed with the product id to look for an existing item. A
                // match shows a toast naming the product instead of adding it a second time.
                DocumentDetail existDocumentDetail = _documentEntity.getDocumentDetail(newProductUniqueId,-1);
                if(existDocumentDetail == null)
                {
                    DocumentDetailFactory documentDetailFactory = new DocumentDetailFactory();
                    // The new item is created for the document's type, initialized with the
                    // current time, added to the document, given a quantity of "1", and then the
                    // helper reloads its data.
                    DocumentDetail newDocumentDetail = documentDetailFactory.createDocumentDetail(_documentEntity.getType(), newProductUniqueId, null);
                    newDocumentDetail.initialize(_documentEntity, new Date(), false);
                    _documentEntity.addDetail(newDocumentDetail,false);
                    newDocumentDetail.setUserQuantityText("1");
                    _docWizard.loadData( true);
                }
                else
                {
                    showToast("Produkt " + existDocumentDetail.getProductOpt().getName() + " dodano już wcześniej do tego dokumentu.");
                }
            }
        } catch (Exception e) {
            String error  =  "Błąd w trakcie wybudzania na oknie edycji dokumentu " + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/onPostResume " + error);
            ExceptionHandler.handleException(e);
        }finally {
            duplicatePosition = false;
            documentDetail = null;
            newProductUniqueId = 0;

        }

    }

    /**
     * Deletes and persists the document, clears the replication block when it is set, and finishes
     * through cancelWizard. cancelWizard also runs when there is no document.
     */
    private void deleteDocument() throws Exception {
        if (_documentEntity != null) {
            _documentEntity.deleteDocument();
            _documentEntity.persist();
            if( WaproMobileApplication.isReplicationBlocked().getValue() != null && WaproMobileApplication.isReplicationBlocked().getValue()) {
                WaproMobileApplication.isReplicationBlocked().postValue(false);
            }
        }
        cancelWizard();
    }

    /**
     * One dialog instance is created on first use and reused for later delete requests.
     */
    private MessageDialog _dialogDeleteWarehouseDocument = null;

    /**
     * The dialog's Yes button deletes the document as it is and its No button disconnects the
     * warehouse documents first. The replication block is cleared as soon as the dialog is shown,
     * before either button is pressed.
     */
    private void showDeleteWarehouseDocumentDialog() throws Exception{
        if (_dialogDeleteWarehouseDocument == null) {
            _dialogDeleteWarehouseDocument = new MessageDialog();
        }
        _dialogDeleteWarehouseDocument.createDialog(this, "Ostrzeżenie", "Czy usunąć powiązane dokumenty magazynowe?");
        _dialogDeleteWarehouseDocument.setCancelButtonText("Nie");
        _dialogDeleteWarehouseDocument.setActionButtonText("Tak");
        _dialogDeleteWarehouseDocument.setActionButtonListener(_confirmDeleteWarehouseDocumentButtonListener);
        _dialogDeleteWarehouseDocument.setCancelButtonListener(_dontDeleteWarehouseDocumentButtonListener);
        _dialogDeleteWarehouseDocument.showDialog();
        if( WaproMobileApplication.isReplicationBlocked().getValue() != null && WaproMobileApplication.isReplicationBlocked().getValue()) {
            WaproMobileApplication.isReplicationBlocked().postValue(false);
        }
    }

    private final OnClickListener _confirmDeleteWarehouseDocumentButtonListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                // The dialog is closed before deleteDocument, which finishes the activity. Unlike
                // the No button, this path does not call disconnectWarehouseDocuments.
                _dialogDeleteWarehouseDocument.closeDialog();
                deleteDocument();
                return true;
            } catch (Exception e) {
                String error = "Błąd w trakcie potwierdzenia usuwania dokumentu magazynowego " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_confirmDeleteWarehouseDocumentButtonListener " + error);
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };

    private final OnClickListener _dontDeleteWarehouseDocumentButtonListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                // No still deletes the trade document; it only disconnects the warehouse documents
                // first.
                _dialogDeleteWarehouseDocument.closeDialog();
                if (_documentEntity != null) {
                    _documentEntity.disconnectWarehouseDocuments();
                }
                deleteDocument();
                return true;
            }  catch (Exception e) {
                String error = "Błąd w trakcie anulowania usuwania dokumentu magazynowego " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_dontDeleteWarehouseDocumentButtonListener " + error);
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };


}
