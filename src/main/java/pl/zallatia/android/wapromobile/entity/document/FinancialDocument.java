/*
 * Models the header of a cash-register financial document, holding its identity, customer, till,
 * numbering, dates, amounts, currency, signatures and a local list of detail positions. Setters
 * store the value, raise a property-change notification and mark the entity modified, and some
 * also cascade. A customer change reloads the customer, payer and visit kind, then regenerates the
 * number. A till change regenerates the number, and a currency change rewrites every position and
 * recalculates totals. Subclasses supply numbering, creation, deletion, validation and
 * post-customer hooks, and saveDocument prepares the route visit for new documents.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Signature.SignatureFile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Positions get local ids from a per-instance counter, and totals are always recomputed from
 * positions not in the Deleted state.
 */
public abstract class FinancialDocument extends BasePersistanceEntityElement
{
    private Integer _attributeValueBinarySignatureCustomerId;
    private Integer _attributeValueBinarySignatureUserId;
    private Integer _billId = null;
    private Integer _baseDocumentId = null;
    protected List<FinancialDocumentDetail> _documentDetails = new ArrayList<FinancialDocumentDetail>();
    protected RouteDetail _routeDetail = null;
    /**
     * Defaults to true, so saving a new document prepares a route visit unless
     * setIsCreateVisit(false) is called first.
     */
    protected boolean _createVisit = true; 
    protected Integer _routeKindId = null;
    protected Customer _customer = null;
    protected Date _visitDate;
    private boolean _docNumberEditable = false;
    private String _message = "";
    /**
     * Next local id to hand out to a position; the first id is 1 and ids only increase, so they
     * are never reused within one instance.
     */
    private int _maxlocalId = 1;
    /**
     * Stays at this initial text until calculateValue rebuilds it from the current amounts.
     */
    private String _amountText = "0.00";
    private static final String FieldCustomerLabel = "Kontrahent";
    private static final String FieldDocNumLabel = "Numer dokumentu";
    private static final String FieldIssueDateLabel = "Pole Data wystawienia jest wymagane.";
    private static final String FieldTillIdLabel = "Kasa";

    private static final String strKp = "Kasa przyjmie";
    private static final String strKw = "Kasa wyda";
    /**
     * Optional callback fired by setNumber after the change notification, so a listener sees the
     * new number already stored.
     */
    private OnValueChange _numberChange = null;

    /**
     * One Entity descriptor for the FinancialDocument entity type, shared by every instance built
     * through the no-argument or the long constructor without an explicit entity.
     */
    private static final Entity _entity;
    static
    {
        _entity = new Entity(EntityType.FinancialDocument.getValue());
    }
        
    public FinancialDocument(Entity entity)
    {
        super(entity);
    }

    public FinancialDocument(Entity entity, EntityIdentity identity)
    {
        super(entity);
        super.setIdentity(identity);
    }

    public FinancialDocument()
    {
        this(_entity);
    }
    
    public FinancialDocument(Integer finDocId, Integer type, Integer status, Integer customerId, Integer payerId, Integer userId,
                             Integer tillId, String number, Date issueDate, Date createDate, BigDecimal amount, String remarks,
                             Integer remoteDelFlag, Integer printCount, Integer numberValue, BigDecimal currencyAmount,
                             String currencySymbol, BigDecimal currencyConverter, Integer attributeValueBinarySignatureCustomerId,
                             Integer attributeValueBinarySignatureUserId)
    {
        this(_entity, finDocId, type, status, customerId, payerId, userId, tillId, number, issueDate, createDate, amount, remarks,
             remoteDelFlag, printCount, numberValue, currencyAmount, currencySymbol, currencyConverter,
             attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId);
    }

