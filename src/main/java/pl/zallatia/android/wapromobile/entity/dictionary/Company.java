/*
 * Holds the selling company's record: identifiers, address, bank details, print header and footer
 * and default till, plus contact and agreement data. Saving spreads the data over three places in
 * a fixed order: persist first runs the base persistence, then writes name, surname, phones, fax,
 * email and agreement fields into CompanyPref, then persists the attached SelerDetails. The full
 * constructor reads those same preference fields back, so their values come from device
 * preferences, not from constructor arguments. Setters announce changes by property name and mark
 * the object modified, and getValidateInfo validates by the same names, with a checksum test for
 * NIP.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Debug;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Validation.PropertyValidation;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CompanyRepository;
import pl.zallatia.android.wapromobile.utils.preferences.CompanyPref;

public class Company extends BasePersistanceEntityElement {
	
	/**
	 * Message used when the NIP checksum fails; the labels below are the display texts handed to
	 * the validation helper.
	 */
	private final static String WrongNipLabel = "Podany numer Nip jest niepoprawny";
	private static final String FieldSurnameLabel = "Nazwisko";
	private static final String FieldNameLabel = "Imie";
	private static final String FieldPhoneLabel = "Numer telefonu";
	private static final String FieldEmailLabel = "E-mail";
	private static final String FieldCompanyNameLabel = "Nazwa";
	private static final String FieldCompanyFullNameLabel = "Pełna nazwa";
	private static final String FieldNipLabel = "Nip";
	private static final String FieldRegonLabel = "Regon";
	private static final String FieldPostalCodeLabel = "Kod pocztowy";
	private static final String FieldStreetLabel = "Ulica";
	private static final String FieldLocumNumberLabel = "Numer lokalu";
	private static final String FieldCityLabel = "Miasto";
	private static final String FieldBankNameLabel = "Nazwa banku";
	private static final String FieldAccountNumberLabel = "Numer rachunku";
	private static final String FieldPrintHeaderLabel = "Nagłowek na wydruku";
	private static final String FieldPrintFooterLabel = "Stopka na wydruku";
	private static final String FieldBdoNumberLabel = "Numer BDO";
	private static final String FieldDefaultTillIdLabel = "Kasa";

	/**
	 * Shared entity descriptor used by the no-argument and full constructors and by the
	 * SelerDetails field.
	 */
	private final static Entity _entity = new Entity(EntityType.Company.getValue());
	/**
	 * Created lazily from the application context by whichever of loadDataFromPreferences or
	 * saveDataToPreferences runs first, and reused afterwards.
	 */
	private CompanyPref _companyPref;

	public Company() {
		super(_entity);
	}

	public Company(Entity entity) {
		super(entity);
	}

	public Company(Entity entity, EntityIdentity identity) {
		super(entity);
		super.setIdentity(identity);
	}

	public Company(Integer companyId, String companyName, String companyFullName, String nip, String regon, String postalCode, String city, String street, String locumNumber, String remarks, String bankName, String accountNumber, Integer defaultTillId, String printHeader, String printFooter, String bdoNumber) {
		// The identity key "CompanyId" matches the one find builds.
		this(_entity, new EntityIdentity("CompanyId", companyId));
		this._companyId = companyId;
		this._companyName = companyName;
		this._companyFullName = companyFullName;
		this._nip = nip;
		this._regon = regon;
		this._postalCode = postalCode;
		this._city = city;
		this._street = street;
		this._locumNumber = locumNumber;
		this._remarks = remarks;
		this._bankName = bankName;
		this._accountNumber = accountNumber;
		this._defaultTillId = defaultTillId;
		this._printHeader = printHeader;
		this._printFooter = printFooter;
		this._bdoNumber = bdoNumber;

		// Runs last, after the record fields are set; the preference-backed fields are not
		// constructor parameters and are filled only here, so instances from the other
		// constructors keep them null until setters fill them.
		loadDataFromPreferences();
	}

	private void loadDataFromPreferences(){
		if(_companyPref == null)
			_companyPref = new CompanyPref(Application.getInstance().getApplication().getApplicationContext());

		// The nine fields read here are the same nine written by saveDataToPreferences, so adding
		// a preference-backed field means changing both methods.
		this._name = this._companyPref.getName();
		this._surname = this._companyPref.getSurname();
		this._phone = this._companyPref.getPhone();
		this._mobilePhone = this._companyPref.getMobilePhone();
		this._fax = this._companyPref.getFax();
		this._email = this._companyPref.getEmail();
		this._isAgreement = this._companyPref.getIsAgreement();
		this._isAgreementEmail = this._companyPref.getIsAgreementEmail();
		this._emailForAgreement = this._companyPref.getEmailForAgreement();
	}

	@Override
	public void persist() throws Exception {
		// Order matters: if the base persist throws, neither the preferences nor the seller
		// details are written, and if SelerDetails.persist throws, the preferences already hold
		// the new values.
		super.persist();
		saveDataToPreferences();
		this._selerDetails.persist();
	}

	private void saveDataToPreferences() {
		if(_companyPref == null)
			_companyPref = new CompanyPref(Application.getInstance().getApplication().getApplicationContext());

		// Writes the current fields, including any still null; the values go through
		// CompanyPref.Save() only after all nine setters have run.
		this._companyPref.setName(this._name);
		this._companyPref.setSurname(this._surname);
		this._companyPref.setPhone(this._phone);
		this._companyPref.setMobilePhone(this._mobilePhone);
		this._companyPref.setFax(this._fax);
		this._companyPref.setEmail(this._email);
		this._companyPref.setIsAgreement(this._isAgreement);
		this._companyPref.setIsAgreementEmail(this._isAgreementEmail);
		this._companyPref.setEmailForAgreement(this._emailForAgreement);

		this._companyPref.Save();
	}

	//region Pola
	private Integer _companyId;
	private String _companyName;
	private String _companyFullName;
	private String _nip;
	private String _regon;
	private String _postalCode;
	private String _city;
	private String _street;
	private String _locumNumber;
	private String _remarks;
	private String _bankName;
	private String _accountNumber;
	private Integer _defaultTillId;
	private String _printHeader;
	private String _printFooter;
	private String _bdoNumber;
	private String _surname;
	private String _name;
	private String _phone;
	private String _mobilePhone;
	private String _fax;
	private String _email;
	private Boolean _isAgreement;
	private Boolean _isAgreementEmail;
	private String _emailForAgreement;

	/**
	 * Created with the shared entity whenever a Company is constructed; getSelerDetails exposes
	 * this same object and persist saves it after the company itself.
	 */
	private final SelerDetails _selerDetails = new SelerDetails(_entity);
	//endregion

	//region Gettetry i Settray
	public Integer getCompanyId() {
		return _companyId;
	}

	/**
	 * Changes only the field: no notification, no modified() call, and the identity keeps its
	 * original CompanyId.
	 */
	public void setCompanyId(Integer companyId) {
		this._companyId = companyId;
	}

	public String getCompanyName() {
		return _companyName;
	}

	public void setCompanyName(String companyName) throws Exception {
		this._companyName = companyName;
		onPropertyChange("CompanyName", companyName);
		modified();
	}

	public String getCompanyFullName() {
		return _companyFullName;
	}

	public void setCompanyFullName(String companyFullName) throws Exception {
		this._companyFullName = companyFullName;
		onPropertyChange("CompanyFullName", companyFullName);
		modified();
	}

	public String getNip() {
		return _nip;
	}

	public void setNip(String nip) throws Exception {
		this._nip = nip;
		onPropertyChange("Nip", nip);
		modified();
	}

	public String getRegon() {
		return _regon;
	}

	public void setRegon(String regon) throws Exception {
		this._regon = regon;
		onPropertyChange("Regon", regon);
		modified();
	}

	public String getPostalCode() {
		return _postalCode;
	}

	public void setPostalCode(String postalCode) throws Exception {
		this._postalCode = postalCode;
		onPropertyChange("PostalCode", postalCode);
		modified();
	}

	public String getCity() {
		return _city;
	}

	public void setCity(String city) throws Exception {
		this._city = city;
		onPropertyChange("City", city);
		modified();
	}

	public String getStreet() {
		return _street;
	}

	public void setStreet(String street) throws Exception {
		this._street = street;
		onPropertyChange("Street", street);
		modified();
	}

	public String getLocumNumber() {
		return _locumNumber;
	}

	public void setLocumNumber(String locumNumber) throws Exception {
		this._locumNumber = locumNumber;
		onPropertyChange("LocumNumber", locumNumber);
		modified();
	}

	public String getRemarks() {
		return _remarks;
	}

	public void setRemarks(String remarks) throws Exception {
		this._remarks = remarks;
		onPropertyChange("Remarks", remarks);
		modified();
	}

	public String getBankName() {
		return _bankName;
	}

	public void setBankName(String bankName) throws Exception {
		this._bankName = bankName;
		onPropertyChange("BankName", bankName);
		modified();
	}

	public String getAccountNumber() {
		return _accountNumber;
	}

	public void setAccountNumber(String accountNumber) throws Exception {
		this._accountNumber = accountNumber;
		onPropertyChange("AccountNumber", accountNumber);
		modified();
	}

	public Integer getDefaultTillId() {
		return _defaultTillId;
	}

	public void setDefaultTillId(Integer defaultTillId) throws Exception {
		this._defaultTillId = defaultTillId;
		onPropertyChange("DefaultTillId", defaultTillId);
		modified();
	}

	public String getPrintHeader() {
		return _printHeader;
	}

	public void setPrintHeader(String printHeader) throws Exception {
		this._printHeader = printHeader;
		onPropertyChange("PrintHeader", printHeader);
		modified();
	}

	public String getPrintFooter() {
		return _printFooter;
	}

	public void setPrintFooter(String printFooter) throws Exception {
		this._printFooter = printFooter;
		onPropertyChange("PrintFooter", printFooter);
		modified();
	}
	//endregion

	//region Metory dla repozytorium
	public static Company find(int companyId) throws Exception {
		CompanyRepository repository = new CompanyRepository(null);
		EntityIdentity entityIdentity = new EntityIdentity("CompanyId", companyId);
		return (Company) repository.find(entityIdentity);

	}
	//endregion

	public boolean isReady(){
		// True only when company name, full name and default till are all non-null; empty strings
		// still count as set.
		return this._companyName != null &&
			   this._companyFullName != null &&
			   this._defaultTillId != null;
	}

	@Override
	public PropertyValidation getValidateInfo(String propertyName) throws Exception {
		// Returns null when isConnectionAvailable rejects the property or when the name has no
		// case, such as MobilePhone, Fax, Remarks or the agreement fields.
		if (isConnectionAvailable(propertyName)) {
			PropertyValidation propertyValidation = null;

			switch (propertyName) {
				case "Nip": {
					// A failed checksum yields an error with WrongNipLabel, except in debug
					// builds, where it falls through to validateCode; a valid or empty NIP also
					// goes to validateCode with limit 20.
					if (!this.isNipValid() && !Debug.isDebug())
						propertyValidation = EntityValidationHelper.getErrorValidation(propertyName, WrongNipLabel);
					else
					propertyValidation = EntityValidationHelper.validateCode(propertyName, FieldNipLabel, this._nip, 20, true);
					break;
				}
				case "Regon": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldRegonLabel, this._regon, 30, false);
					break;
				}
				case "PostalCode": {
					// PostalCode goes through validateCode, like Nip, rather than validateText.
					propertyValidation = EntityValidationHelper.validateCode(propertyName, FieldPostalCodeLabel, this._postalCode, 10, true);
					break;
				}
				case "Street": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldStreetLabel, this._street, 50, true);
					break;
				}
				case "LocumNumber": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldLocumNumberLabel, this._locumNumber, 50, true);
					break;
				}
				case "City": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldCityLabel, this._city, 50, true);
					break;
				}
				case "BankName": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldBankNameLabel, this._bankName, 200, false);
					break;
				}
				case "AccountNumber": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldAccountNumberLabel, this._accountNumber, 200, false);
					break;
				}
				case "PrintHeader": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldPrintHeaderLabel, this._printHeader, 500, false);
					break;
				}
				case "PrintFooter": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldPrintFooterLabel, this._printFooter, 500, false);
					break;
				}
				case "CompanyName": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldCompanyNameLabel, this._companyName, 50, true);
					break;
				}
				case "CompanyFullName": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldCompanyFullNameLabel, this._companyFullName, 200, true);
					break;
				}
				case "DefaultTillId": {
					propertyValidation = EntityValidationHelper.validateId(propertyName, FieldDefaultTillIdLabel, this._defaultTillId, true);
					break;
				}
				case "Phone": {
					// Phone, Email, Surname, Name and BdoNumber use the overload without a numeric
					// limit.
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldPhoneLabel, this._phone, true);
					break;
				}
				case "Email": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldEmailLabel, this._email, true);
					break;
				}
				case "Surname": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldSurnameLabel, this._surname, true);
					break;
				}
				case "Name": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldNameLabel, this._name, true);
					break;
				}

				case "BdoNumber": {
					propertyValidation = EntityValidationHelper.validateText(propertyName, FieldBdoNumberLabel, this._bdoNumber, true);
					break;
				}
			}

			return propertyValidation;
		}
		else return null;
	}

	// Checks the NIP checksum (weighted sum of the first nine digits modulo 11); an empty NIP counts as valid
	private boolean isNipValid() {
		boolean result = true;
		if(this._nip != null && this._nip.length() > 0) {
			// Dashes and spaces are stripped first, so "123-456-32-18" becomes "1234563218"; any
			// length other than ten characters fails.
			String nip = this._nip.replace("-", "").replace(" ", "");
			int[] weights = {6, 5, 7, 2, 3, 4, 5, 6, 7};
			if (nip.length() == 10) {
				int sum = 0;
				for (int i = 0; i < 9; i++)
					sum += (((int) nip.charAt(i)) - '0') * weights[i];
				// 118 % 11 is 8, matching the last digit 8, so that NIP passes; a remainder of 10
				// matches no single digit and always fails.
				result = sum % 11 == (((int) nip.charAt(9)) - '0');
			} else
				result = false;
		}

		return result;
	}

	public String getSurname() {
		return _surname;
	}

	public void setSurname(String surname) throws Exception {
		this._surname = surname;
		onPropertyChange("Surname", surname);
		modified();
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) throws Exception {
		this._name = name;
		onPropertyChange("Name", name);
		modified();
	}

	public String getPhone() {
		return _phone;
	}

	public void setPhone(String phone) throws Exception {
		this._phone = phone;
		onPropertyChange("Phone", phone);
		modified();
	}

	public String getMobilePhone() {
		return _mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) throws Exception {
		this._mobilePhone = mobilePhone;
		onPropertyChange("MobilePhone", mobilePhone);
		modified();
	}

	public String getFax() {
		return _fax;
	}

	public void setFax(String fax) throws Exception {
		this._fax = fax;
		onPropertyChange("Fax", fax);
		modified();
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) throws Exception {
		this._email = email;
		onPropertyChange("Email", email);
		modified();
	}

	/**
	 * Returns the boxed value as loaded or set; it is null on instances the full constructor did
	 * not fill and no setter changed.
	 */
	public Boolean isAgreement() {
		return _isAgreement;
	}

	public void setisAgreement(Boolean isAgreement) throws Exception {
		this._isAgreement = isAgreement;
		// Announced as "Agreement", while the email flag below is announced as "IsAgreementEmail";
		// listeners must use these exact names.
		onPropertyChange("Agreement", isAgreement);
		modified();
	}

	public Boolean isAgreementEmail() {
		return _isAgreementEmail;
	}

	public void setisAgreementEmail(Boolean isAgreementEmail) throws Exception {
		this._isAgreementEmail = isAgreementEmail;
		onPropertyChange("IsAgreementEmail", isAgreementEmail);
		modified();
	}

	public String getEmailForAgreement() {
		return _emailForAgreement;
	}

	public void setEmailForAgreement(String emailForAgreement) throws Exception {
		this._emailForAgreement = emailForAgreement;
		onPropertyChange("EmailForAgreement", emailForAgreement);
		modified();
	}

	/**
	 * Returns the object owned by this Company, so changes made through it are saved by this
	 * company's persist.
	 */
	public SelerDetails getSelerDetails() {
		return this._selerDetails;
	}

	public String getBdoNumber() {
		return _bdoNumber;
	}

	public void setBdoNumber(String bdoNumber) throws Exception {
		this._bdoNumber = bdoNumber;
		// BdoNumber is a constructor argument and has a validation rule, but it is not among the
		// preference-backed fields.
		onPropertyChange("BdoNumber", bdoNumber);
		modified();
	}
}
