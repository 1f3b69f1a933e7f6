/*
 * Builds and drives a step wizard for editing a warehouse document of types such as WZ, RW, PW,
 * PZ, MW, REM and SU. The constructor adds wizard steps at indices kept in shared fields: a
 * customer and warehouse choice step, a details step, a header step and a summary step, or only
 * the header and summary in header-only mode. Each time the user moves forward, the wizard calls
 * the _switchToNextClicked handler. It checks the current step index: after the choice step it
 * loads detail lines, after the details step it rebuilds the delivery address and signature
 * controls, and after the header step it hands the document to a separate summary window. The
 * delivery address combo is always the last child of _numberDatePanel, so every rebuild removes
 * that last child first. A new address is added in another window, and a shared preference flag
 * read in invalidateListViews brings the result back here.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarksService;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository;
import pl.zallatia.android.wapromobile.service.MessageService;

/**
 * Klasa opisujaca dokument magazynowy
 *
 */
public class WarehouseDocumentEditActivity extends BaseDocumentEditWizard {

    /**
     * Customer picker. It stays null for MW and REM documents and in header-only mode, because the
     * choice step either skips it or is never built, so refreshCustomerCombo checks for null.
     */
    private ComboBox _customerCombo;
    /**
     * Set to true after the first addComboBox run. It tells later runs that the old delivery
     * address combo is the last child of _numberDatePanel and must be removed before a new one is
     * added at the same place.
     */
    private boolean _isDeliveryComboBoxInitialized = false;

    /**
     * Delivery address picker. addComboBox creates it only for WZ, SU and RW, after the details
     * step, so it can be null until then.
     */
    private ComboBox _deliveryAddressComboBox;

    /**
     * Calls the next-step handler directly and then advances the wizard with nextClicked(false),
     * whatever the handler returns. If no handler is set, nothing happens.
     */
    public void nextClicked() throws Exception {
        OnSwitchClicked swithchToNext = _switchToNextClicked;
        if (swithchToNext != null){
            swithchToNext.clicked();
            _wizard.nextClicked(false);
        }
    }

    /**
     * Labels of the three filter combos on the customer picker, used in
     * createChoseUserAndWarehouseStep.
     */
    private static final String FilterCustomerClassificationLabel = "Klasyfikacja";
    private static final String FilterCustomerTypeLabel = "Typ kontrahenta";
    private static final String FilterCustomerGroupLabel = "Grupa cenowa";

    private static final String StepBaseHeaderTitle = "Nagłówek";
    /**
     * Title for the choice step of REM and MW documents, which have no customer. Other types use
     * StepChoseUserAndWarehouse.
     */
    private static final String StepChoseWarehouse = "Wybór magazynu";
    private static final String StepChoseUserAndWarehouse = "Wybór kontrahenta";
    private static final String StepDetailsTitle = "Pozycje";
    private static final String StepEndTitle = "Podsumowanie dokumentu";

    /**
     * Issue date labels by document type. RW and MW reuse the WZ label, and PW and PZ have
     * identical text. REM and any other type get an empty label in createBaseHeaderStep.
     */
    public static final String IssueDateLabelWZ = "Data wydania";
    public static final String IssueDateLabelSU = "Data wykonania usługi";
    public static final String IssueDateLabelPW = "Data przyjęcia";
    public static final String IssueDateLabelPZ = "Data przyjęcia";

    private static final String TypFaktura = "Faktura sprzedaży";
    private static final String TypParagon = "Paragon";

    /**
     * First entry of the trade document combo, with id -1. It becomes TypBrakUprawnien when the
     * user may add neither an invoice nor a receipt.
     */
    private static final String TypPusty = "- wybierz rodzaj dokumentu -";
    private static final String TypBrakUprawnien = "- brak uprawnień -";



    private static final String CustomerName = "Kontrahent";
    private static final String RouteKindName = "Rodzaj kontaktu";
    private static final String TargetWarehouseName = "Magazyn docelowy";
    private static final String SourceWarehouseName = "Magazyn źródłowy";
    private static final String WarehouseName  = "Magazyn";
    private static final String NumberLabel = "Numer dokumentu";
    private static final String RemarksLabel = "Uwagi";
    private static final String TradeDocTypeLabel = "Rejestruj dokument handlowy";
    private static final String TradePriceFormLabel = "Obliczanie wg. cen";


    /**
     * Translated once, when the class is initialised, through the Dictionary singleton by passing
     * a key and the Polish text.
     */
    private static final String DeliveryAddressText = Dictionary.getInstance().translate("966520a2-e775-4774-846f-d0c725f9a2ed","Adres dostawy", ContextType.UserMessage);

    private static final String PriceNetto = "netto";
    private static final String PriceBrutto = "brutto";


    /**
     * Header group panel holding the number, issue date, remarks and, as its last child, the
     * delivery address combo. Rebuilding that combo relies on it staying last.
     */
    private Panel _numberDatePanel;

    private static final String PostponedLabelText = Dictionary.getInstance().translate("967ea9c9-9e8d-41cd-a3a9-e6ef970a7a72","Dokumenty odłożone w czasie nie zmieniają stanu na magazynie.", ContextType.UserMessage);


