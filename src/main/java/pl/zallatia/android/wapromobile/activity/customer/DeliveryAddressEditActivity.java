/*
 * Lets the user create or edit a customer's delivery address in a wizard with one step. onCreate
 * builds the wizard shell first. It then reads parameters that another window stored in the
 * application container. From them it either loads an existing DeliveryAddress or creates a new
 * one, and only after that does it build the input step, because the controls are bound to that
 * entity's fields. Saving goes through the wizard's save callback: a uniqueness check, then an
 * optional prompt about replacing the customer's default address, then save(). save() persists the
 * address and returns its id to the caller.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.Objects;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;

/**
 * Edit window for a single DeliveryAddress; every input control writes into _deliveryAddress
 * through WizardHelper field bindings.
 */
public class DeliveryAddressEditActivity extends BaseEditActivity {
    private Wizard _wizard;

    //Kroki wizarda
    private Step _stepBaseInformation;

    /**
     * The default-address checkbox is kept as a field so the confirmation dialog's "No" branch can
     * uncheck it.
     */
    private CheckBox _checkBoxIsDef = null;
    private CheckBox _checkBoxGetDataFromCustomer = null;
    /**
     * These address controls are fields because the copy-from-customer checkbox fills and clears
     * them after the step is built.
     */
    private ComboBox _countryCodeComboBox = null;
    private TextBox _postalCodeTextBox = null;
    private TextBox _cityTextBox = null;
    private TextBox _streetTextBox = null;
    private TextBox _localNumberTextBox = null;


    /**
     * The entity all controls are bound to; it is null if reading parameters or finding the record
     * throws in onCreate.
     */
    private DeliveryAddress _deliveryAddress;

    /**
     * Created once, on the first conflicting save, and reused by later calls to
     * showAskToChangeDefaultDeliveryAddressDialog.
     */
    private MessageDialog _dialogAskToChangeDefaultDeliveryAddress;

    /**
     * Address values handed in by the caller; they are only read when the container data gives no
     * customer id (null or -1), and are used instead of a customer record lookup.
     */
    private String _customerCountryCode;
    private String _customerPostalCode;
    private String _customerCity;
    private String _customerStreet;

/*== LABELS ========================================================================================================*/

    //Etykiety kontrolek
    private static final String WizardTitle = "Adres dostawy";
    private static final String StepBaseInformationTitle = "Adres dostawy";
    private static final String FirmNameLabel = "Nazwa firmy";
    private static final String FirstNameLabel = "Imię";
    private static final String LastNameLabel = "Nazwisko";
    private static final String PhoneNoLabel = "Telefon";
    private static final String EmailLabel = "E-mail";
    private static final String RemarksLabel = "Uwagi";
    private static final String IsDefaultLabel = "Adres domyślny";
    private static final String getAddressFromCustomer = "Pobierz adres z kontrahenta";

    /**
     * Shown when the user marks this address as default and the customer already has a default
     * one.
     */
    private static final String AskToChangeDefaultDeliveryAddressQuestion = "Inny rekord jest aktualnie ustawiony jako domyślny. Czy chcesz to zmienić?";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setWindowTitle(WizardTitle);

        // The wizard must exist before the step is added at the end of onCreate.
        initializeWizard();

        try {
            // Odczytywanie parametrów do okna
            Integer deliveryAddressId = null;
            Integer customerId = null;
            // The caller leaves parameters under this window's key; if there are none, both ids
            // stay null and a new address is created.
            EntityData entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.DeliveryAddressEdit.getValue());
            if (entityData != null) {
                Entity entity = new Entity(EntityType.DeliveryAddress.getValue());
                deliveryAddressId = (Integer)entityData.getValue(entity, "DeliveryAddressId");

                customerId = (Integer)entityData.getValue(entity, "CustomerId");
                // With no real customer id, the address parts come from the caller's data, and
                // setCustomerAddessFromCustomer later uses these fields instead of a repository
                // lookup.
                if (customerId == null || customerId == -1) {
                    _customerCountryCode = (String)entityData.getValue(entity, "CountryCode");
                    _customerPostalCode = (String)entityData.getValue(entity, "PostalCode");
                    _customerCity = (String)entityData.getValue(entity, "City");
                    _customerStreet = (String)entityData.getValue(entity, "Street");
                }
                // Turns a missing customer id into -1 so the new entity and the -1 checks further
                // on treat both cases alike; this runs only when container data exists.
                if (customerId == null) {
                    customerId = -1;
                }
            }

