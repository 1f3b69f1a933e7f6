/*
 * Builds and drives the wizard that edits a trade document, with steps for customer and currency,
 * line items, header data (dates, contact, currency, payment, remarks) and a placeholder end step.
 * When more than the header is edited, the constructor adds the steps in order and registers
 * _switchToNextClicked. On each Next press that handler validates the current step; from the
 * header step it packs the document into EntityData and opens the summary card as a separate
 * activity. Every control binds by field name to the shared _document, and a customer change
 * refreshes the contact and payment-form combos. The delivery-address combo is rebuilt as the last
 * child of _numberDatePanel, and prepareControlsForValues switches the payment fields between PLN
 * and foreign-currency modes.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Data.DataRow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ConfirmDialog;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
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
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.service.MessageService;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Trade-document variant of the document wizard: it fills the step indexes and step objects
 * declared in BaseDocumentEditWizard and reacts to the Next button, customer changes, new
 * contacts, new delivery addresses and NIP lookups for receipts.
 */
public class TradeDocumentEditActivity extends BaseDocumentEditWizard {

    /**
     * Polish UI captions for step titles, field labels and buttons; StepEndTitle is also passed as
     * the Title of the summary card opened from the header step.
     */
    private static final String ContactLabel = "Odebrał(a)";
    private static final String NumberLabel = "Numer dokumentu";
    private static final String IssueDateLabel = "Data wystawienia";
    private static final String IssuePlaceLabel = "Miejsce wystaw.";
    private static final String SellDateLabel = "Data dostawy / wykonania usługi";
    private static final String RemarksLabel = "Uwagi";
    private static final String StepBaseHeaderTitle = "Nagłówek";
    private static final String StepDetailsTitle = "Pozycje";
    private static final String StepEndTitle = "Podsumowanie dokumentu";
    private static final String RouteKindName = "Rodzaj kontaktu";
    private static final String StepChoseUserAndWarehouse = "Wybór kontrahenta";
    private static final String CustomerName = "Kontrahent";
    private static final String FilterCustomerClassificationLabel = "Klasyfikacja";
    private static final String FilterCustomerTypeLabel = "Typ kontrahenta";
    private static final String FilterCustomerGroupLabel = "Grupa cenowa";
    private static final String PaymentDateLabel = "Data płatnosci";
    private static final String PaymentTermLabel = "Termin płatnosci (dni)";
    private static final String PaymentFormLabel = "Forma płatnosci";
    private static final String CurrencyLabel = "Waluta";
    private static final String DeliveryAddressLabel = "Adres dostawy";
    private static final String ButtonContactLabel = "Dodaj osobę kontaktową  ";
    private static final String CurrentPayAmountLabel = "Wpłata";
    private static final String WorthGrossLabel = "Wartość";
    private static final String DiscountLabel = "Rabat/Narzut %";

    /**
     * NIP typed in the receipt dialog; AddNewCustomer hands it to the application object for the
     * new-customer form and then resets it to "".
     */
    private String NewCustomerSetNIP = "";
    /**
     * Receipt NIP dialog built by createEditBoxDialog; both of its button handlers dismiss it
     * through this field.
     */
    private Dialog _answerDialog;
    private final MessageDialog _dialogCustomerInvalid = null;
    /**
     * Button captions for the NIP dialog, looked up in the Dictionary once at class load with the
     * Polish text as fallback.
     */
    private final static String Select = Dictionary.getInstance().translate("9e626976-ad34-4db5-ac1e-7182131e6d8d", "Potwierdź", ContextType.UserMessage);
    private final static String Cancel = Dictionary.getInstance().translate("832e8ed7-35ff-4dff-bd6c-c75478c58940", "Pomiń", ContextType.UserMessage);

    private ComboBox _customerCombo;
    private ComboBox _customerContactCombo;
    private ComboBox _headerCurrencyCombo;
    private ComboBox _paymentFormCombo;
    private ComboBox _deliveryAddressComboBox;
    private final static String DeliveryAddressText = Dictionary.getInstance().translate("966520a2-e775-4774-846f-d0c725f9a2ed", "Adres dostawy", ContextType.UserMessage);
    /**
     * Customer and currency step; it stays null when only the header is edited, because the
     * constructor then skips creating it.
     */
    private Step _stepChoseUserAndWarehouse;
    private final Step _stepBaseHeader;
    /**
     * Group panel of the header step; the delivery-address combo is kept as its last child, so the
     * rebuild code can drop it with removeViewAt(childCount - 1).
     */
    private Panel _numberDatePanel;
    private final MenuItem _menuDelete;
    private final MenuItem _menuErrors;
    Label labelNip = null;
    /**
     * Set after the first addComboBox call, so later calls first remove the previous delivery
     * combo instead of stacking a second one.
     */
    private boolean _isDeliveryComboBoxInitialized = false;

