/*
 * Creates or edits a customer in a wizard of base data, address, optional trade data and
 * confirmation steps, whose controls write straight into the bound Customer and CustomerAttributes
 * entities. Next on the last data step opens the customer card as a summary. Its OK, or the
 * wizard's save, runs validateCustomer, which either saves or shows dialogs that can carry on the
 * save. The GUS checkbox runs a chain of register SOAP calls, each on a thread started by the
 * previous one, and fills the form on the UI thread once the chain ends. Input and output pass
 * through container data and one-shot flags on the application object.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeTextChangedListener;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerAttributes;
import pl.zallatia.android.wapromobile.entity.customer.CustomerStatus;
import pl.zallatia.android.wapromobile.entity.dictionary.CountryRegion;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CountryRegionRepository;
import pl.zallatia.android.wapromobile.synchronize.OnWebServiceResponse;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Fields hold the wizard steps, the entities the controls write into, the controls that register
 * data is written back into, and the state of the GUS call chain. Background request threads write
 * that chain state, and the UI thread reads it only after the last request thread has ended.
 */
public class CustomerEditActivity extends BaseEditActivity {
    private static final String LabelBlockadeTitle = "Blokady";
    private static final String LabelRemarksTitle = "Uwagi";

    /**
     * Id of a customer created by saveCustomer. finish(true) returns it as the NewCustomerId
     * extra, and it stays 0 when an existing customer is edited.
     */
    private int NewCustomerId = 0;
    /**
     * NIP handed over through the application object for a quick create. When it is non-empty,
     * onCreate calls validateCustomer at once, which fills name, classification and group defaults
     * and then empties this field so they are applied once.
     */
    private String NewCustomerSetNIP = "";
    /**
     * One dialog object reused for every warning shown here; each show method calls createDialog
     * on it again before showing it.
     */
    private MessageDialog _dialogCustomerInvalid = null;
    /**
     * Wizard step index on which Next opens the summary window instead of moving on. onCreate
     * lowers it to 1 when the trade step is left out, so the address step becomes the last data
     * step.
     */
    private int LastWizardStep = 2;

    private Wizard _wizard;
    private Step _stepBaseInformation;
    private Step _stepAddress;
    private Step _stepTrade;
    private Step _stepEnd;

    /**
     * Kept as fields so the short-name focus handler and loadGUSData can reach them; the register
     * name is written into both.
     */
    private TextBox _textBoxShortName;
    private TextBox _textBoxName;

    /**
     * Address controls are kept so loadGUSData and clearGUSData can write register values into
     * them after the address step is built.
     */
    private TextBox _cityTextBox;
    private TextBox _streetTextBox;
    private TextBox _locumNumberTextBox;
    private TextBox _postalCodeTextBox;
    private TextBox _regonTextBox;
    private ComboBox _regionComboBox;
    /**
     * Not bound to a customer property; checking it starts a VIES lookup for the current NIP and
     * country code.
     */
    private CheckBox _checkBoxViesCheck = null;

    /**
     * Not bound to a customer property; checking it starts the GUS lookup and unchecking it
     * empties the GUS-filled fields again.
     */
    private CheckBox _checkBoxDownloadGUSData = null;

    private Customer _customer;
    private CustomerAttributes _customerAttributes;

    private static final String WizardTitle = "Edycja kontrahenta";
    private static final String StepBaseInformationTitle = "Dane podstawowe";
    private static final String StepAddressTitle = "Dane adresowe";
    private static final String StepTradeTitle = "Dane handlowe";
    private static final String StepEndTitle = "Potwierdzenie";

    private static final String FullNameLabel = "Nazwa";
    private static final String NameLabel = "Skrót";
    private static final String NipLabel = "NIP";
    private static final String RegonLabel = "REGON";
    private static final String SupplierLabel = "Dostawca";
    private static final String RecipientLabel = "Odbiorca";
    private static final String GroupLabel = "Grupa cenowa";

    private static final String CityLabel = "Miasto";
    private static final String PostalCodeLabel = "Kod pocztowy";
    private static final String StreetLabel = "Ulica";
    private static final String LocumNumberLabel = "Numer lokalu";
    private static final String RegionLabel = "Województwo";
    private static final String EmailLabel = "email";
    private static final String HomePageLabel = "www";

    private static final String TaxPayerLabel = "Podlega ewidencji";
    private static final String PeselLabel = "PESEL";
    private static final String PayerLabel = "Płatnik";
    private static final String PaymentFormLabel = "Forma płatności";
    private static final String TermReceivablesLabel = "Termin spłaty należności";
    private static final String TermLiabilitiesLabel = "Termin spłaty zobowiązań";
    private static final String DefDiscountLabel = "Domyślny rabat/narzut";
    private static final String PersDataAgreementLabel = "Zgoda na przetwarzanie danych osobowych";
    private static final String RemarksLabel = "Uwagi";
    private static final String WarningLabel = "Tekst ostrzeżenia";

    private static final String IsWarehouseLockLabel = "Blokuj obrót magazynowy";
    private static final String ShowWarningLabel = "Pokazuj ostrzeżenie przy wyborze";

    private static final String TradeCreditLabel = "Kredyt kupiecki";
    private static final String DaysDelayLabel = "Dni po terminie";
    private static final String SaleLockLabel = "Blokada";
    private static final String ClassificationLabel = "Klasyfikacja";

    private static final String DistinguishFeatureLabel = "Wyróżnik";
    private static final String RouteKindLabel = "Domyślny rodzaj wizyty";

    private static final String FilterCustomerClassificationLabel = "Klasyfikacja";
    private static final String FilterCustomerTypeLabel = "Typ kontrahenta";
    private static final String FilterCustomerGroupLabel = "Grupa cenowa";

    private static final String NipText = "NIP";
    private static final String PeselText = "PESEL";
    private static final String BlockAlwaysText = "blokuj";
    private static final String BlockOverdueText = "blokuj dla przeterminowanych należności";
    private static final String BlockOverdueLimitText = "blokuj dla przeterminowanych należności powyżej limitu";
    private static final String BlockAllOverLimitText = "blokuj dla wszystkich należności powyżej limitu";
    private static final String BlockAllOverLimitOrOverdueText = "blokuj dla wszystkich należności powyżej limitu lub przeterminowanych";
    private static final String DontBlockText = "nie blokuj";

    private static final String CustomerExistsMessage2 = "Kontrahent o tej nazwie już istnieje.\nWybierz Przejdź - aby przejść do zakładki klienta, Wróć - aby wrócić do edycji.";
    private static final String WrongNipMessage = "Podany numer NIP %s jest błędny.\nZapisać mimo to?";
    private static final String NipExistsMessage = "Uwaga! Kontrahent o takim numerze NIP %s już istnieje.\nCzy chcesz dopisać następnego?";

    private ComboBox countryCodeComboBox;

    /**
     * Set to this activity while the base step is built; the toasts in the VIES, GUS and showToast
     * code all use it.
     */
    private Context _context;

    private Context _ctx;

    private Panel baseInfoPanel;
    /**
     * Hidden panel at the top of the base step; initGusCombo shows it with a chooser when a NIP
     * lookup returns several active entries.
     */
    private Panel baseGUSChoosePanel;
    private ComboBox GUSSectionComboBox;
    /**
     * Parallel arrays for the chooser: entry i shows the name found in piece i and carries value i
     * + 1.
     */
    private String[] displayNameListGUSSection;
    private Integer[] valueListGUSSection;
    /**
     * Register values filled by loadValues and prepareSoap through findValue, which yields an
     * empty string rather than null for a missing tag, so the empty-string checks on these fields
     * test whether the register sent a value.
     */
    private String _typ , _silosID, _statusNip, _regon, _nazwa, _wojewodztwo, _powiat, _gmina, _miejscowosc, _kodPocztowy,
            _ulica, _nrNieruchomosci, _nrLokalu, _dataZakonczeniaDzialalnosci,
            _dataRozpoczeciaDzialanosci, _miejscowoscPoczty;
    /**
     * Raw search result and raw full report of the last lookup; the full report is read only for
     * the start-of-activity date.
     */
    private String _gusResponseSzukajPodmiotu;
    private String _gusResponsePełnyRaport;

    private static final int ConnectionTimeout = 60 * 1000;
    private static final int SocketTimeout = 60 * 1000;

    /**
     * XML namespaces of the register service: NS for operations and their parameters, WSA for the
     * addressing headers, DAT for the fields of the search parameter.
     */
    private final String NS = "http://CIS/BIR/PUBL/2014/07";
    private final String WSA = "http://www.w3.org/2005/08/addressing";
    private final String DAT = "http://CIS/BIR/PUBL/2014/07/DataContract";
    private final String NSG = "http://CIS/BIR/2014/07";