            // Odczytywanie encji
            if (deliveryAddressId != null) {
                // When a DeliveryAddress id was passed in, the window edits that stored record
                // instead of a new one.
                _deliveryAddress = (DeliveryAddress) DeliveryAddress.find(deliveryAddressId);
            } else {
                // A new address starts out not default; 0 and 1 are the only values this class
                // writes to the default flag.
                _deliveryAddress = new DeliveryAddress();
                _deliveryAddress.setCustomerId(customerId);
                _deliveryAddress.setisDefault(0);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        // Runs after the entity is settled, because createBaseInformationStep binds controls to
        // _deliveryAddress.
        try {
            _stepBaseInformation = createBaseInformationStep();
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));
            _wizard.afterInitialize();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /** Inicjalizuje wizard. */
    private void initializeWizard() {
        // A vertical container that fills the screen and holds only the wizard; it becomes the
        // activity's content view.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this._wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        linearLayout.addView(_wizard);

        setContentView(linearLayout);
    }

    /** Obsługa zdarzenia zapisu na wizardzie. */
    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            // Decides in order: a duplicate address blocks saving with a warning; a new default
            // that clashes with an existing default asks the user first; anything else saves at
            // once.
            DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
            if (!deliveryAddressRepository.isUnique(_deliveryAddress)) {
                showIsNotUniqueDialog();
            } else if (_deliveryAddress.isDefault() == 1 && _deliveryAddress.existDefaultDeliveryAddress()) {
                showAskToChangeDefaultDeliveryAddressDialog();
            } else {
                save();
            }

        }
    };

    /** Obsługa zdarzenia onClick na przycisku zakończenia pracy wizarda. */
    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean isUserConfirmed) throws Exception {
            // Leaves without calling setResult, so the caller gets no deliveryAddressId, unlike
            // the save() path.
            _wizard.clear();
            finish();
        }
    };

    /**
     * Zapisuje dane encji do bazy danych.
     * @throws Exception
     */
    private void save() throws Exception {
        // Persists first, so getDeliveryAddressId returns the stored id when it is put into the
        // result just below.
        _deliveryAddress.persist();

        Intent intent = new Intent();
        // The caller reads the new or edited record's id from the "deliveryAddressId" extra of a
        // RESULT_OK result.
        intent.putExtra("deliveryAddressId", _deliveryAddress.getDeliveryAddressId());
        setResult(RESULT_OK, intent);
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = appPrefs.edit();
        // Stores a flag in the default shared preferences after every successful save; apply()
        // writes it in the background.
        editor.putBoolean("preferences_delivery_address_added", true);
        editor.apply();
        finish();
    }

    /**
     * Wyświetla komunikat o niepowodzeniu dodania rekordu.
     * @throws Exception
     */
    private void showIsNotUniqueDialog() throws Exception {
        String title = "Ostrzeżenie";
        String message = "Wprowadzony adres dostawy już istnieje.";
        // The OK handler does nothing but return true; the dialog only informs, and the wizard
        // stays open so the address can be changed.
        OnClickListener onOkBtn = new OnClickListener() {
            @Override
            public boolean onClick(View view) {
                return true;
            }
        };
        showMessageDialog(title, message, onOkBtn, "OK", R.drawable.ico_warning);
    }

    /**
     * Wyświetla komunikat zapytania, czy zmienić obecny rekord domyślny.
     * @throws Exception
     */
    private void showAskToChangeDefaultDeliveryAddressDialog() throws Exception
    {
        if (_dialogAskToChangeDefaultDeliveryAddress == null) {
            _dialogAskToChangeDefaultDeliveryAddress = new MessageDialog();
        }
        // Looks up the customer's current default address to build a first-name/last-name string;
        // a null part adds nothing, so with only a last name the text is that last name.
        DeliveryAddress defaultDeliveryAddress = DeliveryAddress.GetFirstDefaultDeliveryAddress(_deliveryAddress.getCustomerId());
        String defaultName = defaultDeliveryAddress.getFirstName() == null ? "" : defaultDeliveryAddress.getFirstName() + " ";
        defaultName += defaultDeliveryAddress.getLastName() == null ? "" : defaultDeliveryAddress.getLastName();
        _dialogAskToChangeDefaultDeliveryAddress.createDialog(this, "Ostrzeżenie", String.format(AskToChangeDefaultDeliveryAddressQuestion, defaultName), R.drawable.toast_warning_ico);
        // "Tak" keeps this address as default and saves; "Nie" saves it as non-default instead, so
        // both buttons end in save() and close the window.
        _dialogAskToChangeDefaultDeliveryAddress.setCancelButtonText("Nie");
        _dialogAskToChangeDefaultDeliveryAddress.setActionButtonText("Tak");
        _dialogAskToChangeDefaultDeliveryAddress.setActionButtonListener(new OnClickListener() {
            @Override
            public boolean onClick(View view) throws Exception
            {
                save();
                return true;
            }
        });
        _dialogAskToChangeDefaultDeliveryAddress.setCancelButtonListener(new OnClickListener() {
            @Override
            public boolean onClick(View view) throws Exception
            {
                // Sets the entity flag and also unchecks the box, so the control and the entity
                // agree when save() persists.
                _deliveryAddress.setisDefault(0);
                _checkBoxIsDef.setChecked(false);
                save();
                return true;
            }
        });
        _dialogAskToChangeDefaultDeliveryAddress.showDialog();
    }


    /**
     * Czyści wartości kontrolek adresu
     * @throws Exception
     */
    private void clearCustomerAddress() throws Exception {
        // Resets the country to index 0, the first country in the list, and empties the other
        // address fields; runs when the copy-from-customer box is unchecked.
        _countryCodeComboBox.setSelectedObject(0);
        _postalCodeTextBox.setText("");
        _cityTextBox.setText("");
        _streetTextBox.setText("");
        _localNumberTextBox.setText("");
    }

    /**
     * Uzupełnia adres na podstawie danych z kartoteki kontrahenta
     * @throws Exception
     */
    private void setCustomerAddessFromCustomer() throws Exception {

        // A real customer id means the address is read from that customer's record; -1 means the
        // values the caller passed into onCreate are used.
        if (_deliveryAddress.getCustomerId() != -1) {
            Customer customerEntity = (Customer) new CustomerRepository(null).find(new EntityIdentity("CustomerId", _deliveryAddress.getCustomerId()));
            // Each field is copied only when the customer value is not null, so empty customer
            // fields leave what the user already typed.
            if (customerEntity.getCountryCode() != null)
            {
                _countryCodeComboBox.setText(customerEntity.getCountryCode());
            }
            if (customerEntity.getPostalCode() != null) {
                _postalCodeTextBox.setText(customerEntity.getPostalCode());
            }

            if (customerEntity.getCity() != null) {
                _cityTextBox.setText(customerEntity.getCity());
            }

            if (customerEntity.getStreet() != null) {
                _streetTextBox.setText(customerEntity.getStreet());
                String streetTemp = customerEntity.getStreet();
                // Splits the customer street on single spaces and checks whether its last part
                // contains a digit.
                String tempSplit[] = streetTemp.split(" ");
                // Ostatni człon zawierający cyfrę traktowany jest jako numer lokalu
                if (tempSplit.length > 1 && tempSplit[tempSplit.length - 1].matches(".*\\d.*")) {
                    // Example: "Long Street 12" splits into three parts; "12" contains a digit, so
                    // it becomes the local number, and the street box gets the first two parts,
                    // each added after a space. A street with one part, or with no digit in its
                    // last part, stays whole.
                    _localNumberTextBox.setText(tempSplit[tempSplit.length - 1]);
                    String street = "";
                    for (int i = 0; i < tempSplit.length - 1; i++) {
                        street += " " + tempSplit[i];
                    }
                    _streetTextBox.setText(street);
                }

            }
            // LocumNumber - nr lokalu
            if (customerEntity.getLocumNumber() != null && !Objects.equals(customerEntity.getLocumNumber(), "")) {
                _localNumberTextBox.setText(customerEntity.getLocumNumber());
            }
        } else { //Z drugiego okna
            // For the caller-supplied address no street splitting is done and the local number box
            // is left as it is.
            if (_customerCountryCode != null) {
                _countryCodeComboBox.setText(_customerCountryCode);
            }
            if (_customerPostalCode != null) {
                _postalCodeTextBox.setText(_customerPostalCode);
            }
            if (_customerCity != null) {
                _cityTextBox.setText(_customerCity);
            }
            if (_customerStreet != null) {
                _streetTextBox.setText(_customerStreet);
            }
        }
    }

    /** Tworzy krok wizarda zaierający kontrolki do wprowadzenia danych adresu dostawy. */
    private Step createBaseInformationStep() {
        // Builds every control in one group panel; each WizardHelper call gets a position index
        // and the entity field the control edits.
        Step step = WizardHelper.createStep(this, WizardTitle, StepBaseInformationTitle);

        try {
            Panel groupPanel = WizardHelper.createGroupPanel(this);
            // Checkbox
            //    Pobierz adres kontrahenta
            _checkBoxGetDataFromCustomer = WizardHelper.addAdditionalCheckBoxControl(this, groupPanel, 1, getAddressFromCustomer);
            // Checking fills the address from the customer or caller data; unchecking clears the
            // address controls, including anything the user typed in them.
            _checkBoxGetDataFromCustomer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            setCustomerAddessFromCustomer();
                        } else {
                            clearCustomerAddress();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            });
            // Kod kraju
            String[] countriesNames = new String[]{
                    "PL - Polska", "AT - Austria", "BE - Belgia", "BG - Bulgaria", "BR - Bulgaria_BR",
                    "HR - Chorwacja", "CY - Cypr", "CZ - Czechy", "DK - Dania", "EE - Estonia", "FI - Finlandia",
                    "FR - Francja", "GR - Grecja", "EL - Grecja_EL", "ES - Hiszpania", "NL - Holandia", "IE - Irlandia",
                    "JAP - Japonia", "LT - Litwa", "LU - Luksemburg", "LV - Łotwa", "MT - Malta", "DE - Niemcy",
                    "PT - Portugalia", "RO - Rumunia", "SK - Slowacja", "SI - Slowienia", "SE - Szwecja",
                    "EU - Unia Europejska", "USA", "HU - Węgry", "GB - Wielka Brytania", "IT - Włochy"
            };

            // The combo's values are the positions 0 to 32 of the 33 names, paired one to one with
            // countriesNames, so index 0 is the first entry.
            Integer[] intArray = new Integer[countriesNames.length];
            for (int i=0;i<intArray.length;i++) { intArray[i] = i; }

            _countryCodeComboBox = WizardHelper.addComboBoxControl(this, groupPanel, 2, _deliveryAddress, "CountryCode", "Kod kraju", countriesNames, intArray,  true, true, true);
            // With no country code on the entity, such as a new address, the first list entry is
            // preselected before the combo is cleared.
            if (_deliveryAddress.getCountryCode() == null || _deliveryAddress.getCountryCode().equals(""))
                _countryCodeComboBox.setSelectedObject(0);
            _countryCodeComboBox.clear();
            // Kod pocztowy
            _postalCodeTextBox = WizardHelper.addTextBoxControl(this, groupPanel, 3, _deliveryAddress, "PostalCode", "Kod pocztowy", true, true, true);
            // Numeric keyboard for postal codes; the bound entity field is still a string.
            _postalCodeTextBox.setKeyboardType(KeyboardType.Numeric);
            // Miejscowość
            _cityTextBox = WizardHelper.addTextBoxControl(this, groupPanel, 4, _deliveryAddress, "City", "Miejscowość", true, true, true);
            // Ulica
            _streetTextBox = WizardHelper.addTextBoxControl(this, groupPanel, 5, _deliveryAddress, "Street", "Ulica", true, true, true);
            // Nr lokalu
            _localNumberTextBox = WizardHelper.addTextBoxControl(this, groupPanel, 6, _deliveryAddress, "LocumNumber", "Numer lokalu", false, true, true);
            // FirmName - Nazwa firmy
            TextBox tbxFirmName = WizardHelper.addTextBoxControl(this, groupPanel, 7, _deliveryAddress, "FirmName", FirmNameLabel, false, true, true);
            // Firm name is limited to 100 characters in the control.
            tbxFirmName.setMaxLength(100); //Ustawiam maksymalną długość
            // FirstName - Imię
            WizardHelper.addTextBoxControl(this, groupPanel, 8, _deliveryAddress, "FirstName", FirstNameLabel, false, true, true);
            // LastName - Nazwisko
            WizardHelper.addTextBoxControl(this, groupPanel, 9, _deliveryAddress, "LastName", LastNameLabel, false, true, true);
            // PhoneNo - Telefon
            TextBox tbxPhoneNo = WizardHelper.addTextBoxControl(this, groupPanel, 10, _deliveryAddress, "PhoneNo", PhoneNoLabel, false, true, true);
            tbxPhoneNo.setKeyboardType(KeyboardType.Phone);

            // Email - E-mail
            TextBox tbxEmail = WizardHelper.addTextBoxControl(this, groupPanel, 11, _deliveryAddress, "Email", EmailLabel, false, true, false);
            tbxEmail.setKeyboardType(KeyboardType.Email);
            // Remarks - Uwagi
            WizardHelper.addMultiLineTextBoxControl(this, groupPanel, 12, _deliveryAddress, "Remarks", RemarksLabel, 0, false);
            // isDefault - adres domyślny
            _checkBoxIsDef = WizardHelper.addAdditionalCheckBoxControl(this, groupPanel, 12, IsDefaultLabel);
            // The checkbox state is set before its listener is attached, so loading a default
            // address does not call setisDefault again.
            if (_deliveryAddress.isDefault() == 1) {
                _checkBoxIsDef.setChecked(true);
            }
            // Keeps the entity's flag at 1 or 0 to match the box; saveClicked reads this flag to
            // decide whether to ask about replacing the existing default.
            _checkBoxIsDef.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            _deliveryAddress.setisDefault(1);
                        } else {
                            _deliveryAddress.setisDefault(0);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            });

            // Everything goes into a single group panel in the step; if building a control throws,
            // the handler below still lets the partly filled step be returned.
            step.addControl(groupPanel, new ControlLayoutInfo(1, null));
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }
}
