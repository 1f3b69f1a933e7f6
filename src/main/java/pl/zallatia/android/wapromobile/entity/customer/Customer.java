/*
 * Holds one customer row for display, editing and saving. The repository builds loaded customers
 * through the long constructor. A customer made on the device is set up by prepareNew and
 * completed by prepareToSave once the repository supplies its id. Bound setters raise a property
 * change and call modified, and setNip also keeps Nipl in step. The class also reports state from
 * DelProposal and the coordinates, checks deletion against payer links and planned visits, checks
 * the NIP control digit, and supplies the Name and FullName rules.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;

/**
 * Customer (dbo_Customer row). Setters of the fields the edit wizard binds raise a property change
 * under the bound name and mark the entity modified. DelProposal: 0 active, 1 proposed for
 * deletion, 4 anonymised.
 */
public class Customer extends BasePersistanceEntityElement
{
	/**
	 * Shared Entity for every Customer built without an explicit entity, tagged with the Customer
	 * entity type.
	 */
	private final static Entity _entity = new Entity(EntityType.Customer.getValue());

	/**
	 * Labels quoted in the validation messages for Name and FullName.
	 */
	private static final String FieldNameLabel = "Nazwa skrócona";
	private static final String FieldFullNameLabel = "Nazwa pełna";

	/**
	 * DelProposal value of an anonymised customer; since it is above zero, IsDeleted also counts
	 * it as deleted.
	 */
	private static final int DelProposalAnonymised = 4;

	/**
	 * Counts the customer's dbo_RouteDetail rows; canDelete treats any count above zero as planned
	 * visits.
	 */
	private static final String CountRouteDetailsQuery = "select count(*) from dbo_RouteDetail where CustomerId = @CustomerId";

	/**
	 * Messages that canDelete appends to the caller's buffer for results 1 and 2.
	 */
	private static final String PayerOfOthersMessage = "Kontrahent jest płatnikiem innych kontrahentów i nie może zostać usunięty.";
	private static final String HasVisitsMessage = "Kontrahent ma zaplanowane wizyty, które zostaną usunięte. Czy kontynuować?";

	//<editor-fold desc="Pola">
	private Integer _customerId;
	/**
	 * prepareToSave sets this to the customer's own id when it is null, and canDelete refuses to
	 * remove a customer that pays for others.
	 */
	private Integer _payerId;
	private Integer _status;
	private Integer _groupId;
	private Integer _classificationId;
	private String _name;
	private String _fullName;
	private String _distinguishFeat;
	private String _nip;
	/**
	 * Kept in step with _nip by setNip.
	 */
	private String _nipl;
	private String _regon;
	private String _pesel;
	private Boolean _recipient;
	private Boolean _supplier;
	private Integer _taxPayer;
	private Boolean _persDataAgreement;
	private Integer _regionId;
	private String _postalCode;
	private String _city;
	private String _street;
	private String _locumNumber;
	private String _homepage;
	private String _email;
	private BigDecimal _tradeCredit;
	private Integer _daysDelay;
	private Integer _saleLock;
	private BigDecimal _defDiscount;
	private Integer _defPaymentFormId;
	private Integer _termReceivables;
	private Integer _termLiabilities;
	private Boolean _showWarning;
	private String _warning;
	private String _remarks;
	/**
	 * Read by IsDeleted and IsAnonymisated; prepareNew sets it to 0.
	 */
	private Integer _delProposal;
	private Integer _userId;
	private Boolean _warehouseLock;
	private Integer _routeKindId;
	/**
	 * There is no setter for the coordinates, so only the long constructor fills them; isLocalized
	 * reads them.
	 */
	private BigDecimal _latitude;
	private BigDecimal _longitude;
	private String _systemId;
	private Boolean _inPromotion;
	private String _countryCode;
	private String _viesCheckDate;
	private Integer _viesStatus;
	private Integer _gusStatus;
	private String _gusAction;
	private String _gusCheckDate;
	private String _gusDateBegin;
	private String _gusDateEnd;
	/**
	 * Not filled by the long constructor; only setSynchState, or prepareNew with 0, gives it a
	 * value.
	 */
	private Integer _synchState;
	/**
	 * Not filled by any constructor; it stays null until setBdoNumber is called.
	 */
	private String _bdoNumber;
	//</editor-fold>