    /**
     * Read from the GusServiceUrl configuration key with the public register address as default;
     * it serves both as the HTTP target and as the WS-Addressing To header.
     */
    private final String EndpointURL = pl.zallatia.android.wapromobile.Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("GusServiceUrl", "https://wyszukiwarkaregon.stat.gov.pl/wsBIR/UslugaBIRzewnPubl.svc");
    private final String ProductionClientKey = "YOUR_BIR_CLIENT_KEY";
    /**
     * Prefix of the WS-Addressing Action header; prepareHeader appends the current method name to
     * it.
     */
    private final String ActionURL = "http://CIS/BIR/PUBL/2014/07/IUslugaBIRzewnPubl/";

    /**
     * Session id returned by Zaloguj, sent as the sid HTTP header on every later call and in the
     * Wyloguj body, and set to null after Wyloguj.
     */
    private String _sid = "";

    /**
     * Thread of the latest background request. Each GUS call replaces it with the thread of the
     * next call, and the VIES lookup also writes it; the waiter in checkByNIP follows these
     * replacements.
     */
    private Thread _thread;
    /**
     * Reused for every call of one GUS lookup: setupEnvelope creates it, prepareSoap replaces its
     * headers and body, and Wyloguj sets it to null.
     */
    private SoapSerializationEnvelope _envelope;
    private SoapObject _actualResponse;
    /**
     * _methodName is the state of the GUS chain, moving from Zaloguj through DaneSzukajPodmioty
     * and DanePobierzPelnyRaport to Wyloguj and then Done. _gusMultidata holds the search result
     * split into pieces when it contains several entries.
     */
    private String _methodName, _nip, _gusMultidata[];
    /**
     * True once the search result holds more than one entry; prepareSoap, proceed and loadValues
     * then work piece by piece on _gusMultidata.
     */
    private boolean _gusMultisection = false;
    /**
     * Piece of _gusMultidata whose full report is requested next; proceed advances it after each
     * report arrives.
     */
    private int _gusMiltidataIndex = 0;
    /**
     * Set by GUSerror when a register response carries an error code. The UI step of checkByNIP
     * then unchecks the GUS box and resets the flag.
     */
    private boolean _gusErr = false;

    /**
     * Returning false keeps the wizard on its current step, so on the last data step the summary
     * window takes the place of the next step.
     */
    private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {
        @Override
        public boolean clicked() throws Exception {
            if (_wizard.getCurrentStepIndex() == LastWizardStep) {
                showFakeStepSummary();
                return false;
            }
            return true;
        }
    };

    /**
     * Validates the trade step, then opens the customer card window as the summary, passing the
     * unsaved customer and attributes through container data. It is started for result with
     * CUSTOMER_SUMMARY, and onActivityResult either runs the save checks or cancels, depending on
     * what the card returns.
     */
    private void showFakeStepSummary() throws Exception
    {
        // _stepTrade is null when the user has no access to trade data, and validation is then
        // skipped.
        if(_stepTrade != null && !_stepTrade.validate())
        {
            _wizard.validationError();
            return;
        }

        _wizard.setupSteps();

        EntityData entityData = new EntityData();
        Entity entityData1 = new Entity(EntityType.Customer.getValue());

        WaproMobileApplication app = (WaproMobileApplication)getApplication();

        entityData.addEntityElement(entityData1, _customer);

        Entity e = new Entity(EntityType.CustomerAttributes.getValue());

        entityData.addEntityElement(e, _customerAttributes);

        // These values are read by the customer card window; here they describe the summary as
        // step index 3 of 4 and mark it as not being a review.
        entityData.setValue(entityData1, "IsReview", false);
        entityData.setValue(entityData1, "Title", StepEndTitle);
        entityData.setValue(entityData1, "StepsCount", 4);
        entityData.setValue(entityData1, "CurrentStepIndex", 3);

        app.addContainerData(WindowType.CustomerCard.getValue(), entityData);
        app.startActivityForResult(this, WindowType.CustomerCard, FakeStepType.CUSTOMER_SUMMARY.getValue());
    }

    /**
     * True when the user may modify customer trade data; onCreate adds the trade step only in that
     * case.
     */
    private boolean canShowPage()throws Exception
    {
        AccessDefinitionRepository accessDefinitionRepo = new AccessDefinitionRepository(null);

        boolean b = accessDefinitionRepo.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, AccessRange.KModyfikacja, null, null);

        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWindowTitle(WizardTitle);
        initializeWizard();

        try {

            // Kontrahent
            Integer customerId = null;
            // A CustomerId stored under the Customer entity in this window's container data
            // selects an existing customer; when there is no container data or no such value, a
            // new customer is prepared.
            EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.CustomerEdit.getValue());

            if (entityData != null) {
                Entity customerEntity = new Entity(EntityType.Customer.getValue());
                customerId = (Integer) entityData.getValue(customerEntity, "CustomerId");
            }

            if (customerId != null) {
                _customer = Customer.find(customerId);
                _customerAttributes = CustomerAttributes.find(customerId);

            } else {
                _customer = new Customer();

                _customerAttributes = CustomerAttributes.prepareNew();

                _customer.prepareNew();

                // NewCustomerNip on the application is cleared right after it is read, so a later
                // opening of this window does not repeat the quick create.
                NewCustomerSetNIP = ((WaproMobileApplication) getApplication()).NewCustomerNip;

                if (NewCustomerSetNIP.length() > 0) {
                    ((WaproMobileApplication) getApplication()).NewCustomerNip = "";
                    // This runs before any step is built, so a quick create can save and finish
                    // before the form is shown. If a check fails, its dialog appears and the
                    // wizard is still built afterwards.
                    validateCustomer();
                }

            }