    /**
     * Wires the steps into the wizard in the order choice, details, header, summary. Each step's
     * ControlLayoutInfo index, not the call order, fixes its position in the wizard.
     */
    WarehouseDocumentEditActivity(final Context context, final Wizard guiControl,
                                  final Document document, final boolean onlyHeader, final MenuItem menuDelete,
                                  final MenuItem menuErrors) throws Exception {
        super(context, guiControl, document, onlyHeader);


        _menuDelete = menuDelete;
        _menuErrors = menuErrors;

        // In header-only mode the wizard gets two steps: header at 0 and summary at 1. The choice
        // and details indices are set to -1 so that the next-step handler never matches them.
        if (_onlyHeader) {
            _stepsCount = 2;
            _chooseUserStepIndex = -1;
            _detailsStepIndex    = -1;
            _baseHeaderStepIndex = 0;
            _fakeSummaryStepIndex = 1;
        }else {
            // For a new REM document, the document's customer and warehouse ids are preset to the
            // first records in their repositories. The step object built by that call is then
            // replaced on the next line.
            if(DocumentType.getType(_document.getType()) == DocumentType.REM && _document.getState() == EntityState.New) {
                initControlFieldsForRemDocument();
            }
            _stepChoseUserAndWarehouse = createChoseUserAndWarehouseStep();
            _wizard.addControl(_stepChoseUserAndWarehouse, new ControlLayoutInfo(_chooseUserStepIndex, null));

            // Dla WZ, RW, MW i REM zależnie od parametru ShowOnStockByDefault
            Step stepDetails = createDetailsStep(StepDetailsTitle, ((DocumentType.getType(document.getType()) == DocumentType.Wz)
                    || DocumentType.getType(document.getType()) == DocumentType.RW || DocumentType.getType(document.getType()) == DocumentType.Mw
                    || (DocumentType.getType(document.getType()) == DocumentType.REM))
                        && ParameterManager.getBoolean(ParameterType.ShowOnStockByDefault));

            // The details step gets the on-stock flag only for WZ, RW, MW and REM, and only when
            // the parameter is set. Other types always pass false.
            _wizard.addControl(stepDetails, new ControlLayoutInfo(_detailsStepIndex, null));
        }

        _stepBaseHeader = createBaseHeaderStep();
        // With no details step, the header step becomes the first step. The signature panel must
        // be filled here, because normally the details step's next handler fills it.
        if (_onlyHeader) {
            _stepBaseHeader.setStepType(StepType.Begin);
            _signaturePanel.removeAllViews();
            addCustomerSignatureComboBox(null);
        }
        _wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(_baseHeaderStepIndex, null));

        // The summary step is only a placeholder marked End. The handler never lets the wizard
        // reach it and opens the DocumentCard window instead.
        Step stepEnd = createFakeEndStep( StepEndTitle);
        stepEnd.setStepType(StepType.End);
        _wizard.addControl(stepEnd, new ControlLayoutInfo(_fakeSummaryStepIndex, null));


