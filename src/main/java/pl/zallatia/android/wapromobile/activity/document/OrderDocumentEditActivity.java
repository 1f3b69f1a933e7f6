/*
 * Builds and drives the editing wizard for a document, with branches for recipient orders,
 * supplier orders, offers and REM, and shapes the layout by the document type, the application
 * variant, header-only mode and system parameters. The constructor creates a
 * customer-and-warehouse step, a details step, a header step and a closing step, assigns each a
 * wizard position, and installs a "next" handler that does per-step work. That work is loading
 * details after the first step, checking details and adding the delivery-address combo after the
 * second, and opening the document card window after a valid header. Controls write straight into
 * the shared document through property names. The header step must be built before the handler
 * first runs, because it creates the signature panel and the number/date panel and sets the
 * remarks flag. Currency controls in both steps share package fields and are shown or hidden
 * together whenever the currency changes.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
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
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarksService;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentPriority;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.HdrDiscountMode;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.service.MessageService;

public class OrderDocumentEditActivity extends BaseDocumentEditWizard
{
    /**
     * Label for the delivery-address combo, looked up once for the class through the translation
     * dictionary by a fixed key with a Polish fallback text.
     */
    final static private String DeliveryAddressText = Dictionary.getInstance().translate("966520a2-e775-4774-846f-d0c725f9a2ed", "Adres dostawy", ContextType.UserMessage);
    /**
     * Not final because it is created only when more than the header is shown; it stays null in
     * header-only mode.
     */
    private Step _stepChoseUserAndWarehouse;
    private final Step _stepBaseHeader;
    /**
     * Menu items handed in by the caller; each is placed on both the first-step panel and the
     * header panel, and only when it is not null.
     */
    private final MenuItem _menuDelete;
    private final MenuItem _menuErrors;
    /**
     * Tells addComboBox whether a delivery-address combo was already appended to _numberDatePanel,
     * so a repeated call removes the old one (the panel's last child) before adding a new one.
     */
    private boolean _isDeliveryComboBoxInitialized = false;
    /**
     * Currency combo of the header step; the first step's currency combo copies its selection
     * here. It stays null when the header is built without a currency section.
     */
    private ComboBox _currencyComboHeader;
    /**
     * Null in header-only mode, which refreshCustomerCombo checks before using it.
     */
    private ComboBox _customerCombo;
    private ComboBox _deliveryAddressComboBox;
    /**
     * First group panel of the header step, holding the number, dates, source number and remarks;
     * the delivery-address combo is appended to it last, which the remove-last-child logic depends
     * on.
     */
    private Panel _numberDatePanel;

    /**
     * Currency amount boxes of the header step, kept as fields so prepareControlsForValues can
     * show or hide them from either step; each stays null when its section is not built.
     */
    NumericTextBox currentPayCurrencyAmountTextBox;
    NumericTextBox currencyWorthGrossTextBox;
    NumericTextBox currencyWorthNetTextBox;

    /**
     * Click handler for the "add new customer" button of the customer combo. It first checks the
     * add right on customers. With the right, it flags on the application whether a recipient
     * (recipient order) or a supplier (supplier order) is requested, then opens the customer edit
     * window with request code 110. Other document types set neither flag. Without the right, the
     * message filled in by the access check is shown as a long toast.
     */
    private final View.OnClickListener _onClickButtonNewCustomer = view -> {
        try {
            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            StringBuffer msg = new StringBuffer();
            boolean hasAccess = accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, null, msg);

            if (hasAccess) {
                WaproMobileApplication application = (WaproMobileApplication) ((Activity) _context).getApplication();
                if (_document.getType() == DocumentType.ZamowienieOdb.getValue()) {
                    application.RequestRecipient = true;
                } else if (_document.getType() == DocumentType.ZamowienieDost.getValue()) {
                    application.RequestSupplier = true;
                }
                application.startActivityForResult(_context, WindowType.CustomerEdit, 110);
            } else {
                Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    };

    /**
     * Which steps exist and where they sit depends on the mode. Worked layouts: header-only gives
     * header 0 and summary 1; the storekeeper variant gives details 0, header 1 and summary 2; any
     * other variant keeps the positions set by the base constructor and adds the first step as
     * well.
     */
    OrderDocumentEditActivity(Context context, Wizard wizard, Document document, boolean onlyHeader, MenuItem menuDelete, MenuItem menuErrors) throws Exception
    {
        super(context, wizard, document, onlyHeader);
        _menuDelete = menuDelete;
        _menuErrors = menuErrors;

        if (_onlyHeader) {
            // Header-only mode needs two positions; -1 is used for the customer and details steps,
            // which are not created in this mode.
            _stepsCount = 2;
            _chooseUserStepIndex = -1;
            _detailsStepIndex = -1;
            _baseHeaderStepIndex = 0;
            _fakeSummaryStepIndex = 1;
        } else {
            // The first step is built even for the storekeeper variant, where it is never added to
            // the wizard, because stepOneFunc validates it.
            _stepChoseUserAndWarehouse = createChoseUserAndWarehouseStep();
            // On-stock figures in the details list start switched on only for recipient orders and
            // offers, and only when the ShowOnStockByDefault parameter is set.
            boolean showOnStockValue = (DocumentType.getType(document.getType()) == DocumentType.ZamowienieOdb
                || DocumentType.getType(document.getType()) == DocumentType.Offer)
                && ParameterManager.getBoolean(ParameterType.ShowOnStockByDefault);

            // Zmiana statusu zamowienia dla Magazynniera na 'Weryfikacji'
            if (_document.getStatus() == DocumentStatus.KPostponed.getValue() &&
                    (_document.getType() == DocumentType.ZamowienieDost.getValue() ||
                    _document.getType() == DocumentType.ZamowienieOdb.getValue()) &&
                        Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                // Only a postponed supplier or recipient order opened in the storekeeper variant
                // gets status value 10 here; the change is made on the document object and
                // announced by a short toast.
                _document.setStatus(10);
                Toast.makeText(_context, "Zamówienie zmieniło status do Weryfikacji", Toast.LENGTH_SHORT).show();
            }

            // Names of filter fields the details list keeps between uses; they are passed to the
            // base class before the details step is created.
            ArrayList<String> rememberedFilterData = new ArrayList<>(Arrays.asList("ActivePromotion", "StockAvailable", "WarehouseName", "CategoryId"));
            setRememberingFilterData(rememberedFilterData);
            Step stepDetails = createDetailsStep(" ", showOnStockValue);
            boolean isMobileStorekeeperVariant = Variant.getVariant() == ApplicationVariant.MobileStorekeeper;
            // The storekeeper variant skips the first step, moves details to the front and runs
            // the first-step work at once, since no "next" click on that step will ever come.
            if (!isMobileStorekeeperVariant) {
                _wizard.addControl(_stepChoseUserAndWarehouse, new ControlLayoutInfo(_chooseUserStepIndex, null));
            } else {
                _stepsCount = 3;
                _chooseUserStepIndex = -1;
                _detailsStepIndex = 0;
                _baseHeaderStepIndex = 1;
                _fakeSummaryStepIndex = 2;
                stepOneFunc();
            }
            _wizard.addControl(stepDetails, new ControlLayoutInfo(_detailsStepIndex, null));
        }
        // The header is built after the details step and before the closing step. Building it
        // creates _signaturePanel and sets AllowedWriteToRemarks, which the lines below and the
        // switch handler rely on.
        _stepBaseHeader = createBaseHeaderStep();
        if (_onlyHeader) {
            // In header-only mode the header opens the wizard, and the signature combo is added
            // now because the first-step branch of the handler, which normally adds it, has no
            // step to run for.
            _stepBaseHeader.setStepType(StepType.Begin);
            _signaturePanel.removeAllViews();
            addCustomerSignatureComboBox(null);
        }
        // Closing step marked End; the handler below returns false at the header and opens the
        // document card window instead of moving onto it.
        Step stepEnd = createFakeEndStep("Podsumowanie dokumentu");
        stepEnd.setStepType(StepType.End);

        // Both positions come from the indices chosen above for the current mode.
        _wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(_baseHeaderStepIndex, null));
        _wizard.addControl(stepEnd, new ControlLayoutInfo(_fakeSummaryStepIndex, null));


        // Runs on each "next" click, branching on the current position; the result of this lambda
        // is returned to the wizard as allowToSwitchToNextStep.
        OnSwitchClicked onSwitchClicked = () -> {
            // The configuration is loaded lazily on the first click because stepOneFunc reads
            // SortByDocumentPos from it.
            if (_appConfig == null) {
                _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
                _appConfig.loadPreferences();
            }

            int stepIndex = _wizard.getCurrentStepIndex();
            boolean allowToSwitchToNextStep = true;
            // The entity data is created on every click but filled only in the header branch.
            EntityData entityData = new EntityData();
            final Entity mainEntity = new Entity(EntityType.Document.getValue());

            // Usuwanie tekstu z pola uwagi, jesli zostal stamtad skopiowany
            if (AllowedWriteToRemarks != 0) {
                // Runs before any step work, so text added to the remarks after SeparatorInRemarks
                // by an earlier pass is taken out again and not duplicated when tech remarks are
                // rebuilt; the remarks are replaced only when compareTo shows that something was
                // removed.
                String thisDocRemarks = _document.getRemarks();
                String removedText = _document.removeFromDescriptionValidationText(thisDocRemarks, SeparatorInRemarks);
                if (thisDocRemarks.compareTo(removedText) != 0) {
                    _document.setRemarks(removedText);
                }
            }

            // krok 1 - klikniecie strzalki "dalej"
            if (_chooseUserStepIndex == stepIndex) {
                // After loading details, the signature panel is cleared and refilled, so going
                // back to this step and on again does not stack signature controls.
                stepOneFunc();
                try {
                    _signaturePanel.removeAllViews();
                    addCustomerSignatureComboBox(null);
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
            else if (_detailsStepIndex == stepIndex) {
                // krok 2 - klikniecie strzalki "dalej" ze szczegolami dokumentu
                allowToSwitchToNextStep = isDetailsCorrect();

                // Tech remarks are recomputed from the current remarks only while
                // AllowedWriteToRemarks is set, that is for orders and offers received for edit.
                if(AllowedWriteToRemarks > 0)
                    _document.setTechRemarks(_document.validateToMuchOrderForDescription(_document.getRemarks(), SeparatorInRemarks));
                // Zamowienie odbiorcy, dodaj adres dostawy po przejscu do naglowka
                if (_document.getType() == DocumentType.ZamowienieOdb.getValue()) {
                    // The delivery-address list depends on the customer chosen earlier, so for
                    // recipient orders the combo is rebuilt every time details are left for the
                    // header.
                    addComboBox();
                }
            }
            else if (_baseHeaderStepIndex == stepIndex) {
                // krok 3 - klikniecie strzalki "dalej" w naglowku dokumentu
                allowToSwitchToNextStep = false;

                // This branch never lets the wizard advance by itself. A valid header packs the
                // document with the title, step count and summary position into entity data and
                // opens the document card window for a result under the summary request code; an
                // invalid header reports the error on the wizard.
                if (_stepBaseHeader.validate()) {
                    _wizard.setupSteps();
                    WaproMobileApplication app = (WaproMobileApplication) ((BaseActivity) _context).getApplication();
                    entityData.addEntityElement(mainEntity, _document);
                    entityData.setValue(mainEntity, "IsReview", false);
                    entityData.setValue(mainEntity, "Title", "Podsumowanie dokumentu");
                    entityData.setValue(mainEntity, "StepsCount", _stepsCount);
                    // Passes the summary's position, e.g. 2 in the storekeeper layout or 1 in
                    // header-only mode.
                    entityData.setValue(mainEntity, "CurrentStepIndex", _fakeSummaryStepIndex);

                    // The data is stored under the card window's key before
                    // startActivityForResult, so it is in place when that window starts.
                    app.addContainerData(WindowType.DocumentCard.getValue(), entityData);
                    app.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());

                } else {
                    _wizard.validationError();
                }
            }
            return allowToSwitchToNextStep;
        };

        _wizard.setOnSwitchToNextClicked(onSwitchClicked);
    }

    @Override
    public void invalidateListViews() {
        // The preference flag is read and then reset to false, so each time it is set it causes
        // one refresh. When it is set and the combo exists, an open selection dialog is dismissed,
        // the combo is rebuilt so the list is read again, and it is clicked to reopen the choice.
        // If no combo exists yet, the flag is still reset.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_context);
        boolean refreshDeliveryAddressLst = sp.getBoolean("preferences_delivery_address_added", false);
        if (refreshDeliveryAddressLst) {
            sp.edit().putBoolean("preferences_delivery_address_added", false).apply();
            if (_deliveryAddressComboBox != null) {
                Dialog dialog = _deliveryAddressComboBox.getManager().getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                addComboBox();
                try {
                    _deliveryAddressComboBox.click();
                }
                catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }
    }

    @Override
    public void refreshDeliveryAddressComboBox() throws Exception {
        // Unlike addComboBox, this removes the panel's last child unconditionally and lets
        // failures reach the caller. It needs _deliveryAddressComboBox to exist and to be that
        // last child; after the rebuild the combo is opened again.
        _deliveryAddressComboBox.closeWindow();
        _numberDatePanel.removeViewAt(_numberDatePanel.getChildCount()-1);
        final Entity entity = new Entity(EntityType.DeliveryAddress.getValue());
        final EntityData filterData = new EntityData();
        // Only addresses of the document's current customer are listed.
        filterData.setValue(entity, "CustomerId", _document.getCustomerId());
        // Position 6 of the number/date panel, bound to the document's DeliveryAddressId and
        // listing entries by Name.
        _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(_context, _numberDatePanel, 6,
                _document, "DeliveryAddressId", RepositoryType.DeliveryAddressList, DeliveryAddressText, "Name",
                "DeliveryAddressId", EntityType.DeliveryAddress, false, null, null, filterData, null, true,
                (WaproMobileApplication)((BaseActivity)_context).getApplication());
        ComboBoxManager deliveryAddressComboBoxManager = _deliveryAddressComboBox.getManager();
        deliveryAddressComboBoxManager.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);
        _deliveryAddressComboBox.click();
    }

    private void addComboBox() {
        // The first call only appends; each later call first drops the panel's last child,
        // expected to be the combo added by the previous call.
        if (_isDeliveryComboBoxInitialized) {
            _numberDatePanel.removeViewAt(_numberDatePanel.getChildCount()-1);
        }
        Entity entity = new Entity(EntityType.DeliveryAddress.getValue());
        EntityData filterData = new EntityData();
        filterData.setValue(entity, "CustomerId", _document.getCustomerId());
        try {
            _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(_context,
                    _numberDatePanel, 6, _document, "DeliveryAddressId",
                    RepositoryType.DeliveryAddressList, DeliveryAddressText, "Name", "DeliveryAddressId",
                    EntityType.DeliveryAddress, false, null, null, filterData, null, true, (WaproMobileApplication)((BaseActivity)_context).getApplication());
            // When a customer is set but has no delivery address, a click on the combo goes to the
            // add-address flow instead of opening an empty list.
            DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
            if (_document.getCustomerId() != null
                    && !deliveryAddressRepository.existsDeliveryAddressForCustomer(_document.getCustomerId())) {
                _deliveryAddressComboBox.setOnClickListener(_addDeliveryAddressListener);
            }
        }
        catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        // The add-address option is put in the combo's menu whether or not the customer already
        // has addresses.
        ComboBoxManager deliveryAddressComboBoxManager = _deliveryAddressComboBox.getManager();
        deliveryAddressComboBoxManager.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);
        try {
            DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
            // Preselects the customer's default address only when findDefault returns one.
            DeliveryAddress defaultDeliveryAddress = deliveryAddressRepository.findDefault(_document.getCustomerId());
            if(defaultDeliveryAddress != null)
                deliveryAddressComboBoxManager.setSelectedValue(defaultDeliveryAddress.getDeliveryAddressId());
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        // Set even when building failed above, because that exception is only passed to the
        // handler.
        _isDeliveryComboBoxInitialized = true;
    }

    /**
     * Shared by the empty-list click and the menu option; errors go to the common exception
     * handler.
     */
    private final View.OnClickListener _addDeliveryAddressListener = view -> {
        try {
            addDeliveryAddress();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    };

    /**
     * Adding an address requires the modify right on customers, not the add right. With it, the
     * customer id is placed in container data under the address edit window's key and that window
     * is started without waiting for a result; without it, the message from the access check is
     * shown as a toast.
     */
    private void addDeliveryAddress() throws Exception {
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer msg = new StringBuffer();
        boolean hasAccess;
        hasAccess = accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, msg);

        if (hasAccess) {
            WaproMobileApplication application = (WaproMobileApplication) ((BaseActivity) _context).getApplication();
            EntityData entityData = new EntityData();
            Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
            entityData.setValue(deliveryAddressEntity, "CustomerId", _document.getCustomerId());
            application.addContainerData(WindowType.DeliveryAddressEdit.getValue(), entityData);
            application.startActivity(WindowType.DeliveryAddressEdit);
        } else {
            Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs only when the first step validates, and then only for a new document or when _loadData
     * is set. Because loadData clears _loadData, later passes over an existing document keep the
     * details already loaded.
     */
    private void stepOneFunc() throws Exception {
        if(_stepChoseUserAndWarehouse.validate()) {
            if (_loadData || _document.getState() == EntityState.New) {
                /*
                    Jesli dokument ma pozycje i parametr SortByDocumentPos = false
                    lub jest to dokument ktory ma zaznaczono ze nie ma pozycji
                    a ma atrybut o wartosci 'nie. 0 i -1'
                    to wlaczyc w widoku detali filtrowanie checkboxem - pozycje do fakturowania
                 */
                if ((_document.hasDetails() && !_appConfig.getValue("SortByDocumentPos", true)) ||
                        (_document.WithoutDetails() && _document.hasDetailsAttributeValue()))
                {
                    // Worked cases: a document with lines and SortByDocumentPos false turns the
                    // filter on; with lines and the setting true (the default when it is absent),
                    // the filter stays off unless the no-details-with-attribute case holds.
                    mDetailListComponent.filterSelectedPosition(true);
                }
                loadData(false);
            }
        }
    }

    /**
     * Builds the customer-and-warehouse step: an optional currency choice, the customer combo with
     * dependent filters, and the warehouse and contact-kind combos. Any exception goes to the
     * handler, and the step is returned with whatever was built before it.
     */
    private Step createChoseUserAndWarehouseStep()
    {
        Step step;
        step = WizardHelper.createStep(_context, "Wybór kontrahenta i magazynu", "Wybór kontrahenta i magazynu");
        try {
            Panel panel = WizardHelper.createPagePanel(_context);
            Panel groupPanel;
            if(_menuDelete != null)
            panel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            if (_menuErrors != null)
                panel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

            step.addControl(panel, new ControlLayoutInfo(0, null));

            WizardHelper.addDocumentTitle(_context, panel, _document);

            groupPanel = WizardHelper.createGroupPanel(_context);
            panel.addControl(groupPanel, new ControlLayoutInfo(1, null));

            {
                // ----------- Utworzenie filtrów techniczno-biznesowych ------------------
                ComboBox classificationFilter = BusinessFilterFactory.createComboFilter(_context,
                        RepositoryType.CustomerClassificationList,
                        "Klasyfikacja", "Name", "ClassificationId");
                ComboBox priceGroupFilter = BusinessFilterFactory.createComboFilter(_context,
                        RepositoryType.CustomerGroupList,
                        "Grupa cenowa", "Name", "GroupId");
                // The classification and price-group filters go to the customer combo as dependent
                // filters, paired by index with their key names; the list is sorted by Name
                // ascending.
                List<IControl> dependentFiltersControl = new ArrayList<>();
                List<String> dependentFilterNameKeys = new ArrayList<>();
                dependentFiltersControl.add(classificationFilter);
                dependentFilterNameKeys.add("ClassificationId");
                dependentFiltersControl.add(priceGroupFilter);
                dependentFilterNameKeys.add("GroupId");
                List<SortSpecification> sort = new ArrayList<>();
                sort.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

                //---------------- filtr ---------------------------------
                final EntityData filterData = new EntityData();
                final Entity entity = new Entity(EntityType.Customer.getValue());
                // The type filter applies only while a customer is being chosen, that is with no
                // customer yet or on a copied document. Offers and recipient orders use type 1,
                // supplier orders type 2, other types null, and DeleteProposal is fixed to false.
                if (_document.getCustomerId() == null || _document.isCopyDocument()) {
                    Integer customerType;
                    switch (DocumentType.getType(_document.getType())) {
                        case Offer:
                        case ZamowienieOdb:
                            customerType = 1;
                            break;
                        case ZamowienieDost:
                            customerType = 2;
                            break;
                        default:
                            customerType = null;
                            break;
                    }
                    filterData.setValue(entity, "CustomerTypeId", customerType);
                    filterData.setValue(entity, "DeleteProposal", false);

                }

                // The customer may change when none is set, or on a copy without customer context;
                // e.g. a copied document that has customer context gives false, and the combo
                // below is then disabled.
                boolean addCustomerMenuOptionEditable = (_document.getCustomerId() == null || ((_document.isCopyDocument()) ? !_document.hasCustomerContext() : false));
                // True exactly when no customer is set; passed as the combo helper's last
                // argument.
                boolean isDocumentCopy = _document.getCustomerId() == null;
                // A currency choice on this step appears only when OrdersInCurrency is 1 and the
                // type is not REM.
                int _isOrdersInCurrency = ParameterManager.getInteger(ParameterType.OrdersInCurrency, 0);
                if (_document.getType() == DocumentType.REM.getValue()) {
                    _isOrdersInCurrency = 0;
                }
                if(_isOrdersInCurrency == 1){
                    ComboBox comboBoxCurrency = WizardHelper.addRepositoryComboBoxControl(_context, groupPanel, 1, _document, "CurrencyId", RepositoryType.CurrencyList,
                            "Waluta dla produktów", "Symbol", "CurrencyId", true, null, true);

                    Label labelCurrencyValue = WizardHelper.addNumericLabelControl(_context, groupPanel, 2, null, null);
                    labelCurrencyValue.setGravity(Gravity.START);
                    labelCurrencyValue.setPadding(20, 10, 0, 20);
                    // A stored symbol other than PLN preselects its currency; a symbol with no
                    // match falls back to id 1 through getCurrencyId.
                    if (_document.getCurrencySymbol() != null && _document.getCurrencySymbol().equals("PLN") == false) {
                        int currencyId = getCurrencyId(_document.getCurrencySymbol());
                        comboBoxCurrency.setSelectedObject(currencyId);
                    }
                    // On a change, the rate label and currency boxes follow the new currency and
                    // the header combo is synced. The null check covers headers built without a
                    // currency section, e.g. for status KReceivedForEdit.
                    comboBoxCurrency.addOnSelectedChanged(() -> {
                        prepareControlsForValues(comboBoxCurrency.getSelectedText(), labelCurrencyValue);
                        if (_currencyComboHeader != null) {
                            _currencyComboHeader.setSelectedObject(getCurrencyId(comboBoxCurrency.getSelectedText()));
                        }
                    });
                }
                _customerCombo = WizardHelper.addRepositoryMultiRowComboBoxWithButtonControl(_context,
                        groupPanel, 2, _document, "CustomerId", RepositoryType.CustomerList,
                        "Kontrahent", "Name", "CustomerId", EntityType.Customer, true, dependentFiltersControl, dependentFilterNameKeys,
                        filterData, sort, addCustomerMenuOptionEditable, "Dodaj nowego kontrahenta  ", _onClickButtonNewCustomer, isDocumentCopy);
                _customerCombo.setEnableClear(false);
                CustomerChooseListener customerComboBoxListener = new CustomerChooseListener(_context, filterData);
                _customerCombo.setOnClickListener(customerComboBoxListener);

                // An existing customer is shown in the combo and locked unless the editable rule
                // above allows a change.
                if (_document.getCustomerId() != null) {
                    _customerCombo.setValue(_document.getCustomerId());
                    _customerCombo.setEnabled(addCustomerMenuOptionEditable);
                }


                // The warehouse list is filtered with ReadOnly 0, the combo is enabled according
                // to isEnableWarehouse, and clearing is turned off.
                final Entity entityWarehouse = new Entity(EntityType.Warehouse.getValue());
                final EntityData entityDataWarehouse = new EntityData();
                entityDataWarehouse.setValue(entityWarehouse, "ReadOnly", 0);

                ComboBox comboBoxWarehouse = WizardHelper.addRepositoryComboBoxControl(_context, groupPanel, 3, _document, "WarehouseId", RepositoryType.WarehouseList,
                        "Magazyn", "Name", "WarehouseId", true, entityDataWarehouse, _document.isEnableWarehouse());
                comboBoxWarehouse.setEnableClear(false);
            }
            // The contact kind gets its own group panel at position 2 of the page; clearing is
            // turned off as for the warehouse.
            Panel panelRouteKind = WizardHelper.createGroupPanel(_context);
            panel.addControl(panelRouteKind, new ControlLayoutInfo(2, null));
            ComboBox comboBoxRouteKindId = WizardHelper.addRepositoryComboBoxControl(_context, panelRouteKind, 0, _document, "RouteKindId", RepositoryType.RouteKindList,
                    "Rodzaj kontaktu", "RouteName", "RouteKindId", true, null, true);
            comboBoxRouteKindId.setEnableClear(false);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return step;
    }

    /**
     * Linear search over the currency list: the last entry whose symbol equals the given one wins,
     * and 1 is returned when none matches, e.g. "XYZ" with no such entry gives 1. The symbol must
     * not be null, since equals is called on it.
     */
    private int getCurrencyId(String symbol) throws Exception {
        int currencyId = 1;
        List<Currency> currencies = new CurrencyListRepository(null).getCurrencyList();
        for(Currency el : currencies) {
            if (symbol.equals(el.getSymbol())) {
                currencyId = el.getCurrencyId();
            }
        }
        return currencyId;
    }

    /**
     * Ustawia wartosci kontrolek po zmianie waluty lub jej kursu i przelicza wartosci brutto i netto
     * @param selectedCurrency symbol wybranej waluty
     * @param labelCurrencyValue wartosc lablel, ktore zawiera info o kursie walut
     */
    private void prepareControlsForValues(String selectedCurrency, Label labelCurrencyValue) throws Exception {
        // The PLN branch only hides controls and does not recalculate; each box is checked for
        // null because it exists only when the header step created it.
        if (FinancialDocument.isPLN(selectedCurrency)) {
            labelCurrencyValue.setVisible(false);
            if (currentPayCurrencyAmountTextBox != null)
                currentPayCurrencyAmountTextBox.setVisible(false);
            if (currencyWorthGrossTextBox != null)
                currencyWorthGrossTextBox.setVisible(false);
            if (currencyWorthNetTextBox != null)
                currencyWorthNetTextBox.setVisible(false);
        }
        else {
            labelCurrencyValue.setVisible(true);
            String label = "Kurs: " + _document.getCurrencyConverter() + " zł";
            labelCurrencyValue.setText(label);
            if (currentPayCurrencyAmountTextBox != null)
                currentPayCurrencyAmountTextBox.setVisible(true);
            if (currencyWorthGrossTextBox != null)
                currencyWorthGrossTextBox.setVisible(true);
            if (currencyWorthNetTextBox != null)
                currencyWorthNetTextBox.setVisible(true);
            _document.calculateValue();
        }
    }

    /**
     * Builds the header step: a number/date/remarks group, an amounts group, the postpone and
     * verification panels and the signature panel. It sets _numberDatePanel, _currencyComboHeader,
     * the currency box fields, AllowedWriteToRemarks and _signaturePanel. An exception goes to the
     * handler, and the step is returned as far as it was built.
     */
    private Step createBaseHeaderStep() {
        Step step;
        step = WizardHelper.createStep(_context, "Nagłówek", "Nagłówek");
        int _isOrdersInCurrency;
        boolean showPriceViewOnDocumentDetail = false;
        try {
            // A price-view value of 4 hides the net and gross amounts below; a failed lookup
            // leaves them shown.
            Integer documentDetailsPriceView = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);
            if ( documentDetailsPriceView != null && documentDetailsPriceView.equals(4) )
                showPriceViewOnDocumentDetail = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Panel panel = WizardHelper.createPagePanel(_context);
            if (_menuDelete != null)
                panel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            if (_menuErrors != null)
                panel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

            // Only orders and offers in the storekeeper variant get the reduced header; other
            // types in that variant get the full one.
            boolean isMobileStorekeeper = (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) &&
                    (
                    DocumentType.getType(_document.getType())  == DocumentType.ZamowienieOdb ||
                    DocumentType.getType(_document.getType()) == DocumentType.ZamowienieDost ||
                    DocumentType.getType(_document.getType()) == DocumentType.Offer); //panel dotyczy zamowienia lub oferty w MobileStorekeeper
            Panel groupPanel;
            groupPanel = WizardHelper.createGroupPanel(_context);
            _numberDatePanel = groupPanel;
            panel.addControl(groupPanel, new ControlLayoutInfo(0, null));
            WizardHelper.addTextBoxControl(_context, groupPanel, 1, _document, "Number", "Numer dokumentu", true, _document.isNumberEditable(), true);
            if (!isMobileStorekeeper)
            {
                // DocCreationDateChange, default 1. A value of 2 locks the issue date, 4 forbids
                // dates before a reference date and 3 forbids dates after it. The reference is the
                // system clock, except in MobileTrader, which uses the application's current date.
                // Any other value sets no limit.
                Integer parameterValue = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);
                final boolean isEnabled = parameterValue != 2;

                DatePickerView issueDateDatePickerView = WizardHelper.addDatePickerViewControl(_context, groupPanel, 2, _document, "IssueDate", "Data wystawienia", true, isEnabled);
                if (parameterValue == 4) {
                    Date minimumDocumentDate;//Minimalna data dokumentu, jesli parametr 4
                    minimumDocumentDate = Variant.getVariant() != ApplicationVariant.MobileTrader ?
                            new Date(System.currentTimeMillis()) :
                            Application.getInstance().getApplication().getCurrentDate();
                    issueDateDatePickerView.setMinDate(minimumDocumentDate);
                }
                if (parameterValue == 3) {
                    Date minimumDocumentDate;//Maksymalna data dokumentu, jesli parametr 3

                    minimumDocumentDate = Variant.getVariant() != ApplicationVariant.MobileTrader ?
                            new Date(System.currentTimeMillis()) :
                            Application.getInstance().getApplication().getCurrentDate();
                    issueDateDatePickerView.setMaxDate(minimumDocumentDate);
                }
                // Each change of the issue date shows a warning toast from MessageService, which
                // is told whether the variant is MobileTrader.
                issueDateDatePickerView.setOnSelectedChanged(() -> {
                    boolean isMobileTrader = Variant.getVariant() == ApplicationVariant.MobileTrader;
                    MessageService.showWarningDateToast(issueDateDatePickerView.getDate(), issueDateDatePickerView.getContext(), isMobileTrader);
                });
                WizardHelper.addDatePickerViewControl(_context, groupPanel, 3, _document, "CompletionDate", "Termin realizacji", true, true);
            }

        // The source order number appears for every type except offers. Its label reads as the
        // customer's order number for recipient orders and as the supplier's for others, and it is
        // read-only for orders in the storekeeper variant.
        if (_document.getType() != DocumentType.Offer.getValue()) {
                boolean editable = !(((DocumentType.getType(_document.getType()) == DocumentType.ZamowienieOdb) ||
                        (DocumentType.getType(_document.getType()) == DocumentType.ZamowienieDost) ||
                        (DocumentType.getType(_document.getType()) == DocumentType.Offer)) && Variant.getVariant() == ApplicationVariant.MobileStorekeeper);
                WizardHelper.addTextBoxControl(_context, groupPanel, 4, _document, "SourceDocNumber",
                        (_document.getType() == DocumentType.ZamowienieOdb.getValue()) ? "Numer zam. kontrahenta" : "Numer zam. dostawcy", false,
                        editable, false);
            }
            // The remarks picker and the Remarks box share position 4 with the source number.
            new DocRemarksService(_document.getType()).createDocRemarksControl(_context, groupPanel, 4, _document, null);
            WizardHelper.addMultiLineTextBoxControl(_context, groupPanel, 4, _document, "Remarks", "Uwagi", 3, false);
            // With ApplyCustomerRemarksToDocument set to 1, the customer's remarks are appended
            // once. E.g. document "abc" and customer "xyz" give "abc\n-\nxyz", an empty document
            // gives "-\nxyz", and a document already containing "xyz" is left alone, so rebuilding
            // the header does not repeat it.
            if (ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0) == 1) {
                Customer customer = _document.getCustomer();
                if (customer != null && customer.getRemarks() != null)
                    if (customer.getRemarks().length() > 0 && _document.getRemarks().contains(customer.getRemarks()) == false) {
                        String documentRemarks = _document.getRemarks();
                        documentRemarks = documentRemarks.length() > 0 ? documentRemarks + "\n" : documentRemarks;
                        documentRemarks = documentRemarks + "-\n" + customer.getRemarks();
                        _document.setRemarks(documentRemarks);
                    }
            }
            // Tech remarks are shown read-only; the code fills them through setTechRemarks.
            WizardHelper.addMultiLineTextBoxControl(_context, groupPanel, 5, _document, "TechRemarks",
                    "Uwagi techniczne", 2, false).setEnabled(false);

            //Czy jestesmy przy naglowku zamowienia w trybie edycji
            AllowedWriteToRemarks = 0;
            // The flag becomes 1 only for orders and offers in status KReceivedForEdit; the switch
            // handler and the verification listener then strip and rebuild tech remarks.
            if ((_document.getType() == DocumentType.ZamowienieOdb.getValue()
                    || _document.getType() == DocumentType.ZamowienieDost.getValue()
                    || _document.getType() == DocumentType.Offer.getValue()) &&
                    _document.getStatus() == DocumentStatus.KReceivedForEdit.getValue())
                AllowedWriteToRemarks = 1;

            groupPanel = WizardHelper.createGroupPanel(_context);
            panel.addControl(groupPanel, new ControlLayoutInfo(1, null));

            // The header's currency section is stricter than the first step's: it also needs a
            // status other than KReceivedForEdit.
            _isOrdersInCurrency = ParameterManager.getInteger(ParameterType.OrdersInCurrency, 0);
            if (_document.getType() == DocumentType.REM.getValue() || _document.getStatus() == DocumentStatus.KReceivedForEdit.getValue()) {
                _isOrdersInCurrency = 0;
            }
            Label labelCurrencyValue = null;
            if(_isOrdersInCurrency == 1){
                _currencyComboHeader = WizardHelper.addRepositoryComboBoxControl(_context, groupPanel, 1, _document, "CurrencyId", RepositoryType.CurrencyList,
                        "Waluta", "Symbol", "CurrencyId", true, null, true);

                labelCurrencyValue = WizardHelper.addNumericLabelControl(_context, groupPanel, 2, null, null);
                labelCurrencyValue.setGravity(Gravity.START);
                labelCurrencyValue.setPadding(20, 10, 0, 20);
                if (_document.getCurrencySymbol() != null && _document.getCurrencySymbol().equals("PLN") == false) {
                    // The same rule as getCurrencyId: the last matching symbol wins, with id 1
                    // when none matches.
                    List<Currency> currencies = new CurrencyListRepository(null).getCurrencyList();
                    int currencyId = 1;
                    for (Currency el : currencies) {
                        if (_document.getCurrencySymbol().equals(el.getSymbol())) {
                            currencyId = el.getCurrencyId();
                        }
                    }
                    if (_currencyComboHeader != null) {
                        _currencyComboHeader.setSelectedObject(currencyId);
                    }

                }
            }
            // REM gets no amount fields. Other types get net and gross (with currency twins at
            // positions 3 and 5) unless the price view is 4, and outside the storekeeper layout
            // also the advance (not for offers) and discount fields.
            boolean documentTypeIsREM = _document.getType() == DocumentType.REM.getValue();
            if (!documentTypeIsREM) {
                if (!showPriceViewOnDocumentDetail) {
                    if(_isOrdersInCurrency == 1){
                        currencyWorthNetTextBox = WizardHelper.addNumericTextBoxControl(_context, groupPanel, 3,
                                _document, "CurrencyWorthNet", "Netto w walucie", true, 2, true, false);
                    }
                    WizardHelper.addNumericTextBoxControl(_context, groupPanel, 4, _document, "WorthNet", "Netto",
                            true, 2, false, false);
                    if(_isOrdersInCurrency == 1){
                        currencyWorthGrossTextBox = WizardHelper.addNumericTextBoxControl(_context, groupPanel, 5, _document, "CurrencyWorthGross",
                                "Brutto w walucie", true, 2, true, false);
                    }
                    WizardHelper.addNumericTextBoxControl(_context, groupPanel, 6, _document, "WorthGross", "Brutto", true,
                            2, false, false);
                }
                if (!isMobileStorekeeper) {
                    if (_document.getType() != DocumentType.Offer.getValue()) {
                        if(_isOrdersInCurrency == 1) {
                            currentPayCurrencyAmountTextBox = WizardHelper.addNumericTextBoxControl(_context, groupPanel, 7,
                                    _document, "CurrentPayCurrencyAmount", "Zaliczka w walucie", true, 2, true, true);
                        }
                        WizardHelper.addNumericTextBoxControl(_context, groupPanel, 8, _document, "CurrentPayAmount",
                                "Zaliczka", true, 2, false, true);
                    }
                    // The discount is editable according to ChangeDiscountByHand; the mode combo
                    // maps its three labels, in order, to the three HdrDiscountMode values.
                    Boolean isDiscountModifiable = ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand);
                    WizardHelper.addNumericTextBoxControl(_context, groupPanel, 9, _document, "Discount", "Rabat/Narzut %", true,
                            2, true, isDiscountModifiable);
                    WizardHelper.addComboBoxControl(_context, groupPanel, 10, _document, "DiscountMode", "Łączenie rabatów",
                            new String[] {"Zmień na wszystkich pozycjach", "Zamień na pozycji gdy rabat = 0%", "Kumuluj z rabatem na pozycji"},
                            new Integer[] {HdrDiscountMode.KZmienNaWszystkichPozycjach.getValue(),
                                    HdrDiscountMode.KZmienGdyObecnyZerowy.getValue(), HdrDiscountMode.KKumulujZObecnym.getValue()}, true);

                }
            }
            // labelCurrencyValue is not null here, being created under the same condition. The
            // first call aligns visibility with the stored symbol, and the final copy lets the
            // lambda capture the label.
            if (_isOrdersInCurrency == 1) {
                prepareControlsForValues(_document.getCurrencySymbol(), labelCurrencyValue);
                Label finalLabelCurrencyValue = labelCurrencyValue;
                _currencyComboHeader.addOnSelectedChanged(() -> {
                    prepareControlsForValues(_currencyComboHeader.getSelectedText(), finalLabelCurrencyValue);
                });
            }
            // Reservation mode (automatic 1, manual 0) and reservation priority are offered only
            // for recipient orders outside the storekeeper layout.
            if (_document.getType() == DocumentType.ZamowienieOdb.getValue() && isMobileStorekeeper == false) {
                WizardHelper.addComboBoxControl(_context, groupPanel, 11, _document,
                        "AutoReservation", "Rezerwacja", new String[] {"Automatyczna", "Ręczna"}, new Integer[] {1, 0}, true);
                WizardHelper.addComboBoxControl(_context, groupPanel, 12, _document, "Priority",
                        "Priorytet rezerwacji", new String[] {"Wysoki", "Średni", "Niski"},
                        new Integer[] {DocumentPriority.KPriorityHigh.getValue(), DocumentPriority.KPriorityMedium.getValue(),
                                DocumentPriority.KPriorityLow.getValue()}, true);
            }

            Panel restartPanel = null;
            CheckBox restartCheckBox = null;
            // Offers have no postpone checkbox; for other types it gets its own panel and is kept
            // in a local so the verification listeners can reach it.
            if (_document.getType() != DocumentType.Offer.getValue()) {
                restartPanel = WizardHelper.createGroupPanel(_context);
                panel.addControl(restartPanel, new ControlLayoutInfo(2, null));
                restartCheckBox = WizardHelper.addCheckBoxControl(_context, restartPanel, 13, _document,
                        "IsPostponeDocument", "Czy zamówienie ma zostać odłożone?");
            }
            // The verification panel pairs a checkbox with a follow-up document combo that is
            // hidden until the box is checked.
            if(_document.isDocumentForVerify())
            {
                Panel verificationPanel = WizardHelper.createGroupPanel(_context);
                panel.addControl(verificationPanel, new ControlLayoutInfo(3, null));


                CheckBox verifyGroup = WizardHelper.addCheckBoxControl(_context, verificationPanel, 14, _document,
                        "VerificationEnded", "Czy zrealizować zamówienie na inny dokument?");


                String[] typeWzOrFV;//WZ,FV
                Integer[] valueForTypeWzOrFV;
                // Supplier orders offer PW or PZ; other types offer WZ or invoice plus WZ. In the
                // storekeeper variant with TradeDocumentVerifiedOffer other than 1, the invoice
                // label is dropped.
                if (_document.getType() == DocumentType.ZamowienieDost.getValue()) {
                    String[] type = {"Brak", "Dokument PW", "Dokument PZ"};
                    typeWzOrFV = type;
                    Integer[] value = {DocumentType.InvalidDocType.getValue(), DocumentType.PW.getValue(), DocumentType.PZ.getValue()};
                    valueForTypeWzOrFV = value;
                } else {
                    boolean additionalDocForVerifiedFromParameter = ParameterManager.getInteger(ParameterType.TradeDocumentVerifiedOffer, 1) == 1;
                    String[] type = { "Brak", "Tylko dokument WZ", "Faktura FV + dokument WZ" };
                    if ((!additionalDocForVerifiedFromParameter) && Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
                        type = new String[] { "Brak", "Tylko dokument WZ" };
                    typeWzOrFV = type;
                    Integer[] value = { DocumentType.InvalidDocType.getValue(), DocumentType.Wz.getValue(), DocumentType.Faktura.getValue() };
                    valueForTypeWzOrFV = value;
                }
                ComboBox wzOrFvComboBox = WizardHelper.addComboBoxControl(_context, verificationPanel, 15, _document,
                        "CreateAdditionalDocumentsAfterVerification", "Utwórz dodatkowo dokument:", typeWzOrFV, valueForTypeWzOrFV, true);
                wzOrFvComboBox.setVisible(false);

                CheckBox restartCheckBox_Localy = restartCheckBox;

                // Worked cases when checking: a recipient order whose canCreateWZorFV is false
                // gets None with the combo disabled, and its tech remarks are recomputed when
                // allowed; a recipient order that can create one gets WZ; a supplier order gets
                // PW. Unchecking resets to None and enables the combo again.
                verifyGroup.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                            wzOrFvComboBox.setVisible(isChecked);
                            if (isChecked) {
                                // The scroll is posted to run later on the step's queue, to the
                                // panel's offset plus the combo's offset within it.
                                step.post(() -> step.scrollTo((int) verificationPanel.getY() + (int) wzOrFvComboBox.getY()));

                                try {
                                    boolean showWzOrFv = _document.canCreateWZorFV();

                                    if(showWzOrFv == false && _document.getType() == DocumentType.ZamowienieOdb.getValue())
                                    {
                                        try {
                                            wzOrFvComboBox.getManager().setSelectedValue(DocumentType.InvalidDocType.getValue());
                                            wzOrFvComboBox.setEnabled(false);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    else if (_document.getType() == DocumentType.ZamowienieDost.getValue()) {
                                        wzOrFvComboBox.getManager().setSelectedValue(DocumentType.PW.getValue());
                                    } else if (_document.getType() == DocumentType.ZamowienieOdb.getValue()) {
                                        wzOrFvComboBox.getManager().setSelectedValue(DocumentType.Wz.getValue());
                                    }

                                    // Nie mozna utworzyc WZ/FV - bez dodatkowego dokumentu, odswiezenie uwag technicznych
                                    if(showWzOrFv == false && _document.getType() == DocumentType.ZamowienieOdb.getValue()) {
                                        try {
                                            wzOrFvComboBox.getManager().setSelectedValue(DocumentType.InvalidDocType.getValue());
                                            wzOrFvComboBox.setEnabled(false);
                                            if (AllowedWriteToRemarks > 0) {
                                                _document.setTechRemarks(_document.validateToMuchOrderForDescription(_document.getRemarks(), SeparatorInRemarks));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!isChecked) {
                                try {
                                    wzOrFvComboBox.getManager().setSelectedValue(DocumentType.InvalidDocType.getValue());
                                    wzOrFvComboBox.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );

                // Only supplier and recipient orders link the two boxes. Checking postpone hides
                // and unchecks verification and presets the combo to PW or WZ; unchecking shows
                // verification again.
                if ((restartCheckBox_Localy != null)) {
                    if ((_document.getType() == DocumentType.ZamowienieDost.getValue()) ||
                            (_document.getType() == DocumentType.ZamowienieOdb.getValue())) {
                        restartCheckBox_Localy.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                                    verifyGroup.setVisible(!isChecked);
                                    if (isChecked) {
                                        verifyGroup.setChecked(false);
                                        try {
                                            if (_document.getType() == DocumentType.ZamowienieDost.getValue()) {
                                                wzOrFvComboBox.getManager().setSelectedValue(DocumentType.PW.getValue());
                                            } else if (_document.getType() == DocumentType.ZamowienieOdb.getValue()) {
                                                wzOrFvComboBox.getManager().setSelectedValue(DocumentType.Wz.getValue());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }
                        );
                    }
                    // Documents received for edit start with postpone unchecked, set after the
                    // listener above is attached.
                    if (DocumentStatus.KReceivedForEdit.getValue() == _document.getStatus())
                        restartCheckBox_Localy.setChecked(false);
                }
            }
            // Created last on every header build; the constructor or the first-step branch of the
            // handler fills it with the signature combo.
            _signaturePanel = WizardHelper.createGroupPanel(_context);
            panel.addControl(_signaturePanel, new ControlLayoutInfo(2, null));

            step.addControl(panel, new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return step;
    }

    @Override
    public void loadData(boolean readOnly) {
        // Loads the detail list for the document's warehouse in the given read mode and clears
        // _loadData, so stepOneFunc reloads only when the flag is set again.
        mDetailListComponent.loadData(_document.getWarehouseId(), null, null, null, readOnly);
        _loadData = false;
    }

    @Override
    public void refreshCustomerCombo() throws Exception {
        // Does nothing when the first step was not built (header-only mode). The filter is rebuilt
        // by the same rules as when the combo was created, so for a set customer on a non-copied
        // document it stays empty.
        if (_customerCombo != null) {
            final EntityData filterData = new EntityData();
            final Entity entity = new Entity(EntityType.Customer.getValue());
            if (_document.getCustomerId() == null || _document.isCopyDocument()) {
                Integer customerType;
                switch (DocumentType.getType(_document.getType())) {
                    case Offer:
                    case ZamowienieOdb:
                        customerType = 1;
                        break;
                    case ZamowienieDost:
                        customerType = 2;
                        break;
                    default:
                        customerType = null;
                        break;
                }
                filterData.setValue(entity, "CustomerTypeId", customerType);
                filterData.setValue(entity, "DeleteProposal", false);

            }
            _customerCombo.getManager().refresh(filterData);
        }
    }

    @Override
    public void duplicatePosition(DocumentDetail documentDetail) {
        // Delegates the copy of a line to the detail list component.
        mDetailListComponent.duplicatePosition(documentDetail);
    }
}