            // Dane podstawowe
            _stepBaseInformation = createBaseInformationStep();
            // Layout positions 1 to 4 set the step order; the end step keeps position 4 even when
            // the trade step is missing.
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));

            // Dane adresowe
            _stepAddress = createAddressStep();
            _wizard.addControl(_stepAddress, new ControlLayoutInfo(2, null));

            // Without trade access the step is left out and LastWizardStep becomes 1, so Next on
            // the address step opens the summary.
            if (canShowPage()) {
                // Dane handlowe
                _stepTrade = createTradeStep();
                _wizard.addControl(_stepTrade, new ControlLayoutInfo(3, null));
            }
            else
                LastWizardStep = 1;

            // Potwierdzenie danych
            _stepEnd = createEndStep();
            _stepEnd.setStepType(StepType.End);
            _wizard.addControl(_stepEnd, new ControlLayoutInfo(4, null));

            _wizard.setOnSwitchToNextClicked(_switchToNextClicked);
            _wizard.afterInitialize();
            _wizard.requestFocus();

        } catch (Exception exc) {
            ExceptionHandler.handleException(exc);
        }
    }

    /**
     * Wraps the wizard in a full-screen vertical layout and wires the save and end handlers;
     * onCreate calls it before the customer is loaded, so the handlers exist before any step does.
     */
    private void initializeWizard() {
        // Kreator
        LinearLayout wiz = new LinearLayout(this);

        wiz.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        wiz.setLayoutParams(params);

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));

        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        wiz.addView(_wizard);

        setContentView(wiz);
    }

    /**
     * Checks the VAT number against VIES on a background thread and writes the outcome to the
     * customer: ViesStatus 1 when the answer says valid is true, 0 for any other answer, and no
     * change when no answer body arrives.
     */
    private void createSoapRequestWithWSDLForVies(final String vatNum, final String CountryCode) {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Without an active network the lookup is skipped after a toast, and the checkbox stays
        // checked.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(!isConnected)
        {
            Toast.makeText(_context, "Brak połączenia z siecią", Toast.LENGTH_LONG).show();
            return;
        }
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SoapObject request = new SoapObject("urn:ec.europa.eu:taxud:vies:services:checkVat:types","checkVat");
                request.addProperty("countryCode", CountryCode);
                request.addProperty("vatNumber", vatNum);

                // SOAP 1.1 envelope with dotNet set; the request is assigned both as bodyOut and
                // as the output object.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.encodingStyle = "http://www.w3.org/2003/05/soap-encoding";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                // The VIES address comes from the ViesServiceUrl configuration key, with the
                // public EU service as default.
                HttpTransportSE httpTransport = new HttpTransportSE(((WaproMobileApplication) getApplication()).getAppConfigurationPrefs().getValue("ViesServiceUrl", "https://ec.europa.eu/taxation_customs/vies/services/checkVatService"));

                // Transport errors are dropped here; what follows depends only on whether bodyIn
                // was filled.
                try {
                    httpTransport.call("", envelope);

                } catch (Exception exception) {

                }

                SoapObject response =(SoapObject)	envelope.bodyIn;

                if (envelope.bodyIn != null) {
                    // Only the exact string true marks the number as valid.
                    if (Objects.equals(((SoapObject) envelope.bodyIn).getPropertyAsString("valid"), "true")) {
                        try {
                            _customer.setViesStatus(1);
                            // The check date keeps the part of requestDate before the first plus
                            // sign, dropping a trailing offset such as +02:00.
                            _customer.setViesCheckDateCode( (((SoapObject) envelope.bodyIn).getPropertyAsString("requestDate")).replace("+", "end").split("end")[0]);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        try {
                            _customer.setViesStatus(0);
                            _customer.setViesCheckDateCode( (((SoapObject) envelope.bodyIn).getPropertyAsString("requestDate")).replace("+", "end").split("end")[0]);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }

            }
        };
        // The VIES thread is stored in _thread, the same field the GUS call chain uses.
        _thread = new Thread(runnable);
        _thread.start();
    }

    /**
     * Builds the first step: a hidden GUS entry chooser, the identity block with NIP, names, ids
     * and role flags, a remarks block, and a block of the customer-defined attributes the user may
     * modify.
     */
    private Step createBaseInformationStep() {

        Step step = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle);

        try {
            Panel pagePanel = WizardHelper.createPagePanel(this);
            // RegonCustomerIntegration defaults to 1, so GUS integration is on unless the
            // parameter holds another value.
            boolean useRegonIntegration = ParameterManager.getInteger(ParameterType.RegonCustomerIntegration, 1) == 1;

            step.setFocusable(false);
            step.setFocusableInTouchMode(true);

            baseGUSChoosePanel = WizardHelper.createGroupPanel(this);
            pagePanel.addControl(baseGUSChoosePanel, new ControlLayoutInfo(1, null));
            // Stays hidden until a NIP lookup returns more than one active entry.
            baseGUSChoosePanel.setVisible(false);

            baseInfoPanel = WizardHelper.createGroupPanel(this);
            // With GUS integration the NIP box is added first, so it sits above the download
            // checkbox. Otherwise it is added further down, after the classification combo, still
            // with position 1.
            if (useRegonIntegration)
                WizardHelper.addTextBoxControl(this, baseInfoPanel, 1, _customer, "Nip", NipLabel, false, true, true).setKeyboardType(KeyboardType.Numeric);

            _checkBoxDownloadGUSData = WizardHelper.addAdditionalCheckBoxControl(this, baseInfoPanel, 2, "Pobierz dane kontrahenta z GUS");
            _checkBoxDownloadGUSData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // A lookup needs a NIP and a Nipl of exactly 10 characters; otherwise the
                        // box is unchecked again after a toast.
                        if (_customer.getNip() == null || Objects.equals(_customer.getNip(), "")) {
                            Toast.makeText(_context, "Brak NIP", Toast.LENGTH_LONG).show();
                            _checkBoxDownloadGUSData.setChecked(false);
                            return;
                        } else if (_customer.getNipl().length() != 10) {
                            Toast.makeText(_context, "Niepoprawna długość NIP", Toast.LENGTH_LONG).show();
                            _checkBoxDownloadGUSData.setChecked(false);
                            return;
                        }
                        try {
                            // checkByNIP returns at once; the form is filled when the lookup finishes.
                            checkByNIP(_customer.getNipl());
                        } catch (Exception e) {
                            // The listener cannot throw checked exceptions, so failures are
                            // rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                    } else {
                        try {
                            clearGUSMultidata();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            });
            _checkBoxDownloadGUSData.setVisible(useRegonIntegration);

            _textBoxShortName = WizardHelper.addTextBoxControl(this, baseInfoPanel, 3, _customer, "Name", NameLabel, true, true, true);
            // When focus leaves the short name of a new customer and the full name is still empty,
            // the short name is copied into the full name, so a quick entry fills both.
            _textBoxShortName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (!hasFocus && _customer.getStatus().equals(CustomerStatus.CustomerNew.getValue())) {
                        if(_customer.getFullName() == null || _customer.getFullName().length() == 0) {
                            try {
                                if(_customer.getName() != null)
                                    _customer.setFullName(_customer.getName());
                            } catch (Exception e) {
                                ExceptionHandler.handleException(e);
                            }
                        }
                    }
                }
            });
            _textBoxName = WizardHelper.addTextBoxControl(this, baseInfoPanel, 5, _customer, "FullName", FullNameLabel, true, true, true);

            WizardHelper.addRepositoryComboBoxControl(this, baseInfoPanel, 6, _customer, "ClassificationId",
                    RepositoryType.CustomerClassificationList, ClassificationLabel, "Name", "ClassificationId", true, null, true);

            // Same NIP box as above, placed here when GUS integration is off.
            if (!useRegonIntegration)
                WizardHelper.addTextBoxControl(this, baseInfoPanel, 1, _customer, "Nip", NipLabel, false, true, true).setKeyboardType(KeyboardType.Numeric);
            WizardHelper.addTextBoxControl(this, baseInfoPanel, 7, _customer, "Pesel", PeselLabel, false, true, true).setKeyboardType(KeyboardType.Numeric);
                    _regonTextBox = WizardHelper.addTextBoxControl(this, baseInfoPanel, 8, _customer, "Regon", RegonLabel, false, true, true);
                    _regonTextBox.setKeyboardType(KeyboardType.Numeric);
            // displayName and valueList are parallel, so entry i carries value i and entry 0 is
            // the first country listed.
            String[] displayName = {"PL - Polska", "AT - Austria", "BE - Belgia", "BG - Bulgaria", "BR - Bulgaria_BR", "HR - Chorwacja",
                    "CY - Cypr", "CZ - Czechy", "DK - Dania", "EE - Estonia", "FI - Finlandia", "FR - Francja", "GR - Grecja", "EL - Grecja_EL",
                    "ES - Hiszpania", "NL - Holandia", "IE - Irlandia", "JAP - Japonia", "LT - Litwa", "LU - Luksemburg", "LV - Łotwa",
                    "MT - Malta", "DE - Niemcy", "PT - Portugalia", "RO - Rumunia", "SK - Slowacja", "SI - Slowienia", "SE - Szwecja",
                    "EU - Unia Europejska", "USA", "HU - Węgry", "GB - Wielka Brytania", "IT - Włochy" };
            Integer[] valueList = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};
            countryCodeComboBox = WizardHelper.addComboBoxControl(this, baseInfoPanel, 9, _customer, "CountryCode", "Kod kraju", displayName, valueList, false, true, true);
            // A new customer, or one without a country code, gets entry 0 preselected.
            if (_customer.getStatus() == DocumentStatus.KNew.getValue() || _customer.getCountryCode() == null || _customer.getCountryCode().equals("")) {
                countryCodeComboBox.setSelectedObject(0);
            }
            countryCodeComboBox.clear();
            // _context is set only here, so the toasts that use it work only once this step has
            // been built.
            _context = this;
            // Kept in locals so the RequestRecipient and RequestSupplier flags below can check and
            // lock them.
            CheckBox _checkBoxRecipient = WizardHelper.addCheckBoxControl(this, baseInfoPanel, 10, _customer, "isRecipient", RecipientLabel);
            CheckBox _checkBoxSupplier = WizardHelper.addCheckBoxControl(this, baseInfoPanel, 11, _customer, "isSupplier", SupplierLabel);
            _checkBoxViesCheck = WizardHelper.addAdditionalCheckBoxControl(this, baseInfoPanel, 12, "Kontrahent UE (Sprawdź numer VAT w systemie VIES)");
            // On check, a VIES lookup starts only when both NIP and country code are filled;
            // otherwise the box is unchecked after a toast. Unchecking does nothing.
            _checkBoxViesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (_customer.getNip() == null || Objects.equals(_customer.getNip(), "")) {
                            Toast.makeText(_context, "Brak NIP", Toast.LENGTH_LONG).show();
                            _checkBoxViesCheck.setChecked(false);
                        } else if (_customer.getCountryCode() == null || Objects.equals(_customer.getCountryCode(), "")) {
                            Toast.makeText(_context, "Brak kodu kraju", Toast.LENGTH_LONG).show();
                            _checkBoxViesCheck.setChecked(false);
                        } else {
                            createSoapRequestWithWSDLForVies(_customer.getNipl(), _customer.getCountryCode());
                            _checkBoxViesCheck.setHardEnabled(true);
                        }
                    }

                }
            });

            WizardHelper.addRepositoryComboBoxControl(this, baseInfoPanel, 13, _customer, "GroupId",
                    RepositoryType.CustomerGroupList, GroupLabel, "Name", "GroupId", true, null, true);

            String[] taxPayerDisplayName = {"PESEL", "NIP" };
            Integer[] taxPayerValueList = {0, 1};
            WizardHelper.addComboBoxControl(this, baseInfoPanel, 14, _customer, "TaxPayer",
                    TaxPayerLabel, taxPayerDisplayName, taxPayerValueList, true);

            // RequestRecipient and RequestSupplier are one-shot flags on the application: each is
            // reset when read, and it forces the matching role on and locks its checkbox.
            if (((WaproMobileApplication) getApplication()).RequestRecipient)
            {
                ((WaproMobileApplication) getApplication()).RequestRecipient = false;
                _checkBoxRecipient.setChecked(true);
                _checkBoxRecipient.setEnabled(false);
                _customer.setisRecipient(true);
            }

            if (((WaproMobileApplication) getApplication()).RequestSupplier) {
                ((WaproMobileApplication) getApplication()).RequestSupplier = false;
                _checkBoxSupplier.setChecked(true);
                _checkBoxSupplier.setEnabled(false);
                _customer.setisSupplier(true);
            }
                // Clearing is disabled so that a route kind stays selected.
                WizardHelper.addRepositoryComboBoxControl(this, baseInfoPanel, 15, _customer, "RouteKindId",
                        RepositoryType.RouteKindList, RouteKindLabel, "RouteName", "RouteKindId", true, null, true).setEnableClear(false);

            pagePanel.addControl(baseInfoPanel, new ControlLayoutInfo(2, null));

            pagePanel.addControl(WizardHelper.createGroupLabel(this, RemarksLabel), new ControlLayoutInfo(3, null));

            Panel subPanel2 = WizardHelper.createGroupPanel(this);

            WizardHelper.addTextBoxControl(this, subPanel2, 1, _customer, "DistinguishFeat", DistinguishFeatureLabel, false, true, true);

            WizardHelper.addMultiLineTextBoxControl(this, subPanel2, 2, _customer, "Remarks", RemarksLabel, 3, false);

            WizardHelper.addCheckBoxControl(this, subPanel2, 3, _customer, "isShowWarning", ShowWarningLabel);

            WizardHelper.addMultiLineTextBoxControl(this, subPanel2, 4, _customer, "Warning", WarningLabel, 3, false);

            pagePanel.addControl(subPanel2, new ControlLayoutInfo(4, null));

            // Additional fields

            if (_customerAttributes != null) {
                // The attribute block and its label are created when the first visible attribute
                // is found, so with no visible attribute neither of them appears.
                if (_customerAttributes.getSize() > 0) {

                    Panel subPanel3 = null;

                    DatePickerView dpvAttribute = null;
                    TextBox textBoxAttribute = null;

                    for (int i = 0; i < _customerAttributes.getSize(); i++) {
                        dpvAttribute = null;
                        textBoxAttribute = null;

                        // The control position follows the attribute position, including hidden ones
                        int attributeControlIndex = i + 1;

                        // An unnamed attribute is labelled Pole followed by its sequence; for
                        // example, sequence 4 gives Pole4.
                        String attributeName = _customerAttributes.getName(i);
                        if (attributeName == null)
                            attributeName = "Pole" + _customerAttributes.getSequence(i);

                        AttributeType attributeType = _customerAttributes.getAttributeType(i);

                        BasePersistanceEntityElement customerAttributes = _customerAttributes.getEntityElement(i);

                        // Visibility depends on the attribute sequence through canShowItem, and
                        // attributes outside sequences 1 to 10 are never shown.
                        if (canShowItem(_customerAttributes.getSequence(i))) {

                            if (subPanel3 == null) {

                                pagePanel.addControl(WizardHelper.createGroupLabel(this, "Pola dodatkowe"), new ControlLayoutInfo(5, null));

                                subPanel3 = WizardHelper.createGroupPanel(this);

                                pagePanel.addControl(subPanel3, new ControlLayoutInfo(6, null));
                            }

                            // Each attribute entity is bound through its Value property, and the
                            // kind of control follows the attribute type.
                            switch (attributeType) {

                                case Integer:
                                case Real:
                                case Text:
                                case Hyperlink:
                                    textBoxAttribute = WizardHelper.addTextBoxControl(this, subPanel3, attributeControlIndex, customerAttributes, "Value", attributeName, false, true, true);
                                    textBoxAttribute.setTag(attributeType);
                                    textBoxAttribute.setMaxLength(100);
                                    break;
                                case Date:
                                    // The date picker is not added to the panel; it is the dialog
                                    // that the read-only text box opens on click, wired below.
                                    dpvAttribute = new DatePickerView(this);
                                    dpvAttribute.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    dpvAttribute.setDialogMode(true);
                                    dpvAttribute.setLabelText(attributeName);
                                    dpvAttribute.setShouldZeroTime(true);

                                    textBoxAttribute = WizardHelper.addTextBoxControl(this, subPanel3, attributeControlIndex, customerAttributes, "Value", attributeName, false, true, true);
                                    textBoxAttribute.setTag(attributeType);
                                    textBoxAttribute.setMaxLength(100);
                                    break;
                                case Choice:

                                    // Choice attributes list the details stored for this attribute
                                    // id, and when there are none no control is added.
                                    AttributeDetailRepository attributeDetailRepository = new AttributeDetailRepository(null);
                                    EntityIdentity attributeSourceId = new EntityIdentity("AttributeId", _customerAttributes.getId(i));
                                    List<AttributeDetail> entities = attributeDetailRepository.getAttributeDetailList(attributeSourceId);

                                    if (entities.size() == 0)
                                        break;

                                    List<String> displayNames = new ArrayList<>();
                                    List<Integer> detailValueList = new ArrayList<>();

                                    for (AttributeDetail item : entities) {
                                        displayNames.add(item.getName());
                                        detailValueList.add(item.getAttributeDetailId());
                                    }

                                    // Combo values are detail ids, so Value stores the id of the
                                    // chosen detail.
                                    WizardHelper.addComboBoxControl(this, subPanel3, attributeControlIndex,
                                            customerAttributes, "Value", attributeName, displayNames.toArray(new String[]{}), detailValueList.toArray(new Integer[]{}), false, true, true);
                                    break;
                            }

                            // Choice attributes leave textBoxAttribute null, so only text and date
                            // boxes get input rules here.
                            if (textBoxAttribute != null) {
                                if (attributeType == AttributeType.Integer) {
                                    textBoxAttribute.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                                } else if (attributeType == AttributeType.Real) {
                                    textBoxAttribute.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                                } else if (attributeType == AttributeType.Date) {
                                    // Date boxes accept no typing; a click opens the picker
                                    // through AttributeTextChangedListener.
                                    textBoxAttribute.setFocusable(false);
                                    textBoxAttribute.setFocusableInTouchMode(false);
                                    textBoxAttribute.setOnClickListener(new AttributeTextChangedListener(textBoxAttribute, dpvAttribute));
                                }
                            }
                        }

                    }
                }
            }

            step.addControl(pagePanel, new ControlLayoutInfo(1, null));
        } catch (Exception exc) {
            ExceptionHandler.handleException(exc);
        }
        return step;
    }

    /**
     * Maps attribute sequences 1 to 10 onto access codes 101 to 110 and checks modify rights; for
     * example, sequence 3 checks code 103. Any other sequence returns false.
     */
    private boolean canShowItem(int sequence) throws Exception {
        if (sequence >= 1 && sequence <= 10) {
            AccessCode code = AccessCode.getType(sequence + 100);

            AccessDefinitionRepository accessDefinitionRepo = new AccessDefinitionRepository(null);

            boolean b = accessDefinitionRepo.CheckAccessDefinition(code, AccessRange.KModyfikacja, null, null);

            return b;
        }

        return false;
    }

    /**
     * Builds the address step. City, postal code, street, locum number and region are kept in
     * fields so GUS data can fill them.
     */
    private Step createAddressStep() {
        Step step = WizardHelper.createStep(this, StepAddressTitle, StepAddressTitle);

        try {

            Panel groupPanel = WizardHelper.createGroupPanel(this);

            _cityTextBox = WizardHelper.addTextBoxControl(this, groupPanel, 1, _customer, "City", CityLabel, false, true, true);
            _postalCodeTextBox = WizardHelper.addTextBoxControl(this, groupPanel, 2, _customer, "PostalCode", PostalCodeLabel, false, true, true);
            _postalCodeTextBox.setKeyboardType(KeyboardType.Numeric);

            _streetTextBox = WizardHelper.addTextBoxControl(this, groupPanel, 3, _customer, "Street", StreetLabel, false, true, true);

            _locumNumberTextBox = WizardHelper.addTextBoxControl(this, groupPanel, 4, _customer, "LocumNumber", LocumNumberLabel, false, true, false);

            // Lists CountryRegion entries; loadGUSData and clearGUSData select entries in it by
            // RegionId.
            _regionComboBox = WizardHelper.addRepositoryComboBoxControl(this, groupPanel, 5, _customer, "RegionId",
                    RepositoryType.CountryRegion, RegionLabel, "Name", "RegionId", true, null, true);

            WizardHelper.addTextBoxControl(this, groupPanel, 6, _customer, "Email", EmailLabel, false, true, false).setKeyboardType(KeyboardType.Email);

            WizardHelper.addTextBoxControl(this, groupPanel, 7, _customer, "Homepage", HomePageLabel, false, true, false).setKeyboardType(KeyboardType.Url);

            step.addControl(groupPanel, new ControlLayoutInfo(1, null));
        } catch (Exception exc) {
            ExceptionHandler.handleException(exc);
        }
        return step;
    }

    /**
     * Builds the trade step: payer, payment form and terms, discount and data consent, then the
     * sales blocking block.
     */
    private Step createTradeStep() {

        Step step = WizardHelper.createStep(this, StepTradeTitle, StepTradeTitle);

        try {

            Panel pagePanel = WizardHelper.createPagePanel(this);

            Panel subPanel2 = WizardHelper.createGroupPanel(this);

            // The filters and the property names are parallel lists, so filter i is paired with
            // the property name at index i.
            List<IControl> filterList = new ArrayList<IControl>();
            List<String> valueTargetPropertyNameList = new ArrayList<String>();

            filterList.add(BusinessFilterFactory.createComboFilter(this, RepositoryType.CustomerClassificationList, FilterCustomerClassificationLabel, "Name", "ClassificationId"));
            valueTargetPropertyNameList.add("ClassificationId");

            filterList.add(BusinessFilterFactory.createCustomerTypeFilter(this, FilterCustomerTypeLabel, "Name", "CustomerTypeId"));
            valueTargetPropertyNameList.add("CustomerTypeId");

            filterList.add(BusinessFilterFactory.createComboFilter(this, RepositoryType.CustomerGroupList, FilterCustomerGroupLabel, "Name", "GroupId"));
            valueTargetPropertyNameList.add("GroupId");

            List<SortSpecification> orderList = new ArrayList<SortSpecification>();
            orderList.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

            // The payer is picked from the customer list sorted by name, and the chosen CustomerId
            // is stored in PayerId.
            WizardHelper.addRepositoryMultiRowComboBoxControl(this, subPanel2, 1, _customer, "PayerId", RepositoryType.CustomerList,
                    PayerLabel, "Name", "CustomerId", EntityType.Customer, false, filterList,
                    valueTargetPropertyNameList, null, orderList, true);

            boolean enabledPaymentForm = true;

            // With payment auditing on, an accepted customer gets the payment form and the
            // receivables term locked, while the liabilities term stays editable.
            if (ParameterManager.getBoolean(ParameterType.AuditOfPayments) && _customer.getStatus().equals(CustomerStatus.CustomerAccepted.getValue()))
                enabledPaymentForm = false;

            WizardHelper.addRepositoryComboBoxControl(this, subPanel2, 2, _customer, "DefPaymentFormId",
                    RepositoryType.PaymentFormListActive, PaymentFormLabel, "Name", "PaymentFormId", true,
                    null, enabledPaymentForm);

            // Both terms reject values below zero.
            WizardHelper.addNumericTextBoxControl(this, subPanel2, 3, _customer, "TermReceivables", TermReceivablesLabel, enabledPaymentForm).setMinValue(BigDecimal.ZERO);
            WizardHelper.addNumericTextBoxControl(this, subPanel2, 4, _customer, "TermLiabilities", TermLiabilitiesLabel, true).setMinValue(BigDecimal.ZERO);
            WizardHelper.addNumericTextBoxControl(this, subPanel2, 5, _customer, "DefDiscount", DefDiscountLabel, true, 2, false, true);

            WizardHelper.addCheckBoxControl(this, subPanel2, 6, _customer, "isPersDataAgreement", PersDataAgreementLabel);

            pagePanel.addControl(subPanel2, new ControlLayoutInfo(2, null));

            // Blokady

            pagePanel.addControl(WizardHelper.createGroupLabel(this, LabelBlockadeTitle), new ControlLayoutInfo(3, null));

            Panel subPanel3 = WizardHelper.createGroupPanel(this);

            // Shown for information only; the warehouse lock cannot be changed here.
            CheckBox isWarehouseLock = WizardHelper.addCheckBoxControl(this, subPanel3, 1, _customer, "isWarehouseLock", IsWarehouseLockLabel);
            isWarehouseLock.setEnabled(false);

            WizardHelper.addNumericTextBoxControl(this, subPanel3, 2, _customer, "TradeCredit", TradeCreditLabel, true, 2, false, true);
            WizardHelper.addNumericTextBoxControl(this, subPanel3, 3, _customer, "DaysDelay", DaysDelayLabel, false);

            // Values 0 to 5 follow the order of the texts, so 0 is DontBlockText and 1 is
            // BlockAlwaysText.
            String[] displayName = {DontBlockText, BlockAlwaysText, BlockOverdueText, BlockOverdueLimitText, BlockAllOverLimitText, BlockAllOverLimitOrOverdueText};
            Integer[] valueList = {0, 1, 2, 3, 4, 5};

            WizardHelper.addComboBoxControl(this, subPanel3, 4, _customer, "SaleLock", SaleLockLabel, displayName, valueList, false).setEnableClear(false);

            pagePanel.addControl(subPanel3, new ControlLayoutInfo(4, null));

            step.addControl(pagePanel, new ControlLayoutInfo(1, null));

        } catch (Exception exc) {
            ExceptionHandler.handleException(exc);
        }

        return step;
    }

    /**
     * Builds the confirmation step with an image and a label bound to the customer's full name.
     */
    private Step createEndStep() {

        Step step = WizardHelper.createStep(this, StepEndTitle, StepEndTitle);

        try {
            Panel pagePanel = WizardHelper.createGroupPanel(this);
            WizardHelper.addImageView(this, pagePanel, 1, R.drawable.ico_customer_card_end);
            WizardHelper.addLabelControl(this, pagePanel, 2, _customer, "FullName");

            step.addControl(pagePanel, new ControlLayoutInfo(2, null));
        } catch (Exception exc) {
            ExceptionHandler.handleException(exc);
        }
        return step;
    }

    /**
     * Save in the wizard runs the same checks as an OK from the summary window.
     */
    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            validateCustomer();
        }
    };

    /**
     * Runs the save checks in order and saves only when all of them pass. A failed check shows a
     * dialog and returns; that dialog's buttons then carry on the save or leave, so saving can
     * happen later from a listener.
     */
    protected void validateCustomer() throws Exception {

        // Demo mode stops at 100 stored customers: with 100 or more, only a warning is shown.
        if (((WaproMobileApplication) getApplication()).isDemoVersion()) {
            int customerCount = new CustomerRepository(null).countCustomers();
            if (customerCount >= 100) {
                showWarningDialog("Ograniczenie ilości kontrahentów do 100 w trybie demonstracyjnym.\nAktualnie zapisano w bazie - " + customerCount + ".");
                return;
            }
        }

        boolean isCustomerValid = true;

        // Quick create from a NIP: a new customer gets generated defaults before the checks below.
        if (NewCustomerSetNIP.length() > 0 && _customer.getState() == EntityState.New) {
            try {
                int maxCustomerId = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT Max(CustomerId) FROM dbo_Customer");
                // The name counts on from the highest id; for example, a highest CustomerId of 41
                // gives Kontrahent 42.
                _customer.setName("Kontrahent " + (maxCustomerId + 1));
                // Classification and group take the lowest ids present. If any query here fails,
                // the remaining defaults are skipped, but the NIP is still set below.
                _customer.setClassificationId((Integer) DatabaseQueryHelper.ExecuteScalar("select Min(ClassificationId) from dbo_CustomerClassification"));
                _customer.setGroupId((Integer) DatabaseQueryHelper.ExecuteScalar("select Min(GroupId) from dbo_CustomerGroup"));
                _customer.setFullName(_customer.getName());

            } catch (Exception exception) {
            }

            _customer.setNip(NewCustomerSetNIP);
            _customer.setNipl(NewCustomerSetNIP);
            // Emptied so the quick-create defaults are applied only once.
            NewCustomerSetNIP = "";
        }

        if (_customer.getState() == EntityState.New) {
            // isUniqueTextValue gives -1 when no other customer uses the name; any other result is
            // taken as the id of the customer that does.
            int customerId = _customer.isUniqueTextValue("Name", _customer.getName(), " ");
            isCustomerValid = customerId == -1;
            if (!isCustomerValid) {
                showInvalidCustomerAskDialog(customerId);
            }
        }

        // The NIP duplicate check runs only for a new customer whose name passed, and its dialog
        // lets the user save anyway.
        if (isCustomerValid && _customer.getState() == EntityState.New) {
            final int customerNipId = _customer.isUniqueTextValue("NIPL", _customer.getNipl(), "-");
            isCustomerValid = customerNipId == -1;
            if (!isCustomerValid) {
                showInvalidCustomerDialog(String.format(NipExistsMessage, _customer.getNipl()), _acceptNipExistsListener);
            }
        }

        // Edited customers skip both duplicate checks but still go through the NIP validity check.
        if (isCustomerValid)
            isCustomerValid = isNipValid();

        if (isCustomerValid) {
            saveCustomer();
        }
    }

    /**
     * Offers to open the customer whose name clashes. Przejdź opens that customer's card in review
     * mode and closes this window without saving, while the cancel button returns to editing.
     */
    private void showInvalidCustomerAskDialog(final int customerId) throws Exception {

        if (_dialogCustomerInvalid == null)
            _dialogCustomerInvalid = new MessageDialog();

        _dialogCustomerInvalid.createDialog(this, "Ostrzeżenie", CustomerExistsMessage2, R.drawable.toast_warning_ico);

        _dialogCustomerInvalid.setActionButtonText("Przejdź");
        _dialogCustomerInvalid.setCancelButtonText(getString(R.string.BackText));

        _dialogCustomerInvalid.setActionButtonListener(new OnClickListener() {
            @Override
            public boolean onClick(View v) throws Exception {

                Customer customer = Customer.find(customerId);

                WaproMobileApplication app = (WaproMobileApplication) getApplication();

                EntityData e = new EntityData();
                Entity entity = new Entity(EntityType.Customer.getValue());
                e.addEntityElement(entity, customer);

                e.setValue(entity, "IsReview", true);
                e.setValue(entity, "Title", getString(R.string.CustomerReviewTitle));
                e.setValue(entity, "StepsCount", 4);
                e.setValue(entity, "CurrentStepIndex", 3);

                app.addContainerData(WindowType.CustomerCard.getValue(), e);

                app.startActivity(WindowType.CustomerCard);

                // No result is set before closing, so the caller gets the default result.
                finish();

                return false;
            }
        });

        _dialogCustomerInvalid.showDialog();
    }

    /**
     * Returns the entity's NIP check. When it fails, a Tak/Nie dialog is shown and saving passes
     * to _acceptWrongNipListener.
     */
    private boolean isNipValid() throws Exception {

        boolean isNipValid = _customer.isNipValid();

        if (!isNipValid) {
            showInvalidCustomerDialog(String.format(WrongNipMessage, _customer.getNipl()), _acceptWrongNipListener);
        }
        return isNipValid;
    }

    /**
     * The customer is persisted first so that a new one has an id, and the attributes are then
     * stored under that id.
     */
    private void saveCustomer() throws Exception {

        boolean isNew = _customer.getState() == EntityState.New;
        _customer.persist();
        _customerAttributes.setSourceId(_customer.getCustomerId());
        _customerAttributes.persist();

        // For a new customer, the id is passed to the delivery-address repository, and its name
        // and id are left as container data for the customer list window.
        if (isNew)
        {
            NewCustomerId = _customer.getCustomerId();
            DeliveryAddressRepository dar = new DeliveryAddressRepository(null);
            dar.pinNewDAsToCustomer(NewCustomerId);

            WaproMobileApplication app = (WaproMobileApplication) getApplication();

            EntityData d = new EntityData();
            Entity entity = new Entity(EntityType.Customer.getValue());
            d.setValue(entity, "CustomerName", _customer.getName());
            d.setValue(entity, "CustomerId", _customer.getCustomerId());

            app.addContainerData(WindowType.CustomersList.getValue(), d);
        }

        finish(true);
    }

    /**
     * With saveResult true, the result is RESULT_OK plus NewCustomerId, which stays 0 when an
     * existing customer was saved; with false, the window closes without setting a result.
     */
    public void finish(boolean saveResult) throws Exception {
        if (saveResult) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("NewCustomerId", NewCustomerId);
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    /**
     * With no listener the warning has a single Zamknij button; with a listener it asks Tak/Nie
     * and runs the listener on Tak.
     */
    private void showInvalidCustomerDialog(final String message, final OnClickListener listener) throws Exception {

        if (listener == null) {
            if (_dialogCustomerInvalid == null)
                _dialogCustomerInvalid = new MessageDialog();

            _dialogCustomerInvalid.createDialog(this, "Ostrzeżenie", message);
            _dialogCustomerInvalid.setCancelButtonText("Zamknij");
            _dialogCustomerInvalid.setCancelButtonStyle(ButtonStyle.Blue);
            _dialogCustomerInvalid.showDialog();
        } else {
            if (_dialogCustomerInvalid == null)
                _dialogCustomerInvalid = new MessageDialog();

            _dialogCustomerInvalid.createDialog(this, "Ostrzeżenie", message);
            _dialogCustomerInvalid.setCancelButtonText("Nie");
            _dialogCustomerInvalid.setActionButtonText("Tak");
            _dialogCustomerInvalid.setActionButtonListener(listener);

            _dialogCustomerInvalid.showDialog();
        }
    }

    /**
     * Continues after the user accepts a duplicate NIP; the NIP validity check still runs and may
     * show its own dialog.
     */
    private OnClickListener _acceptNipExistsListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                // Closed first because isNipValid may reuse the same dialog object.
                _dialogCustomerInvalid.closeDialog();
                if (isNipValid()) {
                    saveCustomer();
                }
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }
            return true;
        }
    };

    /**
     * Saves in spite of an invalid NIP once the user accepts.
     */
    private OnClickListener _acceptWrongNipListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                _dialogCustomerInvalid.closeDialog();
                saveCustomer();
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }
            return true;
        }
    };

    /**
     * Cancels the wizard, then calls deleteZeroDAs on the delivery-address repository; finish does
     * not stop this method, so that call still runs.
     */
    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean b) throws Exception {
            cancelWizard(false);
            DeliveryAddressRepository dar = new DeliveryAddressRepository(null);
            dar.deleteZeroDAs();
        }
    };

    private OnWebServiceResponse _onWebServiceResponse = new OnWebServiceResponse() {
        @Override
        public void onError(String message) throws Exception {
        }

        @Override
        public void onOk() throws Exception {
        }
    };

    /**
     * Clears the wizard and closes the window without setting a result.
     */
    private void cancelWizard(boolean save) {
        _wizard.clear();
        finish();
    }

    /**
     * Handles the summary window's answer. RESULT_OK with cancelWizard true closes the wizard, and
     * RESULT_OK without it runs the save checks; any other result leaves the user in the wizard.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == FakeStepType.CUSTOMER_SUMMARY.getValue()) {

                if (resultCode == RESULT_OK) {

                    boolean cancel = false;

                    if (data != null)
                        cancel = data.getBooleanExtra("cancelWizard", false);

                    if (cancel)
                        cancelWizard(false);
                    else
                        validateCustomer();

                }
            }
        } catch (Exception exc) {
            ExceptionHandler.handleException(exc);
        }
    }

    /**
     * Looks up the NIP in the GUS register and fills the form on the UI thread once the lookup
     * finishes, without blocking the caller. A null NIP does nothing. Without a network connection
     * only a toast is shown and the checkbox stays checked.
     */
    private void checkByNIP(String nip) throws Exception {
        if (nip == null)
            return;
        // Kept for the DaneSzukajPodmioty request, which is built later on a background thread.
        _nip = nip;


        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            Toast.makeText(_context, "Brak połączenia z siecią", Toast.LENGTH_LONG).show();
            return;
        }
        // A fresh envelope and the Zaloguj state make each lookup start from login.
        setupEnvelope();
        // start returns as soon as the first request thread is running.
        start();

        // Wait on a separate thread for the request chain to finish. Each call starts the next
        // before it ends, so _thread is read again once the call waited for has ended.
        new Thread(() -> {
            try {
                for (Thread call = _thread; call.isAlive(); call = _thread)
                    call.join();
            } catch (InterruptedException e) {
                return;
            }

            // Data is read only once the chain has finished, and is applied on the UI thread.
            runOnUiThread(() -> {
                try {
                    if (!_gusErr) {
                        if (!_gusMultisection) {
                            loadGUSData();
                        } else {
                            // Entries with an end-of-activity date are dropped before choosing.
                            // For example, with 4 pieces of which 1 has an end date, 3 remain,
                            // length - 1 is 2, the chooser lists 2 entries and the first is
                            // loaded.
                            clearDeletedUnits();
                            if (_gusMultidata.length - 1 > 1)
                                initGusCombo();
                            // When a single piece is left, length - 1 is 0, and the customer gets
                            // GUS status 2 and today's check date without any form fill.
                            if (_gusMultidata.length - 1 == 0) {
                                showToast("Wszystkie wpisy zostały wykreślone");
                                _customer.setGusStatus(2);
                                _customer.setGusCheckDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                            }
                            else
                                loadGUSMultidata(1);
                        }
                    } else {
                        // After a register error nothing is loaded; the box is unchecked and the
                        // flag reset for the next lookup.
                        _checkBoxDownloadGUSData.setChecked(false);
                        _gusErr = false;
                    }
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            });
        }).start();

    }

    /**
     * Copies the parsed register values into the form and the customer. A non-empty StatusNip
     * stops it after a toast, so nothing is filled.
     */
    private void loadGUSData() throws Exception {
        if (!Objects.equals(_statusNip, "")) {
            showToast("Nieaktywny status NIP");
            return;
        }
        _regonTextBox.setText(_regon);
        _textBoxName.setText(_nazwa);
        _cityTextBox.setText((_miejscowosc));
        _postalCodeTextBox.setText(_kodPocztowy);
        _streetTextBox.setText(_ulica);
        CountryRegionRepository countryRegionRepository = new CountryRegionRepository(null);
        // The region is matched by the lower-cased voivodeship name, and no match leaves the combo
        // unchanged.
        CountryRegion countryRegion = (CountryRegion) countryRegionRepository.find(new EntityIdentity("Name", _wojewodztwo.toLowerCase()));
        if (countryRegion != null) {
            _regionComboBox.setSelectedValue(countryRegion.getRegionId());
        }
        // The short name takes whole words while the text so far plus the next word stays under 40
        // characters, and each word adds a trailing space. For example, words of 20, 15 and 10
        // letters give 21, then 37, and the third word is left out because 37 + 10 is not under
        // 40.
        if (_nazwa != null && !_nazwa.equals("")) {
            String textArray[] = _nazwa.split(" ");
            StringBuilder text = new StringBuilder("");
            for (int i = 0; i < textArray.length && text.length() + textArray[i].length() < 40; i++) {
                text.append(textArray[i]).append(" ");
            }
            _textBoxShortName.setText(text.toString());
        }
        // The locum number falls back to the building number when the register has no unit number.
        if (!Objects.equals(_nrLokalu, "")) {
            _locumNumberTextBox.setText(_nrLokalu);
        } else {
            _locumNumberTextBox.setText(_nrNieruchomosci);
        }

        // GUS status 1 marks an active entry and 2 an entry with an end-of-activity date; action U
        // and today's date record the update.
        int gusStatus = 1;
        if (!Objects.equals(_dataZakonczeniaDzialalnosci, "")) {
            gusStatus = 2;
        }
        _customer.setGusStatus(gusStatus);
        _customer.setGusAction("U");
        _customer.setGusCheckDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        _customer.setGusDateBegin(_dataRozpoczeciaDzialanosci);
        _customer.setGusDateEnd(_dataZakonczeniaDzialalnosci);
    }

    /**
     * index is the 1-based chooser value, so piece index - 1 is parsed and loaded.
     */
    private void loadGUSMultidata(int index) throws Exception {

        loadValues(_gusMultidata[index - 1]);

        loadGUSData();

    }

    /**
     * Shows the chooser with one entry for every piece except the last, and selecting an entry
     * reloads the form from that piece.
     */
    private void initGusCombo() throws Exception {

        baseGUSChoosePanel.setVisible(true);

        displayNameListGUSSection = new String[_gusMultidata.length - 1];
        valueListGUSSection = new Integer[_gusMultidata.length - 1];

        for (int i = 0; i < _gusMultidata.length - 1; i++) {
            valueListGUSSection[i] = i + 1;
            displayNameListGUSSection[i] = findValue("Nazwa", _gusMultidata[i]);
        }

        GUSSectionComboBox = WizardHelper.addComboBoxControl(_context, baseGUSChoosePanel, 1, _customer, "FullName", "Nazwa", displayNameListGUSSection, valueListGUSSection, false, true);

        GUSSectionComboBox.addOnSelectedChanged(new OnSelectedChanged() {
            @Override
            public void selectedChanged() throws Exception {
                loadGUSMultidata((Integer) GUSSectionComboBox.getSelectedValue());
            }
        });

    }

    /**
     * Keeps only the pieces without an end-of-activity date, in their original order.
     */
    private void clearDeletedUnits() {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < _gusMultidata.length; i++) {
            if (findValue("DataZakonczeniaDzialalnosci", _gusMultidata[i]).length() == 0)
                list.add(_gusMultidata[i]);
        }

        _gusMultidata = list.toArray(new String[]{});

    }

    /**
     * Empties the GUS-filled fields, selects the Niezdefiniowany region and sets GUS action A.
     */
    private void clearGUSData() throws Exception {
        _regonTextBox.setText("");
        _textBoxName.setText("");
        _cityTextBox.setText((""));
        _postalCodeTextBox.setText("");
        _streetTextBox.setText("");
        _locumNumberTextBox.setText("");

        _textBoxShortName.setText("");

        CountryRegionRepository countryRegionRepository = new CountryRegionRepository(null);
        CountryRegion countryRegion = (CountryRegion) countryRegionRepository.find(new EntityIdentity("Name", "Niezdefiniowany"));
        _regionComboBox.setSelectedValue(countryRegion.getRegionId());
        _customer.setGusAction("A");
    }

    /**
     * Undoes a GUS fill: hides the chooser, empties the fields and resets the multi-entry state so
     * the next lookup starts fresh.
     */
    private void clearGUSMultidata() throws Exception {

        if (GUSSectionComboBox != null) {
            GUSSectionComboBox.setVisible(false);
            GUSSectionComboBox.clear();
        }

        baseGUSChoosePanel.setVisible(false);

        clearGUSData();

        _gusMultidata = null;
        _gusMultisection = false;
        _gusMiltidataIndex = 0;

    }

    /**
     * SOAP 1.2 envelope for the register service, with the chain set to begin at Zaloguj.
     */
    private void setupEnvelope() {
        _envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
        _envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        _envelope.enc = "http://schemas.xmlsoap.org/soap/encoding/";
        _methodName = "Zaloguj";
    }

    /**
     * Sends the current envelope on a new thread stored in _thread. On success, that thread parses
     * the reply and calls proceed, which starts the next call; on failure it shows the error and
     * starts nothing, so the chain ends there.
     */
    private void doTask() throws InterruptedException {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                List x = new ArrayList<>();
                // The sid from the last Zaloguj travels as an HTTP header on every call.
                x.add(new HeaderProperty("sid", _sid));

                // parseResponse is overridden so that only the s:Envelope element of the reply is
                // parsed, with namespace processing turned on.
                HttpTransportSE httpTransport = new HttpTransportSE(EndpointURL) {
                    @Override
                    protected void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException {
                        XmlPullParser p = new KXmlParser();
                        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);

                        p.setInput(cropResponse(is), null);

                        envelope.parse(p);

                        is.close();
                    }
                };

                // A reply whose body is not a SoapObject fails the cast and is handled by the
                // catch below.
                try {
                    httpTransport.call("", _envelope, x);
                    _actualResponse = (SoapObject) _envelope.bodyIn;
                    proceed();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    showToast(exception.getMessage() != null ? exception.getMessage() : exception.toString());
                }
            }
        };

        _thread = new Thread(runnable);
        _thread.start();

    }

    /**
     * Builds the headers and body for the current method, then sends them.
     */
    private void start() throws Exception {

        prepareSoap();
        doTask();

    }

    /**
     * WS-Addressing To and Action headers. Action ends with the method name, so both are rebuilt
     * for every call.
     */
    private void prepareHeader() {
        Element toHeader = new Element().createElement(WSA, "To");
        toHeader.addChild(Element.TEXT, EndpointURL);

        Element actionHeader = new Element().createElement(WSA, "Action");
        actionHeader.addChild(Element.TEXT, ActionURL + _methodName);

        _envelope.headerOut = new Element[]{toHeader, actionHeader};
    }

    /**
     * Builds the request body that matches _methodName.
     */
    private void prepareSoap() throws Exception {

        prepareHeader();

        // Report names are chosen by SilosID 1 to 4, and an entry of type P uses BIR11OsPrawna
        // instead.
        String[] raporty = {"BIR11OsFizycznaDzialalnoscCeidg", "BIR11OsFizycznaDzialalnoscRolnicza", "BIR11OsFizycznaDzialalnoscPozostala", "BIR11OsFizycznaDzialalnoscSkreslonaDo20141108"};
        String raportSoap = "BIR11OsFizycznaDzialalnoscCeidg";

        SoapObject body = new SoapObject(NS, _methodName);
        switch (_methodName) {
            case ("Zaloguj"):

                body.addProperty(NS, "pKluczUzytkownika", ProductionClientKey);

                break;
            case ("DaneSzukajPodmioty"):
                SoapObject b = new SoapObject(NS, "pParametryWyszukiwania");
                b.addProperty(DAT, "Nip", _nip);
                body.addSoapObject(b);
                break;
            case ("DanePobierzPelnyRaport"):
                // With several entries, Regon, Typ and SilosID come from the piece at
                // _gusMiltidataIndex; for example, index 1 requests the report of the second
                // piece.
                if (_gusMultisection) {
                    _regon = findValue("Regon", _gusMultidata[_gusMiltidataIndex]);
                    _typ = findValue("Typ", _gusMultidata[_gusMiltidataIndex]);
                    _silosID = findValue("SilosID", _gusMultidata[_gusMiltidataIndex]);
                }

                body.addProperty(NS, "pRegon", _regon);
                if (!Objects.equals(_typ, "P")) {
                    if (_silosID != null && !Objects.equals(_silosID, "")) {
                        // SilosID 2 picks the second report name. A number outside 1 to 4 goes to
                        // the exception handler and keeps the first name, as does an empty
                        // SilosID.
                        int i = Integer.parseInt(_silosID);
                        try {
                            raportSoap = raporty[i - 1];
                        } catch (Exception e) {
                            ExceptionHandler.handleException(e);
                        }
                    }
                } else {
                    raportSoap = "BIR11OsPrawna";
                }

                body.addProperty(NS, "pNazwaRaportu", raportSoap);
                break;
            case ("Wyloguj"):
                body.addProperty(NS, "pIdentyfikatorSesji", _sid);
                break;

        }
        _envelope.setOutputSoapObject(body);

    }

    /**
     * Advances the call chain after each reply and starts the next call until the state reaches
     * Done. A single entry takes four calls, and with several pieces the full report is requested
     * once for each piece except the last.
     */
    private void proceed() throws Exception {
        switch (_methodName) {
            case ("Zaloguj"):
                // After login the session id is stored and the search comes next.
                if (_actualResponse.getPropertyAsString("ZalogujResult") != null) {
                    _sid = _actualResponse.getPropertyAsString("ZalogujResult");
                    _methodName = "DaneSzukajPodmioty";
                }
                break;
            case ("DaneSzukajPodmioty"):

                _gusResponseSzukajPodmiotu = _actualResponse.getPropertyAsString("DaneSzukajPodmiotyResult");

                // GUSerror also sets _gusErr, which sends the chain straight to Wyloguj.
                if (!GUSerror(_actualResponse.getPropertyAsString("DaneSzukajPodmiotyResult"))) {

                    // Several entries are split into pieces for reports one by one, while a single
                    // entry is parsed right away.
                    if (!isOnlyOneSection()) {
                        _gusMultisection = true;
                        cropDataToSingleSections();
                    } else {
                        loadValues();
                    }
                }

                _methodName = "DanePobierzPelnyRaport";
                if (_gusErr)
                    _methodName = "Wyloguj";
                break;
            case ("DanePobierzPelnyRaport"):

                _gusResponsePełnyRaport = _actualResponse.getPropertyAsString("DanePobierzPelnyRaportResult");

                if (!GUSerror(_actualResponse.getPropertyAsString("DanePobierzPelnyRaportResult"))) {
                    // The start-date tag carries a praw_ prefix for type P entries and fiz_ for
                    // the rest.
                    _dataRozpoczeciaDzialanosci = findValue(((Objects.equals(_typ, "P")) ? "praw_" : "fiz_").concat("dataRozpoczeciaDzialalnosci"), _gusResponsePełnyRaport);
                    if (_gusMultisection) {
                        // The date is appended to the current piece as a plain tag, so loadValues
                        // can later read it from that piece.
                        _gusMultidata[_gusMiltidataIndex] += "<dataRozpoczeciaDzialalnosci>" + _dataRozpoczeciaDzialanosci + "</dataRozpoczeciaDzialalnosci>";
                        _gusMiltidataIndex++;
                    }
                    // More sections left to fetch: request the next report
                    if (_gusMultisection && _gusMiltidataIndex != _gusMultidata.length - 1) {
                        break;
                    }
                }
                // Logout follows a single report, the last piece or an error.
                _methodName = "Wyloguj";
                break;
            case ("Wyloguj"):
                _sid = null;
                _envelope = null;
                // Done stops the chain, so the waiter in checkByNIP sees the last thread end.
                _methodName = "Done";
                break;
        }

        if (!Objects.equals(_methodName, "Done")) {
            prepareSoap();
            doTask();
        }

    }

    /**
     * True when the search result holds at most one dane tag: splitting gives two parts for one
     * entry and three for two.
     */
    public boolean isOnlyOneSection() {
        return _actualResponse.getPropertyAsString("DaneSzukajPodmiotyResult").split("<dane>").length <= 2;
    }

    /**
     * Maps two network error texts to fixed messages and shows any other text as it is;
     * runOnUiThread lets background request threads call this.
     */
    @Override
    public void showToast(String errorMessage) {
        if(errorMessage.contains("Unable to resolve host")) {
            runOnUiThread(() -> Toast.makeText(_context, "Usługa na stronie wyszukiwarkaregon.stat.gov.pl jest chwilowo niedostępna, spróbuj ponownie za kilka minut", Toast.LENGTH_LONG).show());
        }
        else if(errorMessage.contains("Connection closed by peer")) {
            runOnUiThread(() -> Toast.makeText(_context, "Brak połączenia z Internetem", Toast.LENGTH_LONG).show());
        }
        else {
            runOnUiThread(() -> Toast.makeText(_context, errorMessage, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Returns whether the response contains ErrorCode, and shows ErrorMessagePl when it does.
     * _gusErr is set on every call, so a clean response clears an earlier error flag.
     */
    private boolean GUSerror(String response) throws Exception {
        boolean t = response.contains("ErrorCode");
        if (t) {
            showToast(findValue("ErrorMessagePl", response));
            _gusErr = true;
        } else _gusErr = false;
        return t;
    }

    /**
     * Removes the root tags and splits after each closing dane tag, so each piece holds one
     * entry's fields, starting at its opening dane tag.
     */
    private void cropDataToSingleSections() {
        String data = _actualResponse.getPropertyAsString("DaneSzukajPodmiotyResult");
        data = data.replace("<root>", "");
        data = data.replace("</root>", "");
        _gusMultidata = data.split("</dane>");

    }

    private void loadValues() {
        loadValues(_gusResponseSzukajPodmiotu);
    }

    /**
     * Parses one entry's fields. In multi-entry mode it also reads the start date that proceed
     * appended to the piece.
     */
    private void loadValues(String data) {
        _regon = findValue("Regon", data);
        _statusNip = findValue("StatusNip", data);
        _nazwa = findValue("Nazwa", data);
        _wojewodztwo = findValue("Wojewodztwo", data);
        _powiat = findValue("Powiat", data);
        _gmina = findValue("Gmina", data);
        _miejscowosc = findValue("Miejscowosc", data);
        _kodPocztowy = findValue("KodPocztowy", data);
        _ulica = findValue("Ulica", data);
        _nrNieruchomosci = findValue("NrNieruchomosci", data);
        _nrLokalu = findValue("NrLokalu", data);
        _typ = findValue("Typ", data);
        _silosID = findValue("SilosID", data);
        _dataZakonczeniaDzialalnosci = findValue("DataZakonczeniaDzialalnosci", data);
        _miejscowoscPoczty = findValue("MiejscowoscPoczty", data);

        if (_gusMultisection)
            _dataRozpoczeciaDzialanosci = findValue("dataRozpoczeciaDzialalnosci", data);

    }

    /**
     * Returns the text between the first opening and closing tag named value. It gives an empty
     * string when data is null, the name does not occur, or the tag is empty or self-closing. For
     * example, value Regon on <Regon>123</Regon> gives 123.
     */
    private String findValue(String value, String data) {
        String temp = "";
        if (data != null && !data.contains("<" + value + " />") && !data.contains("<" + value + "></" + value + ">") &&
                (data.contains(value))) {
            temp = data.split("<" + value + ">")[1].split("</" + value + ">")[0];
        }
        return temp;
    }

    /**
     * Reads the whole reply as one string, since the \A delimiter matches only at the start of
     * input. It keeps the text from the first <s:Envelope to the first </s:Envelope, closes the
     * tag again and returns the result as UTF-8 bytes.
     */
    private InputStream cropResponse(InputStream inputStream) {
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        String result = s.hasNext() ? s.next() : "";
        result = result.split("<s:Envelope")[1];
        result = result.split("</s:Envelope")[0];
        result = "<s:Envelope" + result + "</s:Envelope>";
        inputStream = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));
        return inputStream;
    }
}