	//<editor-fold desc="Konstruktory">
	public Customer(Entity entity)
	{
		// Lets a caller supply a different Entity; the other constructors pass the shared one.
		super(entity);
	}

	public Customer()
	{
		this(_entity);
	}

	/**
	 * Argument order as CustomerRepository.createEntity passes it.
	 */
	public Customer(Integer customerId, Integer payerId, Integer status, Integer groupId, Integer classificationId, String name, String fullName, String distinguishFeat, String nip, String nipl, String regon, String pesel, Boolean recipient, Boolean supplier, Integer taxPayer, Boolean persDataAgreement, Integer regionId, String postalCode, String city, String street, String locumNumber, String homepage, String email, BigDecimal tradeCredit, Integer daysDelay, Integer saleLock, BigDecimal defDiscount, Integer defPaymentFormId, Integer termReceivables, Integer termLiabilities, Boolean showWarning, String warning, String remarks, Integer delProposal, Integer userId, Boolean warehouseLock, Integer routeKindId, BigDecimal latitude, BigDecimal longitude, String systemId, Boolean inPromotion, String countryCode, String viesCheckDate, Integer viesStatus, Integer gusStatus, String gusAction, String gusCheckDate, String gusDateBegin, String gusDateEnd)
	{
		// Chains to the entity constructor so the base has the shared entity before the identity
		// is set.
		this(_entity);
		// CustomerId is the identity key, the same key name that find looks up by.
		super.setIdentity(new EntityIdentity("CustomerId", customerId));
		// Fields are assigned directly rather than through the setters, so loading raises no
		// property change and does not call modified.
		this._customerId = customerId;
		this._payerId = payerId;
		this._status = status;
		this._groupId = groupId;
		this._classificationId = classificationId;
		this._name = name;
		this._fullName = fullName;
		this._distinguishFeat = distinguishFeat;
		this._nip = nip;
		this._nipl = nipl;
		this._regon = regon;
		this._pesel = pesel;
		this._recipient = recipient;
		this._supplier = supplier;
		this._taxPayer = taxPayer;
		this._persDataAgreement = persDataAgreement;
		this._regionId = regionId;
		this._postalCode = postalCode;
		this._city = city;
		this._street = street;
		this._locumNumber = locumNumber;
		this._homepage = homepage;
		this._email = email;
		this._tradeCredit = tradeCredit;
		this._daysDelay = daysDelay;
		this._saleLock = saleLock;
		this._defDiscount = defDiscount;
		this._defPaymentFormId = defPaymentFormId;
		this._termReceivables = termReceivables;
		this._termLiabilities = termLiabilities;
		this._showWarning = showWarning;
		this._warning = warning;
		this._remarks = remarks;
		this._delProposal = delProposal;
		this._userId = userId;
		this._warehouseLock = warehouseLock;
		this._routeKindId = routeKindId;
		this._latitude = latitude;
		this._longitude = longitude;
		this._systemId = systemId;
		this._inPromotion = inPromotion;
		this._countryCode = countryCode;
		this._viesCheckDate = viesCheckDate;
		this._viesStatus = viesStatus;
		this._gusStatus = gusStatus;
		this._gusAction = gusAction;
		this._gusCheckDate = gusCheckDate;
		this._gusDateBegin = gusDateBegin;
		this._gusDateEnd = gusDateEnd;
	}
	//</editor-fold>

	//<editor-fold desc="Właściwości">
	public Integer getCustomerId()
	{
		return _customerId;
	}

	public void setCustomerId(Integer customerId)
	{
		// A plain assignment with no property change and no modified call, unlike the bound
		// setters; prepareToSave sets the id the same way.
		this._customerId = customerId;
	}

