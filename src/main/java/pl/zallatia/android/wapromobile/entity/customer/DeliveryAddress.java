/*
 * Holds one delivery address belonging to a customer, keyed by a DeliveryAddressId identity, and
 * validates its text fields. Each setter except the two id setters stores the value, raises
 * onPropertyChange under a property name and calls modified(), so the base class can track edits.
 * getValidateInfo later receives those same property names and picks the matching rule. Static
 * helpers open a fresh DeliveryAddressRepository on each call to load one address, a customer's
 * list or the customer's default address. existDefaultDeliveryAddress asks the repository about
 * defaults using this instance's customer and address ids.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.PropertyValidation;

import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;

public class DeliveryAddress extends BasePersistanceEntityElement {

    //region Pola
    private static final String FieldFirstNameLabel = "Imię";
    private static final String FieldLastNameLabel = "Nazwisko";
    private static final String FieldFirmNameLabel = "Nazwa firmy";
    private static final String FieldPhoneNoLabel = "Telefon";
    private static final String FieldEmailLabel = "Email";
    private static final String FieldRemarksLabel = "Uwagi";

    /**
     * Shared entity descriptor built once from EntityType.DeliveryAddress; the no-argument and
     * plain field-list constructors pass it to the base class, so all such instances share the
     * same Entity object.
     */
    private final static Entity _entity = new Entity(EntityType.DeliveryAddress.getValue());

    /**
     * Passes the entity to the base class without setting an identity; the address fields stay
     * null until setters or the full constructor fill them.
     */
    public DeliveryAddress(Entity entity) {
        super(entity);
    }

    /**
     * Mirrors the value placed in the identity by the full constructor; setDeliveryAddressId
     * changes only this field, not the identity.
     */
    private Integer _deliveryAddressId;
    private Integer _customerId;
    private Integer _isDefault;
    private String _firstName;
    private String _lastName;
    private String _firmName;
    private String _phoneNo;
    private String _street;
    private String _locumNumber;
    private String _postalCode;
    private String _city;
    private String _countryCode;
    private String _email;
    private String _remarks;
    private Integer _RODOanonimized;
    //endregion

    //region Konstruktory
    public DeliveryAddress(Entity entity, EntityIdentity identity) {
        // The identity is assigned after the base constructor runs, so instances built this way
        // carry whatever key the caller supplies, unlike the single-argument constructor.
        super(entity);
        super.setIdentity(identity);
    }

    public DeliveryAddress() {
        // Delegates with the shared static entity, so a blank address needs no Entity from the
        // caller.
        this(_entity);
    }

    public DeliveryAddress(Integer deliveryAddressId, Integer customerId, Integer isDefault,
                           String firstName, String lastName, String firmName, String phoneNo,
                           String street, String locumNumber, String postalCode, String city,
                           String countryCode, String email, String remarks,  Integer RODOanonimized) {
        this(_entity, deliveryAddressId, customerId, isDefault, firstName, lastName, firmName, phoneNo, street, locumNumber, postalCode, city, countryCode, email, remarks, RODOanonimized);
    }

    public DeliveryAddress(Entity entity, Integer deliveryAddressId, Integer customerId, Integer isDefault, String firstName, String lastName, String firmName, String phoneNo, String street, String locumNumber, String postalCode, String city, String countryCode, String email, String remarks,  Integer RODOanonimized) {
        // The identity uses the key "DeliveryAddressId", the same key find builds, so an address
        // created here and one looked up by id are keyed alike. Fields are assigned directly,
        // bypassing the setters, so no change notification or modified() call happens and
        // setCountryCode's "PL" default is not applied.
        this(entity, new EntityIdentity("DeliveryAddressId", deliveryAddressId));
        _deliveryAddressId = deliveryAddressId;
        _customerId = customerId;
        _isDefault = isDefault;
        _firstName = firstName;
        _lastName = lastName;
        _firmName = firmName;
        _phoneNo = phoneNo;
        _street = street;
        _locumNumber = locumNumber;
        _postalCode = postalCode;
        _city = city;
        _countryCode = countryCode;
        _email = email;
        _remarks = remarks;
        _RODOanonimized = RODOanonimized;
    }
    //endregion

    //region Gettetry i Settray
    public Integer getDeliveryAddressId() {
        return _deliveryAddressId;
    }

    /**
     * Changes only the field: no onPropertyChange, no modified() call and no identity update,
     * unlike the other setters.
     */
    public void setDeliveryAddressId(Integer deliveryAddressId) {
        this._deliveryAddressId = deliveryAddressId;
    }

    public Integer getCustomerId() {
        return _customerId;
    }

    /**
     * Like setDeliveryAddressId, the change is neither announced nor marked as a modification.
     */
    public void setCustomerId(Integer customerId) {
        this._customerId = customerId;
    }

    public Integer isDefault() {
        return _isDefault;
    }

    /**
     * The change is announced under the name "Default", not "isDefault", so listeners must use
     * that name; getValidateInfo has no rule for it and returns null for this property.
     */
    public void setisDefault(Integer isDefault) throws Exception {
        this._isDefault = isDefault;
        onPropertyChange("Default", isDefault);
        modified();
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) throws Exception {
        this._firstName = firstName;
        onPropertyChange("FirstName", firstName);
        modified();
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) throws Exception {
        this._lastName = lastName;
        onPropertyChange("LastName", lastName);
        modified();
    }

    public String getFirmName() {
        return _firmName;
    }

    public void setFirmName(String firmName) throws Exception {
        this._firmName = firmName;
        onPropertyChange("FirmName", firmName);
        modified();
    }

    public String getPhoneNo() {
        return _phoneNo;
    }

    public void setPhoneNo(String phoneNo) throws Exception {
        this._phoneNo = phoneNo;
        onPropertyChange("PhoneNo", phoneNo);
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

    public String getCountryCode() {
        return _countryCode;
    }

    public void setCountryCode(String countryCode) throws Exception {
        // Empty input defaults to "PL"; from "CODE - name" only the code part is kept
        if (Objects.equals(countryCode, "") || countryCode == null)
            this._countryCode = "PL";
        else
            this._countryCode = countryCode.contains(" - ") ? countryCode.split(" - ")[0] : countryCode;

        // Notifies with the normalised code, not the raw argument: "DE - Germany" stores and
        // announces "DE", null or "" stores and announces "PL", and "FR" passes through unchanged.
        onPropertyChange("CountryCode", _countryCode);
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

    public String getRemarks() {
        return _remarks;
    }

    public void setRemarks(String remarks) throws Exception {
        this._remarks = remarks;
        onPropertyChange("Remarks", remarks);
        modified();
    }

    public Integer getRODOanonimized() {
        return this._RODOanonimized;
    }

    public void setRODOanonimized(Integer RODOanonimized) throws Exception {
        this._RODOanonimized = RODOanonimized;
        onPropertyChange("RODOanonimized", RODOanonimized);
        modified();
    }
    //endregion

    //region Metory dla repozytorium
    public static DeliveryAddress find(int deliveryAddressId) throws Exception {
        // A new repository with a null argument is created on each call; the result is cast to
        // DeliveryAddress, so the repository must return that type for this identity.
        DeliveryAddressRepository repository = new DeliveryAddressRepository(null);
        EntityIdentity entityIdentity = new EntityIdentity("DeliveryAddressId", deliveryAddressId);
        return (DeliveryAddress) repository.find(entityIdentity);

    }

    public static List<DeliveryAddress> getDeliveryAddressList(Integer customerId) throws Exception {
        DeliveryAddressRepository repository = new DeliveryAddressRepository(null);
        // Keyed by "CustomerId" rather than the address id, so the repository receives the
        // customer id as its lookup key when building the list.
        EntityIdentity entityIdentity = new EntityIdentity("CustomerId", customerId);
        return repository.getDeliveryAddressList(entityIdentity);
    }

    public boolean existDefaultDeliveryAddress() throws LibraryException, Exception {
        DeliveryAddressRepository repository = new DeliveryAddressRepository(null);
        // Both ids come from this instance's fields and may be null on an instance created empty
        // and never filled by setters; the answer itself is decided by the repository.
        return repository.existsDefaultDeliveryAddress(this._customerId, this._deliveryAddressId);
    }

    public static DeliveryAddress GetFirstDefaultDeliveryAddress(int customerId) throws Exception {
        DeliveryAddressRepository repository = new DeliveryAddressRepository(null);
        // Delegates to findDefault with the customer id; the result when no default exists depends
        // on the repository.
        return  repository.findDefault(customerId);
    }
    //endregion

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        // Returns null when isConnectionAvailable rejects the property, and also when the name
        // matches none of the branches below, for example "Default" or "CustomerId".
        if (isConnectionAvailable(propertyName)) {
            PropertyValidation propertyValidation = null;

            if (propertyName.equals("FirstName")) {
                // Each rule passes the property name, a display label, the current field value, a
                // limit and a flag; the limit is 50 everywhere except Remarks, which gets 200.
                propertyValidation = EntityValidationHelper.validateText(propertyName, FieldFirstNameLabel, this._firstName, 50, false);
            } else if (propertyName.equals("LastName")) {
                propertyValidation = EntityValidationHelper.validateText(propertyName, FieldLastNameLabel, this._lastName, 50, false);
            } else if (propertyName.equals("FirmName")) {
                propertyValidation = EntityValidationHelper.validateText(propertyName, FieldFirmNameLabel, this._firmName, 50, false);
            } else if (propertyName.equals("PhoneNo")) {
                propertyValidation = EntityValidationHelper.validateText(propertyName, FieldPhoneNoLabel, this._phoneNo, 50, false);
            } else if (propertyName.equals("Street")) {
                // Street, PostalCode and City are the only properties here that pass true as the
                // last argument; their labels are written inline instead of through constants.
                propertyValidation = EntityValidationHelper.validateText(propertyName, "Ulica", this._street, 50, true);
            } else if (propertyName.equals("LocumNumber")) {
                propertyValidation = EntityValidationHelper.validateText(propertyName, "Numer lokalu", this._locumNumber, 50, false);
            } else if (propertyName.equals("PostalCode")) {
                propertyValidation = EntityValidationHelper.validateText(propertyName, "Kod pocztowy", this._postalCode, 50, true);
            } else if (propertyName.equals("City")) {
                propertyValidation = EntityValidationHelper.validateText(propertyName, "Miasto", this._city, 50, true);
            } else if (propertyName.equals("CountryCode")) {
                // The country code is checked as stored, that is after setCountryCode has
                // normalised it.
                propertyValidation = EntityValidationHelper.validateText(propertyName, "Kod kraju", this._countryCode, 50, false);
            } else if (propertyName.equals("Email")) {
                propertyValidation = EntityValidationHelper.validateText(propertyName, FieldEmailLabel, this._email, 50, false);
            } else if (propertyName.equals("Remarks")) {
                propertyValidation = EntityValidationHelper.validateText(propertyName, FieldRemarksLabel, this._remarks, 200, false);
            }

            return propertyValidation;
        }else
        return null;
    }
}