    /**
     * Click handler shared by the delivery-address combo and its add-address menu option;
     * exceptions go to ExceptionHandler so a failing access check or start does not escape the
     * click.
     */
    private final View.OnClickListener _addDeliveryAddressListener = view -> {
        try {
            addDeliveryAddress();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    };

    /**
     * Next-button handler; the boolean it returns is handed back to the wizard as isChange, and
     * for the header step it is false because the summary opens as its own activity.
     */
    private final OnSwitchClicked _switchToNextClicked = (OnSwitchClicked) () -> {
        // App configuration is loaded lazily on the first Next press, because the customer step
        // reads SortByDocumentPos from it.
        if (_appConfig == null) {
            _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
            _appConfig.loadPreferences();
        }
        int currentStepIndex = _wizard.getCurrentStepIndex();
        boolean isChange = true;

        EntityData entityData = new EntityData();
        Entity entity = new Entity(EntityType.Document.getValue());

        // Leaving the customer step: the item list is reloaded only when the step validates and
        // either a reload is pending (_loadData) or the document is new.
        if (currentStepIndex == _chooseUserStepIndex) {
            if (_stepChoseUserAndWarehouse.validate()) {
                if (_loadData || _document.getState() == EntityState.New) {
                    // Existing items are filtered to the selected ones before the reload when the
                    // document already has details and SortByDocumentPos is switched off.
                    if ((_document.hasDetails() && _appConfig.getValue("SortByDocumentPos", true) == false)) {
                        mDetailListComponent.filterSelectedPosition(true);
                    }
                    loadData(false);
                }
            }
            // Re-applies the currency mode for the chosen document currency without a rate label,
            // so the header payment fields match it before the header step is shown.
            prepareControlsForValues(_document.getCurrencySymbol(), null, true);
        } else if (currentStepIndex == _detailsStepIndex) {
            // Leaving the items step: isDetailsCorrect decides the result, and the delivery combo
            // and signature combo are rebuilt because the customer picked earlier may have
            // changed.
            isChange = isDetailsCorrect();
            addComboBox();
            try {
                _signaturePanel.removeAllViews();
                addCustomerSignatureComboBox(null);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        } else if (currentStepIndex == _baseHeaderStepIndex) {

            // Leaving the header step ends in an activity start, not a step switch, so isChange
            // starts as false; isValidate drops to false only on the stale-exchange-rate case
            // below.
            isChange = false;
            boolean isValidate = true;


            // Cash-limit checks run only for cash payments, and only when the CashLimitDocs
            // parameter is set and not zero.
            if (_document.isPaidByCash()) {
                String currency = _document.getCurrencySymbol();
                BigDecimal worthGross = _document.getWorthGross();
                BigDecimal cashLimit = ParameterManager.getBigDecimal(ParameterType.CashLimitDocs);
                if (cashLimit != null && !cashLimit.equals(new BigDecimal("0"))) {
                    // A gross value above the limit blocks the step outright; for example a limit
                    // of 15000 and a value of 15000.01 shows the blocking message and returns
                    // false.
                    if (worthGross.compareTo(cashLimit) > 0) {
                        MessageDialog dialog = new MessageDialog();
                        dialog.createDialog(_context, "Limit gotówkowy", "Zatwierdzenie niemożliwe. \n\nPrzekroczona wartość, po której następuje blokada wystawienia dokumentu gotówkowego.");
                        dialog.setCancelButtonText("OK");
                        dialog.showDialog();
                        return false;
                    }
                    // For a non-PLN document the limit-to-value ratio is computed to 10 places; a
                    // limit of 15000 and a value of 14800 give 1.0135, below 1.02, so the
                    // replication date is checked, while 14000 gives 1.0714 and skips the check.
                    if ((currency != null && !currency.equals("PLN")) && worthGross.signum() != 0) {
                        // sprawdzenie ryzyka przekroczenia
                        BigDecimal cCash = cashLimit.divide(worthGross, 10, RoundingMode.HALF_UP);
                        if (cCash.compareTo(new BigDecimal("1.02")) < 0) {
                            // The last replication end date is compared with today by day, month
                            // and year; any difference marks the check as failed, and when no
                            // replication row exists the check passes.
                            DataRow data = (new SynchInfoRepository(null)).getLastReplicationInfo();
                            if (data != null) {
                                String dStr = data.getValueAsString("LastSynchDateEnd");
                                Date d1 = SqlDateFormatter.parse(dStr);
                                Date d2 = new Date();
                                if (d1.getDate() != d2.getDate() || d1.getMonth() != d2.getMonth()
                                        || d1.getYear() != d2.getYear()) {
                                    isValidate = false;
                                }
                            }
                            // On a failed check the user is warned that the converted value may
                            // pass the limit; the "Dalej" (continue) button still validates the
                            // header and opens the summary with the same data as the normal path
                            // below, while "Nie" just closes the dialog.
                            if (!isValidate) {

                                WaproMobileApplication waproMobileApplication = (WaproMobileApplication) ((BaseActivity)_context).getApplication();
                                QuestionDialog dialog = new QuestionDialog("Dalej", "Nie");

                                OnClickListener yesClickListenter = view -> {
                                    if (TradeDocumentEditActivity.this._stepBaseHeader.validate()) {
                                        _wizard.setupSteps();

                                        entityData.addEntityElement(entity, _document);
                                        entityData.setValue(entity, "IsReview", false);
                                        entityData.setValue(entity, "Title", StepEndTitle);
                                        entityData.setValue(entity, "StepsCount", _stepsCount);
                                        entityData.setValue(entity, "CurrentStepIndex", _fakeSummaryStepIndex);
                                        waproMobileApplication.addContainerData(WindowType.DocumentCard.getValue(), entityData);
                                        waproMobileApplication.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                                        dialog.close();
                                    } else {
                                        _wizard.validationError();
                                    }
                                    return false;
                                };

                                dialog.showDialog(_context, "Limit gotówkowy", "Wartość dokumentu zbliża się do limitu gotówkowego, a data ostatniej replikacji nie zgadza się z datą dzisiejszą. \n\nKurs walut może być nie aktualny, co powoduje możliwość przekroczenia limitu.", yesClickListenter, null);

                                // Returns here so the normal summary path below does not also run
                                // while the question dialog is open.
                                return false;

                            }
                        }
                    }
                }

            }


            // Normal path: the header is validated, the steps are set up, and the document goes
            // into the application container under the DocumentCard key with IsReview false, the
            // title, the step count and the fake summary index, which the summary activity started
            // next reads.
            if (TradeDocumentEditActivity.this._stepBaseHeader.validate()) {
                _wizard.setupSteps();

                WaproMobileApplication application = (WaproMobileApplication) ((BaseActivity)_context).getApplication();

                EntityData entData = new EntityData();
                entData.addEntityElement(entity, _document);
                entData.setValue(entity, "IsReview", false);
                entData.setValue(entity, "Title", StepEndTitle);
                entData.setValue(entity, "StepsCount", _stepsCount);
                entData.setValue(entity, "CurrentStepIndex", _fakeSummaryStepIndex);

                application.addContainerData(WindowType.DocumentCard.getValue(), entData);

                application.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
            } else {
                _wizard.validationError();
            }
        }
        return isChange;
    };

    /**
     * Fired by the document when its customer changes, so the contact list and the audited
     * payment-form list follow the new customer.
     */
    private final OnValueChange _onCustomerChange = () -> {
        refreshComboBoxContact(null);
        refreshComboBoxPaymentForm();
    };

    /**
     * Step order matters: the customer and items steps are created first, the header step next (it
     * creates _signaturePanel and the payment text boxes), then the end step, and only then is the
     * Next handler attached.
     */
    public TradeDocumentEditActivity(Context context, Wizard wizard, Document document, boolean onlyHeader, MenuItem menuDelete, MenuItem menuErrors) throws Exception {
        super(context, wizard, document, onlyHeader);

        _menuDelete = menuDelete;
        _menuErrors = menuErrors;

        _document.setOnCustomerChange(_onCustomerChange);

        // Header-only mode has two steps, the header at index 0 and the summary at index 1; the
        // index -1 values keep the customer and items branches of the Next handler from matching.
        if (_onlyHeader) {
            _stepsCount = 2;
            _chooseUserStepIndex = -1;
            _detailsStepIndex = -1;
            _baseHeaderStepIndex = 0;
            _fakeSummaryStepIndex = 1;
        } else {

            _stepChoseUserAndWarehouse = createChoseUserAndWarehouseStep();
            _wizard.addControl(_stepChoseUserAndWarehouse, new ControlLayoutInfo(_chooseUserStepIndex, null));
            final Step stepDetails = createDetailsStep(StepDetailsTitle, ParameterManager.getBoolean(ParameterType.ShowOnStockByDefault));

            _wizard.addControl(stepDetails, new ControlLayoutInfo(_detailsStepIndex, null));
        }

        _stepBaseHeader = createBaseHeaderStep();

        // In header-only mode the header step is the first page, so it is marked as Begin and the
        // signature combo is added here instead of when leaving the items step.
        if (_onlyHeader) {
            _stepBaseHeader.setStepType(StepType.Begin);
            _signaturePanel.removeAllViews();
            addCustomerSignatureComboBox(null);
        }
        _wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(_baseHeaderStepIndex, null));

        final Step stepEnd = createFakeEndStep(StepEndTitle);
        stepEnd.setStepType(StepType.End);
        _wizard.addControl(stepEnd, new ControlLayoutInfo(_fakeSummaryStepIndex, null));
        _wizard.setOnSwitchToNextClicked(_switchToNextClicked);


        // When sales below stock are not allowed, checkSaleBelowStock(false) is run once at
        // creation; a failure shows a warning whose confirm button cancels the whole wizard.
        if (ParameterManager.getBoolean(ParameterType.SaleBelowStock) == false) {
            boolean isCorrect = checkSaleBelowStock(false);
            if (isCorrect == false) {
                showConfirmDialog();
            }
        }
    }

    /**
     * Closes the open delivery combo, drops it from the end of _numberDatePanel and adds a fresh
     * one filtered by the current CustomerId, then opens it with click so the user sees the new
     * list at once.
     */
    @Override
    public void refreshDeliveryAddressComboBox() throws Exception {
        _deliveryAddressComboBox.closeWindow();
        final int controlCnt = _numberDatePanel.getChildCount();
        _numberDatePanel.removeViewAt(controlCnt - 1);
        Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
        final EntityData additionalParamsDeliveryAddress = new EntityData();
        additionalParamsDeliveryAddress.setValue(deliveryAddressEntity, "CustomerId", _document.getCustomerId());
        _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(_context, _numberDatePanel, 6, _document, "DeliveryAddressId", RepositoryType.DeliveryAddressList, DeliveryAddressText, "Name", "DeliveryAddressId", EntityType.DeliveryAddress, false, null, null, additionalParamsDeliveryAddress, null, true, (WaproMobileApplication) ((BaseActivity)_context).getApplication());

        ComboBoxManager manager = _deliveryAddressComboBox.getManager();
        manager.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);
        _deliveryAddressComboBox.click();
    }