	public Integer getPayerId()
	{
		return _payerId;
	}

	public void setPayerId(Integer payerId) throws Exception
	{
		// The field is set first, then the change is raised under the bound name, then modified is
		// called; every bound setter below keeps this order.
		this._payerId = payerId;
		onPropertyChange("PayerId", payerId);
		modified();
	}

	public Integer getStatus()
	{
		return _status;
	}

	public Integer getGroupId()
	{
		return _groupId;
	}

	public void setGroupId(Integer groupId) throws Exception
	{
		this._groupId = groupId;
		onPropertyChange("GroupId", groupId);
		modified();
	}

	public Integer getClassificationId()
	{
		return _classificationId;
	}

	public void setClassificationId(Integer classificationId) throws Exception
	{
		this._classificationId = classificationId;
		onPropertyChange("ClassificationId", classificationId);
		modified();
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name) throws Exception
	{
		this._name = name;
		onPropertyChange("Name", name);
		modified();
	}

	public String getFullName()
	{
		return _fullName;
	}

	public void setFullName(String fullName) throws Exception
	{
		this._fullName = fullName;
		onPropertyChange("FullName", fullName);
		modified();
	}

	public String getDistinguishFeat()
	{
		return _distinguishFeat;
	}

	public void setDistinguishFeat(String distinguishFeat) throws Exception
	{
		this._distinguishFeat = distinguishFeat;
		onPropertyChange("DistinguishFeat", distinguishFeat);
		modified();
	}

	public String getNip()
	{
		return _nip;
	}

	/**
	 * NIPL is the NIP without separators; it is kept with the NIP so uniqueness checks and the
	 * VIES/GUS look-ups see the plain number.
	 */
	public void setNip(String nip) throws Exception
	{
		this._nip = nip;
		onPropertyChange("Nip", nip);
		// Non-alphanumeric characters are stripped, so "123-456-32-18" gives Nipl "1234563218" and
		// "PL 123-456-32-18" gives "PL1234563218". A null NIP clears Nipl. setNipl raises its own
		// change and calls modified, so one setNip call fires two property changes.
		setNipl(nip == null ? null : nip.replaceAll("[^0-9A-Za-z]", ""));
		modified();
	}

	public String getNipl()
	{
		return _nipl;
	}

	public void setNipl(String nipl) throws Exception
	{
		this._nipl = nipl;
		onPropertyChange("Nipl", nipl);
		modified();
	}

	public String getRegon()
	{
		return _regon;
	}

	public void setRegon(String regon) throws Exception
	{
		this._regon = regon;
		onPropertyChange("Regon", regon);
		modified();
	}

	public String getPesel()
	{
		return _pesel;
	}

	public void setPesel(String pesel) throws Exception
	{
		this._pesel = pesel;
		onPropertyChange("Pesel", pesel);
		modified();
	}

	public Boolean isRecipient()
	{
		return _recipient;
	}

	public void setisRecipient(Boolean recipient) throws Exception
	{
		this._recipient = recipient;
		// The change is raised under "isRecipient", with the is prefix, as in the other Boolean
		// setters.
		onPropertyChange("isRecipient", recipient);
		modified();
	}

	public Boolean isSupplier()
	{
		return _supplier;
	}

	public void setisSupplier(Boolean supplier) throws Exception
	{
		this._supplier = supplier;
		onPropertyChange("isSupplier", supplier);
		modified();
	}

	public Integer getTaxPayer()
	{
		return _taxPayer;
	}

	public void setTaxPayer(Integer taxPayer) throws Exception
	{
		this._taxPayer = taxPayer;
		onPropertyChange("TaxPayer", taxPayer);
		modified();
	}

	public Boolean isPersDataAgreement()
	{
		return _persDataAgreement;
	}

	public void setisPersDataAgreement(Boolean persDataAgreement) throws Exception
	{
		this._persDataAgreement = persDataAgreement;
		onPropertyChange("isPersDataAgreement", persDataAgreement);
		modified();
	}