    /**
     * Fills fields directly, without notifications or marking the entity modified, which suits
     * loading an existing record.
     */
    public FinancialDocument(Entity entity, Integer finDocId, Integer type, Integer status, Integer customerId, Integer payerId,
                             Integer userId, Integer tillId, String number, Date issueDate, Date createDate,
                             BigDecimal amount, String remarks, Integer remoteDelFlag, Integer printCount, Integer numberValue,
                             BigDecimal currencyAmount, String currencySymbol, BigDecimal currencyConverter, Integer attributeValueBinarySignatureCustomerId, Integer attributeValueBinarySignatureUserId)
    {
        this(entity, new EntityIdentity("FinDocId", finDocId));
        _finDocId = finDocId;
        _type = type;
        _status = status;
        _customerId = customerId;
        _payerId = payerId;
        _userId = userId;
        _tillId = tillId;
        _number = number;
        _issueDate = issueDate;
        _createDate = createDate;
        _amount = amount;
        _remarks = remarks;
        _remoteDelFlag = remoteDelFlag;
        _printCount = printCount;
        _numberValue = numberValue;
        _currencyAmount = currencyAmount;
        _currencySymbol = currencySymbol;
        _currencyConverter = currencyConverter;
        // A null or PLN symbol maps to currency id 1; any other symbol is looked up in the
        // currency list, and findCurrencyId also falls back to 1 when no entry matches.
        _currencyId = _currencySymbol == null || "PLN".equals(_currencySymbol) ? 1 : findCurrencyId( _currencySymbol );
        _currencyConverterString = "1.0 zł";
        _attributeValueBinarySignatureCustomerId = attributeValueBinarySignatureCustomerId;
        _attributeValueBinarySignatureUserId = attributeValueBinarySignatureUserId;

        // _createDate is assigned above, so handleRouteKind can already use it to look up the
        // visit; a failure loading the customer is passed to ExceptionHandler and construction
        // still completes.
        if(customerId != null)
        {
            try
            {
                _customer = Customer.find(customerId);
                handleRouteKind();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    }

    public Integer getAttributeValueBinarySignatureCustomerId()
    {
        return _attributeValueBinarySignatureCustomerId;
    }

    public void setAttributeValueBinarySignatureCustomerId( Integer signatureCustomerId )
    {
        this._attributeValueBinarySignatureCustomerId = signatureCustomerId;
    }

    public Integer getAttributeValueBinarySignatureUserId()
    {
        return _attributeValueBinarySignatureUserId;
    }

    public void setAttributeValueBinarySignatureUserId( Integer signatureUserId )
    {
        this._attributeValueBinarySignatureUserId = signatureUserId;
    }

    public Integer getRouteKindId()
    {
        return _routeKindId;
    }

    /**
     * Notifies the change but does not mark the entity modified, unlike most setters here.
     */
    public void setRouteKindId(Integer value) throws Exception
    {
        _routeKindId = value;
        onPropertyChange("RouteKindId", value);
        // ustawia rodzaj wizyty.
    }
    
    private Integer _finDocId;

    public Integer getFinDocId()
    {
        return _finDocId;
    }

    public void setFinDocId(Integer value) throws Exception
    {
        _finDocId = value;
        onPropertyChange("FinDocId", value);
        this.modified();
    }

    private Integer _type;

    public Integer getType()
    {
        return _type;
    }

    public void setType(Integer value) throws Exception
    {
        _type = value;
        onPropertyChange("Type", value);
        this.modified();
    }

    private Integer _status;

    public Integer getStatus()
    {
        return _status;
    }

    public void setStatus(Integer value) throws Exception
    {
        _status = value;
        onPropertyChange("Status", value);
        this.modified();
    }

    private Integer _customerId;

    public Integer getCustomerId()
    {
        return _customerId;
    }

    /**
     * The changed flag is taken before the field is overwritten, because handleCustomerIdChange
     * needs to compare against the old value. Setting the same id again skips the reload and
     * renumbering, but still notifies and marks the entity modified.
     */
    public void setCustomerId(Integer value) throws Exception
    {
        boolean customerIdChanged = !Objects.equals(_customerId, value);
        _customerId = value;
        handleCustomerIdChange(customerIdChanged);
        onPropertyChange("CustomerId", value);
        this.modified();
        // Visit kind may have been replaced by handleRouteKind, so its behaviour is refreshed
        // after the customer change.
        onPropertyBehaviorChange(getBehaviors("RouteKindId")); // refresh kind of visit behavior
    }

    /**
     * Runs only for a non-null id that differs from the previous one. The payer falls back to the
     * customer itself when the customer has none, for example customer 15 with no payer gives
     * payer 15. The payer is written to the field directly, so no PayerId notification is raised.
     * The number and subclass hook run even when Customer.find returns null.
     */
    private void handleCustomerIdChange(boolean customerIdChanged) throws Exception
    {
        if (getCustomerId() != null && customerIdChanged)
        {
            _customer = Customer.find(_customerId);

            if (_customer != null)
            {
                _payerId = _customer.getPayerId();
                if (_payerId == null)
                {
                    _payerId = _customerId;
                }
                handleRouteKind();
            }
            generateDocumentNumber();
            setDataAfterSetCustomer();
        }
    }

    private Integer _payerId;

    public Integer getPayerId()
    {
        return _payerId;
    }

    public void setPayerId(Integer value) throws Exception
    {
        _payerId = value;
        onPropertyChange("PayerId", value);
        this.modified();
    }

    private Integer _userId;

    public Integer getUserId()
    {
        return _userId;
    }

    public void setUserId(Integer value) throws Exception
    {
        _userId = value;
        onPropertyChange("UserId", value);
        this.modified();
    }

    private Integer _tillId;

    public Integer getTillId()
    {
        // Unset till reads as 0, so callers such as ifNumberEditable never receive null.
        return _tillId != null ? _tillId : 0;
    }

    public void setTillId(Integer value) throws Exception
    {
        boolean tillIdChanged = !Objects.equals(_tillId, value);
        _tillId = value;
        handleTillIdChange(tillIdChanged);
        onPropertyChange("TillId", value);
        this.modified();
    }

    /**
     * Because getTillId replaces null with 0, this branch runs whenever the till actually changed,
     * including a change to null.
     */
    private void handleTillIdChange(boolean tillIdChanged) throws Exception
    {
        if (getTillId() != null && tillIdChanged)
        {
            generateDocumentNumber();
            onPropertyBehaviorChange(getBehaviors("Number"));
        }
    }

    private String _number;

    public String getNumber()
    {
        return _number;
    }

    public void setNumber(String value) throws Exception
    {
        _number = value;
        onPropertyChange("Number", value);
        this.modified();
        if (_numberChange != null)
        {
            _numberChange.changed();
        }
    }

    private Date _issueDate;

    public Date getIssueDate()
    {
        return _issueDate;
    }

    public void setIssueDate(Date value) throws Exception
    {
        _issueDate = value;
        onPropertyChange("IssueDate", value);
        this.modified();
    }

    private Date _createDate;

    public Date getCreateDate()
    {
        return _createDate;
    }

    public void setCreateDate(Date value) throws Exception
    {
        _createDate = value;
        onPropertyChange("CreateDate", value);
        this.modified();
    }

    private BigDecimal _amount;

    public BigDecimal getAmount()
    {
        return _amount;
    }

    public void setAmount(BigDecimal value) throws Exception
    {
        _amount = value;
        onPropertyChange("Amount", value);
        this.modified();
    }

    private BigDecimal _currencyAmount;
    public BigDecimal getCurrencyAmount()
    {
        return _currencyAmount == null ? BigDecimal.ZERO : _currencyAmount;
    }

    /**
     * Also recomputes the base amount as value times converter at scale 2 with HALF_UP. For
     * example, 12.34 at a converter of 4.3215 gives 53.32731, stored as 53.33. The value must not
     * be null because it is multiplied.
     */
    public void setCurrencyAmount(BigDecimal value) throws Exception
    {
        _currencyAmount = value;
        onPropertyChange("CurrencyAmount", value);
        BigDecimal baseValue = _currencyAmount.multiply(getCurrencyConverter());
        baseValue = baseValue.setScale(2, RoundingMode.HALF_UP);
        setAmount(baseValue);
    }

    private String _currencySymbol;
    public String getCurrencySymbol()
    {
        return _currencySymbol == null ? "PLN" : _currencySymbol;
    }

    public void setCurrencySymbol(String value) throws Exception
    {
        _currencySymbol = value;
        onPropertyChange("CurrencySymbol", value);
        this.modified();
    }

    /**
     * For id 1 or null the currency becomes PLN with converter 1. Any other id is looked up in the
     * currency list and copies its symbol and rate, leaving both unchanged when no entry matches.
     * In every case the positions are then updated and the totals recalculated.
     */
    public void setCurrencySymbol(Integer currencyId) throws Exception
    {
        if (currencyId == null || currencyId.intValue() == 1) //PLN
        {
            // Only this branch writes _currencyId; for other ids it is expected to be set already,
            // as setCurrencyId does before delegating here.
            _currencyId = currencyId;

            setCurrencySymbol("PLN");
            setCurrencyConverter(BigDecimal.ONE);
        }
        else
        {
            CurrencyListRepository currencyListRepository = new CurrencyListRepository(null);
            List<Currency> currencyList = currencyListRepository.getCurrencyList();

            for (Currency currency : currencyList)
            {
                if (currencyId.equals(currency.getCurrencyId()))
                {
                    setCurrencySymbol(currency.getSymbol());
                    setCurrencyConverter(currency.getRate());
                }
            }
        }

        updateCurrencySymbolOnPositions();
    }

    /**
     * Applies to every position, Deleted ones included. For PLN the currency amount is cleared and
     * the base amount kept. Otherwise the currency amount is the base amount divided by the
     * converter at scale 2. For example, 432.15 at 4.3215 gives 100.00. The converter from
     * getCurrencyConverter is never zero, so the division cannot fail on a zero divisor.
     */
    private void updateCurrencySymbolOnPositions() throws Exception
    {
        String currencySymbol = getCurrencySymbol();
        Integer currencyId = getCurrencyId();
        BigDecimal currencyConverter = getCurrencyConverter();

        for (FinancialDocumentDetail documentDetail : _documentDetails)
        {
            documentDetail.setCurrencyId(currencyId);
            documentDetail.setCurrencySymbol(currencySymbol);
            documentDetail.setCurrencyConverter(currencyConverter);

            BigDecimal currencyAmount = documentDetail.getAmount();

            if (isPLN(currencySymbol))
            {
                documentDetail.setCurrencyAmount(BigDecimal.ZERO);
                documentDetail.setAmount(currencyAmount);
            }
            else
            {
                documentDetail.setCurrencyAmount(currencyAmount.divide(currencyConverter, 2, RoundingMode.HALF_UP));
            }
        }

        calculateValue();
    }

    /**
     * Keeps the stored base value when it is close to the currency value times the converter,
     * rounded to 2 places HALF_UP; otherwise it returns that converted value. The difference is
     * passed through SysUtils.zaokr with 2 and then compared in absolute value against 0.03. For
     * example, 100 at 4.3215 converts to 432.15.
     */
    public static BigDecimal getBackBaseValueFromCurrencyValue(BigDecimal baseValue, BigDecimal currencyValue, BigDecimal currencyConverter)
    {
        BigDecimal convertCurrencyAmountToAmount = currencyValue.multiply(currencyConverter);
        convertCurrencyAmountToAmount = convertCurrencyAmountToAmount.setScale(2, RoundingMode.HALF_UP);
        double compareAmount = baseValue.doubleValue() - convertCurrencyAmountToAmount.doubleValue();
        double absAmount = Math.abs(SysUtils.zaokr(compareAmount, 2));

        if (absAmount < 0.03D)
        {
            return baseValue;
        }

        return convertCurrencyAmountToAmount;
    }

    /**
     * Any exception, including one from a null symbol, is swallowed, and the method returns 1 just
     * as it does when no symbol matches.
     */
    public static Integer findCurrencyId(String currencySymbol)
    {
        try
        {
            CurrencyListRepository currencyListRepository = new CurrencyListRepository(null);
            List<Currency> currencyList = currencyListRepository.getCurrencyList();

            for (Currency currency : currencyList)
            {
                if (currencySymbol.equals(currency.getSymbol()))
                {
                    return currency.getCurrencyId();
                }
            }
        }
        catch (Exception ignored) { }

        return 1;
    }

    /**
     * Comparison ignores case and treats null as PLN; readCurrencySymbol below matches EUR and USD
     * case-sensitively.
     */
    public static boolean isPLN(String currencySymbol)
    {
        return currencySymbol == null || currencySymbol.toUpperCase().equals("PLN");
    }

    /**
     * Returns a display sign only for EUR and USD; PLN, null and every other symbol yield null.
     */
    public static String readCurrencySymbol(String currencySymbol)
    {
        if (isPLN(currencySymbol))
        {
            return null;
        }
        else if ("EUR".equals(currencySymbol))
        {
            return "€";
        }
        else if ("USD".equals(currencySymbol))
        {
            return "$";
        }
        else
        {
            return null;
        }
    }

    private Integer _currencyId;

    public Integer getCurrencyId()
    {
        return _currencyId;
    }

    public void setCurrencyId( Integer currencyId ) throws Exception
    {
        _currencyId = currencyId;
        setCurrencySymbol(_currencyId);
    }

    private String _currencyConverterString;
    public void setCurrencyConverterString(String converterString) throws Exception
    {
        _currencyConverterString = converterString;
        onPropertyChange("CurrencyConverterString", converterString);
    }

    public String getCurrencyConverterString()
    {
        return _currencyConverterString;
    }

    /**
     * Reads the raw symbol field, prefixing the currency amount (with € or $ for EUR and USD)
     * whenever that field is not exactly "PLN". The base amount with the zł suffix always comes
     * last. A single-line request replaces the separator with a space.
     */
    public String getAmountInformation(boolean multiLine, String brk) throws Exception
    {
        if (!multiLine)
        {
            brk = " ";
        }
        String result = "";

        if ("EUR".equals(_currencySymbol))
        {
            result += "€ " + ValueFormatter.getStringValue(_currencyAmount, "C") + brk;
        }
        else if ("USD".equals(_currencySymbol))
        {
            result += "$ " + ValueFormatter.getStringValue(_currencyAmount, "C") + brk;
        }
        else if (!"PLN".equals(_currencySymbol))
        {
            result += ValueFormatter.getStringValue(_currencyAmount, "C") + brk;
        }

        result += ValueFormatter.getStringValue(_amount, "C") + " zł";

        return result;
    }

    private BigDecimal _currencyConverter;
    public void setCurrencyConverter(BigDecimal value) throws Exception
    {
        _currencyConverter = value;
        onPropertyChange("CurrencyConverter", value);
        this.modified();
    }

    /**
     * A null or zero converter reads as 1, so multiplication and division by it stay defined.
     */
    public BigDecimal getCurrencyConverter()
    {
        return _currencyConverter == null || _currencyConverter.equals(BigDecimal.ZERO) ? BigDecimal.ONE : _currencyConverter;
    }

    private String _remarks;

    public String getRemarks()
    {
        return _remarks;
    }

    public void setRemarks(String value) throws Exception
    {
        _remarks = value;
        onPropertyChange("Remarks", value);
        this.modified();
    }

    private Integer _remoteDelFlag;

    public Integer getRemoteDelFlag()
    {
        return _remoteDelFlag;
    }

    public void setRemoteDelFlag(Integer value) throws Exception
    {
        _remoteDelFlag = value;
        onPropertyChange("RemoteDelFlag", value);
        this.modified();
    }

    private Integer _printCount;
    
    public Integer getPrintCount()
    {
        return _printCount;
    }

    public void setPrintCount(Integer value) throws Exception
    {
        _printCount = value;
        onPropertyChange("PrintCount", value);
        this.modified();
    }

    /// <summary>
    /// Wartość seryjna dokumentu.
    /// </summary>
    private Integer _numberValue;

    public Integer getNumberValue()
    {
        return _numberValue;
    }

    public void setNumberValue(Integer value) throws Exception
    {
        _numberValue = value;
        onPropertyChange("NumberValue", value);
        this.modified();
    }
    
    public Customer getCustomer()
    {
        return _customer;
    }

    public Date getVisitDate()
    {
        return _visitDate;
    }

    public void setVisitDate(Date visitDate)
    {
        this._visitDate = visitDate;
    }
    
    /**
     * Takes the display number and the serial value from the same DocumentNumber, which must not
     * be null.
     */
    public void setDocNumber(DocumentNumber documentNumber) throws Exception
    {
        setNumber(documentNumber.getNumber());
        setNumberValue(documentNumber.getNextNumber());
    }

    /**
     * Any type other than Kp gets the Kw label, and the type must be set because it is unboxed.
     */
    public String getTypeName()
    {
        if (getType().intValue() == DocumentType.Kp.getValue())
        {
            return strKp;
        }
        else
        {
            return strKw;
        }
    }

    /**
     * Ustawia, że numer dokumentu może zostać zmieniony 
     */
    public void SetNumberEditable()
    {
        _docNumberEditable = true;
    }

    public boolean IsNumberEditable()
    {
        return _docNumberEditable;
    }

    /// <summary>
    /// Komunikat o błędzie.
    /// </summary>
    public String getMessage()
    {
        return _message;
    }

    public void setMessage(String value)
    {
        _message = value;
    }
    
    /**
     * Requires the application context and the WaproMobile application instance to be available.
     * Creation and issue dates are separate clones of the same current time, so editing one does
     * not alter the other. Currency is set to PLN before the zero currency amount, so the amount
     * becomes 0 times 1, stored as 0.00.
     */
    public void setDefaults() throws Exception
    {
        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        Application application = Application.getInstance();
        WaproMobileApplication waproMobileApplication = (WaproMobileApplication)application.getApplication();

        setUserId(applicationInfo.getUserId());
        setType(DocumentType.InvalidDocType.getValue());
        setStatus(DocumentStatus.KDocumentNotExists.getValue());
        setNumber("");
        Date currentSystemDate = waproMobileApplication.getCurrentDateTime();
        setCreateDate((Date) Cloner.clone(currentSystemDate));
        setIssueDate((Date)Cloner.clone(currentSystemDate));
        setCurrencySymbol(1); // PL
        setCurrencyAmount(BigDecimal.ZERO);
        setRemarks("");
        setRemoteDelFlag(0);
        setPrintCount(0);
    }
    
    public static FinancialDocument find(int finDocId) throws Exception
    {
        return find(finDocId, DocumentContextType.FinancialDocument);
    }

    /**
     * Returns the repository result cast to FinancialDocument; a null result passes through as
     * null.
     */
    public static FinancialDocument find(int finDocId, DocumentContextType context) throws Exception
    {
        FinancialDocumentRepository rep = new FinancialDocumentRepository(null);
        FinancialDocument result = (FinancialDocument) rep.find(new EntityIdentity("FinDocId", finDocId), context);
        return result;
    }
    
    /**
     * Returns a new list, so adding or removing entries does not affect the document, though the
     * detail objects themselves are shared.
     */
    public List<IEntityElement> getDocumentDetailsEntityList()
    {
        return new ArrayList<IEntityElement>(_documentDetails);
    }

    /**
     * Counts only positions not marked Deleted, the same rule hasDetails and calculateValue use.
     */
    public int getDocumentDetailsListCount()
    {
        int count = 0;

        for(FinancialDocumentDetail detail : _documentDetails)
        {
            if(detail.getState() != EntityState.Deleted)
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the live list, so changes made through it bypass local id assignment and
     * recalculation of totals.
     */
    public List<FinancialDocumentDetail> getDocumentDetailsList()
    {
        return _documentDetails;
    }
    
    public FinancialDocumentDetail getDocumentDetail(int localId)
    {
        // Stays null when the list is empty.
        FinancialDocumentDetail docDetail = null;

        // when no id matches, the last detail is returned
        for (FinancialDocumentDetail tmpDetail : _documentDetails)
        {
            docDetail = tmpDetail;

            if (localId == tmpDetail.getId())
            {
                break;
            }
        }

        return docDetail;

    }

    /**
     * Every incoming position gets a fresh local id, replacing any id it already had, and totals
     * are recalculated once after all are added.
     */
    public void addAllDetails( List<FinancialDocumentDetail> detailList) throws Exception
    {
        for(FinancialDocumentDetail docDet : detailList)
        {
            docDet.setId(generateMaxLocalId());
            _documentDetails.add(docDet);
        }

        calculateValue();
    }

    /**
     * Returns the current counter and then advances it, giving 1, 2, 3 on successive calls.
     */
    private int generateMaxLocalId()
    {
        _maxlocalId+=1;

        return _maxlocalId-1;
    }

    /**
     * A position with a non-zero id replaces the entry with the same id, which is removed and the
     * new one appended, so an edited position moves to the end of the list. A non-zero id with no
     * match is simply appended. A zero id marks a new position that receives the next local id.
     */
    public void addDetail( FinancialDocumentDetail documentDetail ) throws Exception
    {
        if (documentDetail.getId() != 0)
        {
             int index=-1;
            // edycja pozycji
            for (FinancialDocumentDetail tmpDetail : _documentDetails)
            {
                index++;

                if (tmpDetail.getId() == documentDetail.getId())
                {
                    _documentDetails.remove(index);
                    break;
                }
            }
        }
        else
        {
            documentDetail.setId(generateMaxLocalId());
        }
        // nowa pozycja lub zmieniona
        _documentDetails.add(documentDetail);

        calculateValue();
    }
        
    /**
     * Sums only details not marked Deleted, in decimal arithmetic.
     */
    public void calculateValue() throws Exception
    {
        BigDecimal value = BigDecimal.ZERO;
        BigDecimal currencyValue = BigDecimal.ZERO;

        // Deleted positions remain in the list but do not contribute to either total.
        for (FinancialDocumentDetail tmpDocDet : _documentDetails)
        {
            if (tmpDocDet.getState() != EntityState.Deleted)
            {
                value = value.add(tmpDocDet.getAmount());
                currencyValue = currencyValue.add(tmpDocDet.getCurrencyAmount());
            }
        }

        // Order matters: setCurrencyAmount also derives an amount from the converter, and the
        // following setAmount replaces it with the sum of the positions' base amounts.
        setCurrencyAmount(currencyValue);
        setAmount(value);
        setAmountText(getAmount());
    }

    /**
     * Rebuilds the multi-line text from the stored currency and base amounts, using a newline as
     * the separator.
     */
    public void setAmountText(BigDecimal amount)  throws Exception
    {
        _amountText = getAmountInformation(true, "\n");
        onPropertyChange("AmountText", _amountText);
    }

    public String getAmountText()
    {
        return _amountText;
    }

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception
    {
        if(isConnectionAvailable(propertyName))
        {
            if (propertyName.equals("Number"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldDocNumLabel, _number, 30, true);
            }

            if (propertyName.equals("CustomerId"))
            {
                return EntityValidationHelper.validateId(propertyName, FieldCustomerLabel, _customerId, true);
            }

            if (propertyName.equals("CurrencyId"))
            {
                return EntityValidationHelper.validateId(propertyName,"Waluta",_currencyId, true);
            }

            if(propertyName.equals("IssueDate"))
            {
                return EntityValidationHelper.validateDate(propertyName, _issueDate, FieldIssueDateLabel, true, null, "", null, "");
            }

            if(propertyName.equals("TillId"))
            {
                return EntityValidationHelper.validateId(propertyName, FieldTillIdLabel, _tillId, true);
            }
        }

        return null;
    }

    /**
     * Read-only documents are checked for read access and all others for modify access against the
     * document type. On denial the repository's message is kept via setMessage and false is
     * returned.
     */
    public boolean canDocumentEdit() throws Exception
    {
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer message = new StringBuffer();
        AccessRange accessRange = isReadOnly() ? AccessRange.KOdczyt : AccessRange.KModyfikacja;

        if (accessDefinitionRepository.CheckAccessDefinition(DocumentType.getType(getType().intValue()), accessRange, null, message))
        {
            return true;
        }

        setMessage(message.toString());
        return false;
    }

    /**
     * Waiting and approved documents count as read-only; the status must be set because it is
     * unboxed.
     */
    public boolean isReadOnly()
    {
        return getStatus().intValue() == DocumentStatus.KWaiting.getValue()
                || getStatus().intValue() == DocumentStatus.KApproved.getValue();
    }

    //region Abstract Methods
    abstract protected void generateDocumentNumber() throws LibraryException, Exception;

    abstract public boolean createNewDocument(int warehouseId) throws Exception;

    abstract public boolean checkIfCanBeDeleted() throws LibraryException, Exception;

    abstract public void setHeaderDataForNewDocument() throws LibraryException, Exception;

    abstract public void editDocument() throws Exception;

    abstract public void deleteDocument() throws Exception;

    abstract public boolean validateDocHeader();

    abstract public boolean validateDocPosition();

    abstract protected void setDataAfterSetCustomer() throws Exception;

    abstract protected void setDataAfterSetWarehouse() throws Exception;
    //endregion

    protected boolean ifNumberEditable() throws LibraryException, Exception
    {
        DocNumerationDefRepository docNumerationDef = new DocNumerationDefRepository(null);
        return docNumerationDef.IsNumberEditable(DocumentCategory.FinancialDocument, getType(), getTillId());
    }

    /**
     * In this class saving only prepares the route visit; storing the document itself is left to
     * other code.
     */
    public void saveDocument() throws Exception
    {
        manageVisit();
    }
    
    /**
     * Acts only for new documents while visit creation is enabled. Without a visit one is obtained
     * for the creation date with true as the last argument. An existing visit lacking a start hour
     * gets a copy of the creation date, and in both cases the visit receives the current visit
     * kind.
     */
    private void manageVisit() throws Exception
    {
        if (_createVisit)
        {
            if (getState() == EntityState.New)
            {
                if (_routeDetail == null)
                {
                    _routeDetail = RouteDetail.getVisit(_createDate, _customer, true);
                }
                else if (_routeDetail.getHourBeg() == null)
                {
                    _routeDetail.setHourBeg((Date) _createDate.clone());
                }

                _routeDetail.setRouteKindId(_routeKindId);
            }
        }
    }

    public Integer getBillId()
    {
        return _billId;
    }

    public void setBillId( Integer billId )
    {
        this._billId = billId;
    }

    public Integer getBaseDocumentId()
    {
        return _baseDocumentId;
    }

    public void setBaseDocumentId( Integer baseDocumentId )
    {
        this._baseDocumentId = baseDocumentId;
    }

    public boolean isCreateVisit()
    {
        return _createVisit;
    }

    public void setIsCreateVisit( boolean value )
    {
        _createVisit = value;
    }

    public RouteDetail getVisit()
    {
        return _routeDetail;
    }

    public void setVisit(RouteDetail value)
    {
        _routeDetail = value;
    }

    public boolean hasDetails()
    {
        for (FinancialDocumentDetail documentDetail : _documentDetails)
        {
            if (documentDetail.getState() != EntityState.Deleted)
            {
                return true;
            }
        }

        return false;
    }

    public boolean canCreateVisit(Date date, StringBuffer message) throws Exception
    {
        return RouteDetail.canCreateVisit(date, message);
    }

    /**
     * Looks up the visit for the creation date with false as the last argument. Its visit kind
     * wins, and the customer's own visit kind is used only when no visit is found. Both paths go
     * through setRouteKindId, so listeners are notified.
     */
    private void handleRouteKind() throws Exception
    {
        if (_customer != null)
        {
            _routeDetail = RouteDetail.getVisit(_createDate, _customer, false);

            if (_routeDetail != null)
            {
                setRouteKindId(_routeDetail.getRouteKindId());
            }
            else
            {
                setRouteKindId(_customer.getRouteKindId());
            }
        }
    }

    /**
     * Only persisted documents with an id are counted, and the count is advanced in the repository
     * while the local _printCount field is left unchanged.
     */
    public void UpdatePrintCount() throws Exception
    {
        final Integer finDocId = getFinDocId();

        if (finDocId != null)
        {
            FinancialDocumentRepository documentRepository = new FinancialDocumentRepository(null);
            documentRepository.NextPrintCount(getFinDocId());
        }
    }

    public void setOnNumberChange(OnValueChange numberChange)
    {
        _numberChange = numberChange;
    }

    /**
     * Assignment ids and signature files are plain holders without notifications or modified
     * marking, unlike the constructor-loaded attribute ids above.
     */
    private Integer _signatureAssignmentCustomerId;
    private Integer _signatureAssignmentUserId;
    public Integer getSignatureAssignmentCustomerId()
    {
        return _signatureAssignmentCustomerId;
    }

    public void setSignatureAssignmentCustomerId(Integer assignmentCustomerId)
    {
        _signatureAssignmentCustomerId = assignmentCustomerId;
    }

    public Integer getSignatureAssignmentUserId()
    {
        return _signatureAssignmentUserId;
    }

    public void setSignatureAssignmentUserId(Integer assignmentUserId)
    {
        _signatureAssignmentUserId = assignmentUserId;
    }

    private SignatureFile _signatureCustomerFile;
    public SignatureFile getSignatureCustomerFile()
    {
        return _signatureCustomerFile;
    }

    public void setSignatureCustomerFile(SignatureFile customerFile)
    {
        this._signatureCustomerFile = customerFile;
    }

    private SignatureFile _signatureUserFile;
    public SignatureFile getSignatureUserFile()
    {
        return _signatureUserFile;
    }

    public void setSignatureUserFile(SignatureFile userFile)
    {
        this._signatureUserFile = userFile;
    }

    private String _lackReasonCustomer;
    public String getLackReasonCustomer()
    {
        return _lackReasonCustomer;
    }

    public void setLackReasonCustomer(String lackReasonCustomer)
    {
        this._lackReasonCustomer = lackReasonCustomer;
    }

    private String _lackReasonUser;
    public String getLackReasonUser()
    {
        return _lackReasonUser;
    }

    public void setLackReasonUser(String lackReasonUser)
    {
        this._lackReasonUser = lackReasonUser;
    }

}