    /**
     * Rebuilds the delivery-address combo for the current customer and preselects the customer's
     * default address when one exists.
     */
    private void addComboBox() {
        if (_isDeliveryComboBoxInitialized) {
            final int controlCnt = _numberDatePanel.getChildCount();
            _numberDatePanel.removeViewAt(controlCnt - 1);
        }
        Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
        final EntityData additionalParamsDeliveryAddress = new EntityData();
        additionalParamsDeliveryAddress.setValue(deliveryAddressEntity, "CustomerId", _document.getCustomerId());
        try {
            _deliveryAddressComboBox = WizardHelper.addRepositoryMultiRowComboBoxControlWithApp(_context, _numberDatePanel, 6, _document, "DeliveryAddressId", RepositoryType.DeliveryAddressList, DeliveryAddressText, "Name", "DeliveryAddressId", EntityType.DeliveryAddress, false, null, null, additionalParamsDeliveryAddress, null, true, (WaproMobileApplication) ((BaseActivity)_context).getApplication());
            DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);

            // A customer with no delivery address gets a combo whose click opens the add-address
            // screen directly instead of an empty list.
            if (_document.getCustomerId() != null) {
                if (!deliveryAddressRepository.existsDeliveryAddressForCustomer(_document.getCustomerId())) {
                    _deliveryAddressComboBox.setOnClickListener(_addDeliveryAddressListener);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        // If creating the combo threw, _deliveryAddressComboBox still holds the previous instance
        // or null, and these lines then act on that value.
        ComboBoxManager manager = _deliveryAddressComboBox.getManager();
        manager.setAddDeliveryAddressMenuOption(true, _addDeliveryAddressListener);
        try {
            DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
            DeliveryAddress defDeliveryAddress = deliveryAddressRepository.findDefault(_document.getCustomerId());
            if (defDeliveryAddress != null) {
                manager.setSelectedValue(defDeliveryAddress.getDeliveryAddressId());
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }


        _isDeliveryComboBoxInitialized = true;
    }

    /**
     * Opening the delivery-address editor needs modify rights on customers; the customer id is
     * passed through the application container under the DeliveryAddressEdit key, and a refused
     * check shows the error text collected by CheckAccessDefinition.
     */
    private void addDeliveryAddress() throws Exception {
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer errorText = new StringBuffer();
        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, errorText)) {
            WaproMobileApplication application = (WaproMobileApplication) ((BaseActivity)_context).getApplication();
            EntityData entityData = new EntityData();
            Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
            entityData.setValue(deliveryAddressEntity, "CustomerId", _document.getCustomerId());

            application.addContainerData(WindowType.DeliveryAddressEdit.getValue(), entityData);
            application.startActivity(WindowType.DeliveryAddressEdit);
        } else {
            Toast.makeText(_context, errorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs when list views are invalidated; when the "preferences_delivery_address_added" flag is
     * set, it clears the flag first so the rebuild happens once, closes any open combo dialog,
     * rebuilds the combo and reopens it to show the new address.
     */
    @Override
    public void invalidateListViews() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(_context);
        if (preference.getBoolean("preferences_delivery_address_added", false)) {
            preference.edit().putBoolean("preferences_delivery_address_added", false).apply();
            if (_deliveryAddressComboBox != null) {
                final Dialog dialog = _deliveryAddressComboBox.getManager().getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                addComboBox();
                try {
                    _deliveryAddressComboBox.click();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        }
    }

    /**
     * Warns that the document issues more than is in stock and that approval is impossible;
     * _yesClick then cancels the wizard without a further message.
     */
    private void showConfirmDialog() throws Exception {
        new ConfirmDialog().showDialog(_context, "Ostrzeżenie", "Na dokumencie znajdują się wydania powyżej stanu.\nZatwierdzenie niemożliwe.", _yesClick);
    }

    private final OnClickListener _yesClick = view -> {
        _wizard.cancelWizardWithoutMessage();
        return true;
    };

    /**
     * Cancel button of the receipt NIP dialog: skipping the NIP still leads to the full
     * new-customer form.
     */
    private final OnClickListener _cancelAnswerDialogClick = view -> {
        handleCancelAnswerDialog();
        return true;
    };

    /**
     * Reloads the contact combo filtered by the document's current customer; a given contactId is
     * set on the document after the refresh so the new contact is the one selected.
     */
    public void refreshComboBoxContact(Integer contactId) throws Exception {
        if (_customerContactCombo != null) {
            EntityData additionalParams = new EntityData();
            Entity entity = new Entity(EntityType.CustomerContact.getValue());
            additionalParams.setValue(entity, "CustomerId", _document.getCustomerId());
            _customerContactCombo.getManager().refresh(additionalParams);
            if (contactId != null)
                _document.setContactId(contactId);
        }
    }

    /**
     * Only the audited payment-form list depends on the customer, so the refresh happens only when
     * AuditOfPayments is on and uses the customer's default payment form as the filter.
     */
    private void refreshComboBoxPaymentForm() throws Exception {
        if (_paymentFormCombo != null && ParameterManager.getBoolean(ParameterType.AuditOfPayments)) {
            EntityData additionalParams = new EntityData();
            Entity entity = new Entity(EntityType.PaymentForm.getValue());
            additionalParams.setValue(entity, "PaymentFormId", _document.getCustomer().getDefPaymentFormId());
            _paymentFormCombo.getManager().refresh(additionalParams);
        }
    }

    /**
     * For a new document the customer list is limited to rows with DeleteProposal false, the same
     * filter the customer step applies.
     */
    @Override
    public void refreshCustomerCombo() throws Exception {
        if (_customerCombo != null) {
            EntityData additionalParams = new EntityData();
            Entity entity = new Entity(EntityType.Customer.getValue());
            if (_document.getState() == EntityState.New) {
                additionalParams.setValue(entity, "DeleteProposal", false);
            }
            _customerCombo.getManager().refresh(additionalParams);
        }
    }

    private final View.OnClickListener _onClickButtonNewContact = view -> addCustomerContact();

    /**
     * A contact can be added only after a customer is chosen; its id goes through the application
     * container and the result comes back under the CUSTOMER_CONTACT request code.
     */
    private void addCustomerContact() {
        if (_document.getCustomerId() != null) {
            WaproMobileApplication application = Application.getInstance().getApplication();
            EntityData entData = new EntityData();
            Entity entity = new Entity(EntityType.CustomerContact.getValue());
            entData.setValue(entity, "CustomerId", _document.getCustomerId());

            application.addContainerData(WindowType.CustomerContactEdit.getValue(), entData);
            application.startActivityForResult(_context, WindowType.CustomerContactEdit, FakeStepType.CUSTOMER_CONTACT.getValue());
        } else {
            Toast.makeText(_context, "Najpierw wybierz Kontrahenta", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For receipts (Paragon) the add button first asks for a NIP to reuse an existing customer;
     * other document types go straight to the new-customer form.
     */
    private final View.OnClickListener _onClickButtonNewCustomer = view -> {
        if (_document.getType() == DocumentType.Paragon.getValue()) {
            AddOnlyNipQuestion();
        }
        else {
            AddNewCustomer();
        }
    };


    private void AddOnlyNipQuestion() {
        try {
            _answerDialog = createEditBoxDialog();
            if (_answerDialog != null) {
                _answerDialog.show();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Needs add rights on customers; a pending NIP from the receipt dialog is placed on the
     * application object for the customer form and cleared here, and the form starts with request
     * code 110.
     */
    private void AddNewCustomer() {
        try {
            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            StringBuffer errorText = new StringBuffer();
            if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, null, errorText)) {

                WaproMobileApplication application = (WaproMobileApplication)((Activity) _context).getApplication();
                if (!NewCustomerSetNIP.isEmpty() && (NewCustomerSetNIP.length() > 0)) {
                    application.NewCustomerNip = NewCustomerSetNIP;
                    NewCustomerSetNIP = "";
                }

                application.startActivityForResult(_context, WindowType.CustomerEdit, 110);
            } else {
                Toast.makeText(_context, errorText, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Page layout: menu items, the document title, a group with the product currency, rate label
     * and customer combo, then a group with the contact kind; exceptions are handled inside so a
     * partly built step is still returned.
     */
    private Step createChoseUserAndWarehouseStep() {
        Entity documentEntity;
        Step step = WizardHelper.createStep(_context, StepChoseUserAndWarehouse, StepChoseUserAndWarehouse);

        try {
            EntityData additionalParams;
            final Panel panel = WizardHelper.createPagePanel(_context);
            if (_menuDelete != null) {
                panel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }
            if (_menuErrors != null) {
                panel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
            }
            step.addControl(panel, new ControlLayoutInfo(0, null));

            WizardHelper.addDocumentTitle(_context, panel, _document);

            Panel groupPanel = WizardHelper.createGroupPanel(_context);
            panel.addControl(groupPanel, new ControlLayoutInfo(1, null));

            // The filter controls and filterFieldNames are parallel lists, so the n-th control
            // filters on the n-th field name and both must keep the same order.
            List<IControl> list = new ArrayList<IControl>();
            List<String> filterFieldNames;

            filterFieldNames = new ArrayList<String>();

            list.add(BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerClassificationList, FilterCustomerClassificationLabel, "Name", "ClassificationId"));
            filterFieldNames.add("ClassificationId");

            list.add(BusinessFilterFactory.createCustomerTypeFilter(_context, FilterCustomerTypeLabel, "Name", "CustomerTypeId"));
            filterFieldNames.add("CustomerTypeId");

            list.add(BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerGroupList, FilterCustomerGroupLabel, "Name", "GroupId"));
            filterFieldNames.add("GroupId");

            List<SortSpecification> baseList = new ArrayList<SortSpecification>();
            baseList.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

            documentEntity = new Entity(EntityType.Customer.getValue());
            additionalParams = new EntityData();
            if (_document.getState() == EntityState.New) {
                additionalParams.setValue(documentEntity, "DeleteProposal", false);
            }
            // The customer can be changed when the document has no customer, or when it is a copy
            // without customer context; otherwise the combo is locked.
            boolean isEnable;
            boolean showBtnAdd = false;
            if (_document.getCustomerId() != null) {
                if (!_document.isCopyDocument() || _document.hasCustomerContext()) {
                    isEnable = false;
                } else {
                    isEnable = true;
                }
            } else {
                isEnable = true;
            }

            if (_document.getCustomerId() == null) {
                showBtnAdd = true;
            }

            // The product currency combo binds to the same CurrencyId field as the header currency
            // combo; a stored non-PLN symbol preselects its id and shows the rate.
            final ComboBox currencyCombo = WizardHelper.addRepositoryComboBoxControl(_context, groupPanel, 1, _document, "CurrencyId", RepositoryType.CurrencyList, "Waluta dla produktów", "Symbol", "CurrencyId", false, null, true);
            final Label currentRateValue = WizardHelper.addNumericLabelControl(_context, groupPanel, 2, null, null);
            currentRateValue.setGravity(Gravity.START);
            currentRateValue.setPadding(20, 10, 0, 20);

            String symbol = (new DocumentRepository(null)).getDocCurrencySymbol(_document.getDocumentId());
            if (symbol != null) {
                if (!symbol.equals("PLN")) {
                    int currencyId = getCurrencyId(symbol);
                    currencyCombo.setSelectedObject(currencyId);
                    prepareControlsForValues(symbol, currentRateValue, true);
                }
            }

            // Picking a product currency updates the rate label and, once the header step exists,
            // moves the header currency combo to the same id so both stay in step.
            currencyCombo.addOnSelectedChanged(() -> {
                prepareControlsForValues(currencyCombo.getSelectedText(), currentRateValue, true);
                if (_headerCurrencyCombo != null) {
                    int currencyId = getCurrencyId(currencyCombo.getSelectedText());
                    _headerCurrencyCombo.setSelectedObject(currencyId);
                }
            });

            _customerCombo = WizardHelper.addRepositoryMultiRowComboBoxWithButtonControl(_context, groupPanel, 3, _document, "CustomerId", RepositoryType.CustomerList, CustomerName, "Name", "CustomerId", EntityType.Customer, true, list, filterFieldNames, additionalParams, baseList, isEnable, "Dodaj nowego kontrahenta  ", _onClickButtonNewCustomer, showBtnAdd);

            // Clearing is disabled so a chosen customer can only be replaced, not removed.
            _customerCombo.setEnableClear(false);

            CustomerChooseListener onCustomerChoose = new CustomerChooseListener(_context, additionalParams);

            _customerCombo.setOnClickListener(onCustomerChoose);

            if (_document.getCustomerId() != null) {
                _customerCombo.setValue(_document.getCustomerId());
                _customerCombo.setEnabled(isEnable);
            }


            Panel localGroupPanel = WizardHelper.createGroupPanel(_context);
            panel.addControl(localGroupPanel, new ControlLayoutInfo(2, null));

            final ComboBox routeKindCombo = WizardHelper.addRepositoryComboBoxControl(_context, localGroupPanel, 0, _document, "RouteKindId", RepositoryType.RouteKindList, RouteKindName, "RouteName", "RouteKindId", true, null, true);
            routeKindCombo.setEnableClear(false);

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return step;
    }

    /**
     * Returns the id of the currency whose symbol equals the given one, the last match if several
     * match, and 1 when none matches or the list is empty.
     */
    private int getCurrencyId(String symbol) throws Exception {
        int currencyId = 1;
        CurrencyListRepository currencyListRepository = new CurrencyListRepository(null);
        List<Currency> currencies = currencyListRepository.getCurrencyList();
        for (Currency currency : currencies)
        { if (symbol.equals(currency.getSymbol())) currencyId = currency.getCurrencyId(); }

        return currencyId;
    }

    /**
     * Payment and value boxes of the header step, created in createBaseHeaderStep and shown,
     * hidden or locked by prepareControlsForValues.
     */
    NumericTextBox currentPayCurrencyAmountTextBox;
    NumericTextBox currentPayAmountTextBox;
    NumericTextBox currencyWorthGrossTextBox;
    NumericTextBox worthGrossTextBox;

    /**
     * Header page: a group with number, dates, place, contact, remark templates and remarks, a
     * group with currency, values, discount and payment fields, and the signature panel; the
     * delivery combo is appended later by addComboBox.
     */
    private Step createBaseHeaderStep() {
        Step step = WizardHelper.createStep(_context, StepBaseHeaderTitle, StepBaseHeaderTitle);

        try {
            final Panel panel = WizardHelper.createPagePanel(_context);
            if (_menuDelete != null) {
                panel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }
            if (_menuErrors != null) {
                panel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
            }
            _numberDatePanel = WizardHelper.createGroupPanel(_context);
            panel.addControl(_numberDatePanel, new ControlLayoutInfo(0, null));


            WizardHelper.addTextBoxControl(_context, _numberDatePanel, 1, _document, "Number", NumberLabel, true, _document.isNumberEditable(), true);

            // DocCreationDateChange, 1 by default, controls the issue date: 2 disables the picker,
            // 4 makes today the earliest date and 3 makes it the latest, and other values leave
            // the picker free.
            Integer docCreationDateChange = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);
            boolean dateEnabled = (docCreationDateChange != 2);
            final DatePickerView issueDatePickerView = WizardHelper.addDatePickerViewControl(_context, _numberDatePanel, 2, _document, "IssueDate", IssueDateLabel, true, dateEnabled);

            if (docCreationDateChange == 4) {
                Date currDate;
                // The reference date is the device clock, except in the MobileTrader variant,
                // which takes the application's current date.
                if (Variant.getVariant() != ApplicationVariant.MobileTrader) {
                    currDate = new Date(System.currentTimeMillis());
                }
                else {
                    WaproMobileApplication application = Application.getInstance().getApplication();
                    currDate = application.getCurrentDate();
                }

                issueDatePickerView.setMinDate(currDate);
            }

            if (docCreationDateChange == 3) {
                Date currDate;
                if (Variant.getVariant() != ApplicationVariant.MobileTrader) {
                    currDate = new Date(System.currentTimeMillis());
                }
                else {
                    WaproMobileApplication application = Application.getInstance().getApplication();
                    currDate = application.getCurrentDate();
                }
                issueDatePickerView.setMaxDate(currDate);
            }

            // Each new issue date is passed to MessageService, which decides whether to warn about
            // it.
            issueDatePickerView.setOnSelectedChanged(() -> {
                boolean isMoblileTrader = (Variant.getVariant() == ApplicationVariant.MobileTrader);
                MessageService.showWarningDateToast(issueDatePickerView.getDate(), issueDatePickerView.getContext(), isMoblileTrader);
            });

            WizardHelper.addDatePickerViewControl(_context, _numberDatePanel, 3, _document, "SellDate", SellDateLabel, true, true);

            // The issue place is editable unless DefaultInvoicePlaceFromCustomer is -1; a missing
            // parameter keeps it editable.
            Integer ivPlace = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);
            boolean isEnabledIp = true;
            if (ivPlace != null)
                isEnabledIp = ivPlace.intValue() != -1;
            WizardHelper.addTextBoxControl(_context, _numberDatePanel, 4, _document, "IssuePlace", IssuePlaceLabel, isEnabledIp, true, true);

            EntityData additionalParams = new EntityData();
            Entity entity = new Entity(EntityType.CustomerContact.getValue());
            additionalParams.setValue(entity, "CustomerId", _document.getCustomerId());

            _customerContactCombo = WizardHelper.addRepositoryComboBoxWithButtonControl(_context, _numberDatePanel, 5, _document, "ContactId", RepositoryType.CustomerContactList, ContactLabel, "Name", "ContactId", false, ButtonContactLabel, additionalParams, _onClickButtonNewContact);

            DocRemarksService docRemarks = new DocRemarksService(_document.getType());
            docRemarks.createDocRemarksControl(_context, _numberDatePanel, 6, _document, null);

            WizardHelper.addMultiLineTextBoxControl(_context, _numberDatePanel, 6, _document, "Remarks", RemarksLabel, 3, false);
            // With ApplyCustomerRemarksToDocument set to 1, customer remarks not yet contained in
            // the document remarks are appended after a dash line; "Pilne" and "Zadzwonić" give
            // "Pilne\n-\nZadzwonić", and empty remarks give "-\nZadzwonić".
            Integer applyRemarks = ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0);
            String remarks;
            if (applyRemarks == 1) {

                Customer customer = _document.getCustomer();

                if (customer != null && customer.getRemarks() != null && customer.getRemarks().length() > 0) {
                    if (!_document.getRemarks().contains(customer.getRemarks())) {
                        remarks = _document.getRemarks();
                        if (remarks.length() > 0)
                            remarks += "\n";
                        remarks += "-\n" + customer.getRemarks();
                        _document.setRemarks(remarks);
                    }
                }
            }

            Panel gPanel = WizardHelper.createGroupPanel(_context);
            panel.addControl(gPanel, new ControlLayoutInfo(1, null));
            _headerCurrencyCombo = WizardHelper.addRepositoryComboBoxControl(_context, gPanel, 1, _document, "CurrencyId", RepositoryType.CurrencyList, CurrencyLabel, "Symbol", "CurrencyId", true, null, true);
            final Label currentRateLabel = WizardHelper.addNumericLabelControl(_context, gPanel, 2, null, null);
            currentRateLabel.setGravity(Gravity.START);
            currentRateLabel.setPadding(20, 10, 0, 20);

            // A stored non-PLN currency is preselected by id and its rate label is filled before
            // the payment boxes exist, so prepareControlsForValues checks those boxes for null in
            // the foreign branch.
            String symbol = (new DocumentRepository(null)).getDocCurrencySymbol(_document.getDocumentId());
            if (symbol != null) {
                if (!symbol.equals("PLN")) {
                    int currencyId = getCurrencyId(symbol);
                    _headerCurrencyCombo.setSelectedObject(currencyId);
                    prepareControlsForValues(symbol, currentRateLabel, true);
                }
            }

            currencyWorthGrossTextBox = WizardHelper.addNumericTextBoxControl(_context, gPanel, 3, _document, "CurrencyWorthGross", "Wartość w walucie", true, 2, true, false);
            worthGrossTextBox = WizardHelper.addNumericTextBoxControl(_context, gPanel, 4, _document, "WorthGross", WorthGrossLabel, true, 2, true, false);
            currentPayCurrencyAmountTextBox = WizardHelper.addNumericTextBoxControl(_context, gPanel, 5, _document, "CurrentPayCurrencyAmount", "Wpłata w walucie", true, 2, true, true);
            currentPayAmountTextBox = WizardHelper.addNumericTextBoxControl(_context, gPanel, 6, _document, "CurrentPayAmount", CurrentPayAmountLabel, true, 2, true, false);
            final Label currentRateValue = currentRateLabel;
            // A new header currency re-runs the currency mode, and so does each edit of the
            // payment term below, because the term decides whether the payment amounts can be
            // edited.
            _headerCurrencyCombo.addOnSelectedChanged(() -> {
                prepareControlsForValues(_headerCurrencyCombo.getSelectedText(), currentRateValue, false);
            });

            prepareControlsForValues(_headerCurrencyCombo.getSelectedText(), currentRateValue, false);

            // The discount box is editable only when ChangeDiscountByHand is on.
            final Boolean changeDiscountByHand = ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand);
            WizardHelper.addNumericTextBoxControl(_context, gPanel, 7, _document, "Discount", DiscountLabel, true, 2, true, changeDiscountByHand);

            boolean isPaymentAudit = ParameterManager.getBoolean(ParameterType.AuditOfPayments);
            EntityData additionalParamsPayment = new EntityData();
            // With payment audit on, the audited payment-form list is filtered by the customer's
            // default payment form, or by null when no customer is set.
            if (isPaymentAudit) {
                Entity entityPayment = new Entity(EntityType.PaymentForm.getValue());
                additionalParamsPayment.setValue(entityPayment, "PaymentFormId", _document.getCustomer() != null ? _document.getCustomer().getDefPaymentFormId() : null);
            }
            _paymentFormCombo = WizardHelper.addRepositoryComboBoxControl(_context, gPanel, 8, _document, "PaymentFormId", isPaymentAudit ? RepositoryType.PaymentFormListAudited : RepositoryType.PaymentFormListActive, PaymentFormLabel, "Name", "PaymentFormId", true, additionalParamsPayment, true);


            WizardHelper.addNumericTextBoxControl(_context, gPanel, 9, _document, "PaymentTerm", PaymentTermLabel, false, 0, true, true).setOnTextChanged(text -> prepareControlsForValues(_headerCurrencyCombo.getSelectedText(), currentRateLabel, false));

            WizardHelper.addDatePickerViewControl(_context, gPanel, 10, _document, "PaymentDate", PaymentDateLabel, true, true);

            _signaturePanel = WizardHelper.createGroupPanel(_context);
            panel.addControl(_signaturePanel, new ControlLayoutInfo(2, null));

            step.addControl(panel, new ControlLayoutInfo(1, null));

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return step;
    }

    /**
     * Switches the header between PLN and foreign-currency modes: PLN hides the rate and currency
     * boxes and resets the currency payment to 0, while foreign currency shows the rate,
     * recalculates the document and locks the PLN payment box.
     */
    private void prepareControlsForValues(String currency, Label currentRateValue, boolean setDefaultPaymentValues) throws Exception {
        boolean isPLN = FinancialDocument.isPLN(currency);
        if (isPLN) {
            if (currentRateValue != null) {
                currentRateValue.setVisible(false);
            }
            currentPayAmountTextBox.setCanBeEnabled(true);
            currentPayAmountTextBox.setEnabled(true);
            _document.setCurrentPayCurrencyAmount(new BigDecimal("0.0"));
            currentPayCurrencyAmountTextBox.setVisible(false);
            currencyWorthGrossTextBox.setVisible(false);
            // A payment term of 0 locks the PLN payment box; for example a 14-day term lets the
            // user type a payment and 0 days does not.
            if (_document.getPaymentTerm() == 0)
            {
                currentPayAmountTextBox.setCanBeEnabled(false);
                currentPayAmountTextBox.setEnabled(false);
            }
            else {
                currentPayAmountTextBox.setCanBeEnabled(true);
                currentPayAmountTextBox.setEnabled(true);
            }
        } else {
            if (currentRateValue != null){
                currentRateValue.setVisible(true);
                // The rate label shows the document's converter value followed by "zł".
                currentRateValue.setText("Kurs: " + _document.getCurrencyConverter() + " zł");
            }
            if (currentPayCurrencyAmountTextBox != null) currentPayCurrencyAmountTextBox.setVisible(true);
            if (currencyWorthGrossTextBox != null) currencyWorthGrossTextBox.setVisible(true);
            _document.calculateValue();
            if (currentPayAmountTextBox != null) {
                currentPayAmountTextBox.setEnabled(false);
                currentPayAmountTextBox.setCanBeEnabled(false);
            }
            if (currentPayCurrencyAmountTextBox != null) {
                // In foreign-currency mode the same payment-term rule applies to the payment
                // entered in the currency.
                if (_document.getPaymentTerm() == 0)
                {
                    currentPayCurrencyAmountTextBox.setCanBeEnabled(false);
                    currentPayCurrencyAmountTextBox.setEnabled(false);
                }
                else {
                    currentPayCurrencyAmountTextBox.setCanBeEnabled(true);
                    currentPayCurrencyAmountTextBox.setEnabled(true);
                }
            }
        }

    }

    /**
     * Loads the item list and clears _loadData, so the customer step reloads again only for new
     * documents or after _loadData is set once more.
     */
    @Override
    public void loadData(boolean detailElementChange) {
        mDetailListComponent.loadData(null, null, null, null, detailElementChange);
        _loadData = false;

    }

    @Override
    public void duplicatePosition(DocumentDetail detailDocument) {
        mDetailListComponent.duplicatePosition(detailDocument);
    }

    /**
     * Builds the receipt dialog with one numeric text box; Potwierdź looks the NIP up and Pomiń
     * goes to the new-customer form.
     */
    private Dialog createEditBoxDialog() throws Exception {
        final Dialog.Builder builder = new Dialog.Builder(_context);
        builder.setTitle("Podaj tylko NIP do paragonu");

        final LinearLayout linearLayout = new LinearLayout(_context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(lp);

        final TextBox textBox = new TextBox(_context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textBox.setLayoutParams(lp2);
        textBox.setKeyboardType(KeyboardType.Numeric);
        textBox.setTextValue("");
        linearLayout.addView(textBox);
        builder.setContentView(linearLayout);


        builder.setTitleIcon(R.drawable.pytanie_white);

        // Stores the trimmed input only when non-empty, so an empty entry leaves NewCustomerSetNIP
        // as "" and skips the lookup.
        final OnClickListener actionButtonListener = view -> {
            try {
                String tempNip = "";
                tempNip = textBox.getTextValue();

                NewCustomerSetNIP = "";
                if (tempNip != null && tempNip.length() > 0) {
                    NewCustomerSetNIP = tempNip;
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            if (_answerDialog != null) _answerDialog.dismiss();
            int id = 0;
            String sql;
            if (NewCustomerSetNIP.length() > 0) {
                // quotes are doubled so the entered text stays a literal
                String escapedNip = NewCustomerSetNIP.replace("'", "''");
                // Dashes are removed and case is ignored on both sides, so "123-456-78-90" matches
                // a stored "1234567890", and the highest matching CustomerId is taken.
                sql = "select max(CustomerId) from dbo_Customer where upper(replace(NIPL,'-',''))=upper(replace('" + escapedNip + "','-',''))";
                try {
                    // A null scalar fails the unboxing to int and lands in the catch, so no match
                    // and a query error both leave id at 0.
                    id = (Integer) DatabaseQueryHelper.ExecuteScalar(sql);
                } catch (Exception e) {
                    id = 0;
                }
            }

            // With no match the new-customer form opens and receives the NIP; with a match the
            // customer combo is refreshed for that id and the document's customer is set, which
            // fires the customer-change refreshes.
            if (id == 0) {
                AddNewCustomer();
            } else {
                if (_customerCombo != null) {
                    EntityData additionalParams = new EntityData();
                    Entity entity = new Entity(EntityType.Customer.getValue());
                    additionalParams.setValue(entity, "CustomerId", id);
                    ComboBoxManager manager = _customerCombo.getManager();
                    try {
                        manager.refresh(additionalParams);
                        _document.setCustomerId(id);
                        Toast.makeText(_context, "Wybrano kontrahenta o podanym NIP " + NewCustomerSetNIP, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            }
            return true;
        };

        builder.setActionButtonText(Select);
        builder.setActionButtonStyle(ButtonStyle.Blue);
        builder.setActionButtonListener(actionButtonListener);
        builder.setCancelButtonText(Cancel);
        builder.setCancelButtonStyle(ButtonStyle.Grey);
        builder.setCancelButtonListener(_cancelAnswerDialogClick);

        return builder.create();
    }


    /**
     * Closes the NIP dialog if it exists and opens the new-customer form without a NIP.
     */
    protected void handleCancelAnswerDialog() {
        if (_answerDialog != null) _answerDialog.dismiss();
        AddNewCustomer();
    }
}