	public Integer getRegionId()
	{
		return _regionId;
	}

	public void setRegionId(Integer regionId) throws Exception
	{
		this._regionId = regionId;
		onPropertyChange("RegionId", regionId);
		modified();
	}

	public String getPostalCode()
	{
		return _postalCode;
	}

	public void setPostalCode(String postalCode) throws Exception
	{
		this._postalCode = postalCode;
		onPropertyChange("PostalCode", postalCode);
		modified();
	}

	public String getCity()
	{
		return _city;
	}

	public void setCity(String city) throws Exception
	{
		this._city = city;
		onPropertyChange("City", city);
		modified();
	}

	public String getStreet()
	{
		return _street;
	}

	public void setStreet(String street) throws Exception
	{
		this._street = street;
		onPropertyChange("Street", street);
		modified();
	}

	public String getLocumNumber()
	{
		return _locumNumber;
	}

	public void setLocumNumber(String locumNumber) throws Exception
	{
		this._locumNumber = locumNumber;
		onPropertyChange("LocumNumber", locumNumber);
		modified();
	}

	public String getHomepage()
	{
		return _homepage;
	}

	public void setHomepage(String homepage) throws Exception
	{
		this._homepage = homepage;
		onPropertyChange("Homepage", homepage);
		modified();
	}

	public String getEmail()
	{
		return _email;
	}

	public void setEmail(String email) throws Exception
	{
		this._email = email;
		onPropertyChange("Email", email);
		modified();
	}

	public BigDecimal getTradeCredit()
	{
		return _tradeCredit;
	}

	public void setTradeCredit(BigDecimal tradeCredit) throws Exception
	{
		this._tradeCredit = tradeCredit;
		onPropertyChange("TradeCredit", tradeCredit);
		modified();
	}

	public Integer getDaysDelay()
	{
		return _daysDelay;
	}

	public void setDaysDelay(Integer daysDelay) throws Exception
	{
		this._daysDelay = daysDelay;
		onPropertyChange("DaysDelay", daysDelay);
		modified();
	}

	public Integer getSaleLock()
	{
		return _saleLock;
	}

	public void setSaleLock(Integer saleLock) throws Exception
	{
		this._saleLock = saleLock;
		onPropertyChange("SaleLock", saleLock);
		modified();
	}

	public BigDecimal getDefDiscount()
	{
		return _defDiscount;
	}

	public void setDefDiscount(BigDecimal defDiscount) throws Exception
	{
		this._defDiscount = defDiscount;
		onPropertyChange("DefDiscount", defDiscount);
		modified();
	}

	public Integer getDefPaymentFormId()
	{
		return _defPaymentFormId;
	}

	public void setDefPaymentFormId(Integer defPaymentFormId) throws Exception
	{
		this._defPaymentFormId = defPaymentFormId;
		onPropertyChange("DefPaymentFormId", defPaymentFormId);
		modified();
	}

	public Integer getTermReceivables()
	{
		return _termReceivables;
	}

	public void setTermReceivables(Integer termReceivables) throws Exception
	{
		this._termReceivables = termReceivables;
		onPropertyChange("TermReceivables", termReceivables);
		modified();
	}

	public Integer getTermLiabilities()
	{
		return _termLiabilities;
	}

	public void setTermLiabilities(Integer termLiabilities) throws Exception
	{
		this._termLiabilities = termLiabilities;
		onPropertyChange("TermLiabilities", termLiabilities);
		modified();
	}

	public Boolean isShowWarning()
	{
		return _showWarning;
	}

	public void setisShowWarning(Boolean showWarning) throws Exception
	{
		this._showWarning = showWarning;
		onPropertyChange("isShowWarning", showWarning);
		modified();
	}

	public String getWarning()
	{
		return _warning;
	}

	public void setWarning(String warning) throws Exception
	{
		this._warning = warning;
		onPropertyChange("Warning", warning);
		modified();
	}