        // The wizard calls this handler on its own next button, and nextClicked also calls it
        // directly.
        _wizard.setOnSwitchToNextClicked(_switchToNextClicked);

    }

    @Override
    public void refreshDeliveryAddressComboBox() throws Exception {
        // Closes any open list window of the current combo, then drops it from the panel. This
        // assumes the combo exists and is still the panel's last child.
        _deliveryAddressComboBox.closeWindow();
        _numberDatePanel.removeViewAt(_numberDatePanel.getChildCount() - 1);

        // Filter data holding only CustomerId, so the list shows only the addresses of the
        // document's current customer.
        Entity deliveryAddress = new Entity(EntityType.DeliveryAddress.getValue());
        EntityData deliveryAddressData;

        deliveryAddressData = new EntityData();
        deliveryAddressData.setValue(deliveryAddress, "CustomerId", _document.getCustomerId());

        // Recreated at row 6 of the header panel and bound to DeliveryAddressId. Unlike
        // addComboBox, it sets no default selection and no click listener.
        _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(this._context, _numberDatePanel,
                6, this._document, "DeliveryAddressId", RepositoryType.DeliveryAddressList,
                WarehouseDocumentEditActivity.DeliveryAddressText, "Name",
                "DeliveryAddressId", EntityType.DeliveryAddress, false, null, null, deliveryAddressData, null, true,
                (WaproMobileApplication) ((BaseActivity)_context).getApplication());

        ComboBoxManager deliveryAddressComboBoxManager = _deliveryAddressComboBox.getManager();
        deliveryAddressComboBoxManager.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);
        // Opens the list straight away, so the user sees the refreshed addresses without clicking
        // again.
        _deliveryAddressComboBox.click();

    }

    /**
     * onClick cannot throw checked exceptions, so failures from addDeliveryAddress go to the
     * shared ExceptionHandler.
     */
    private final View.OnClickListener _addDeliveryAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            try {
                addDeliveryAddress();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Builds the delivery address combo for the document's current customer at row 6 of
     * _numberDatePanel. The handler calls it every time the user leaves the details step, so the
     * previous combo is removed first once one exists. The steps are: create the combo filtered by
     * CustomerId, redirect clicks to adding an address when the customer has none, enable the
     * add-address menu option, and preselect the customer's default address.
     */
    private void addComboBox() {
        if (_isDeliveryComboBoxInitialized)
            _numberDatePanel.removeViewAt(_numberDatePanel.getChildCount() - 1);

        Entity deliveryAddress = new Entity(EntityType.DeliveryAddress.getValue());
        EntityData deliveryAddressData;

        deliveryAddressData = new EntityData();
        deliveryAddressData.setValue(deliveryAddress, "CustomerId", _document.getCustomerId());

        try {
            _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(this._context, _numberDatePanel,
                    6, this._document, "DeliveryAddressId", RepositoryType.DeliveryAddressList,
                    WarehouseDocumentEditActivity.DeliveryAddressText, "Name",
                    "DeliveryAddressId", EntityType.DeliveryAddress, false, null, null, deliveryAddressData, null, true,
                    (WaproMobileApplication) ((BaseActivity)_context).getApplication());

            DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
            // A null CustomerId skips the lookup. When the customer has no address at all, a click
            // on the combo opens the add-address flow instead of an empty list.
            if (_document.getCustomerId() != null && !deliveryAddressRepository.existsDeliveryAddressForCustomer(_document.getCustomerId())) {
                _deliveryAddressComboBox.setOnClickListener(_addDeliveryAddressListener);
            }

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        ComboBoxManager deliveryAddressComboBoxManager = _deliveryAddressComboBox.getManager();
        deliveryAddressComboBoxManager.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);

        try {
            DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
            // If no default address exists, findDefault returns null and the combo keeps whatever
            // value it bound from the document.
            DeliveryAddress defaultDeliveryAddress = deliveryAddressRepository.findDefault(_document.getCustomerId());
            if (defaultDeliveryAddress != null)
                deliveryAddressComboBoxManager.setSelectedValue(defaultDeliveryAddress.getDeliveryAddressId());
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        // Set only at the end, so the first call never removes a panel child that is not a
        // delivery combo.
        _isDeliveryComboBoxInitialized = true;
    }

    /**
     * Requires modify rights on customers (KModyfikacja), not add rights. On success it passes an
     * EntityData carrying the customer id to the DeliveryAddressEdit window through the
     * application container, keyed by the window type value, and then starts that window.
     */
    private void addDeliveryAddress() throws Exception {
        //weryfikacja uprawnien
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer canCustomerAdd = new StringBuffer();
        boolean checkResultCustomerAdd = accessDefinitionRepository.CheckAccessDefinition
                ( AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, canCustomerAdd );
        if ( checkResultCustomerAdd ) {
            WaproMobileApplication application = (WaproMobileApplication)((BaseActivity)_context).getApplication();
            Entity deliveryAddress = new Entity(EntityType.DeliveryAddress.getValue());
            EntityData deliveryAddressData = new EntityData();
            deliveryAddressData.setValue(deliveryAddress, "CustomerId", _document.getCustomerId());

            application.addContainerData(WindowType.DeliveryAddressEdit.getValue(), deliveryAddressData);
            application.startActivity(WindowType.DeliveryAddressEdit);

        } else {
            // canCustomerAdd is the buffer handed to the permission check. It is shown as the
            // refusal message.
            Toast logToast = Toast.makeText(_context, canCustomerAdd, Toast.LENGTH_LONG);
            logToast.show();
        }
    }

    @Override
    public void invalidateListViews() {
        // Uses a one-shot flag, "preferences_delivery_address_added", in the default shared
        // preferences. This method only reads and clears it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);

        if (sharedPreferences.getBoolean("preferences_delivery_address_added", false)) {
            // Clears the flag before rebuilding, so each added address causes one rebuild even
            // when this method runs again later.
            sharedPreferences.edit().putBoolean("preferences_delivery_address_added", false).apply();

            if (_deliveryAddressComboBox != null) {
                ComboBoxManager comboBoxManager = _deliveryAddressComboBox.getManager();

                // Dismisses an open list dialog, which addComboBox would otherwise leave showing
                // the old list.
                Dialog dialog = comboBoxManager.getDialog();
                if (dialog != null)
                    dialog.dismiss();

                addComboBox();

                try {
                    // Reopens the rebuilt list, so the newly added address can be picked at once.
                    _deliveryAddressComboBox.click();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        }

    }

    /**
     * Picks the choice step title by type: warehouse-only for REM and MW, and customer plus
     * warehouse otherwise. Only REM documents reach this method from the constructor. In the demo
     * version, REM also shows a toast about the 20-position limit.
     */
    private void initControlFieldsForRemDocument()throws Exception
    {
        if(DocumentType.getType(_document.getType()) == DocumentType.REM || DocumentType.getType(_document.getType()) == DocumentType.Mw)
        {
            _stepChoseUserAndWarehouse = WizardHelper.createStep(_context, StepChoseWarehouse, StepChoseWarehouse);
            if (((WaproMobileApplication) ((BaseActivity) _context).getApplication()).isDemoVersion() && DocumentType.getType(_document.getType()) == DocumentType.REM)
            {
                Toast logToast = Toast.makeText(_context, "System bez pełnej aktywacji umożliwia wprowadzenie do 20 pozycji na REM", Toast.LENGTH_LONG);
                logToast.show();
            }
        }
        else
        {
            _stepChoseUserAndWarehouse = WizardHelper.createStep(_context, StepChoseUserAndWarehouse, StepChoseUserAndWarehouse);
        }

        // Uses the first customer in the list order the repository returns. If the list is empty,
        // CustomerId is left unchanged. The warehouse lookup below follows the same rule.
        List<IEntityElement> resultCustomer = (new CustomerRepository(null)).getEntityList();

        if (resultCustomer.size() > 0)
            _document.setCustomerId(((Customer)resultCustomer.get(0)).getCustomerId());

        List<IEntityElement> listWarehouses = (new WarehouseRepository(null)).getEntityList();

        if (listWarehouses.size() > 0)
            _document.setWarehouseId(((Warehouse)listWarehouses.get(0)).getWarehouseId());
    }


    /**
     * Handler for the add-customer button next to the customer combo. It checks add rights
     * (KDodawanie) and opens CustomerEdit for a result with request code 110. This class does not
     * handle that result.
     */
    private final View.OnClickListener _onClickButtonNewCustomer = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            try {
                //weryfikacja uprawnien
                AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
                StringBuffer canCustomerAdd = new StringBuffer();
                boolean checkResultCustomerAdd = accessDefinitionRepository.CheckAccessDefinition
                        ( AccessCode.KKontrahenci, AccessRange.KDodawanie, null, canCustomerAdd );
                if ( checkResultCustomerAdd ) {
                    WaproMobileApplication application = (WaproMobileApplication)((Activity) _context)
                            .getApplication();
                    application.startActivityForResult
                            (_context, WindowType.CustomerEdit, 110);
                } else {
                    Toast logToast = Toast.makeText(_context, canCustomerAdd,
                            Toast.LENGTH_LONG);
                    logToast.show();
                }
            } catch (Exception exception) {
                ExceptionHandler.handleException(exception);
            }
        }
    };




    private final MenuItem _menuDelete;
    private final MenuItem _menuErrors;
    private Step _stepChoseUserAndWarehouse;
    private final Step _stepBaseHeader;
    /**
     * Tells the wizard whether it may move past the current step. The current step index picks one
     * of three branches. Any index that matches none of them returns true.
     */
    private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {

        @Override
        public boolean clicked() throws Exception {
            // Configuration preferences are loaded lazily, on the first next click, and reused
            // after that.
            if (_appConfig == null){
                _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
                _appConfig.loadPreferences();
            }
            int currentIndex = _wizard.getCurrentStepIndex();
            EntityData entityData = new EntityData();
            Entity fakeSummaryEntity = new Entity(EntityType.Document.getValue());

            //strona wybór magazynu i kontrahenta
            if (currentIndex == _chooseUserStepIndex ){
                if (_stepChoseUserAndWarehouse.validate()){
                    // _loadData is cleared by loadData. For an existing document, detail lines
                    // reload only when something has flagged a reload. A new document reloads on
                    // every pass through this step.
                    if (_loadData || _document.getState() == EntityState.New) {
                        //jesli są pozycje na dokumencie i parametr "SortByDocumentPos" ustawiony na false (0)
                        if (_document.hasDetails() && _appConfig.getValue("SortByDocumentPos", true) == false)
                        {
                            mDetailListComponent.filterSelectedPosition(true);
                        }
                        loadData(false);
                    }
                }
            }else {
                //strona pozycji
                if (currentIndex == _detailsStepIndex){
                    // Resets the trade document type to -1, the id of the empty choice, each time
                    // the user leaves the details step. The header combo then starts at "- wybierz
                    // rodzaj dokumentu -" again.
                    _document.setDocType_docWh(-1);
                    // The detail check result is kept and returned only after the delivery and
                    // signature controls are rebuilt. So the rebuild happens even when the details
                    // are wrong.
                    boolean result =  isDetailsCorrect();
                    int type = _document.getType();


                    // Only WZ, SU and RW get a delivery address. It is rebuilt on each pass,
                    // because the customer chosen earlier may have changed.
                    if  (type == DocumentType.Wz.getValue() || type == DocumentType.Su.getValue() ||type == DocumentType.RW.getValue()){
                        addComboBox();
                    }

                try{
                    // Cleared before refilling, so repeated passes do not pile up signature
                    // controls.
                    _signaturePanel.removeAllViews();
                    addCustomerSignatureComboBox(null);
                } catch(Exception ex){
                    ExceptionHandler.handleException(ex);
                }

                    return result;

                }else{
                    //strona nagłowka dokumentu
                    if (currentIndex == _baseHeaderStepIndex){
                        if (_stepBaseHeader.validate()){
                            // On a valid header, packs the document and summary settings into one
                            // EntityData. For example, in header-only mode StepsCount is 2 and
                            // CurrentStepIndex is 1. It is stored under the DocumentCard window
                            // key, and that window is started with the DOCUMENT_SUMMARY request
                            // code.
                            _wizard.setupSteps();
                            WaproMobileApplication application = (WaproMobileApplication)((BaseActivity)_context).getApplication();

                            entityData.addEntityElement(fakeSummaryEntity, _document);
                            entityData.setValue(fakeSummaryEntity, "IsReview", false);
                            entityData.setValue(fakeSummaryEntity, "Title", StepEndTitle);
                            entityData.setValue(fakeSummaryEntity, "StepsCount", _stepsCount);
                            entityData.setValue(fakeSummaryEntity, "CurrentStepIndex", _fakeSummaryStepIndex);

                            application.addContainerData(WindowType.DocumentCard.getValue(),  entityData);
                            application.startActivityForResult(_context,
                                    WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                        }else{
                            _wizard.validationError();
                        }
                        // Returns false on both valid and invalid headers, so the wizard itself
                        // never moves onto the placeholder end step.
                        return false;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Utworzenie nagłówka
     * @return Krok
     */
    private Step createBaseHeaderStep(){

        // Builds the header page. Row 0 holds the number, date and remarks panel. Row 1 holds the
        // trade document panel for SU and WZ. Row 2 holds the postponed-document panel for PW, PZ
        // and MW, and then the signature panel. An exception is reported and the partly built step
        // is still returned.
        Step step = WizardHelper.createStep(_context, StepBaseHeaderTitle, StepBaseHeaderTitle);
        try {
            Panel pagePanel = WizardHelper.createPagePanel(_context);

            if (_menuDelete != null) {
                pagePanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }
            if (_menuErrors != null) {
                pagePanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
            }

            _numberDatePanel = WizardHelper.createGroupPanel(_context);
            pagePanel.addControl(_numberDatePanel, new ControlLayoutInfo(0, null));

            // Document number at row 1. Whether it can be edited comes from the document.
            WizardHelper.addTextBoxControl(_context, _numberDatePanel , 1, _document,
                    "Number", NumberLabel, true, _document.isNumberEditable(),
                    true);

            String issueDateLabel = "";
            switch (DocumentType.getType(_document.getType())) {
                case Wz:
                    issueDateLabel = IssueDateLabelWZ;
                    break;
                case RW:
                    issueDateLabel = IssueDateLabelWZ;
                    break;
                case PW:
                    issueDateLabel = IssueDateLabelPW;
                    break;
                case PZ:
                    issueDateLabel = IssueDateLabelPZ;
                    break;
                case Mw:
                    issueDateLabel = IssueDateLabelWZ;
                    break;
                case Su:
                    issueDateLabel = IssueDateLabelSU;
                    break;
                default:
                    break;
            }

            // DocCreationDateChange defaults to 1. A value of 2 disables the date field, 3 limits
            // it to today or earlier, and 4 limits it to today or later. Any other value sets no
            // limit.
            Integer changingDateAbilityId = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);
            boolean isDateEnable = (changingDateAbilityId != 2 /*2 - pole ma być zablokowane*/);
            DatePickerView datePickerView = WizardHelper.
                    addDatePickerViewControl(_context, _numberDatePanel, 2, _document,
                            "IssueDate", issueDateLabel, true, isDateEnable);
            switch (changingDateAbilityId){
                case 4: //tylko przyszłe daty
                    // In the MobileTrader variant, "today" means the application's current date
                    // rather than the device clock.
                    datePickerView.setMinDate(Variant.getVariant() != ApplicationVariant.MobileTrader ? new Date(System.currentTimeMillis())
                            : Application.getInstance().getApplication().getCurrentDate());
                    break;
                case 3: //tylko przeszłe daty
                    datePickerView.setMaxDate(Variant.getVariant() != ApplicationVariant.MobileTrader ? new Date(System.currentTimeMillis())
                            : Application.getInstance().getApplication().getCurrentDate());
                    break;
                default:
                    break;
            }
            // Each date change runs the date warning toast from MessageService, with the variant
            // flag recomputed at that moment.
            datePickerView.setOnSelectedChanged(() -> {
                boolean isMobileTrader = Variant.getVariant() == ApplicationVariant.MobileTrader;
                MessageService.showWarningDateToast(datePickerView.getDate(), datePickerView.getContext(), isMobileTrader);
            });

            // The document remarks control and the free-text Remarks box are both placed at row 3
            // of the panel.
            DocRemarksService docRemarksService = new DocRemarksService(_document.getType());
            docRemarksService.createDocRemarksControl(_context, _numberDatePanel, 3, _document, null);

            WizardHelper.addMultiLineTextBoxControl(_context, _numberDatePanel, 3, _document,
                    "Remarks", RemarksLabel, 3, false);

            //Jeśli parametr "Zaciągać uwagi z kartoteki kontrahenta do dokumentu" jest włączony i kontrahent ma uwagi - dopisz je do uwag dokumentu.
            int applyCustomerRemarksToDocument = ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument,  0);
            // Appends the customer's remarks. For example, document remarks "A" and customer
            // remarks "B" give "A\n-\nB", and empty document remarks give "-\nB". If the text
            // already contains the customer remarks, nothing is added, so rebuilding the step does
            // not duplicate them.
            if (applyCustomerRemarksToDocument == 1){
                Customer customer = _document.getCustomer();
                //nie dodawaj uwag jeśli ich nie ma lub zawierają się w tekcie na dokumencie
                if (customer != null && customer.getRemarks() != null && customer.getRemarks().length() > 0 && !_document.getRemarks().contains(customer.getRemarks())){
                   String docRemarks =  _document.getRemarks();
                   if (docRemarks.length() > 0)
                       docRemarks += "\n";
                   docRemarks += "-\n" + customer.getRemarks();
                   _document.setRemarks(docRemarks);
                }
            }

            // The trade document panel is never shown in the MobileStorekeeper variant. Elsewhere
            // it appears for SU, and for WZ unless the document is marked as WZ without a trade
            // document.
            if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper) {
                if (_document.getType() == DocumentType.Su.getValue() || ((_document.getType() == DocumentType.Wz.getValue()) && !_document.getWzWithoutTradeDocument())) {
                Panel tradeDocPanel = WizardHelper.createGroupPanel(_context);
                pagePanel.addControl(tradeDocPanel, new ControlLayoutInfo(1, null));

                // Parallel lists in which the entry at each index is a label and its id. The combo
                // stores the chosen id in DocType_docWh.
                List<String> tradeDocTypeNames = new ArrayList<String>();
                List<Integer> tradeDocTypeIDs = new ArrayList<Integer>();

                //dodajemy pustą oddpowiedź bo jest to tablica stringów i nie mamy innego sposobu by uzyskać zwracaną wartość
                tradeDocTypeNames.add(TypPusty);
                tradeDocTypeIDs.add(-1);

                try{
                    AccessDefinitionRepository accessDefinitionRep = new AccessDefinitionRepository(null);
                    //faktura sprzedaży
                    boolean canEdit = accessDefinitionRep.CheckAccessDefinition
                            ( DocumentType.Faktura, AccessRange.KDodawanie, null, null );
                    if ( canEdit){
                        tradeDocTypeNames.add(TypFaktura);
                        tradeDocTypeIDs.add(DocumentType.Faktura.getValue());
                    }
                    //paragon
                    canEdit = accessDefinitionRep.CheckAccessDefinition(DocumentType.Paragon, AccessRange.KDodawanie, null, null);
                    if ( canEdit){
                        tradeDocTypeNames.add(TypParagon);
                        tradeDocTypeIDs.add(DocumentType.Paragon.getValue());
                    }
                }catch(Exception ex){
                    ExceptionHandler.handleException(ex);
                }

                // With no rights, the lists are just ["- brak uprawnień -"] and [-1]. The combo is
                // then disabled below, so the value -1 cannot be changed.
                if ((tradeDocTypeNames.size() == 1) && (Objects.equals(tradeDocTypeNames.get(0), TypPusty)))
                    tradeDocTypeNames.set(0, TypBrakUprawnien);

                ComboBox comboBoxTradeDocType = WizardHelper.addComboBoxControl(_context, tradeDocPanel, 1,
                        _document, "DocType_docWh", TradeDocTypeLabel,
                        tradeDocTypeNames.toArray(new String[0]), tradeDocTypeIDs.toArray(new Integer[0]), true);
                //Blokada możliwośći edycji, aby nie resetować wybranej wartości w combo:
                comboBoxTradeDocType.setEnabled(tradeDocTypeNames.size() != 1 || !Objects.equals(tradeDocTypeNames.get(0), TypBrakUprawnien));

                // Price form choice, net or gross, stored in PriceForm_docWh by PriceForm value.
                String[] priceNames = new String[]{PriceNetto, PriceBrutto};
                Integer[] priceIds = new Integer[]{ PriceForm.KNetto.getValue(), PriceForm.KBrutto.getValue()};

                WizardHelper.addComboBoxControl(_context, tradeDocPanel, 2, _document,
                        "PriceForm_docWh", TradePriceFormLabel, priceNames, priceIds, false, false);
                }
            }

            // For PW, the postponed checkbox is read-only and simply mirrors the
            // SetPWDocAsPostponed parameter. The label repeats that value as TAK or NIE.
            if (_document.getType() == DocumentType.PW.getValue()){
                Panel postponeDocPanel = WizardHelper.createGroupPanel(_context);
                pagePanel.addControl(postponeDocPanel, new ControlLayoutInfo(2, null));

                boolean  isLoadPostponeDocSetting = ParameterManager.getBoolean(ParameterType.SetPWDocAsPostponed);
                String checkBoxText = " Dokument odłożony w czasie? - ".concat(isLoadPostponeDocSetting  ? "TAK" : "NIE");

                CheckBox checkBox = WizardHelper.addCheckBoxControl(_context, postponeDocPanel, 1, _document,
                        "IsPostponeDocument", checkBoxText);

                //Na PW pole tylko do odczytu, ustawione wg parametru
                checkBox.setEnabled(false);
                checkBox.setChecked(isLoadPostponeDocSetting);

                Label notePostponedDocLabel = WizardHelper.addLabelControl(_context, postponeDocPanel, 2, null, null);
                notePostponedDocLabel.setText(PostponedLabelText);
                notePostponedDocLabel.setEnabled(true);
                notePostponedDocLabel.setTextColor(ColorManager.ColorPrimary);
            }

            if (_document.getType() == DocumentType.PZ.getValue()) {
                Panel postponeDocPanel = WizardHelper.createGroupPanel(_context);
                pagePanel.addControl(postponeDocPanel, new ControlLayoutInfo(2, null));

                int postponeValue = ParameterManager.getInteger(ParameterType.SetPZDocAsPostponed);
                String checkBoxText = " Dokument odłożony w czasie?";
                // SetPZDocAsPostponed: 2 means checked and locked, 3 means unchecked but editable,
                // and any other value means unchecked and locked. The final setChecked applies
                // this to the document every time the step is built.
                boolean  canEdit = postponeValue == 3;
                boolean  isPostponed = postponeValue == 2;

                CheckBox checkBox = WizardHelper.addCheckBoxControl(_context, postponeDocPanel, 1, _document,
                        "IsPostponeDocument", checkBoxText);

                checkBox.setEnabled(canEdit);
                checkBox.refresh(checkBox.getIsChecked());
                checkBox.setChecked(isPostponed);

                Label notePostponedDocLabel = WizardHelper.addLabelControl(_context, postponeDocPanel, 2, null, null);
                notePostponedDocLabel.setText(PostponedLabelText);
                notePostponedDocLabel.setEnabled(true);
                notePostponedDocLabel.setTextColor(ColorManager.ColorPrimary);
            }

            if (_document.getType() == DocumentType.Mw.getValue()) {
                Panel postponeDocPanel = WizardHelper.createGroupPanel(_context);
                pagePanel.addControl(postponeDocPanel, new ControlLayoutInfo(2, null));

                // The same rule as for PZ applies, with SetMWDocAsPostponed defaulting to 1, which
                // means unchecked and locked.
                int postponeValue = ParameterManager.getInteger(ParameterType.SetMWDocAsPostponed, 1);
                String checkBoxText = " Dokument odłożony w czasie?";
                boolean canEdit = postponeValue == 3;
                boolean isPostponed = postponeValue == 2; //2 - od razu odłożony

                CheckBox isPostponeCheckBox = WizardHelper.addCheckBoxControl(_context, postponeDocPanel, 1, _document,
                        "IsPostponeDocument", checkBoxText);

                isPostponeCheckBox.setEnabled(canEdit);
                isPostponeCheckBox.refresh(isPostponeCheckBox.getIsChecked());
                isPostponeCheckBox.setChecked(isPostponed);

                Label notePostponedDocLabel = WizardHelper.addLabelControl(_context, postponeDocPanel, 2, null, null);
                notePostponedDocLabel.setText(PostponedLabelText);
                notePostponedDocLabel.setEnabled(true);
                notePostponedDocLabel.setTextColor(ColorManager.ColorPrimary);
            }

            // Empty here. addCustomerSignatureComboBox fills it later, either after the details
            // step or in the header-only constructor.
            _signaturePanel = WizardHelper.createGroupPanel(_context);
            pagePanel.addControl(_signaturePanel, new ControlLayoutInfo(2, null));

            step.addControl(pagePanel, new ControlLayoutInfo(1, null));

        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }

        return step;
    }

    /**
     * Utworzenie kroku wyboru klienta i kontrahenta
     * @return Krok
     */
    private Step createChoseUserAndWarehouseStep(){
        Step step;

        // Uses the warehouse-only title for REM and MW, and the customer plus warehouse title for
        // other types.
        if(DocumentType.getType(_document.getType()) == DocumentType.REM || DocumentType.getType(_document.getType()) == DocumentType.Mw)
        {
            step = WizardHelper.createStep(_context, StepChoseWarehouse, StepChoseWarehouse);
        }
        else
        {
            step = WizardHelper.createStep(_context, StepChoseUserAndWarehouse, StepChoseUserAndWarehouse);
        }

        try {

            Panel pagePanel = WizardHelper.createPagePanel(_context);
            if (_menuDelete != null) {
                pagePanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }
            if(_menuErrors != null){
                pagePanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
            }
            step.addControl(pagePanel, new ControlLayoutInfo(0, null));
            WizardHelper.addDocumentTitle(_context, pagePanel, _document);

            Panel chooseUserPanel = WizardHelper.createGroupPanel(_context);
            pagePanel.addControl(chooseUserPanel, new ControlLayoutInfo(1, null));

            // REM and MW get only warehouse combos. All other types first get a customer combo
            // with three filter combos and a route kind combo.
            boolean isMw = (_document.getType() == DocumentType.Mw.getValue());
            boolean isREM = (_document.getType() == DocumentType.REM.getValue());
            //Inwentaryzacja (REM) i dokument MW nie mają wyboru kontrahenta
            if (!isMw && !isREM) {
                // Filter controls and their column names are kept in parallel lists, so entry i of
                // filters filters on entry i of columnsForFilters.
                List<IControl> filters = new ArrayList<>();
                List<String> columnsForFilters = new ArrayList<>();

                IControl customerClassificationFilterCombo = BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerClassificationList,
                        FilterCustomerClassificationLabel,
                        "Name",
                        "ClassificationId");

                filters.add(customerClassificationFilterCombo);
                columnsForFilters.add("ClassificationId");

                // Typ kontrahenta
                filters.add(BusinessFilterFactory.createCustomerTypeFilter(_context,
                        FilterCustomerTypeLabel,
                        "Name",
                        "CustomerTypeId"));

                columnsForFilters.add("CustomerTypeId");
                // Grupy cenowe
                filters.add(BusinessFilterFactory.createComboFilter(_context,
                        RepositoryType.CustomerGroupList, FilterCustomerGroupLabel,
                        "Name", "GroupId"));
                columnsForFilters.add("GroupId");


                // sortowanie
                List<SortSpecification> sortSpecifications = new ArrayList<SortSpecification>();
                // The customer list is sorted by Name in ascending order.
                SortSpecification sortSpecification = new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending);
                sortSpecifications.add(sortSpecification);


                Entity contractorEntity = new Entity(EntityType.Customer.getValue());
                EntityData contractorEntityData = new EntityData();
                boolean enableCustomer = true;
                // For new documents the customer list is limited to records with DeleteProposal
                // false.
                if (_document.getState() == EntityState.New) {
                    contractorEntityData.setValue(contractorEntity, "DeleteProposal", false);
                }
                // The customer is locked once CustomerId is set, except on a copied document
                // without customer context. For example, no id means enabled, an id on a normal
                // document means locked, and an id on a copy without context means enabled.
                if (_document.getCustomerId() != null) {
                    if ((!_document.isCopyDocument()) || _document.hasCustomerContext()) {
                        enableCustomer = false;
                    }
                }

                // Passed as the helper's last argument. It is true only while no customer is
                // chosen.
                boolean badValue = true;
                if (_document.getCustomerId() != null) {
                    badValue = false;
                }

                _customerCombo = WizardHelper.addRepositoryMultiRowComboBoxWithButtonControl(_context,
                        chooseUserPanel, 2, _document,
                        "CustomerId",
                        RepositoryType.CustomerList, CustomerName,
                        "Name", "CustomerId", EntityType.Customer,
                        true, filters, columnsForFilters, contractorEntityData, sortSpecifications,
                        enableCustomer, "Dodaj nowego kontrahenta  ", _onClickButtonNewCustomer, badValue);
                // Clearing is disabled, so a chosen customer cannot be reset to empty.
                _customerCombo.setEnableClear(false);

                // The click listener gets the same filter data as the combo, including
                // DeleteProposal for new documents.
                CustomerChooseListener listener = new CustomerChooseListener(_context, contractorEntityData);
                _customerCombo.setOnClickListener(listener);

                if (_document.getCustomerId() != null) {
                    _customerCombo.setValue(_document.getCustomerId());
                    _customerCombo.setEnabled(enableCustomer);
                }
            }


            Entity wmsEntity = new Entity(EntityType.Warehouse.getValue());
            EntityData wmsEntityData = new EntityData();
            // The warehouse lists use a ReadOnly value of 0 as their filter. Whether each combo is
            // enabled comes from isEnableWarehouse.
            wmsEntityData.setValue(wmsEntity, "ReadOnly", 0);

            String warehouseDescription = WarehouseName;
            // For MW the first combo is the source warehouse, and a second combo at row 3 sets
            // TargetWarehouseId from the same warehouse list.
            if(isMw)
                warehouseDescription = SourceWarehouseName;
            ComboBox comboBox = WizardHelper.addRepositoryComboBoxControl(_context, chooseUserPanel, 2, _document,
                    "WarehouseId",
                    RepositoryType.WarehouseList, warehouseDescription,
                    "Name",
                    "WarehouseId",
                    true, wmsEntityData, _document.isEnableWarehouse());
            comboBox.setEnableClear(false);


            if (isMw)
            {
                comboBox = WizardHelper.addRepositoryComboBoxControl(_context, chooseUserPanel, 3, _document,
                        "TargetWarehouseId",
                        RepositoryType.WarehouseList, TargetWarehouseName,
                        "Name",
                        "WarehouseId",
                        true, wmsEntityData, _document.isEnableWarehouse());
                comboBox.setEnableClear(false);
            }

            // Route kind has its own panel at row 2. It appears only for types that have a
            // customer, and never in MobileStorekeeper.
            if (!isMw && !isREM && Variant.getVariant()!= ApplicationVariant.MobileStorekeeper)
            {
                Panel routeKindPanel = WizardHelper.createGroupPanel(_context);
                pagePanel.addControl(routeKindPanel, new ControlLayoutInfo(2, null));

                comboBox = WizardHelper.addRepositoryComboBoxControl(_context, routeKindPanel, 4, _document, "RouteKindId",
                        RepositoryType.RouteKindList, RouteKindName, "RouteName", "RouteKindId",
                        true, null, true);
                comboBox.setEnableClear(false);
            }


        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }


        return step;
    }



    @Override
    public void loadData(boolean refresh) {
        // detailType starts as the Service product type value. For WZ, RW, PW, PZ, REM and MW it
        // becomes -value - 1, the bitwise complement. For example, a value of 2 becomes -3. SU
        // passes the plain value.
        int detailType = ProductTypeType.Service.getValue();
        if(DocumentType.getType(_document.getType()) == DocumentType.Wz ||
           DocumentType.getType(_document.getType()) == DocumentType.RW ||
           DocumentType.getType(_document.getType()) == DocumentType.PW ||
           DocumentType.getType(_document.getType()) == DocumentType.PZ ||
           DocumentType.getType(_document.getType()) == DocumentType.REM ||
           DocumentType.getType(_document.getType()) == DocumentType.Mw )
        {
            detailType = -detailType - 1;
        }
        // Loads detail lines for the document's warehouse. Clearing _loadData afterwards stops the
        // choice step from reloading existing documents on later passes.
        mDetailListComponent.loadData(_document.getWarehouseId(), null, detailType, null, refresh);
        _loadData = false;
    }

    @Override
    public void refreshCustomerCombo() throws Exception {
        // Null for MW, REM and header-only documents, which have no customer combo. Otherwise the
        // list is refreshed with the same DeleteProposal filter that is used when the combo is
        // built.
        if (_customerCombo != null) {
            final Entity customerEntity = new Entity(EntityType.Customer.getValue());
            final EntityData entityData = new EntityData();
            if (_document.getState() == EntityState.New) {
                entityData.setValue(customerEntity, "DeleteProposal", false);
            }
            _customerCombo.getManager().refresh(entityData);
        }
    }

    @Override
    public void duplicatePosition(DocumentDetail documentDetail) {
        // Duplicating a detail line is handled entirely by the detail list component.
        mDetailListComponent.duplicatePosition(documentDetail);
    }
}
