/*
 * Represents a customer's bank account with observable, validated fields on top of the persistence
 * base class. Each text or flag setter stores the value, announces it with onPropertyChange under
 * a fixed property name, and calls modified(). Setting the account number also recomputes the
 * BankNumber behaviour. That step cleans the account number, writes a slice of it as the bank
 * number, and decides from the SysUtils.validateBankAccountNRB code whether that field is
 * read-only. Lookups go through a fresh CustomerBankAccountRepository created with a null
 * argument.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;
import ZallaTia.Common.Validation.PropertyValidation;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class CustomerBankAccount extends BasePersistanceEntityElement {

	private static final Entity _entity = new Entity(
			EntityType.CustomerBankAccount.getValue());
	private static final String FieldAccountNumberLabel = "Numer rachunku";
	private static final String FieldDescriptionLabel = "Opis";
	private static final String FieldBankNameLabel = "Nazwa banku";
	private static final String FieldBankNumberLabel = "Numer banku";

	private Integer _accountId;
	private Integer _customerId;
	private String _bankName;
	private String _bankNumber;
	private String _accountNumber;
	private Boolean _isDefault;
	private String _description;

	public CustomerBankAccount(Entity entity) {
		super(entity);
	}

	/**
	 * The field-list constructor builds this identity under the name AccountId, the same key that
	 * find() uses.
	 */
	public CustomerBankAccount(Entity entity, EntityIdentity entityIdentity) {
		super(entity);
		super.setIdentity(entityIdentity);
	}

	public CustomerBankAccount() {
		this(_entity);
	}

	public CustomerBankAccount(Integer accountId, Integer customerId,
			String bankName, String bankNumber, String accountNumber,
			Boolean isDefault, String description) {
		this(_entity, new EntityIdentity("AccountId", accountId));
		this._accountId = accountId;
		this._customerId = customerId;
		this._bankName = bankName;
		this._bankNumber = bankNumber;
		this._accountNumber = accountNumber;
		this._isDefault = isDefault;
		this._description = description;
	}

	public Integer getAccountId() {
		return _accountId;
	}

	/**
	 * The id setters only assign the field; they raise no property change and do not call
	 * modified().
	 */
	public void setAccountId(Integer accountId) {
		this._accountId = accountId;
	}

	public Integer getCustomerId() {
		return _customerId;
	}

	public void setCustomerId(Integer customerId) {
		this._customerId = customerId;
	}

	public String getBankName() {
		return _bankName;
	}

	public void setBankName(String bankName) throws Exception {
		this._bankName = bankName;
		onPropertyChange("BankName", bankName);
		modified();
	}

	public String getBankNumber() {
		return _bankNumber;
	}

	public void setBankNumber(String bankNumber) throws Exception {
		this._bankNumber = bankNumber;
		onPropertyChange("BankNumber", bankNumber);
		modified();
	}

	public String getAccountNumber() {
		return _accountNumber;
	}

	/**
	 * The value is stored before getBehaviors runs because getBehaviors reads it back. That call
	 * also runs setBankNumber, so a single account change raises both AccountNumber and BankNumber
	 * changes.
	 */
	public void setAccountNumber(String accountNumber) throws Exception {
		this._accountNumber = accountNumber;
		onPropertyChange("AccountNumber", accountNumber);
		PropertyBehavior pb = this.getBehaviors("BankNumber");
		onPropertyBehaviorChange(pb);
		modified();
	}

	public Boolean isDefault() {
		return _isDefault;
	}

	public void setisDefault(Boolean isDefault) throws Exception {
		this._isDefault = isDefault;
		onPropertyChange("IsDefault", isDefault);
		modified();
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) throws Exception {
		this._description = description;
		onPropertyChange("Description", description);
		modified();
	}

	public static CustomerBankAccount find(int iAccountId) throws Exception {
		CustomerBankAccountRepository repository = new CustomerBankAccountRepository(
				null);
		return (CustomerBankAccount) repository.find(new EntityIdentity(
				"AccountId", iAccountId));
	}

	@Override
	public PropertyValidation getValidateInfo(String propertyName)
			throws Exception {
		PropertyValidation result = null;

		// Returns null early when isConnectionAvailable is false; properties not listed below also
		// get null.
		if (isConnectionAvailable(propertyName) == false) {
			return result;
		}

		// Each checked field passes its label, its current value, a number (100, 10, 100, 50) and
		// a flag that is true only for BankName and AccountNumber.
		if (propertyName.equals("BankName")) {
			result = EntityValidationHelper.validateText(propertyName,
					FieldBankNameLabel, _bankName, 100, true);
		} else if (propertyName.equals("BankNumber")) {
			result = EntityValidationHelper.validateText(propertyName,
					FieldBankNumberLabel, _bankNumber, 10, false);
		} else if (propertyName.equals("AccountNumber")) {
			result = EntityValidationHelper.validateText(propertyName,
					FieldAccountNumberLabel, _accountNumber, 100, true);
		} else if (propertyName.equals("Description")) {
			result = EntityValidationHelper.validateText(propertyName,
					FieldDescriptionLabel, _description, 50, false);
		}
		return result;
	}

	@Override
	public PropertyBehavior getBehaviors(String propertyName) throws Exception {
		List<Behavior> behaviorList = null;
		if (propertyName.equals("BankNumber")) {
			String accountNumber = Cloner.clone(getAccountNumber());
			boolean isBankNumberReadOnly = false;
			// For a null account number, the bank number is set to null and the field stays
			// editable.
			if (accountNumber != null) {
				accountNumber = accountNumber.replace("-", "");
				accountNumber = accountNumber.replace(" ", "");
				int accountNumberLength = accountNumber.length();

				// The default slice is characters 2 to 10. Code 1 keeps that slice and makes the
				// field read-only, and code 2 keeps it editable. Every other code, including 0 for
				// an empty number, uses characters 0 to 8.
				int beginIndex = 2;
				int endIndex = 10;
				switch (validateAccountNumber()) {
				case 1:
					isBankNumberReadOnly = true;
					break;
				case 2:
					break;
				default:
					beginIndex = 0;
					endIndex = 8;
					break;
				}

				// Both bounds are clamped to the cleaned length. With 26 characters and code 1,
				// the result is characters 2..10. With 5 characters and another code, it is
				// substring(0, 5). With 1 character and code 2, begin becomes 1 and the result is
				// empty.
				if (beginIndex > accountNumberLength)
					beginIndex = accountNumberLength;
				setBankNumber(accountNumber.substring(beginIndex,
						endIndex <= accountNumberLength ? endIndex
								: accountNumberLength));
			} else
				setBankNumber(accountNumber);
			// Querying BankNumber behaviours also writes the derived bank number, so the query
			// alone can move an Unchanged element to Changed.
			behaviorList = new ArrayList<Behavior>();
			Behavior readOnlyBehavior = new Behavior();
			readOnlyBehavior.setBehaviorType(BehaviorType.ReadOnly);
			readOnlyBehavior.setValue(isBankNumberReadOnly);

			behaviorList.add(readOnlyBehavior);
		}
		return behaviorList == null ? super.getBehaviors(propertyName)
				: new PropertyBehavior(propertyName, behaviorList);
	}

	/**
	 * Returns 0 for a null or separator-only number without calling SysUtils. Otherwise it returns
	 * the code for the cleaned string.
	 */
	private int validateAccountNumber() {
		String accountNumber = Cloner.clone(getAccountNumber());
		int iReturn = 0;
		if (accountNumber != null) {
			accountNumber = accountNumber.replace("-", "");
			accountNumber = accountNumber.replace(" ", "");
			if (accountNumber.length() > 0) {
				iReturn = SysUtils.validateBankAccountNRB(accountNumber);
			}
		}
		return iReturn;
	}

	/**
	 * Pobiera obiekt oznaczony jako rachunek domyślny dla danego klienta.
	 * 
	 * @return CustomerBankAccount
	 */
	public CustomerBankAccount getDefaultBank() throws LibraryException,
			Exception {
		CustomerBankAccount customerBankAccount = null;
		CustomerBankAccountRepository customerBank = new CustomerBankAccountRepository(
				null);
		// Asks a fresh repository for the default account using this element's customer id and
		// account id.
		customerBankAccount = customerBank.getDefaultBank(this._customerId,
				this._accountId);
		return customerBankAccount;

	}

}