	public String getRemarks()
	{
		return _remarks;
	}

	public void setRemarks(String remarks) throws Exception
	{
		this._remarks = remarks;
		onPropertyChange("Remarks", remarks);
		modified();
	}

	public Integer getDelProposal()
	{
		return _delProposal;
	}

	public void setDelProposal(Integer delProposal) throws Exception
	{
		this._delProposal = delProposal;
		onPropertyChange("DelProposal", delProposal);
		modified();
	}

	public Integer getUserId()
	{
		return _userId;
	}

	public Boolean isWarehouseLock()
	{
		return _warehouseLock;
	}

	public void setisWarehouseLock(Boolean warehouseLock) throws Exception
	{
		this._warehouseLock = warehouseLock;
		onPropertyChange("isWarehouseLock", warehouseLock);
		modified();
	}

	public Integer getRouteKindId()
	{
		return _routeKindId;
	}

	public void setRouteKindId(Integer routeKindId) throws Exception
	{
		this._routeKindId = routeKindId;
		onPropertyChange("RouteKindId", routeKindId);
		modified();
	}

	public BigDecimal getLatitude()
	{
		return _latitude;
	}

	public BigDecimal getLongitude()
	{
		return _longitude;
	}

	public String getSystemId()
	{
		return _systemId;
	}

	public Boolean isInPromotion()
	{
		return _inPromotion;
	}

	public String getCountryCode()
	{
		return _countryCode;
	}

	/**
	 * As in DeliveryAddress: from "CODE - name" only the code is kept, and null or "" gives "PL".
	 */
	public void setCountryCode(String countryCode) throws Exception
	{
		// Only the text before the first " - " is kept: "DE - Germany" gives "DE", and "DE" stays
		// "DE".
		if (countryCode == null || countryCode.isEmpty())
			this._countryCode = "PL";
		else
			this._countryCode = countryCode.contains(" - ") ? countryCode.split(" - ")[0] : countryCode;
		// The change carries the stored, normalised code, not the argument.
		onPropertyChange("CountryCode", _countryCode);
		modified();
	}

	public String getViesCheckDate()
	{
		return _viesCheckDate;
	}

	public void setViesCheckDateCode(String viesCheckDate) throws Exception
	{
		// The change is raised under "ViesCheckDate", which differs from the setter's name.
		this._viesCheckDate = viesCheckDate;
		onPropertyChange("ViesCheckDate", viesCheckDate);
		modified();
	}

	public Integer getViesStatus()
	{
		return _viesStatus;
	}

	public void setViesStatus(Integer viesStatus) throws Exception
	{
		this._viesStatus = viesStatus;
		onPropertyChange("ViesStatus", viesStatus);
		modified();
	}

	public Integer getGusStatus()
	{
		return _gusStatus;
	}

	public void setGusStatus(Integer gusStatus) throws Exception
	{
		this._gusStatus = gusStatus;
		onPropertyChange("GusStatus", gusStatus);
		modified();
	}

	public String getGusAction()
	{
		return _gusAction;
	}

	public void setGusAction(String gusAction) throws Exception
	{
		this._gusAction = gusAction;
		onPropertyChange("GusAction", gusAction);
		modified();
	}

	public String getGusCheckDate()
	{
		return _gusCheckDate;
	}

	public void setGusCheckDate(String gusCheckDate) throws Exception
	{
		this._gusCheckDate = gusCheckDate;
		onPropertyChange("GusCheckDate", gusCheckDate);
		modified();
	}

	public String getGusDateBegin()
	{
		return _gusDateBegin;
	}

	public void setGusDateBegin(String gusDateBegin) throws Exception
	{
		this._gusDateBegin = gusDateBegin;
		onPropertyChange("GusDateBegin", gusDateBegin);
		modified();
	}

	public String getGusDateEnd()
	{
		return _gusDateEnd;
	}

	public void setGusDateEnd(String gusDateEnd) throws Exception
	{
		this._gusDateEnd = gusDateEnd;
		onPropertyChange("GusDateEnd", gusDateEnd);
		modified();
	}

	//</editor-fold>

	public Integer getSynchState()
	{
		return _synchState;
	}

	public void setSynchState(Integer synchState)
	{
		// A plain assignment like setCustomerId: no property change and no modified call.
		this._synchState = synchState;
	}

	public String getBdoNumber()
	{
		return _bdoNumber;
	}

	public void setBdoNumber(String bdoNumber)
	{
		this._bdoNumber = bdoNumber;
	}

	//<editor-fold desc="Stan kontrahenta">
	public boolean IsDeleted()
	{
		// Any positive value counts, so both a deletion proposal (1) and anonymisation (4) read as
		// deleted; null reads as not deleted.
		return _delProposal != null && _delProposal > 0;
	}

	public boolean IsAnonymisated()
	{
		// Only the exact value 4 counts, so a customer merely proposed for deletion is not
		// anonymised.
		return _delProposal != null && _delProposal == DelProposalAnonymised;
	}

	/**
	 * Both coordinates must be known and not both zero.
	 */
	public boolean isLocalized()
	{
		// signum ignores scale, so 0.000000 is zero. Latitude 0 with longitude 15 counts as
		// localized, but 0 and 0 does not.
		return _latitude != null && _longitude != null
				&& !(_latitude.signum() == 0 && _longitude.signum() == 0);
	}
	//</editor-fold>

	//<editor-fold desc="Metody dla repozytorium">
	public static Customer find(Integer customerId) throws Exception
	{
		// A null id returns null without creating a repository.
		if (customerId == null)
			return null;

		CustomerRepository repository = new CustomerRepository(null);
		return (Customer) repository.find(new EntityIdentity("CustomerId", customerId));
	}

	/**
	 * Defaults of a customer created on the device: new status, recipient, NIP tax payer, Polish
	 * country code, the first route kind, no locks and no payer of its own yet (prepareToSave
	 * makes it its own payer).
	 */
	public void prepareNew() throws Exception
	{
		// The fields below are assigned directly, so preparing raises no property changes and
		// calls no modified; the New state is the only mark left on the base.
		setState(EntityState.New);
		// The id and the payer are cleared so that prepareToSave fills both once the id is known.
		_customerId = null;
		_payerId = null;
		// The numeric value of CustomerStatus.CustomerNew is stored, not the enum constant.
		_status = CustomerStatus.CustomerNew.getValue();
		_recipient = true;
		_supplier = false;
		_taxPayer = 1;
		_persDataAgreement = false;
		_countryCode = "PL";
		_tradeCredit = BigDecimal.ZERO;
		_daysDelay = 0;
		_saleLock = 0;
		_defDiscount = BigDecimal.ZERO;
		_termReceivables = 0;
		_termLiabilities = 0;
		_showWarning = false;
		_delProposal = 0;
		_warehouseLock = false;
		_routeKindId = 1;
		_inPromotion = false;
		_viesStatus = 0;
		_gusStatus = 0;
		_synchState = 0;
		// With no application info the user id stays null.
		ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
		_userId = applicationInfo == null ? null : applicationInfo.getUserId();
	}

	/**
	 * Called by the repository with the id the row is written under; a customer without a payer
	 * pays for itself.
	 */
	public void prepareToSave(int customerId)
	{
		_customerId = customerId;
		// A new customer saved under id 57 with no payer gets payer 57, while a payer set earlier
		// with setPayerId is kept. Neither assignment raises a change.
		if (_payerId == null)
			_payerId = customerId;
	}

	public BigDecimal calcOverdueWorth(Date currentDate) throws Exception
	{
		// Delegates to the repository with this customer and the reference date.
		return new CustomerRepository(null).calcOverdueWorth(this, currentDate);
	}

	/**
	 * Id of another customer holding the same value of the given column (compared without the
	 * stripBy characters, ignoring case), or -1 when the value is unique.
	 */
	public int isUniqueTextValue(String fieldName, String fieldValue, String stripBy) throws Exception
	{
		// Passes the customer's own id with the column, the value and the characters to strip; for
		// a customer not yet saved that id is null.
		return new CustomerRepository(null).isUniqueTextValue(_customerId, fieldName, fieldValue, stripBy);
	}

	/**
	 * 1: the customer cannot be removed (it pays for other customers), message says why;
	 * 2: it can, but its planned visits go with it, message asks; 0: nothing stands in the way.
	 */
	public int canDelete(StringBuffer message) throws Exception
	{
		// A customer without an id returns 0 with no query run, and message is left untouched.
		if (_customerId == null)
			return 0;

		// The payer check runs first, so a payer that also has planned visits gets 1 and only the
		// payer message.
		if (new CustomerRepository(null).isPayer(_customerId))
		{
			message.append(PayerOfOthersMessage);
			return 1;
		}

		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(CountRouteDetailsQuery);
		List<DbParameterSingleValue> params = new ArrayList<DbParameterSingleValue>();
		// The id is bound as a named parameter, as in the photo query of AttributeBL.
		params.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, _customerId));
		query.addParameterListWithValue(params);

		Object count = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector().executeScalar(query);

		// A null scalar is treated as no visits.
		if (count != null && (Integer) count > 0)
		{
			// The message is appended, so the caller should pass an empty buffer to get only this
			// message.
			message.append(HasVisitsMessage);
			return 2;
		}
		return 0;
	}
	//</editor-fold>

	//<editor-fold desc="Walidacja">
	/**
	 * Checks a Polish NIP by its control digit (weights 6,5,7,2,3,4,5,6,7). An empty NIP and a
	 * foreign customer (country code other than PL) pass.
	 */
	public boolean isNipValid()
	{
		// Separators are stripped first, so "123-456-32-18" becomes "1234563218".
		String nip = _nip == null ? "" : _nip.replaceAll("[^0-9A-Za-z]", "");
		if (nip.length() == 0)
			return true;
		// Any non-empty code other than PL, in any case, skips the check; a null or empty code is
		// checked as Polish.
		if (_countryCode != null && _countryCode.length() > 0 && !_countryCode.equalsIgnoreCase("PL"))
			return true;
		// A "PL" prefix in any case is dropped, so "PL1234563218" is checked as its ten digits.
		if (nip.toUpperCase().startsWith("PL"))
			nip = nip.substring(2);
		// Exactly ten digits must remain; leftover letters or a wrong length fail.
		if (!nip.matches("[0-9]{10}"))
			return false;

		// Only the first nine digits are weighted; the tenth is the control digit.
		int[] weights = {6, 5, 7, 2, 3, 4, 5, 6, 7};
		int sum = 0;
		for (int i = 0; i < weights.length; i++)
			sum += weights[i] * (nip.charAt(i) - '0');

		// For 1234563218 the sum is 6·1+5·2+7·3+2·4+3·5+4·6+5·3+6·2+7·1 = 118. Since 118 mod 11 =
		// 8, which equals the last digit, this NIP is valid.
		int control = sum % 11;
		// A remainder of 10 can match no single digit, so such a number is always invalid.
		return control != 10 && control == nip.charAt(9) - '0';
	}

	@Override
	public PropertyValidation getValidateInfo(String propertyName) throws Exception
	{
		// When the base's isConnectionAvailable returns false for the property, no rule runs and
		// null is returned.
		if (!isConnectionAvailable(propertyName))
			return null;

		PropertyValidation result = null;
		// Only Name (at most 50 characters) and FullName (at most 250) have rules, and both are
		// required; any other property returns null.
		if (propertyName.equals("Name"))
			result = EntityValidationHelper.validateText(propertyName, FieldNameLabel, _name, 50, true);
		else if (propertyName.equals("FullName"))
			result = EntityValidationHelper.validateText(propertyName, FieldFullNameLabel, _fullName, 250, true);
		return result;
	}
	//</editor-fold>
}
