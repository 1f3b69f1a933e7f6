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
import ZallaTia.Common.Logger;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Signature.SignatureFile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBlockade;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.MeasureUnitRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.docstatusext.DocStatusExtRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * clone() can only build a copy of a DocumentTradeBL, DocumentOrderBL or DocumentWarehouseBL
 * instance. The natural order from compareTo is applied each time the order or warehouse document
 * lists are read.
 */
public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document> {

    // region Fields

    public final static String PostponedExtStatus = "Odłożony w czasie";
    /**
     * These extended status ids are public, static and not final, so any assignment changes them
     * for every document. ifCorrectDocStatusExtId compares a document's extended status against
     * UnrealizedExtStatus.
     */
    public static int RealizedExtStatus = 5;
    public static int ClosedExtStatus = 6;
    public static int UnrealizedExtStatus = 1;

    /**
     * Written into _customerId and _payerId by setEmptyCustomer, and into _payerId alone when a
     * new customer id cannot be found.
     */
    private static final int EmptyCustomerId = 0;

    /**
     * Stored in _message by checkIfCanBeDeleted when isReadOnly reports a locked status.
     */
    private static final String FieldReadOnlyMessage = "Dokument zablokowany. Usuwanie zabronione.";

    private static final String FieldRouteKindLabel = "Rodzaj kontaktu";
    private static final String FieldCustomerLabel = "Kontrahent";
    private static final String FieldWarehouseLabel = "Magazyn";
    private static final String FieldSourceWarehouseLabel = "Magazyn źródłowy";
    private static final String FieldTargetWarehouseLabel = "Magazyn docelowy";
    private static final String FieldDocNumLabel = "Numer dokumentu";
    private static final String FieldIssuePlaceLabel = "Miejsce wystawienia";
    /**
     * These three constants hold complete required-field sentences rather than labels;
     * getValidateInfo passes them to validateDate as the message for a missing date.
     */
    private static final String FieldIssueDateLabel = "Pole Data wystawienia jest wymagane.";
    private static final String FieldSellDateLabel = "Pole Data sprzedazy jest wymagane.";
    private static final String FieldCompletionDateLabel = "Pole Termin realizacji jest wymagane.";
    /**
     * Passed to validateDate as the message for the upper bound on the completion date, which
     * getValidateInfo sets at the issue date plus 999 days.
     */
    private static final String FieldCompletionDateLabel2 = "Data Termin realizacji jest za duza. Max to ";
    private static final String FieldPriorityLabel = "Priorytet rezerwacji";
    private static final String FieldAutoReservationLabel = "Rezerwacja";
    private static final String FieldPaymentFormIdLabel = "Forma platnosci";
    private static final String FieldPaymentTermLabel = "Termin platnosci (dni)";
    /**
     * The three payment-date texts are passed to validateDate as, in order, the missing-value
     * message, the lower-bound message and the upper-bound message.
     */
    private static final String FieldPaymentDateLabel1 = "Pole Data platnosci jest wymagane.";
    private static final String FieldPaymentDateLabel2 = "Minimalna data platnosci musi byc wieksza od ";
    private static final String FieldPaymentDateLabel3 = "Data płatności jest za duża. Max to ";
    private static final String FieldDiscountLabel = "Rabat/Narzut";
    private static final String FieldRemarksLabel = "Uwagi";
    private static final String FieldPriceForm_docWhLabel = "Obliczanie wg. cen";
    private static final String FieldDocType_docWhLabel = "Rejestruj dokument handlowy";
    private static final String FieldSourceDocNumberLabel = "Numer zamówienia";
    private static final String FieldDiscountModeLabel = "Typ rabatu";
    private static final String FieldSignatureAssignmentCustomerIdLabel = "Podpis odbierającego";

    /**
     * Package-private, so other classes of this package can show the same texts when copying is
     * refused or warehouse rights are missing.
     */
    static final String messageCannotCopy = "Ten dokument nie może być skopiowany.";
    static final String messageResourceAssignment = "Nie masz uprawnień do wystawiania dokumentów z magazynu";

    /**
     * One Entity descriptor for EntityType.Document, shared by the no-argument constructor and by
     * the field-list constructors that do not take an entity.
     */
    private static final Entity _entity = new Entity(EntityType.Document.getValue());
    /**
     * Sorts _documentDetails in place each time getDocumentDetailsList or
     * getDocumentDetailsEntityList is called.
     */
    private final Comparator<DocumentDetail> _detailsComparator = new DetailsComparator();
    /**
     * Starts at InvalidDocType; the getter also maps a null back to InvalidDocType, so readers
     * never see null.
     */
    private Integer _createAdditionalDocumentsAfterVerification = DocumentType.InvalidDocType.getValue();

    private Integer _attributeValueBinarySignatureCustomerId;
    private Integer _attributeValueBinarySignatureUserId;
    private Integer _currencyId_toShow;
    /**
     * _priceForm_docWh is refreshed from _priceForm every time its getter runs. _DocType_docWh is
     * a chosen document type from which handleDocTypem_docWhChange derives the default price form.
     */
    private Integer _priceForm_docWh;
    private Integer _DocType_docWh;
    /**
     * Currency id 1 is treated throughout as PLN: setCurrencySymbol(Integer) maps null or 1 to the
     * symbol PLN with a converter of 1.
     */
    private Integer _currencyId;
    private Integer _routeKindId;
    private Boolean _verificationEnded;

    private Boolean _wzWithoutTradeDocument = false;
    private boolean _docNumberEditable = false;
    protected String _discountText;

    /**
     * Read by setIsPostponeDocument right after it is assigned, to choose between the postponed
     * status and the new or received-for-edit status.
     */
    protected Boolean _isPostponeDocument = false;
    /**
     * Called as the last step of calculateValue, so a listener sees totals, tax rows and the
     * discount text that are already updated.
     */
    private OnValueChange _onValueChange = null;
    protected Boolean _stockChange = false;
    protected Boolean _reservedChange = false;

    private Bill _bill = null;
    protected FinancialDocument _financialDocument = null;
    private RouteDetail _routeDetail = null;
    /**
     * When false, manageVisit does nothing. manageWarehouseDocuments sets it to false on every
     * warehouse document it manages, so only the parent document creates a visit.
     */
    private boolean _createVisit = true;
    private boolean _hasCustomerContext;
    /**
     * The -1 is only a placeholder: the constructor's loadParameters replaces it with the
     * parameter value, or with 0 if reading the parameter throws.
     */
    private Integer _maximumCounterPartyDiscountOffsetParameter = -1;
    /**
     * Filled lazily by calculateMaxDiscount, only while it is null and a customer is known; after
     * that the cached floor is reused by every later setDiscount call.
     */
    private BigDecimal _maxDiscount = null;
    private boolean _isOfferContinue = false;
    /**
     * Resolved through Customer.find when the customer id changes or in the field constructor; it
     * is also the source of the payer, default payment form, trade credit and blockades.
     */
    protected Customer _customer = null;
    protected TradeOperationType _tradeOperationType = null;

    /**
     * Package-private so classes of this package can reach the list directly. The list getters
     * sort it in place and return the live list, not a copy.
     */
    List<DocumentDetail> _documentDetails = new ArrayList<>();
    protected List<DocumentTax> _documentTaxList = new ArrayList<>();

    /**
     * Set through addTradeDocument; this class only stores the link and hands it back.
     */
    Document _tradeDocument = null;
    /**
     * Filled by initAndAddWarehouseDocument and addAllWarehouseDocuments. manageWarehouseDocuments
     * distributes this document's details over these warehouse documents.
     */
    protected List<Document> _warehouseDocuments = new ArrayList<>();
    protected List<Document> _orderDocuments = new ArrayList<>();
    protected DocumentDetail _selectedDocumentDetail = null;
    private DocumentOrderProducer _docOrderProducer = null;
    boolean _enableWarehouse = true;
    private boolean _runBehavior = false;
    /**
     * Last failure text from validateDocHeader, checkIfCanBeDeleted or canDocumentEdit. These
     * methods set it only on failure and never clear it on success, so callers should read it only
     * after a false result.
     */
    private String _message = "";
    protected boolean _copyDocument = false;
    /**
     * _customerChange runs after a customer switch has set the payer and the number; _numberChange
     * runs after every setNumber call.
     */
    private OnValueChange _customerChange = null;
    private OnValueChange _numberChange = null;
    private String _lackReasonCustomer;
    private String _lackReasonUser;
    private ProductUnitRepository _productUnitRepository;

    private Integer _documentId;
    private Integer _type;
    private Integer _subType;
    private Integer _status;
    private Integer _warehouseId;
    private Integer _customerId;
    private Integer _payerId;
    private Integer _userId;
    private String _number;
    private Date _issueDate;
    private Date _sellDate;
    private String _issuePlace;
    private Date _createDate;
    private Date _completionDate;
    private Integer _priceForm;
    private Integer _autoReservation;
    private Integer _priority;
    private Integer _paymentFormId;
    private Integer _paymentTerm;
    private Date _paymentDate;
    private Integer _sourceDocId;
    private String _sourceDocNumber;
    private Date _sourceDocDate;
    private BigDecimal _discount;
    private Integer _discountMode;
    private BigDecimal _discountWorthNet;
    private BigDecimal _discountWorthGross;
    private BigDecimal _worthNet;
    private BigDecimal _worthGross;
    private BigDecimal _worthPayments;
    private Integer _paid;
    private String _remarks;
    private String _techRemarks;
    private Integer _contactId;
    private Integer _remoteDelFlag;
    private Integer _printCount;
    private Integer _docStatusExtId;
    private String _docStatusExtRemarks;
    private Integer _numberValue;
    /**
     * The field constructor starts it at zero. updateWplataBiezaca rewrites it for trade documents
     * whose id is still null.
     */
    private BigDecimal _currentPayAmount;
    protected Integer _targetWarehouseId;
    private Integer _prevDocumentId;
    private Integer _version;
    public Integer _deliveryAddressId;
    public String _deliveryNumber;
    public Integer _shippingCompanyId;
    public Integer _signatureAssignmentCustomerId;
    public Integer _signatureAssignmentUserId;
    public SignatureFile _signatureCustomerFile;
    public SignatureFile _signatureUserFile;
    private String _currencySymbol;
    private String _ksefId;
    private Date _ksefRequestDate;
    private Integer _childDocId;
    private String _childDocNumber;
    private BigDecimal _currencyWorthNet;
    private BigDecimal _currencyWorthGross;
    private BigDecimal _currencyWorthPayments;
    private BigDecimal _currencyConverter;
    private String _currencySymbol_toShow;
    private BigDecimal _currencyConverter_toShow;
    private String _worthNetText;
    private String _worthGrossText;
    private String _currencyWorthNetText;
    private String _currencyWorthGrossText;
    private BigDecimal _currentPayCurrencyAmount;
    /**
     * Set only by validateBelowMinMarkUpSaleOrRequest. When that validation passes, it is set back
     * to null.
     */
    private StringBuilder _validationText;
    // endregion

    // region Constructors
    public Document(Entity entity)
    {
        // The parent constructor must run first. Any exception from the repository or the
        // parameter load goes to ExceptionHandler, so construction still finishes; if creating the
        // repository throws, loadParameters is skipped and the discount offset stays at -1.
        super(entity);
        try {
            this._productUnitRepository = new ProductUnitRepository(null);
            this.loadParameters();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    public Integer getAttributeValueBinarySignatureCustomerId() {return _attributeValueBinarySignatureCustomerId;}

    public Integer getAttributeValueBinarySignatureUserId() {return _attributeValueBinarySignatureUserId;}

    public void setAttributeValueBinarySignatureCustomerId(Integer AttributeValueBinarySignatureCustomerId) { _attributeValueBinarySignatureCustomerId = AttributeValueBinarySignatureCustomerId;}

    public void setAttributeValueBinarySignatureUserId(Integer AttributeValueBinarySignatureUserId) { _attributeValueBinarySignatureUserId = AttributeValueBinarySignatureUserId; }

    public String getLackReasonCustomer() {return _lackReasonCustomer;}

    public void setLackReasonCustomer(String lackReasonCustomer) {this._lackReasonCustomer = lackReasonCustomer;}

    public String getLackReasonUser() {return _lackReasonUser;}

    public void setLackReasonUser(String lackReasonUser) {this._lackReasonUser = lackReasonUser;}

    void setEmptyCustomer()
    {
        // The chained assignment sets both ids to EmptyCustomerId directly, so no property-change
        // event, no modified() call and no customer cascade happens.
        this._customerId = this._payerId = EmptyCustomerId;
    }


    public ProductUnitRepository getProductUnitRepository()
    {
        return _productUnitRepository;
    }

    public boolean isCreateVisit() {
        return _createVisit;
    }
    public void setIsCreateVisit(boolean createVisit) {
        _createVisit = createVisit;
    }
    public Integer getRouteKindId() {return _routeKindId;}
    /**
     * Raises onPropertyChange only and does not call modified(); handleRouteKind calls it during
     * construction and on every customer switch.
     */
    public void setRouteKindId(Integer routeKindId) throws Exception {
        _routeKindId = routeKindId;
        onPropertyChange("RouteKindId", routeKindId);
    }

    public RouteDetail getVisit() {
        return _routeDetail;
    }

    public void setVisit(RouteDetail visit) {
        _routeDetail = visit;
    }

    public FinancialDocument getFinancialDocument(){
        return _financialDocument;
    }

    public void setFinancialDocument(FinancialDocument value){
        _financialDocument = value;
    }

    public Bill getBill(){
        return _bill;
    }

    public void setBill(Bill value){
        _bill = value;
    }

    public Boolean isStockChange() {
        return _stockChange;
    }

    public Boolean isReservedChange() {
        return _reservedChange;
    }

    public String getWorthNetText() {
        return _worthNetText;
    }

    /**
     * The text setters raise onPropertyChange without calling modified(), because the texts are
     * formatted copies of values whose own setters already mark the entity.
     */
    public void setWorthNetText(String worthNetText) throws Exception {
        this._worthNetText = worthNetText;
        onPropertyChange("WorthNetText", worthNetText);
    }

    public String getWorthGrossText() {
        return _worthGrossText;
    }

    public void setWorthGrossText(String worthGrossText) throws Exception {
        this._worthGrossText = worthGrossText;
        onPropertyChange("WorthGrossText", worthGrossText);
    }

    public String getDiscountText() {
        return _discountText;
    }

    private void setDiscountText(String discountText) throws Exception {
        this._discountText = discountText;
        onPropertyChange("DiscountText", discountText);
    }

    public Boolean getIsPostponeDocument() {
        return _isPostponeDocument;
    }

    public void setIsPostponeDocument(Boolean isPostponeDocument) throws Exception {
        this._isPostponeDocument = isPostponeDocument;
        onPropertyChange("IsPostponeDocument", isPostponeDocument);

        // onPropertyChange above fires before the status is changed, so listeners see the flag
        // change while the old status is still in place.
        if (this._isPostponeDocument)
        {
            this.setStatus(DocumentStatus.KPostponed.getValue());
            this.setDocStatusExtId((new DocStatusExtRepository(null)).getIdByName(Document.PostponedExtStatus));
        }
        else
        {
            // Three cases when the postpone flag is cleared. A delivery or receipt order in the
            // MobileStorekeeper variant with status KReceivedForEdit keeps its status. The same
            // order type in that variant with status KPostponed returns to KReceivedForEdit. Every
            // other document becomes KNew.
            boolean mobileStorekeeperAppVariant = (Variant.getVariant() == ApplicationVariant.MobileStorekeeper);
            boolean deliveryDocument = (this.getType() == DocumentType.ZamowienieDost.getValue() || this.getType() == DocumentType.ZamowienieOdb.getValue());
            boolean cancelPostpone = (this.getStatus() == DocumentStatus.KPostponed.getValue());
            boolean formList = (this.getStatus() == DocumentStatus.KReceivedForEdit.getValue());
            if (!deliveryDocument || !mobileStorekeeperAppVariant || !formList)
            {
                if (!mobileStorekeeperAppVariant || !deliveryDocument || !cancelPostpone)
                    this.setStatus(DocumentStatus.KNew.getValue());
                else
                    this.setStatus(DocumentStatus.KReceivedForEdit.getValue());
            }
        }
    }

    /**
     * Zwraca kontrahenta.
     *
     * @return Kontrahent.
     */
    public Customer getCustomer() {
        return _customer;
    }

    public void setTradeOperationType(TradeOperationType tradeOperationType)
    {
        this._tradeOperationType = tradeOperationType;
    }

    public TradeOperationType getTradeOperationType() {
        return _tradeOperationType;
    }

    /**
     * The list is sorted with DetailsComparator and returned as the live internal list. Adding or
     * removing through it bypasses addDetail, so calculateValue is not re-run.
     */
    public List<DocumentDetail> getDocumentDetailsList() {
        Collections.sort(_documentDetails, this._detailsComparator);
        return _documentDetails;
    }

    public int getDocumentDetailsListCount()
    {
        // Counts only details that are not Deleted and have a nonzero user quantity. For example,
        // quantities 2, 0 and a Deleted 5 give a count of 1.
        int totalCount = 0;

        for (DocumentDetail entity : _documentDetails)
            if (!(entity.getUserQuantity().compareTo(BigDecimal.ZERO) == 0) && entity.getState() != EntityState.Deleted)
                totalCount++;

        return totalCount;
    }
    public List<DocumentTax> getDocumentTaxList() {
        return _documentTaxList;
    }
    public void clearDocumentTaxList() {
        _documentTaxList.clear();
    }

    /**
     * Sorts the internal list in place first, then returns a new ArrayList, so changes to the
     * returned list do not reach _documentDetails.
     */
    public List<IEntityElement> getDocumentDetailsEntityList() {
        Collections.sort(_documentDetails, this._detailsComparator);
        return new ArrayList<IEntityElement>(_documentDetails);
    }
    public void clearDocumentDetailsList() {
        _documentDetails.clear();
    }

    /**
     * Setting the warehouse to null and then back to the same id makes the second setWarehouseId
     * see a change, which reruns generateDocumentNumber and setDataAfterSetWarehouse. The null
     * step itself does nothing because handleWarehouseIdChange ignores null. It only runs when an
     * order producer is attached.
     */
    public void reloadWarehouse() throws Exception {
        if(getDocOrderProducer() != null) {
            Integer warehouseId= getWarehouseId();
            setWarehouseId(null);
            setWarehouseId(warehouseId);
        }
    }

    public DocumentDetail getDocumentDetailByIndex(Integer index) {
        DocumentDetail findDocumentDetailByIndex = null;

        for (DocumentDetail detail : this._documentDetails) {
            Integer currentIndex = detail.getDocumentDetailId();
            // Matches on DocumentDetailId. A null index matches the first detail whose id is also
            // null, which is a detail that has not been saved yet.
            if (index == null && currentIndex == null || index != null && currentIndex != null
                    && currentIndex.compareTo(index) == 0) {
                findDocumentDetailByIndex = detail;
                break;
            }
        }

        return findDocumentDetailByIndex;
    }

    public DocumentDetail getDocumentDetail(Integer productUniqueId, Integer documentDetailId) {
        DocumentDetail document = null;

        for (DocumentDetail documentDetail : _documentDetails) {
            if (documentDetail.getProductUniqueId().compareTo(productUniqueId) == 0) {
                Integer i = documentDetail.getDocumentDetailId();
                // Passing -1 as documentDetailId returns the first detail of the product whatever
                // its id. Any other value must equal the detail's id.
                if (documentDetailId.intValue() == -1 || documentDetailId != null && i != null && i.compareTo(documentDetailId) == 0) {
                    document = documentDetail;
                    break;
                }
            }
        }

        return document;
    }

    public DocumentDetail createNewDocumentDetail(Integer productUniqueId,Integer UnitId) throws Exception {
        // The factory picks the detail class from this document's type. The detail is initialised
        // against this document at the issue date, and addDetail then triggers calculateValue.
        DocumentDetail detail = (new DocumentDetailFactory()).createDocumentDetail(getType(), productUniqueId, UnitId);
        detail.initialize(this, _issueDate, false);
        addDetail(detail);
        return detail;
    }

    public void setSelectedDocumentDetail(DocumentDetail index) {
        _selectedDocumentDetail = index;
    }

    public DocumentDetail getSelectedDocumentDetail() {
        return _selectedDocumentDetail;
    }

    /**
     * With changeState false the detail is only appended, so a caller adding several lines this
     * way must call calculateValue afterwards to refresh the tax rows and totals.
     */
    public void addDetail(DocumentDetail detail, boolean changeState) throws Exception {
        _documentDetails.add(detail);
        if (changeState)
            calculateValue();
    }

    public void addDetail(DocumentDetail detail) throws Exception {
        addDetail(detail,true);
    }

    public void addAllDetails(List<DocumentDetail> detailList) throws Exception {

       // Appends the whole batch and recalculates once, instead of once per detail as addDetail
       // does.
       _documentDetails.addAll(detailList);
        calculateValue();
    }

    public void addAllTaxes(List<DocumentTax> taxList) throws Exception {

       // The new tax rows are appended before calculateValue runs, which first zeroes every row:
       // New rows are dropped and others are marked Deleted until a detail with the same tax code
       // revives them.
       _documentTaxList.addAll(taxList);
        calculateValue();
    }

    public void addTradeDocument(Document tradeDocument) {
        _tradeDocument = tradeDocument;
    }

    public Document getTradeDocument() {
        return _tradeDocument;
    }

    public void addAllWarehouseDocuments(List<Document> warehouseDocumentList) {
        _warehouseDocuments.addAll(warehouseDocumentList);
    }

    public void addAllOrderDocuments(List<Document> orderDocumentList) {
        // Appends every given document without checking for duplicates; connectOrderDocuments
        // calls it once per source order.
        List<Document> otherDocumentList = orderDocumentList;
        _orderDocuments.addAll(otherDocumentList);
    }

    public List<Document> getOrderDocuments() {
        // Sorted with compareTo, so type, warehouse, number value and id all run from high to low,
        // and documents with null keys come first.
        Collections.sort(_orderDocuments);
        return _orderDocuments;
    }

    public List<Document> getWarehouseDocuments() {
        Collections.sort(_warehouseDocuments);
        return _warehouseDocuments;
    }

    public Integer getDeliveryAddressId() {
        return _deliveryAddressId;
    }

    public void setDeliveryAddressId(Integer value) { _deliveryAddressId = value;}

    /**
     * Zeroes every tax row before a rebuild. Rows still in state New were never saved and are
     * removed. Saved rows are marked Deleted, and calculateValue turns them back to Changed if a
     * detail still uses their tax code.
     */
    private void clearDocumentTax()  throws Exception {

        List<DocumentTax> toRemove = new ArrayList<DocumentTax>();

        for(DocumentTax elem : _documentTaxList) {
            elem.setWorthNet(BigDecimal.ZERO);
            elem.setWorthGross(BigDecimal.ZERO);
            elem.setWorthTax(BigDecimal.ZERO);
            elem.setTaxValue(BigDecimal.ZERO);

            if (elem.getState() == EntityState.New)
                toRemove.add(elem);
            else
                elem.setState(EntityState.Deleted);
        }
        _documentTaxList.removeAll(toRemove);
    }
    /**
     * Runs in two passes. The first groups live details with a nonzero quantity by tax code and
     * adds their discounted net or gross into the matching DocumentTax row. The second completes
     * each New or Changed row from that sum, applies the header discount when the DiscountHeader
     * parameter is off, and adds the rows into the header totals. When a detail or tax row is
     * present, _priceForm must be set, and _discount too unless DiscountHeader is on.
     */
    public void calculateValue() throws Exception {

        BigDecimal sumWorthNet = BigDecimal.ZERO;
        BigDecimal sumWorthGross = BigDecimal.ZERO;
        BigDecimal discountSumWorthNet = BigDecimal.ZERO;
        BigDecimal discountSumWorthGross = BigDecimal.ZERO;
        clearDocumentTax();

        for (DocumentDetail detail : _documentDetails) {
            if (detail.getUserQuantity().compareTo(BigDecimal.ZERO) != 0 && detail.getState() != EntityState.Deleted)
            {
                // Each counted detail receives the current header discount mode and value before
                // its discounted worth is read, so a changed header discount reaches the lines on
                // the next recalculation.
                detail.setHeaderDiscount(HdrDiscountMode.getType(_discountMode), _discount);
                String taxCode = detail.getTaxCode();
                DocumentTax documentTax = null;
                // Tax codes are compared without regard to case, so codes differing only in letter
                // case share one row. A row that clearScheduledTax marked Deleted is revived as
                // Changed instead of a duplicate row being created.
                for(DocumentTax elem : _documentTaxList) {
                    if (elem.getTaxCode().compareToIgnoreCase(taxCode) == 0) {
                        if(elem.getState() == EntityState.Deleted)
                            elem.setState(EntityState.Changed);
                        documentTax = elem;
                        break;
                    }
                }
                if (documentTax == null) {
                    documentTax = new DocumentTax();
                    _documentTaxList.add(documentTax);
                    documentTax.setDocumentId(_documentId);
                    documentTax.setTaxCode(taxCode);
                }
                // The rate is overwritten by every detail with this code, so the row keeps the
                // rate of the last such detail.
                documentTax.setTaxValue(detail.getTaxValue());

                // Only one side is summed, chosen by price form: net-priced documents sum
                // discounted net worth and derive gross later; gross-priced ones sum gross and
                // derive net, so VAT is computed once per rate and not per line.
                if (_priceForm == PriceForm.KNetto.getValue())
                     documentTax.addWorthNet(detail.getWorthNetAllDiscounts());
                else
                     documentTax.addWorthGross(detail.getWorthGrossAllDiscounts());
            }
        }
        Boolean globalDiscount = ParameterManager.getBoolean(ParameterType.DiscountHeader);
        for (DocumentTax docTax : _documentTaxList) {
           // Rows left as Deleted after the first pass have no live details. They keep the zeros
           // set by clearDocumentTax and add nothing to the totals.
           if (docTax.getState() == EntityState.New || docTax.getState() == EntityState.Changed) {

                BigDecimal worthNet =  docTax.getWorthNet();
                BigDecimal worthGross =  docTax.getWorthGross();
                BigDecimal discountWorthNet = BigDecimal.ZERO;
                BigDecimal discountWorthGross = BigDecimal.ZERO;

                // With DiscountHeader off, the header discount is applied here to the row sum, and
                // the discount amount is rounded to 2 places and kept for the discount totals.
                // With it on, the counterpart value is only derived, and the discount totals stay
                // zero.
                if (!globalDiscount)  //brak jednego stałego rabatu w dokumencie
                {
                    //oblicz brutto/netto z rabatem
                    if (_priceForm == PriceForm.KNetto.getValue()) {

                        // The discount amount is the row net multiplied by _discount scaled by
                        // DocumentMath.OneHundredth and rounded to 2 places. It is added to the
                        // net, gross is rebuilt from the new net with vatN, and the gross discount
                        // gets its own VAT the same way.
                        discountWorthNet = worthNet.multiply(_discount.multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128);
                        discountWorthNet = DocumentMath.roundToBigDecimal(discountWorthNet, 2);

                        worthNet = worthNet.add(discountWorthNet, MathContext.DECIMAL128);

                        //przelicz wartość brutto
                        worthGross = worthNet.add(DocumentMath.vatN(worthNet, docTax.getTaxValue()));
                        discountWorthGross = discountWorthNet.add(DocumentMath.vatN(discountWorthNet, docTax.getTaxValue()), MathContext.DECIMAL128);
                    } else {
                        // Mirror of the net branch: the discount is taken from the gross sum, and
                        // net values are rebuilt by subtracting the VAT that vatB extracts from
                        // gross.
                        discountWorthGross = worthGross.multiply(_discount.multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128);
                        discountWorthGross = DocumentMath.roundToBigDecimal(discountWorthGross, 2);

                        worthGross = worthGross.add(discountWorthGross, MathContext.DECIMAL128);

                        //przelicz wartość netto
                        worthNet = worthGross.subtract(DocumentMath.vatB(worthGross, docTax.getTaxValue()));
                        discountWorthNet = discountWorthGross.subtract(DocumentMath.vatB(discountWorthGross, docTax.getTaxValue()), MathContext.DECIMAL128);
                    }
                } else {
                    if (_priceForm == PriceForm.KNetto.getValue())
                            worthGross = worthNet.add(DocumentMath.vatN(worthNet, docTax.getTaxValue()));
                    else
                            worthNet = worthGross.subtract(DocumentMath.vatB(worthGross, docTax.getTaxValue()));
                }

                // The tax amount is always gross minus net rounded to 2 places, so net plus tax
                // equals gross up to that rounding.
                BigDecimal worthTax = worthGross.subtract(worthNet, MathContext.DECIMAL128);
                worthTax = DocumentMath.roundToBigDecimal(worthTax, 2);

                docTax.setWorthNet(worthNet);
                docTax.setWorthGross(worthGross);
                docTax.setWorthTax(worthTax);

                sumWorthNet = sumWorthNet.add(worthNet, MathContext.DECIMAL128);
                sumWorthGross = sumWorthGross.add(worthGross, MathContext.DECIMAL128);

                discountSumWorthNet = discountSumWorthNet.add(discountWorthNet, MathContext.DECIMAL128);
                discountSumWorthGross = discountSumWorthGross.add(discountWorthGross, MathContext.DECIMAL128);
            }
        }

        // setWorthGross also calls updateWplataBiezaca(false), so the current payment of a new
        // trade document is capped at the new gross right here.
        setWorthNet(sumWorthNet);
        setWorthGross(sumWorthGross);

        // For a foreign currency the base totals are divided by the converter with 2 places,
        // HALF_UP; for example, a gross of 430.00 with a converter of 4.30 gives 100.00. A
        // converter equal to 1 leaves the stored currency totals unchanged.
        if (!FinancialDocument.isPLN(getCurrencySymbol()))
        {
            BigDecimal currencyConverter = this.getCurrencyConverter();
            if(!Objects.equals(currencyConverter, new BigDecimal(1)))
            {
                setCurrencyWorthNet(sumWorthNet.divide(getCurrencyConverter(), 2, RoundingMode.HALF_UP));
                setCurrencyWorthGross(sumWorthGross.divide(getCurrencyConverter(),2,RoundingMode.HALF_UP));
            }
        }

        // The currency texts are rebuilt for every non-PLN document, whatever the converter, with
        // the decimal point replaced by a comma.
        if (!FinancialDocument.isPLN(getCurrencySymbol()))
        {
            BigDecimal currencyConverter = this.getCurrencyConverter();
            setCurrencyWorthNetText(ValueFormatter.formatBigDecimalValue(sumWorthNet.divide(currencyConverter, 2, RoundingMode.HALF_UP), "C").replace(".", ","));
            setCurrencyWorthGrossText(ValueFormatter.formatBigDecimalValue(sumWorthGross.divide(currencyConverter, 2, RoundingMode.HALF_UP), "C").replace(".", ","));
        }
        setDiscountWorthNet(discountSumWorthNet);
        setDiscountWorthGross(discountSumWorthGross);
        BigDecimal discount = this._discount;
        if (discount != null) {
            setDiscountText(DocumentMath.roundToText(discount, 2).replace(".", ","));
        }
        if (_onValueChange != null)
            _onValueChange.changed();
    }

    /**
     * Has no setter-side event. initCompletionDate and recalculatePosition read it, so it must be
     * set before either is called.
     */
    public Date getVisitDate() {
        return this._visitDate;
    }

    public void setVisitDate(Date visitDate) {
        // A value whose hour and minute are both zero is passed through
        // SysUtils.getDateWithoutTime, so a midnight visit is stored as a bare date. Any other
        // time is kept as given. A null argument throws.
        if (visitDate.getHours() == 0 && visitDate.getMinutes() == 0) {
            this._visitDate = SysUtils.getDateWithoutTime(visitDate);
        } else {
            this._visitDate = visitDate;
        }
    }
    /**
     * Zwraca domyślną dla dokumentu datę realizacji.
     */
    public Date initCompletionDate() {
        // Moves the visit date forward by the MoveOrderDate parameter in days, read with 1 as the
        // extra argument. For example, a visit on day 10 with the parameter at 2 gives day 12.
        // _visitDate must be set first, since Calendar.setTime needs a date.
        Date date = this._visitDate;
        Integer numDaysDate  = ParameterManager.getInteger(ParameterType.MoveOrderDate, 1);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, numDaysDate);
        date = calendar.getTime();

        return date;
    }



    /**
     * Declared here, far from the other fields; it is read by clone, getVisitDate and
     * initCompletionDate.
     */
    private Date _visitDate = null;

    public Document(Entity entity, EntityIdentity identity) {
        // Runs the entity constructor and only then sets the identity, so the repository and
        // parameter loading happen before the identity is known.
        this(entity);
        super.setIdentity(identity);
    }

    public Document() {
        // Defaults to PLN through setCurrencySymbol(1). If that throws, only the id is set to 1,
        // and the symbol and converter stay null, which their getters report as PLN and 1.
        this(_entity);

        try {
            setCurrencySymbol(1);
        } catch (Exception e) {
            _currencyId = 1;
        }
    }

    /**
     * Overload that also takes currency totals, a child document and a converter. These are
     * written directly after the chained constructor, so they raise no change events and do not
     * start a recalculation.
     */
    public Document(Integer DocumentId, Integer Type, Integer SubType,
                    Integer Status, Integer WarehouseId, Integer CustomerId,
                    Integer PayerId, Integer UserId, String Number, Date IssueDate,
                    Date SellDate, String IssuePlace, Date CreateDate,
                    Date CompletionDate, Integer PriceForm, Integer AutoReservation,
                    Integer Priory, Integer PaymentFormId, Integer PaymentTerm,
                    Date PaymentDate, Integer SourceDocId, String SourceDocNumber,
                    Date SourceDocDate, BigDecimal Discount,
                    Integer DiscountMode, BigDecimal DiscountWorthNet,
                    BigDecimal DiscountWorthGross, BigDecimal WorthNet, BigDecimal WorthGross,
                    BigDecimal WorthPayments, Integer Paid, String Remarks,
                    String TechRemarks, Integer ContactId, Integer RemoteDelFlag,
                    Integer PrintCount, Integer DocStatusExtId, String DocStatusExtRemarks,
                    Integer NumberValue, Integer targetWarehouseId, Integer prevDocumentId, Integer version,
                    String currencySymbol, Integer childDocId, String childDocNumber, BigDecimal currencyWorthNet,
                    BigDecimal currencyWorthGross, BigDecimal currencyConverter, Integer deliveryAddressId,String deliveryNumber,Integer shippimgCompanyId, Integer attributeValueBinarySignatureCustomerId, Integer attributeValueBinarySignatureUserId) {
        this(_entity, DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId,
                UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate,
                PriceForm, AutoReservation, Priory, PaymentFormId,
                PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross,
                WorthPayments, Paid, Remarks, TechRemarks, ContactId, RemoteDelFlag, PrintCount,
                DocStatusExtId, DocStatusExtRemarks, NumberValue, targetWarehouseId, prevDocumentId, version, deliveryAddressId,deliveryNumber,shippimgCompanyId, attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId);

        _currencySymbol = currencySymbol;
        _childDocId = childDocId;
        _childDocNumber = childDocNumber;
        _currencyWorthNet = currencyWorthNet;
        _currencyWorthGross = currencyWorthGross;
        _currencyConverter = currencyConverter;
    }

    /**
     * Overload that sets the currency symbol only, directly and after the main field constructor
     * has run.
     */
    public Document(Integer DocumentId, Integer Type, Integer SubType,
                    Integer Status, Integer WarehouseId, Integer CustomerId, Integer PayerId,
                    Integer UserId, String Number, Date IssueDate, Date SellDate,
                    String IssuePlace, Date CreateDate, Date CompletionDate,
                    Integer PriceForm, Integer AutoReservation, Integer Priory,
                    Integer PaymentFormId, Integer PaymentTerm, Date PaymentDate,
                    Integer SourceDocId, String SourceDocNumber, Date SourceDocDate,
                    BigDecimal Discount, Integer DiscountMode,
                    BigDecimal DiscountWorthNet, BigDecimal DiscountWorthGross,
                    BigDecimal WorthNet, BigDecimal WorthGross, BigDecimal WorthPayments,
                    Integer Paid, String Remarks, String TechRemarks,
                    Integer ContactId, Integer RemoteDelFlag, Integer PrintCount,
                    Integer DocStatusExtId, String DocStatusExtRemarks, Integer NumberValue, Integer targetWarehouseId, Integer prevDocumentId, Integer version,
                    String currencySymbol, Integer deliveryAddressId,String deliveryNumber,Integer shippingCompanyId, Integer attributeValueBinarySignatureCustomerId, Integer attributeValueBinarySignatureUserId) {
        this(_entity, DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate,
                IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priory,
                PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode,
                DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, TechRemarks,
                ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, targetWarehouseId, prevDocumentId, version,deliveryAddressId,deliveryNumber,shippingCompanyId, attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId);
        _currencySymbol = currencySymbol;
    }

    /**
     * Overload without the technical remarks; it passes null for them to the main field
     * constructor.
     */
    public Document(Integer DocumentId, Integer Type, Integer SubType,
                    Integer Status, Integer WarehouseId, Integer CustomerId,
                    Integer PayerId, Integer UserId, String Number, Date IssueDate,
                    Date SellDate, String IssuePlace, Date CreateDate,
                    Date CompletionDate, Integer PriceForm, Integer AutoReservation,
                    Integer Priory, Integer PaymentFormId, Integer PaymentTerm,
                    Date PaymentDate, Integer SourceDocId, String SourceDocNumber,
                    Date SourceDocDate, BigDecimal Discount,
                    Integer DiscountMode, BigDecimal DiscountWorthNet,
                    BigDecimal DiscountWorthGross, BigDecimal WorthNet, BigDecimal WorthGross,
                    BigDecimal WorthPayments, Integer Paid, String Remarks,
                    Integer ContactId, Integer RemoteDelFlag,
                    Integer PrintCount, Integer DocStatusExtId, String DocStatusExtRemarks,
                    Integer NumberValue, Integer targetWarehouseId, Integer prevDocumentId, Integer version,
                    Integer deliveryAddressId,String deliveryNumber, Integer shippingCompanyId, Integer attributeValueBinarySignatureCustomerId, Integer attributeValueBinarySignatureUserId) {
        this(_entity, DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId,
                UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate,
                CompletionDate, PriceForm, AutoReservation, Priory, PaymentFormId,
                PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate,
                Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross,
                WorthNet, WorthGross, WorthPayments, Paid, Remarks, null, ContactId,
                RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, targetWarehouseId, prevDocumentId, version,deliveryAddressId,deliveryNumber,shippingCompanyId, attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId);
    }

    public Document(Integer DocumentId, Integer Type, Integer SubType,
                    Integer Status, Integer WarehouseId, Integer CustomerId,
                    Integer PayerId, Integer UserId, String Number, Date IssueDate,
                    Date SellDate, String IssuePlace, Date CreateDate,
                    Date CompletionDate, Integer PriceForm, Integer AutoReservation,
                    Integer Priory, Integer PaymentFormId, Integer PaymentTerm,
                    Date PaymentDate, Integer SourceDocId, String SourceDocNumber,
                    Date SourceDocDate, BigDecimal Discount,
                    Integer DiscountMode, BigDecimal DiscountWorthNet,
                    BigDecimal DiscountWorthGross, BigDecimal WorthNet, BigDecimal WorthGross,
                    BigDecimal WorthPayments, Integer Paid, String Remarks,
                    String TechRemarks, Integer ContactId, Integer RemoteDelFlag,
                    Integer PrintCount, Integer DocStatusExtId, String DocStatusExtRemarks,
                    Integer NumberValue, Integer targetWarehouseId, Integer prevDocumentId, Integer version,
                    Integer deliveryAddressId,String deliveryNumber,Integer shippingCompanyId, Integer attributeValueBinarySignatureCustomerId, Integer attributeValueBinarySignatureUserId) {
        this(_entity, DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId,
                UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate,
                PriceForm, AutoReservation, Priory, PaymentFormId,
                PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate,
                Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross,
                WorthNet, WorthGross, WorthPayments, Paid, Remarks, TechRemarks,
                ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, targetWarehouseId, prevDocumentId, version,deliveryAddressId,deliveryNumber,shippingCompanyId, attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId);
    }

    /**
     * Writes every field directly instead of calling the setters, so a loaded document does not
     * regenerate its number, payer, payment term or payment date. The only side effect is loading
     * the customer and route kind.
     */
    public Document(Entity entity, Integer DocumentId, Integer Type, Integer SubType,
                    Integer Status, Integer WarehouseId, Integer CustomerId,
                    Integer PayerId, Integer UserId, String Number, Date IssueDate,
                    Date SellDate, String IssuePlace, Date CreateDate, Date CompletionDate,
                    Integer PriceForm, Integer AutoReservation, Integer Priory,
                    Integer PaymentFormId, Integer PaymentTerm, Date PaymentDate,
                    Integer SourceDocId, String SourceDocNumber, Date SourceDocDate,
                    BigDecimal Discount, Integer DiscountMode, BigDecimal DiscountWorthNet,
                    BigDecimal DiscountWorthGross, BigDecimal WorthNet, BigDecimal WorthGross,
                    BigDecimal WorthPayments, Integer Paid, String Remarks,
                    String TechRemarks, Integer ContactId, Integer RemoteDelFlag,
                    Integer PrintCount, Integer DocStatusExtId,
                    String DocStatusExtRemarks, Integer NumberValue, Integer targetWarehouseId, Integer prevDocumentId, Integer version,
                    Integer deliveryAddressId,String deliveryNumber,Integer shippingCompanyId, Integer attributeValueBinarySignatureCustomerId, Integer attributeValueBinarySignatureUserId) {
        this(entity, new EntityIdentity("DocumentId", DocumentId));

        _documentId = DocumentId;
        _type = Type;
        _subType = SubType;
        _status = Status;
        _warehouseId = WarehouseId;
        _customerId = CustomerId;
        _payerId = PayerId;
        _userId = UserId;
        _number = Number;
        _issueDate = IssueDate;
        _sellDate = SellDate;
        _issuePlace = IssuePlace;
        _createDate = CreateDate;
        _completionDate = CompletionDate;
        _priceForm = PriceForm;
        _autoReservation = AutoReservation;
        _priority = Priory;
        _paymentFormId = PaymentFormId;
        _paymentTerm = PaymentTerm;
        _paymentDate = PaymentDate;
        _sourceDocId = SourceDocId;
        _sourceDocNumber = SourceDocNumber;
        _sourceDocDate = SourceDocDate;
        _discount = Discount;
        _discountMode = DiscountMode;
        _discountWorthNet = DiscountWorthNet;
        _discountWorthGross = DiscountWorthGross;
        _worthNet = WorthNet;
        _worthGross = WorthGross;
        _worthPayments = WorthPayments;
        _paid = Paid;
        _remarks = Remarks;
        _techRemarks = TechRemarks;
        _contactId = ContactId;
        _remoteDelFlag = RemoteDelFlag;
        _printCount = PrintCount;
        _docStatusExtId = DocStatusExtId;
        _docStatusExtRemarks = DocStatusExtRemarks;
        _numberValue = NumberValue;
        _currentPayAmount = new BigDecimal(0.0);
        _targetWarehouseId = targetWarehouseId;
        _prevDocumentId = prevDocumentId;
        _version = version;
        _deliveryAddressId = deliveryAddressId;
        _deliveryNumber = deliveryNumber;
        _shippingCompanyId= shippingCompanyId;
        _attributeValueBinarySignatureCustomerId = attributeValueBinarySignatureCustomerId;
        _attributeValueBinarySignatureUserId = attributeValueBinarySignatureUserId;

        // A null or PLN symbol maps to currency id 1; any other symbol is resolved through
        // FinancialDocument.findCurrencyId.
        _currencyId = (_currencySymbol == null || "PLN".equals(_currencySymbol))
                ? 1 : FinancialDocument.findCurrencyId(_currencySymbol);
        // Failures while loading the customer or its route kind are reported through
        // ExceptionHandler and do not abort construction, so _customer may stay null even when
        // _customerId is set.
        if(_customerId != null) {
            try {
                _customer = Customer.find(_customerId);
                handleRouteKind();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    // endregion

    // region Methods

    private void loadParameters()
    {
        // Any failure reading the offset parameter is treated as an offset of 0, which still lets
        // calculateMaxDiscount use the customer's default discount.
        try {
            this._maximumCounterPartyDiscountOffsetParameter = ParameterManager.getInteger(ParameterType.MaximumCounterPartyDiscountOffset);
        }
        catch (Exception e)
        {
            this._maximumCounterPartyDiscountOffsetParameter = 0;
        }
    }

    private void calculateMaxDiscount()
    {
        // The floor starts at Const.KMaxRabat. When the offset parameter is 0 or more, the
        // customer's default discount replaces it, lowered by a positive offset; for example, a
        // default of -20 with an offset of 5 gives -25. A result below KMaxRabat is raised back to
        // KMaxRabat.
        if (_maxDiscount == null && _customer != null)
        {
            _maxDiscount = Const.KMaxRabat;
            if (this._maximumCounterPartyDiscountOffsetParameter.equals(0) || (this._maximumCounterPartyDiscountOffsetParameter.compareTo(0) > 0))
            {
                if (this._customer.getDefDiscount() != null)
                    _maxDiscount = this._customer.getDefDiscount();

                if (_maxDiscount == null)
                    _maxDiscount = BigDecimal.ZERO;

                if (this._maximumCounterPartyDiscountOffsetParameter.compareTo(0) > 0)
                    _maxDiscount = _maxDiscount.subtract(new BigDecimal(this._maximumCounterPartyDiscountOffsetParameter.intValue()), MathContext.DECIMAL128);
            }
            // However the customer and parameter combine, the floor is never below
            // Const.KMaxRabat, which is the same bound the Discount validation in getValidateInfo
            // uses.
            if (_maxDiscount.compareTo(Const.KMaxRabat) < 0)
                _maxDiscount = Const.KMaxRabat;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        Document newObj = null;

        // The concrete class is chosen by instanceof checks in a fixed order. The new object comes
        // from that subclass's no-argument constructor, so it starts with that constructor's
        // defaults before the fields below are copied over.
        if (this instanceof DocumentTradeBL)
            newObj = new DocumentTradeBL();
        else if (this instanceof DocumentOrderBL)
            newObj = new DocumentOrderBL();
        else if (this instanceof DocumentWarehouseBL)
            newObj = new DocumentWarehouseBL();

        if (newObj == null)
            throw new CloneNotSupportedException("Ta instancja dokumentu nie obsługuje kolonowania.");

        // Pola ValidationInfoCollection, Identity, State nie muszą być kopiowane

        newObj._documentId = Cloner.clone(this._documentId);
        newObj._type = Cloner.clone(this._type);
        newObj._subType = Cloner.clone(this._subType);
        newObj._status = Cloner.clone(this._status);
        newObj._warehouseId = Cloner.clone(this._warehouseId);
        newObj._targetWarehouseId = Cloner.clone(this._targetWarehouseId);
        newObj._prevDocumentId = Cloner.clone(this._prevDocumentId);
        newObj._customerId = Cloner.clone(this._customerId);
        newObj._payerId = Cloner.clone(this._payerId);
        newObj._userId = Cloner.clone(this._userId);
        newObj._number = Cloner.clone(this._number);
        newObj._issueDate = Cloner.clone(this._issueDate);
        newObj._sellDate = Cloner.clone(this._sellDate);
        newObj._createDate = Cloner.clone(this._createDate);
        newObj._completionDate = Cloner.clone(this._completionDate);
        newObj._issuePlace = Cloner.clone(this._issuePlace);
        newObj._priceForm = Cloner.clone(this._priceForm);
        newObj._autoReservation = Cloner.clone(this._autoReservation);
        newObj._priority = Cloner.clone(this._priority);
        newObj._paymentFormId = Cloner.clone(this._paymentFormId);
        newObj._paymentTerm = Cloner.clone(this._paymentTerm);
        newObj._paymentDate = Cloner.clone(this._paymentDate);
        newObj._sourceDocId = Cloner.clone(this._sourceDocId);
        newObj._sourceDocNumber = Cloner.clone(this._sourceDocNumber);
        newObj._sourceDocDate = Cloner.clone(this._sourceDocDate);

        newObj._discount = Cloner.clone(this._discount);
        newObj._discountMode = Cloner.clone(this._discountMode);
        newObj._discountWorthNet = Cloner.clone(this._discountWorthNet);
        newObj._discountWorthGross = Cloner.clone(this._discountWorthGross);

        newObj._worthNet = Cloner.clone(this._worthNet);
        newObj._worthGross = Cloner.clone(this._worthGross);
        newObj._worthPayments = Cloner.clone(this._worthPayments);
        newObj._paid = Cloner.clone(this._paid);

        newObj._remarks = Cloner.clone(this._remarks);
        newObj._techRemarks = Cloner.clone(this._techRemarks);
        newObj._contactId = Cloner.clone(this._contactId);
        newObj._remoteDelFlag = Cloner.clone(this._remoteDelFlag);
        newObj._printCount = Cloner.clone(this._printCount);
        newObj._docStatusExtId = Cloner.clone(this._docStatusExtId);
        newObj._docStatusExtRemarks = Cloner.clone(this._docStatusExtRemarks);
        newObj._numberValue = Cloner.clone(this._numberValue);
        newObj._version = Cloner.clone(this._version);

        // The customer object is shared rather than copied. Detail lines and tax rows are cloned
        // one by one, so editing the copy's lines does not change the original's.
        newObj._customer = this._customer;
        newObj._worthNetText = Cloner.clone(this._worthNetText);
        newObj._worthGrossText = Cloner.clone(this._worthGrossText);
        newObj._discountText = Cloner.clone(this._discountText);

        // Fields not copied here keep the defaults of the new object: currency values, visit
        // detail, linked trade, order and warehouse documents, listeners and the signature data.
        newObj._documentDetails = new ArrayList<DocumentDetail>();
        if (this._documentDetails != null)
            for (DocumentDetail docDetail : this._documentDetails)
                newObj._documentDetails.add((DocumentDetail) docDetail.clone());

        newObj._documentTaxList = new ArrayList<DocumentTax>();
        if (this._documentTaxList != null)
            for (DocumentTax docTax : this._documentTaxList)
                newObj._documentTaxList.add((DocumentTax) docTax.clone());

        // The trade operation type is resolved again from its value rather than shared, and this
        // call requires _tradeOperationType to be non-null.
        newObj._tradeOperationType = TradeOperationType.getTradeOperationType(this._tradeOperationType.getValue());
        newObj._visitDate = Cloner.clone(this._visitDate);
        newObj._stockChange = Cloner.clone(this._stockChange);
        newObj._reservedChange = Cloner.clone(this._reservedChange);

        return newObj;
    }

    /**
     * id dokumentu.
     *
     * @return Id dokumentu.
     */
    public Integer getDocumentId() {
        return _documentId;
    }

    public void setDocumentId(Integer value) throws Exception {
        _documentId = value;
        // The new id is only stored; tax rows that already exist keep the id they got when
        // calculateValue created them.
        onPropertyChange("DocumentId", value);
        modified();
    }

    public Integer getType() {
        return _type;
    }

    public void setType(Integer value) throws Exception {
        _type = value;
        onPropertyChange("Type", value);
        modified();
    }

    public Integer getSubType() {
        return _subType;
    }

    public void setSubType(Integer value) throws Exception {
        _subType = value;
        onPropertyChange("SubType", value);
        modified();
    }

    public Integer getStatus() {
        return _status;
    }

    public void setStatus(Integer value) throws Exception {
        _status = value;
        onPropertyChange("Status", value);
        modified();
    }

    public Integer getWarehouseId() {
        return _warehouseId;
    }

    /**
     * Ustawia id magazynu.
     *
     * @param warehouseId id magazynu.
     */
    public void setWarehouseId(Integer warehouseId) throws Exception {
        // True when exactly one side is null or both differ; for example, 3 to 3 gives false, null
        // to 3 gives true and 3 to null gives true. The handler runs before the event, so
        // listeners already see the new number.
        boolean wasChanged = _warehouseId == null ? !(warehouseId == null) : warehouseId == null || _warehouseId.compareTo(warehouseId) != 0;
        _warehouseId = warehouseId;
        handleWarehouseIdChange(wasChanged);
        onPropertyChange("WarehouseId", _warehouseId);
        modified();
    }

    private void handleWarehouseIdChange(boolean wasChanged) throws Exception {
        // Clearing the warehouse does nothing further. A real change regenerates the number and
        // then calls the subclass hook setDataAfterSetWarehouse.
        if (getWarehouseId() != null && wasChanged) {
            generateDocumentNumber();
            setDataAfterSetWarehouse();
        }
    }

    public Integer getCustomerId() {
        return _customerId;
    }

    /**
     * Ustawia kontrahenta.
     *
     * @param cId id kontrahenta.
     */
    public void setCustomerId(Integer cId) throws Exception {
        // Same null-safe comparison as setWarehouseId. Afterwards the RouteKindId behaviours are
        // refreshed, because the route kind may have been replaced during the customer switch.
        boolean customerHasChanged = _customerId == null ? !(cId == null) : cId == null || _customerId.compareTo(cId) != 0;
        _customerId = cId;
        handleCustomerIdChange(customerHasChanged);
        onPropertyChange("CustomerId", _customerId);
        modified();
        onPropertyBehaviorChange(getBehaviors("RouteKindId"));
    }

    private void handleCustomerIdChange(boolean customerChanged) throws Exception {
        // Only a non-null, changed id starts the cascade. When the customer is found, the payer is
        // the customer's own payer or the customer itself, the default payment form is applied
        // (which sets the term and payment date), and the route kind is reloaded.
        if (_customerId != null && customerChanged) {
            _customer = Customer.find(_customerId);
            if (_customer != null) {
                _payerId = _customer.getPayerId();
                if (_payerId == null)
                    _payerId = _customerId;
                setPaymentFormId(Cloner.clone(_customer.getDefPaymentFormId()));
                handleRouteKind();
            } else {
                // An id that Customer.find cannot resolve leaves _customer null and the payer at
                // EmptyCustomerId, but the number, the listener and the subclass hook below still
                // run.
                _payerId = EmptyCustomerId;
            }
            // The number is regenerated after the payer and payment data are in place, then
            // _customerChange is notified, and setDataAfterSetCustomer runs last.
            generateDocumentNumber();
            if (_customerChange != null)
                _customerChange.changed();
            setDataAfterSetCustomer();
        }
    }

    private void handleRouteKind() throws Exception {
        // A visit found for the creation date and customer supplies the route kind; otherwise the
        // customer's own route kind is used. The visit is also kept in _routeDetail for
        // manageVisit.
        if (_customer != null) {
            _routeDetail = RouteDetail.getVisit(_createDate, _customer, false);
            if (_routeDetail != null)
                setRouteKindId(_routeDetail.getRouteKindId());
            else
                setRouteKindId(_customer.getRouteKindId());
        }
    }

    public Integer getPayerId() {
        return _payerId;
    }

    public void setPayerId(Integer value) throws Exception {
        _payerId = value;
        onPropertyChange("PayerId", value);
        modified();
    }

    public Integer getUserId() {
        return _userId;
    }

    public void setUserId(Integer value) throws Exception {
        _userId = value;
        onPropertyChange("UserId", value);
        modified();
    }

    public String getNumber() {
        return _number;
    }

    /**
     * Ustawia numer dokumentu.
     * @param value Numer dokumentu.
     */
    public void setNumber(String value) throws Exception {
        _number = value;
        onPropertyChange("Number", value);
        modified();
        // _numberChange runs after the notification and modified(), so it sees the stored number.
        if(_numberChange != null)
            _numberChange.changed();
    }

    public Date getIssueDate() {
        return _issueDate;
    }

    public void setIssueDate(Date issueDate) throws Exception {
        // A changed, non-null issue date resets the sell date to a copy of it and moves the
        // payment date to the issue date plus the payment term.
        boolean wasChanged = _issueDate == null ? !(issueDate == null) : issueDate == null || _issueDate.compareTo(issueDate) != 0;
        _issueDate = issueDate;
        handleIssueDateChange(wasChanged);
        onPropertyChange("IssueDate", _issueDate);
        modified();
    }

    private void handleIssueDateChange(boolean wasChanged) throws Exception {
        if (getIssueDate() != null && wasChanged) {
            setSellDate(Cloner.clone(_issueDate));
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(Cloner.clone(_issueDate));
            // With no payment term the payment date becomes the issue date itself, and
            // handlePaymentDateChange then derives a term of 0.
            if (_paymentTerm != null) {
                calendar.add(GregorianCalendar.DATE, _paymentTerm);
            }
            setPaymentDate(calendar.getTime());
        }
    }

    public Date getSellDate() {
        return _sellDate;
    }

    public void setSellDate(Date value) throws Exception {
        _sellDate = value;
        onPropertyChange("SellDate", value);
        modified();
    }

    public String getIssuePlace() {
        return _issuePlace;
    }

    public void setIssuePlace(String value) throws Exception {
        _issuePlace = value;
        onPropertyChange("IssuePlace", value);
        modified();
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(Date value) throws Exception {
        // Only calls modified() and raises no property-change event, unlike most setters here.
        _createDate = value;
        modified();
    }

    public Date getCompletionDate() {
        return _completionDate;
    }

    public void setCompletionDate(Date date) throws Exception {
        _completionDate = date;
        onPropertyChange("CompletionDate", date);
        modified();
    }

    public Integer getPriceForm() {
        return _priceForm;
    }

    /**
     * Ustawia formę cen.
     *
     * @param pf Forma cen.
     */
    public void setPriceForm(Integer pf) throws Exception {
        _priceForm =  pf;
        // Every detail is switched to the new price form before calculateValue, which then sums
        // net or gross according to the new form.
        for (DocumentDetail item : _documentDetails)
            item.setPriceForm(PriceForm.getPriceForm(pf));
        // The event is raised under the name "PriceFrom", and a listener must use that exact key.
        onPropertyChange("PriceFrom", _priceForm);
        calculateValue();
        modified();
    }

    public Integer getAutoReservation() {
        return _autoReservation;
    }

    public void setAutoReservation(Integer value) throws Exception {
        _autoReservation = value;
        onPropertyChange("AutoReservation", value);
        changeDetailReservation();
        modified();
    }

    private void changeDetailReservation() throws Exception {
        // A null value leaves the details unchanged. Any nonzero value enables reservation and
        // copies each detail's user quantity into its reserved quantity. Zero only disables it and
        // leaves the reserved quantities as they were.
        if (_autoReservation != null) {
            boolean reservationEnable = _autoReservation.compareTo(0) != 0;
            for (DocumentDetail detail : _documentDetails) {
                detail.setisAutoReservation(reservationEnable);
                if (reservationEnable)
                    detail.setUserReserved(detail.getUserQuantity());
            }
        }
    }

    public Integer getPriority() {
        return _priority;
    }

    public void setPriority(Integer value) throws Exception {
        _priority = value;
        // The event name is "Prioryty", while getValidateInfo checks the property "Priority"; each
        // key must be used as written.
        onPropertyChange("Prioryty", value);
        modified();
    }

    public Integer getPaymentFormId() {
        return _paymentFormId;
    }

    /**
     * Ustawia formę platności.
     *
     * @param paymentFormId Forma płatności.
     */
    public void setPaymentFormId(Integer paymentFormId) throws Exception {
        // Same null-safe change check as the other cascading setters. The handler runs before this
        // setter's own event, so the term and payment date events fire first.
        boolean wasChanged = _paymentFormId == null ? !(paymentFormId == null) : paymentFormId == null || _paymentFormId.compareTo(paymentFormId) != 0;
        _paymentFormId = paymentFormId;
        handlePaymentFormIdChange(wasChanged);
        onPropertyChange("PaymentFormId", _paymentFormId);
        modified();
    }

    private void handlePaymentFormIdChange(boolean wasChanged) throws Exception {
        if (wasChanged && _paymentFormId != null) {
            // The payment form is read from the cached dictionary. If found, its receivables term
            // becomes the payment term, which moves the payment date; then the current payment is
            // recomputed as after a term change.
            PaymentForm form = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, _paymentFormId);
            if (form != null) {
                setPaymentTerm(Cloner.clone(form.getTermReceivables()));
            }
            updateWplataBiezaca(true);
        }
    }

    private void updateWplataBiezaca(boolean isPaymentTermChange) throws Exception {
        // Applies only to DocumentTradeBL instances whose payment form and term are both set;
        // every other document returns at once.
        if (!(this instanceof DocumentTradeBL) || getPaymentFormId() == null || getPaymentTerm() == null)
            return;
        // For cash (the CashPaymentId form with a term of 0), a document without an id gets its
        // current payment set to the full gross, in base and foreign currency. Saved documents
        // keep their amounts, and only the behaviours are refreshed.
        if (isPaidByCash()) {
            if(getDocumentId() == null)
            {
                setCurrentPayAmount(Cloner.clone(getWorthGross()));
                setCurrentPayCurrencyAmount(Cloner.clone(getCurrencyWorthGross()));
            }
            onPropertyBehaviorChange(getBehaviors("CurrentPayAmount"));
            onPropertyBehaviorChange(getBehaviors("CurrentPayCurrencyAmount"));
        } else {
            // For non-cash payment on an unsaved document, a change of form or term resets the
            // current payment to zero. A change in value keeps the entered amount but caps it at
            // the gross; for example, 120 against a gross of 100 becomes 100.
            if(getDocumentId() == null) {
                BigDecimal currentPayAmount = BigDecimal.ZERO;
                BigDecimal currentCurrencyPayAmount = BigDecimal.ZERO;
                if (!isPaymentTermChange) {
                    BigDecimal amount = Cloner.clone(getCurrentPayAmount());
                    if (amount == null)
                        amount = BigDecimal.ZERO;
                    // Wartość currentPayAmount nie większa niż worthGross

                    BigDecimal worthGross = Cloner.clone(getWorthGross());
                    currentPayAmount = amount.compareTo(worthGross) > 0 ? worthGross : amount;

                    BigDecimal currencyAmount = Cloner.clone(getCurrentPayCurrencyAmount());
                    if (currencyAmount == null)
                        currencyAmount = BigDecimal.ZERO;
                    BigDecimal currencyWorthGross = Cloner.clone(getCurrencyWorthGross());
                    currentCurrencyPayAmount = currencyAmount.compareTo(currencyWorthGross) > 0 ? currencyWorthGross : currencyAmount;
                }
                setCurrentPayAmount(currentPayAmount);
                setCurrentPayCurrencyAmount(currentCurrencyPayAmount);
                onPropertyBehaviorChange(getBehaviors("CurrentPayAmount"));
                onPropertyBehaviorChange(getBehaviors("CurrentPayCurrencyAmount"));
            }
        }
    }

    public Integer getPaymentTerm() {
        return _paymentTerm;
    }

    /**
     * Ustawia termin płatności.
     *
     * @param pt termin płatności.
     */
    public void setPaymentTerm(Integer pt) throws Exception {
        // A change of term moves the payment date, which in turn recomputes the term from the day
        // difference; the second call sees the same value and stops.
        boolean paymentTermChange = _paymentTerm == null ? !(pt == null) : pt == null || _paymentTerm.compareTo(pt) != 0;
        _paymentTerm = pt;
        handlePaymentTermChange(paymentTermChange);
        onPropertyChange("PaymentTerm", _paymentTerm);
        modified();
    }

    private void handlePaymentTermChange(boolean wasChanged) throws Exception {
        // The payment date is the issue date plus the term in days, so _issueDate must be set
        // before a term is given.
        if (getPaymentTerm() != null && wasChanged) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(Cloner.clone(_issueDate));
            calendar.add(GregorianCalendar.DATE, getPaymentTerm().intValue());
            setPaymentDate(calendar.getTime());
            updateWplataBiezaca(true);
        }
    }

    public Date getPaymentDate() {
        return _paymentDate;
    }

    public void setPaymentDate(Date value) throws Exception {
        // The change check keeps the date-to-term-to-date cycle short: once the recomputed date
        // equals the stored one, nothing more is triggered.
        boolean wasChanged = _paymentDate == null ? !(value == null) : value == null || _paymentDate.compareTo(value) != 0;
        _paymentDate = value;
        handlePaymentDateChange(wasChanged);
        onPropertyChange("PaymentDate", _paymentDate);
        modified();
    }

    private void handlePaymentDateChange(boolean wasChanged) throws Exception {
        if (getPaymentDate() != null && wasChanged) {
           // Each date is turned into whole days since the epoch by integer division of its
           // milliseconds by 86,400,000, and the two are subtracted. For example, a payment date
           // 14 days after the issue date at the same time of day gives a term of 14. The issue
           // date must not be null.
           long diffDays = getPaymentDate().getTime() / 86400000L - getIssueDate().getTime() / 86400000L;
           setPaymentTerm((int)diffDays);
        }
    }

    public Integer getSourceDocId() {
        return _sourceDocId;
    }

    public void setSourceDocId(Integer value) throws Exception {
        _sourceDocId = value;
        onPropertyChange("SourceDocId", value);
        modified();
    }

    public String getSourceDocNumber() {
        return _sourceDocNumber;
    }

    public void setSourceDocNumber(String value) throws Exception {
        _sourceDocNumber = value;
        onPropertyChange("SourceDocNumber", value);
        modified();
    }

    public Date getSourceDocDate() {
        return _sourceDocDate;
    }

    public void setSourceDocDate(Date value) throws Exception {
        _sourceDocDate = value;
        onPropertyChange("SourceDocDate", value);
        modified();
    }

    public BigDecimal getDiscount() {
        return _discount;
    }

    /**
     * Ustawia rabat dokumentu.
     *
     * @param disc Rabat dokumentu.
     * @throws Exception
     */
    public void setDiscount(BigDecimal disc) throws Exception {
        // The value is clamped from below by the customer floor from calculateMaxDiscount, or
        // Const.KMaxRabat when no floor is known, and from above by Const.KMaxNarzut. A null
        // argument throws at the first comparison.
        this._discount = disc;

        calculateMaxDiscount();
        BigDecimal maxDiscount = _maxDiscount == null ? Const.KMaxRabat : _maxDiscount;
        if (this._discount.compareTo(maxDiscount) < 0)
            this._discount = maxDiscount;
        if (this._discount.compareTo(Const.KMaxNarzut) > 0)
            this._discount = Const.KMaxNarzut;

        onPropertyChange("Discount", this._discount);

        // The clamped value is rounded to 2 places with a decimal comma for display, and then the
        // whole document is recalculated so the lines and tax rows use the new discount.
        this.setDiscountText(DocumentMath.roundToText(this._discount, 2).replace(".", ","));

        this.calculateValue();
        this.modified();
    }

    public Integer getDiscountMode() {
        return _discountMode;
    }

    public void setDiscountMode(Integer value) throws Exception {
        // The mode is passed to every detail through setHeaderDiscount during calculateValue, so
        // the totals are rebuilt immediately.
        _discountMode = value;
        onPropertyChange("DiscountMode", value);
        calculateValue();
        modified();
    }

    public BigDecimal getDiscountWorthNet() {
        return _discountWorthNet;
    }

    public void setDiscountWorthNet(BigDecimal value) throws Exception {
        _discountWorthNet = value;
        onPropertyChange("DiscountWorthNet", value);
        modified();
    }

    public BigDecimal getDiscountWorthGross() {
        return _discountWorthGross;
    }

    public void setDiscountWorthGross(BigDecimal value) throws Exception {
        _discountWorthGross = value;
        onPropertyChange("DiscountWorthGross", value);
        modified();
    }

    public BigDecimal getWorthNet() {
        return _worthNet;
    }

    public void setWorthNet(BigDecimal worthNet) throws Exception {
        _worthNet = worthNet;
        onPropertyChange("WorthNet", worthNet);
        // The display text is the "C" formatting with the decimal point replaced by a comma.
        setWorthNetText(ValueFormatter.formatBigDecimalValue(_worthNet, "C").replace(".", ","));
        modified();

    }

    public BigDecimal getWorthGross() {
        return _worthGross;
    }

    public void setWorthGross(BigDecimal worthGross) throws Exception {
        _worthGross = worthGross;
        onPropertyChange("WorthGross", worthGross);
        String text = ValueFormatter.formatBigDecimalValue(_worthGross, "C");
        // Gross drives the current payment: updateWplataBiezaca(false) caps it for new trade
        // documents before the gross text is refreshed.
        updateWplataBiezaca(false);
        setWorthGrossText(text.replace(".", ","));
        modified();
    }

    public BigDecimal getWorthPayments() {
        return _worthPayments;
    }

    public void setWorthPayments(BigDecimal worth) throws Exception {
        _worthPayments = worth;
        onPropertyChange("WorthPayments", worth);
        modified();
    }

    /**
     * The _toShow currency family is for display only; calculateValue and the payment logic use
     * the currency fields without the suffix. A null id reads as 1.
     */
    public Integer getCurrencyId_toShow() {
        return _currencyId_toShow == null ? 1 : _currencyId_toShow;
    }

    public void setCurrencyId_toShow(Integer currencyId) throws Exception {
        _currencyId_toShow = currencyId;
        setCurrencySymbol_toShow(currencyId);
    }

    public void setCurrencySymbol_toShow(Integer currencyId) throws Exception {
        // Id null or 1 means PLN with a converter of 1. Any other id is looked up in the currency
        // list; an id missing from the list leaves the previous symbol and converter in place.
        if(currencyId == null || currencyId == 1) {
            _currencyId_toShow = currencyId;
            setCurrencySymbol_toShow("PLN");
            setCurrencyConverter_toShow(BigDecimal.ONE);
            return;
        }
        CurrencyListRepository repository = new CurrencyListRepository(null);
        for(Currency currency : repository.getCurrencyList()) {
            if(currencyId.equals(currency.getCurrencyId())){
                setCurrencySymbol_toShow(currency.getSymbol());
                setCurrencyConverter_toShow(currency.getRate());
            }
        }
    }
    public void setCurrencySymbol_toShow(String currencySymbol) throws Exception {
        _currencySymbol_toShow = currencySymbol;
        onPropertyChange("CurrencySymbol_toShow", currencySymbol);
    }

    public String getCurrencySymbol_toShow() {
        return _currencySymbol_toShow == null ? "PLN" : _currencySymbol_toShow;
    }

    public void setCurrencyConverter_toShow(BigDecimal converter) throws Exception {
        _currencyConverter_toShow = converter;
        onPropertyChange("CurrencyConverter_toShow", converter);
    }

    public BigDecimal getCurrencyConverter_toShow() {
        // A null or zero converter reads as 1, so dividing by it never divides by zero.
        return (_currencyConverter_toShow == null ||
                _currencyConverter_toShow.equals(BigDecimal.ZERO)) ? BigDecimal.ONE : _currencyConverter_toShow;
    }

    public BigDecimal getCurrentPayCurrencyAmount() {
        return (_currentPayCurrencyAmount == null) ? BigDecimal.ZERO : _currentPayCurrencyAmount;
    }
    public void setCurrentPayCurrencyAmount(BigDecimal currentPayCurrencyAmount) throws Exception {
        _currentPayCurrencyAmount = currentPayCurrencyAmount;
        onPropertyChange("CurrentPayCurrencyAmount", currentPayCurrencyAmount);
        // For a foreign currency the base current payment is rebuilt with
        // FinancialDocument.getBackBaseValueFromCurrencyValue from the gross, the new currency
        // amount and the converter.
        if(!FinancialDocument.isPLN(getCurrencySymbol()))
            setCurrentPayAmount(FinancialDocument.getBackBaseValueFromCurrencyValue(getWorthGross(), _currentPayCurrencyAmount, getCurrencyConverter()));
        modified();
    }

    public BigDecimal getCurrencyWorthNet() {
        return (_currencyWorthNet == null) ? BigDecimal.ZERO : _currencyWorthNet;
    }

    public void setCurrencyWorthNet(BigDecimal currencyWorthNet) throws Exception {
        _currencyWorthNet = currencyWorthNet;
        onPropertyChange("CurrencyWorthNet", currencyWorthNet);
        modified();
    }

    public BigDecimal getCurrencyWorthGross() {
        return (_currencyWorthGross == null) ? BigDecimal.ZERO : _currencyWorthGross;
    }

    public void setCurrencyWorthGross(BigDecimal currencyWorthGross) throws Exception {
        _currencyWorthGross = currencyWorthGross;
        onPropertyChange("CurrencyWorthGross", currencyWorthGross);

        // For a foreign currency this also rewrites the base gross from the currency gross, and
        // setWorthGross then runs updateWplataBiezaca; the method calls it again afterwards.
        if(!FinancialDocument.isPLN(getCurrencySymbol()))
            setWorthGross(FinancialDocument.getBackBaseValueFromCurrencyValue(getWorthGross(), _currencyWorthGross, getCurrencyConverter()));
        updateWplataBiezaca(false);
        modified();
    }

    public void setCurrencyWorthNetText(String currencyWorthNetText)  throws Exception {
        _currencyWorthNetText = currencyWorthNetText;
        onPropertyChange("CurrencyWorthNetText", currencyWorthNetText);
    }

    public String getCurrencyWorthNetText() {
        return _currencyWorthNetText;
    }

    public void setCurrencyWorthGrossText(String currencyWorthGrossText)  throws Exception {
        _currencyWorthGrossText = currencyWorthGrossText;
        onPropertyChange("CurrencyWorthGrossText", currencyWorthGrossText);
    }

    public String getCurrencyWorthGrossText() {
        return _currencyWorthGrossText;
    }

    public BigDecimal getCurrencyWorthPayments() {
        return (_currencyWorthPayments == null) ? BigDecimal.ZERO : _currencyWorthPayments;
    }

    public String getKsefId() {
        return _ksefId;
    }

    public void setKsefId(String ksefId) throws Exception {
        _ksefId = ksefId;
        onPropertyChange("KsefId", ksefId);
        modified();
    }

    public Date getKsefRequestDate() {
        return _ksefRequestDate;
    }

    public void setKsefRequestDate(Date date) throws Exception {
        _ksefRequestDate = date;
        onPropertyChange("KsefRequestDate", date);
        modified();
    }

    public void setCurrencyWorthPayments(BigDecimal currencyWorthPayments) throws Exception {
        _currencyWorthPayments = currencyWorthPayments;
        onPropertyChange("CurrencyWorthPayments", currencyWorthPayments);
        modified();
    }

    public Integer getCurrencyId() {
        return _currencyId;
    }

    public void setCurrencyId(Integer currencyId) throws Exception {
        // The id is stored first, and the symbol and converter follow from
        // setCurrencySymbol(Integer), which for id 1 or null also sets the id directly.
        _currencyId = currencyId;
        setCurrencySymbol(currencyId);
    }

    public void setCurrencySymbol(Integer currencyId) throws Exception {
        // An id missing from the currency list keeps the previous symbol and converter while the
        // id is already changed by setCurrencyId.
        if(currencyId == null || currencyId == 1) {
            _currencyId = currencyId;
            setCurrencySymbol("PLN");
            setCurrencyConverter(BigDecimal.ONE);
            return;
        }
        CurrencyListRepository repository = new CurrencyListRepository(null);
        for(Currency currency : repository.getCurrencyList()) {
            if(currencyId.equals(currency.getCurrencyId())){
                setCurrencySymbol(currency.getSymbol());
                setCurrencyConverter(currency.getRate());
            }
        }
    }

    public void setCurrencySymbol(String currencySymbol) throws Exception {
        _currencySymbol = currencySymbol;
        onPropertyChange("CurrencySymbol", currencySymbol);
        modified();
    }

    public String getCurrencySymbol() {
        return _currencySymbol == null ? "PLN" : _currencySymbol;
    }

    public void setCurrencyConverter(BigDecimal converter) throws Exception {
        _currencyConverter = converter;
        onPropertyChange("CurrencyConverter", converter);
        modified();
    }

    public BigDecimal getCurrencyConverter() {
        // A null or zero converter reads as 1, which calculateValue and AddPayment rely on when
        // they divide base amounts by it.
        return (_currencyConverter == null || _currencyConverter.equals(BigDecimal.ZERO))
                ? BigDecimal.ONE : _currencyConverter;
    }

    public Integer getPaid() {
        return _paid;
    }

    public void setPaid(Integer value) throws Exception {
        _paid = value;
        onPropertyChange("Paid", value);
        modified();
    }

    public String getRemarks() {
        return _remarks;
    }

    public void setRemarks(String value) throws Exception {
        _remarks = value;
        onPropertyChange("Remarks", value);
        modified();
    }

    public String getTechRemarks() {
        return _techRemarks;
    }

    public void setTechRemarks(String value) throws Exception {
        _techRemarks = value;
        onPropertyChange("TechRemarks", value);
        modified();
    }

    public Integer getContactId() {
        return _contactId;
    }

    public void setContactId(Integer value) throws Exception {
        _contactId = value;
        onPropertyChange("ContactId", value);
        modified();
    }

    public Integer getRemoteDelFlag() {
        return _remoteDelFlag;
    }

    public void setRemoteDelFlag(Integer value) throws Exception {
        _remoteDelFlag = value;
        onPropertyChange("RemoteDelFlag", value);
        modified();
    }

    public Integer getPrintCount() {
        return _printCount;
    }

    public void setPrintCount(Integer value) throws Exception {
        _printCount = value;
        onPropertyChange("PrintCount", value);
        modified();
    }

    public Integer getDocStatusExtId() {
        return _docStatusExtId;
    }

    public void setDocStatusExtId(Integer value) throws Exception {
        _docStatusExtId = value;
        onPropertyChange("DocStatusExtId", value);
        modified();
    }

    public String getDocStatusExtRemarks() {
        return _docStatusExtRemarks;
    }

    public void setDocStatusExtRemarks(String value) throws Exception {
        _docStatusExtRemarks = value;
        onPropertyChange("DocStatusExtRemarks", value);
        modified();
    }

    public Integer getNumberValue() {
        return _numberValue;
    }

    public void setNumberValue(Integer value) throws Exception {
        _numberValue = value;
        onPropertyChange("NumberValue", value);
        modified();
    }

    public BigDecimal getCurrentPayAmount() {
        return _currentPayAmount;
    }

    public void setCurrentPayAmount(BigDecimal value) throws Exception {
        _currentPayAmount = value;
        onPropertyChange("CurrentPayAmount", value);
        modified();
    }

    public static Document find(int id) throws Exception {
        // Looks the document up with DocumentContextType.NoContext. The returned object's class is
        // whatever the repository builds, cast to Document.
        return find(id, DocumentContextType.NoContext);
    }

    public static Document findBySourceDocNumber(String sourceDocNumber) throws Exception{
        DocumentRepository repository = new DocumentRepository(null);
        Document document = (Document) repository.findBySourceDocNumber(sourceDocNumber);
        return document;
    }

    public static Document find(int id, DocumentContextType documentContextType) throws Exception {
        // The identity key is the DocumentId column; the context type is handed to the repository
        // unchanged.
        EntityIdentity identity = new EntityIdentity("DocumentId", Integer.valueOf(id));
        DocumentRepository repository = new DocumentRepository(null);
        Document document = (Document) repository.find(identity, documentContextType);
        return document;
    }

    @Override
    public PropertyValidation getValidateInfo(final String propertiesName) throws Exception {

        PropertyValidation returnVal = null;
        // Each property name selects one check; a name not listed below, or an unavailable
        // connection, returns null.
        if (isConnectionAvailable(propertiesName))  // jeżeli aplikacja jest odpięta od bazy stopujemy walidację
        {
            if (propertiesName.equals("Number")) {
                returnVal = EntityValidationHelper.validateText(propertiesName, FieldDocNumLabel, _number, 30, true);
            } else if (propertiesName.equals("CustomerId")) {
                returnVal = EntityValidationHelper.validateId(propertiesName, FieldCustomerLabel, _customerId, true);
            } else if (propertiesName.equals("RouteKindId")) {
                returnVal = EntityValidationHelper.validateId(propertiesName, FieldRouteKindLabel, _routeKindId, true);
            } else if (propertiesName.equals("WarehouseId")) {
                // For an Mw document the warehouse is labelled as the source warehouse, matching
                // the separate target warehouse check.
                returnVal = EntityValidationHelper.validateId(propertiesName, (_type == DocumentType.Mw.getValue()) ? FieldSourceWarehouseLabel : FieldWarehouseLabel, _warehouseId, true);
            } else if (propertiesName.equals("TargetWarehouseId")) {
                returnVal = EntityValidationHelper.validateId(propertiesName, FieldTargetWarehouseLabel, _targetWarehouseId, true);
                // When source and target warehouse are equal, an extra error is added to the
                // required-id result, so both messages can be reported together.
                if (_warehouseId != null && _warehouseId.equals(_targetWarehouseId)) {
                    returnVal.getValidationInfoCollection().addAll(EntityValidationHelper.getErrorValidation(propertiesName, "Magazyn docelowy nie może być taki sam jak magazyn źródłowy.").getValidationInfoCollection());
                }
            } else if (propertiesName.equals("IssuePlace")) {
                // The issue place is optional only when DefaultInvoicePlaceFromCustomer equals -1;
                // a missing parameter or any other value makes it required.
                Integer defaultInvoicePlace = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);
                boolean required = (defaultInvoicePlace == null || defaultInvoicePlace != -1);
                returnVal = EntityValidationHelper.validateText(propertiesName, FieldIssuePlaceLabel, _issuePlace, 50, required);
            } else if (propertiesName.equals("IssueDate")) {
                returnVal = EntityValidationHelper.validateDate(propertiesName, _issueDate, FieldIssueDateLabel, true, null, "", null, "");
            } else if (propertiesName.equals("SellDate")) {
                returnVal = EntityValidationHelper.validateDate(propertiesName, _sellDate, FieldSellDateLabel, true, null, "", null, "");
            } else if (propertiesName.equals("PaymentFormId")) {
                returnVal = EntityValidationHelper.validateId(propertiesName, FieldPaymentFormIdLabel, _paymentFormId, true);
            } else if (propertiesName.equals("Discount")) {
                returnVal = EntityValidationHelper.validateBigDecimal(propertiesName, FieldDiscountLabel, _discount, true, Double.valueOf(Const.KMaxRabat.doubleValue()), Double.valueOf(Const.KMaxNarzut.doubleValue()));
            } else if (propertiesName.equals("PaymentTerm")) {
                // Terms run from 0 to 999 days. With AuditOfPayments on, the upper limit becomes
                // the customer's receivables term (0 if unset), which needs _customer to be
                // loaded.
                Integer maxTerm = 999;
                if (ParameterManager.getBoolean(ParameterType.AuditOfPayments))
                    maxTerm = (_customer.getTermReceivables() != null) ? _customer.getTermReceivables() : 0;

                returnVal = EntityValidationHelper.validateInteger(propertiesName, FieldPaymentTermLabel, _paymentTerm, true, 0, maxTerm);
            } else if (propertiesName.equals("Remarks")) {
                returnVal = EntityValidationHelper.validateText(propertiesName, FieldRemarksLabel, _remarks, 1000, false);
            } else if (propertiesName.equals("PaymentDate")) {
                // The payment date must lie between the day before the issue date and 999 days
                // after it; without an issue date the check is skipped and null is returned.
                if (_issueDate != null) {
                    GregorianCalendar minDate = new GregorianCalendar();
                    minDate.setTime(_issueDate);
                    minDate.add(GregorianCalendar.DATE, -1);
                    GregorianCalendar maxDate = new GregorianCalendar();
                    maxDate.setTime(_issueDate);
                    maxDate.add(GregorianCalendar.DATE, 999);
                    returnVal = EntityValidationHelper.validateDate(propertiesName, _paymentDate, FieldPaymentDateLabel1, true, minDate.getTime(), FieldPaymentDateLabel2, maxDate.getTime(), FieldPaymentDateLabel3);
                }
            } else if (propertiesName.equals("CompletionDate")) {
                if (_issueDate != null) {
                    GregorianCalendar maxDate = new GregorianCalendar();
                    maxDate.setTime(_issueDate);
                    maxDate.add(GregorianCalendar.DATE, 999);
                    returnVal = EntityValidationHelper.validateDate(propertiesName, _completionDate, FieldCompletionDateLabel, true, null, "", maxDate.getTime(), FieldCompletionDateLabel2);
                }
            } else if (propertiesName.equals("DiscountMode")) {
                returnVal = EntityValidationHelper.validateInteger(propertiesName, FieldDiscountModeLabel, _discountMode, true, null, null);
            } else if (propertiesName.equals("AutoReservation")) {
                returnVal = EntityValidationHelper.validateInteger(propertiesName, FieldAutoReservationLabel, _autoReservation, true, null, null);
            } else if (propertiesName.equals("Priority")) {
                returnVal = EntityValidationHelper.validateInteger(propertiesName, FieldPriorityLabel, _priority, true, null, null);
            } else if (propertiesName.equals("SourceDocNumber")) {
                returnVal = EntityValidationHelper.validateText(propertiesName, FieldSourceDocNumberLabel, _sourceDocNumber, 50, false);
            } else if (propertiesName.equals("DocType_docWh")) {
                returnVal = EntityValidationHelper.validateInteger(propertiesName, FieldDocType_docWhLabel, _DocType_docWh, true, null, null);
            } else if (propertiesName.equals("PriceForm_docWh")) {
                // The price form for the chosen document type is required only when that type is
                // Faktura.
                returnVal = EntityValidationHelper.validateInteger(propertiesName,  FieldPriceForm_docWhLabel, _priceForm_docWh, getDocType_docWh() == DocumentType.Faktura.getValue(), null, null);
            } else if (propertiesName.equals("SignatureAssignmentCustomerId")) {
                returnVal = EntityValidationHelper.validateInteger(propertiesName, FieldSignatureAssignmentCustomerIdLabel, _signatureAssignmentCustomerId, true, null, null);
            }
        }
        return returnVal;
    }

    protected void setDefaults() throws Exception {
        ApplicationInfo appInfo = ApplicationContext.getInstance().getApplicationInfo();
        WaproMobileApplication app = Application.getInstance().getApplication();

        //Ustawiamy id operatora
        this._userId = appInfo.getUserId();

        //ustawiamy typ dokumentu - domyślnie nieistniejący
        this.setType(DocumentType.InvalidDocType.getValue());
        // The invalid type and a status meaning the document does not exist yet mark an object
        // that createNewDocument has not completed.
        this.setStatus(DocumentStatus.KDocumentNotExists.getValue());
        this.setNumber("");

        Date todayDate = app.getCurrentDateTime();
        this.setCreateDate(Cloner.clone(todayDate));
        // setIssueDate copies the date into the sell date and sets the payment date, so the
        // explicit null for the sell date must come after it.
        this.setIssueDate(Cloner.clone(todayDate));
        this.setSellDate(null); //nie wiemy co ma być domyślnie...
        this.setCompletionDate(null); //nie wiemy co ma być domyślnie...
        this.setSourceDocDate(null); //nie wiemy co ma być domyślnie...
        this.setIssuePlace("");
        // The price form is set before the discount; with no details or tax rows, calculateValue
        // here does not need _discount yet.
        this.setPriceForm(PriceForm.KNetto.getValue());
        this.setAutoReservation(0);
        this.setPriority(DocumentPriority.KNoMatter.getValue());

        this.setSourceDocNumber("");

        // setDiscount clamps zero against the discount floor, so a customer floor above zero would
        // replace it.
        this.setDiscount(new BigDecimal("0.0"));
        this.setDiscountWorthNet(new BigDecimal("0.0"));
        this.setDiscountWorthGross(new BigDecimal("0.0"));

        this.setWorthNet(new BigDecimal("0.0"));
        this.setWorthGross(new BigDecimal("0.0"));
        this.setWorthPayments(new BigDecimal("0.0"));

        this.setPaid(0);
        this.setRemarks("");
        this.setRemoteDelFlag(0);
        this.setPrintCount(0);

        this.setDiscountMode(HdrDiscountMode.KKumulujZObecnym.getValue());
        this.setCurrentPayAmount(new BigDecimal("0.0"));
    }

    protected void setHasCustomerContext(boolean value){
        _hasCustomerContext = value;
    }
    public boolean hasCustomerContext(){
        return _hasCustomerContext;
    }

    public DocumentOrderProducer getDocOrderProducer() {
        return _docOrderProducer;
    }
    public void setDocOrderProducer(DocumentOrderProducer value){
        _docOrderProducer = value;
    }

    public boolean isEnableWarehouse() {
        return _enableWarehouse;
    }
    public void setEnableWarehouse(boolean value){
        _enableWarehouse = value;
    }

    public void setNumberEditable() {
        _docNumberEditable = true;
    }

    public boolean isNumberEditable() {
        return _docNumberEditable;
    }

    public boolean isReadOnly() {
        // Waiting and Approved documents are always read-only; KRVerified is read-only only in the
        // MobileStorekeeper variant. The status must be non-null, since it is compared as an int.
        return (this.getStatus() == DocumentStatus.KWaiting.getValue() || this.getStatus() == DocumentStatus.KApproved.getValue() ||
                (Variant.getVariant() == ApplicationVariant.MobileStorekeeper && this.getStatus() == DocumentStatus.KRVerified.getValue()));
    }

    public boolean isPaidByCash() throws Exception {
        // Cash means the CashPaymentId form together with a term of exactly 0; the term must be
        // non-null whenever the form matches.
        return (getPaymentFormId() != null &&
                getPaymentFormId().compareTo(ParameterManager.getInteger(ParameterType.CashPaymentId)) == 0 &&
                getPaymentTerm().compareTo(Integer.valueOf(0)) == 0);
    }

    public boolean saveDocument() throws Exception {
        // currentDocOperation names the step in progress, so an error message says which step
        // failed.
        String currentDocOperation = "Zapis domyśnej formy płatnośi";
        try {
            saveDefaultPriceForm();
            // Outside the storekeeper variant, and for any type other than REM, a visit is managed
            // when the customer has a nonzero id, and an order or offer awaiting verification
            // becomes KNew unless it is postponed.
            if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper && this._type != DocumentType.REM.getValue()) {
                if (this._customer != null && this._customer.getCustomerId() != null && this._customer.getCustomerId() != 0) {
                    currentDocOperation = "Zarządzanie wizytą";
                    manageVisit();
                }

                if (isDocumentForVerify()) {
                    if (DocumentStatus.getType(getStatus()) != DocumentStatus.KPostponed) {
                        currentDocOperation = "Ustawienie statusu dokumentu";
                        setStatus(DocumentStatus.KNew.getValue());
                    }
                }
            } else {
                // In the storekeeper variant, or for REM, a document received for edit moves to
                // KRVerified in the storekeeper variant and to KNew elsewhere.
                if ((DocumentStatus.getType(getStatus()) == DocumentStatus.KReceivedForEdit)) {
                    if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                        currentDocOperation = "Ustawienie numeru dokumentu";
                        setStatus(DocumentStatus.KRVerified.getValue());
                    } else {
                        currentDocOperation = "Ustawienie statusu nowego dokumentu";
                        setStatus(DocumentStatus.KNew.getValue());
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            String eMessage = "Błąd w trakcie zapisu dokumentu (" + currentDocOperation + "+)" + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "Document/saveDocument " + eMessage);
            Context context = Application.getInstance().getApplication().getApplicationContext();
            Toast.makeText(context, eMessage, Toast.LENGTH_LONG).show();
        }
        // Failures are logged and shown as a toast, and the method still returns true, so callers
        // cannot tell from the result that a step failed.
        return true;
    }

    private void manageVisit() {
        try {
            // Only a new document with visit creation enabled touches the visit. A missing visit
            // is fetched or created for the creation date, an existing one without a start hour
            // gets the creation time, and the document's route kind is written to it. Errors are
            // logged and shown as a toast, never thrown.
            if (_createVisit) {
                if (this.getState() == EntityState.New) {
                    if (_routeDetail == null) {
                        _routeDetail = RouteDetail.getVisit(_createDate, _customer, true);
                    } else {
                        if (_routeDetail.getHourBeg() == null) {
                            _routeDetail.setHourBeg((Date) _createDate.clone());
                        }
                    }
                    _routeDetail.setRouteKindId(_routeKindId);
                }
            }
        } catch (Exception ex) {
            String eMessage = "Błąd w trakcie zakładania wizyty " + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "Document/manageVisit " + eMessage);
            Context context = Application.getInstance().getApplication().getApplicationContext();
            Toast.makeText(context, eMessage, Toast.LENGTH_LONG).show();
        }
    }

    public void connectOrderDocuments(List<Document> connectedDocuments, final Context applicationContext) throws Exception {
        // Orders cannot take order lines; for any other document every source order is registered
        // and its lines are copied in.
        if (this instanceof DocumentOrderBL) {
            return;
        }

        int skippedNum = 0;

        for (Document connectedDocument : connectedDocuments) {
            List<Document> connectedDocuments1 = new ArrayList<>();
            connectedDocuments1.add(connectedDocument);
            addAllOrderDocuments(connectedDocuments1);

            for (DocumentDetail orderDetail : connectedDocument.getDocumentDetailsList()) {
                DocumentDetail newDetail = (DocumentDetail) orderDetail.clone();
                // The source line is marked realised in full before the zero check, so even
                // skipped lines count as realised on the order.
                orderDetail.setRealised(orderDetail.getQuantity());
                // Zero-quantity lines are not copied; their number is reported in one toast at the
                // end.
                if (newDetail.getQuantity().compareTo(java.math.BigDecimal.valueOf(0)) == 0) {
                    skippedNum++;
                    continue;
                }
                // Each copy becomes a New, unsaved line. The order id comes from the copied line's
                // trade document id, and warehouse documents also drop the warehouse document id.
                // Every addDetail call recalculates the totals.
                newDetail.setState(EntityState.New);
                newDetail.setDocumentDetailId(null);

                if (this instanceof DocumentWarehouseBL) {
                    newDetail.setOrderDocumentId(newDetail.getTradeDocumentId());
                    newDetail.setTradeDocumentId(null);
                    newDetail.setWarehouseDocumentId(null);
                } else {
                    newDetail.setOrderDocumentId(newDetail.getTradeDocumentId());
                    newDetail.setTradeDocumentId(null);
                }
                this.addDetail(newDetail);
            }
        }

        if (applicationContext != null && skippedNum > 0) {
            String sNum = "Pominięte pozycje: " + skippedNum;
            Toast.makeText(applicationContext, sNum, Toast.LENGTH_LONG).show();
        }
    }

    void manageWarehouseDocuments() throws Exception {
        for (DocumentDetail detail : _documentDetails) {
            // Only new lines with a nonzero quantity, and changed or deleted lines, are
            // propagated; unchanged lines and new zero lines are left out of the warehouse
            // documents.
            if (((detail.getState() == EntityState.New) &&
                    !(detail.getQuantity().compareTo(BigDecimal.ZERO) == 0)) ||
                    (detail.getState() == EntityState.Changed ||
                            detail.getState() == EntityState.Deleted)) {
                boolean find = false;
                List<Document> warehouseDocuments = getWarehouseDocumentsList(detail.getWarehouseId(), detail.getProductType());
                for (Document warehouseDocument : warehouseDocuments) {
                    if (find)
                        break;
                    // A new line is added as the same object to the first matching warehouse
                    // document, so the trade and warehouse documents share that DocumentDetail
                    // instance.
                    if (detail.getState() == EntityState.New) {
                        warehouseDocument.addDetail(detail);
                        find = true;
                    } else {
                        for (DocumentDetail warehouseDetail : warehouseDocument.getDocumentDetailsList()) {
                            if (warehouseDetail.getProductUniqueId().compareTo(detail.getProductUniqueId()) == 0) {
                                Integer docDetailId = detail.getDocumentDetailId();
                                Integer wsdDocDetailId = warehouseDetail.getDocumentDetailId();

                                // Changed and deleted lines are matched by product and by detail
                                // id, where two null ids also match, the same rule as
                                // getDocumentDetailByIndex.
                                if ((docDetailId == null && wsdDocDetailId == null) ||
                                        (docDetailId != null && wsdDocDetailId != null &&
                                                wsdDocDetailId.compareTo(docDetailId) == 0)) {
                                    switch (detail.getState()) {
                                        case Changed:
                                            warehouseDetail.copyValues(detail);
                                            warehouseDetail.setWarehouseDocumentId(warehouseDocument.getDocumentId());
                                            // A changed line whose quantity is now null or zero
                                            // removes the warehouse copy instead of keeping a zero
                                            // line.
                                            BigDecimal quantity = detail.getQuantity() != null ? detail.getQuantity() : BigDecimal.ZERO;
                                            if (quantity.compareTo(BigDecimal.ZERO) == 0)
                                                warehouseDetail.setState(EntityState.Deleted);
                                            else
                                                warehouseDetail.setState(EntityState.Changed);
                                            break;
                                        case Deleted:
                                            warehouseDetail.setState(EntityState.Deleted);
                                            break;
                                        default:
                                            break;
                                    }
                                    find = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // After the distribution every warehouse document points back to this document through the
        // source fields, copies its discount, and turns off its own visit creation; one with no
        // lines left is marked Deleted.
        for (Document doc : _warehouseDocuments) {
            doc.setIsCreateVisit(false);
            doc.setSourceDocId(_documentId);
            doc.setSourceDocNumber(_number);
            doc.setSourceDocDate(Cloner.clone(_issueDate));
            doc.setDiscount(_discount);
            if(!doc.hasDetails()) {
                doc.setState(EntityState.Deleted);
            }
        }
    }

    private List<Document> getWarehouseDocumentsList(Integer warehouseId, Integer productType) throws Exception {
        List<Document> wsdDocuments = new ArrayList<Document>();

        // Services go to an Su document and all other products to a Wz document, one per
        // warehouse. Each existing warehouse document must have a warehouse id, since it is
        // compared with compareTo.
        int docTypeWarehouse = DocumentType.Wz.getValue();
        if (ProductTypeType.getProductType(productType) == ProductTypeType.Service)
            docTypeWarehouse = DocumentType.Su.getValue();

        for (Document doc : _warehouseDocuments)
            if (doc.getWarehouseId().compareTo(warehouseId) == 0 &&
                    doc.getType().compareTo(docTypeWarehouse) == 0)
                wsdDocuments.add(doc);

        // When none matches, a new warehouse document is created for this customer and bound to
        // this document; a failed creation throws LibraryException.
        if (wsdDocuments.size() == 0) {
            Document warehouseDoc = new DocumentWarehouseBL(_issueDate);
            boolean result = warehouseDoc.createNewDocument(docTypeWarehouse, _customerId, false);
            if (result == false)
                throw new LibraryException("Nie udało się utworzyć dokumentu magazynowego.");
            initAndAddWarehouseDocument(warehouseDoc,warehouseId,true);

            wsdDocuments.add(warehouseDoc);
        }

        return wsdDocuments;
    }

    public void initAndAddWarehouseDocument(Document warehouseDoc, Integer warehouseId, boolean isStandardBoundToTradeDoc) throws Exception {
        // Only a DocumentWarehouseBL is accepted; any other type is ignored silently.
        if (!(warehouseDoc instanceof DocumentWarehouseBL))
            return;

        // The copied values go through the warehouse document's setters, so its number, customer
        // cascade, sell date and payment date are worked out there. The price form and discount
        // then recalculate its lines.
        warehouseDoc.setWarehouseId(warehouseId);
        warehouseDoc.setCustomerId(_customerId);
        warehouseDoc.setPayerId(_payerId);
        warehouseDoc.setIssueDate(Cloner.clone(_issueDate));
        warehouseDoc.setCreateDate(Cloner.clone(_createDate));
        warehouseDoc.setPriceForm(_priceForm);
        // When bound, the warehouse document records this document's id, number and issue date as
        // its source.
        if(isStandardBoundToTradeDoc) {
            warehouseDoc.setSourceDocId(_documentId);
            warehouseDoc.setSourceDocNumber(_number);
            warehouseDoc.setSourceDocDate(Cloner.clone(_issueDate));
        }
        warehouseDoc.setDiscount(_discount);

        _warehouseDocuments.add(warehouseDoc);
    }

    /**
     * Same as the three-argument overload; the trade document argument is not read.
     */
    public void initAndAddWarehouseDocument(Document warehouseDoc, Integer warehouseId, boolean isStandardBoundToTradeDoc, Document tradeDoc) throws Exception {
        if (!(warehouseDoc instanceof DocumentWarehouseBL))
            return;

        initAndAddWarehouseDocument(warehouseDoc,warehouseId,isStandardBoundToTradeDoc);
    }

    public boolean validateDocHeader() throws Exception {
        // Values above Const.KMaxWorth in net or gross are rejected before the number check; the
        // reason is left in _message.
        if (getWorthNet().compareTo(Const.KMaxWorth) > 0 || getWorthGross().compareTo(Const.KMaxWorth) > 0) {
            setMessage("Dokument nie może być zapisany, ponieważ jego wartość przekracza maksymalny limit.");
            return false;
        }

        if (this.getNumber().length() == 0) {
            setMessage("Proszę podać numer dokumentu.");
            return false;
        }

        return true;
    }

    public boolean isRunBehavior() {
        return _runBehavior;
    }
    public void setRunBehavior(boolean value) {
        _runBehavior = value;
    }

    /**
     * Sprawdza, czy na płatniku kontrahenta dokumentu nie ma
     * założonej blokady obrotu magazynowego czy sprzedaży.
     *
     * @param blockadeMessage Komunikat ewentualnej blokady.
     * @return True jeśli nie znaleziono blokady.
     */
    public boolean checkPayerBlockade(StringBuffer blockadeMessage) throws Exception {
        boolean result = true;
        if (_customer != null) {
            // The payer is looked up by the customer's payer id. A warehouse lock, or a
            // BlockAlways sale lock, gives false, and a message naming whichever blockades apply
            // is appended.
            Customer payer = Customer.find(_customer.getPayerId());
            if (payer != null) {
                boolean whLocked = payer.isWarehouseLock();
                boolean saleLocked = CustomerBlockade.getCustomerBlockade(payer.getSaleLock()) == CustomerBlockade.BlockAlways;
                result = !(whLocked || saleLocked);

                if (whLocked && saleLocked) {
                    blockadeMessage.append("Na płatniku kontrahenta założona jest blokada na obrót magazynowy oraz blokada sprzedaży.");
                } else if (whLocked) {
                    blockadeMessage.append("Na płatniku kontrahenta założona jest blokada na obrót magazynowy.");
                } else if (saleLocked) {
                    blockadeMessage.append("Na płatniku kontrahenta założona jest blokada sprzedaży.");
                }
            }
        }
        return result;
    }

    /**
     * Sprawdza czy kontrahent nie ma blokad wystawienia dokumentu.
     *
     * @param sysDate Data systemowa.
     * @param blockadeMessage Komunikat ewentualnej blokady.
     * @return True jeśli można wystawić dokument.
     * @throws LibraryException
     * @throws Exception
     */
    public boolean checkCustomerBlockade(Date sysDate, StringBuffer blockadeMessage) throws LibraryException, Exception {
        boolean result = false;

        boolean omitWhBlockade = _customer == null;

        // Without a customer every blockade is skipped and the result is true. With a customer, a
        // warehouse lock stops everything at once with a message.
        boolean canCreateDoc = !omitWhBlockade && _customer.isWarehouseLock() ? false : true;
        if (!canCreateDoc) {
            blockadeMessage.append("Tego dokumentu nie można wystawić z powodu istniejącej blokady obrotu magazynowego kontrahenta.");
        }

        if (canCreateDoc) {
            // Offers, and receipt orders when BlockOrderFromBlockedCustomer is off, skip the sale
            // blockade as well.
            boolean omitSaleBlockadeForType = DocumentType.getType(_type) == DocumentType.Offer ||
                    (DocumentType.getType(_type) == DocumentType.ZamowienieOdb &&
                            !ParameterManager.getBoolean(ParameterType.BlockOrderFromBlockedCustomer));
            omitWhBlockade = omitWhBlockade || omitSaleBlockadeForType;
        }

        if (canCreateDoc && !omitWhBlockade) {
            CustomerBlockade blockade = CustomerBlockade.getCustomerBlockade(this._customer.getSaleLock());
            BigDecimal overdueBase, tradeCreditBase;
            BigDecimal cValue = BigDecimal.ZERO;

            // A missing term counts as 0. Only documents with a term above 0, or of the listed
            // warehouse types, add their own unpaid gross to the credit check.
            Integer paymentTerm = _paymentTerm == null ? 0 : _paymentTerm;
            boolean saleDocOrWz = DocumentType.getType(_type) == DocumentType.Wz ||
                    DocumentType.getType(_type) == DocumentType.RW ||
                    DocumentType.getType(_type) == DocumentType.PW ||
                    DocumentType.getType(_type) ==  DocumentType.PZ ||
                    DocumentType.getType(_type) == DocumentType.Su ||
                    DocumentType.getType(_type) == DocumentType.Mw;

            // BlockAlways always refuses. BlockOverdue refuses any overdue amount, and
            // BlockOverdueLimit refuses when overdue exceeds the trade credit. Unknown blockade
            // kinds allow the document.
            switch (blockade) {
                case BlockAlways:
                    blockadeMessage.append("Tego dokumentu nie można wystawić ponieważ sprzedaż dla kontrahenta została zablokowana.");
                    break;
                case BlockOverdue:
                case BlockOverdueLimit:
                {
                    overdueBase = _customer.calcOverdueWorth(sysDate);
                    if(blockade == CustomerBlockade.BlockOverdue) {
                        if(overdueBase.compareTo(BigDecimal.ZERO) > 0) {
                            blockadeMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                        }
                        else {
                            result = true;
                        }
                    } else {
                        BigDecimal tradeCredit = (_customer.getTradeCredit() == null) ? BigDecimal.ZERO : _customer.getTradeCredit();
                        tradeCreditBase = tradeCredit;
                        if(overdueBase.compareTo(tradeCreditBase) > 0) {
                            blockadeMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                        } else {
                            result = true;
                        }
                    }
                }
                break;
                case BlockAllOverLimit:
                case BlockAllOverLimitOrOverdue:
                {
                    // The total exposure is this document's unpaid gross plus the overdue amounts
                    // and the worth of linked warehouse documents, all from the repository. For
                    // example, gross 500 with payments 100, overdue 200 and warehouse worth 0
                    // gives 600.
                    BigDecimal documentPaymentsWorth = calcWarhehouseDocumentsWorth();

                    if (paymentTerm > 0 || saleDocOrWz) {
                        BigDecimal worthGross = _worthGross == null ? BigDecimal.ZERO : _worthGross;
                        BigDecimal paymentsWorth = _worthPayments == null ? BigDecimal.ZERO : _worthPayments;
                        cValue = worthGross.subtract(paymentsWorth, MathContext.DECIMAL128);
                    }

                    BigDecimal documentsValue = cValue;

                    BigDecimal overduePayments = calcOverdueWorth();

                    overdueBase = documentsValue.add(overduePayments, MathContext.DECIMAL128).add(documentPaymentsWorth, MathContext.DECIMAL128);

                    // For these kinds reaching the credit exactly already refuses the document, so
                    // with a credit of 600 the 600 of the example is blocked.
                    if (blockade == CustomerBlockade.BlockAllOverLimit) {
                        if (overdueBase.compareTo(_customer.getTradeCredit()) >= 0) {
                            blockadeMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                        } else {
                            result = true;
                        }
                    } else {
                        // An exposure exactly equal to the credit adds an extra line to the
                        // message; below the credit, any overdue amount still refuses the
                        // document.
                        if (overdueBase.compareTo(_customer.getTradeCredit()) >= 0) {
                            if (overdueBase.compareTo(_customer.getTradeCredit()) == 0) {
                                blockadeMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.\nZerowa wartość limitu kupieckiego.");
                            } else {
                                blockadeMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                            }
                        } else {
                            if (_customer.calcOverdueWorth(sysDate).compareTo(BigDecimal.ZERO) > 0) {
                                blockadeMessage.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                            } else {
                                result = true;
                            }
                        }
                    }
                }
                break;
                default:
                    result = true;
            }
        } else {
            // This branch is reached for a warehouse lock, for no customer, and for skipped types,
            // so the result is simply whether the document may be issued.
            result = canCreateDoc;
        }
        return result;
    }

    public BigDecimal calcWarhehouseDocumentsWorth() throws Exception
    {
        DocumentRepository repo = new DocumentRepository(null);
        String warehouseDocumentIds = "";
        for(Document warDoc : _warehouseDocuments)
        {
            Integer docId = warDoc.getDocumentId();
            if(docId == null)
                continue;
            // Builds a comma-separated list of saved warehouse document ids, for example "12,15".
            // Unsaved documents are skipped, and the list is empty when there are none.
            warehouseDocumentIds = warehouseDocumentIds + (warehouseDocumentIds.length() > 0 ? "," : "")+docId;
        }
        return repo.calcWarhehouseDocumentsWorth(this,warehouseDocumentIds);

    }
    public BigDecimal calcOverdueWorth() throws Exception
    {
        DocumentRepository repo = new DocumentRepository(null);
        return repo.calcOverdueWorth(this);
    }
    public boolean checkIfCanBeDeleted() throws LibraryException, Exception
    {
        // Read-only documents are refused first; otherwise the user's delete right for this
        // document type decides, and the refusal text goes to _message.
        if (isReadOnly()) {
            setMessage(FieldReadOnlyMessage);
            return false;
        }
        StringBuffer message = new StringBuffer();
        if (!(new AccessDefinitionRepository(null)).CheckAccessDefinition(DocumentType.getType(getType().intValue()), AccessRange.KUsuwanie, null, message)) {
            setMessage(message.toString());
            return false;
        }

        return true;
    }

    public void setDocNumber(DocumentNumber docNumber) throws Exception
    {
        // The printed number and its numeric counter are stored together, so the counter used for
        // sorting follows the number.
        setNumber(docNumber.getNumber());
        setNumberValue(docNumber.getNextNumber());
    }

    PriceForm readDefaultPriceForm()
    {
        // Each listed type reads its own preference key, falling back to the net form; every other
        // type gets the net form.
        PriceForm priceForm = PriceForm.KNetto;
        AppConfigurationPref appPref = Application.getInstance().getApplication().getAppConfigurationPrefs();

        switch (DocumentType.getType(_type))
        {
            case Faktura: priceForm = PriceForm.getPriceForm(appPref.getValue("FV_DefPriceForm", priceForm.getValue()));
                break;

            case Paragon: priceForm = PriceForm.getPriceForm(appPref.getValue("PA_DefPriceForm", priceForm.getValue()));
                break;

            case Wz: priceForm = PriceForm.getPriceForm(appPref.getValue("WZ_DefPriceForm", priceForm.getValue()));
                break;

            case Su: priceForm = PriceForm.getPriceForm(appPref.getValue("SU_DefPriceForm", priceForm.getValue()));
                break;

            case Mw: priceForm = PriceForm.getPriceForm(appPref.getValue("MW_DefPriceForm", priceForm.getValue()));
                break;

            case ZamowienieDost: priceForm = PriceForm.getPriceForm(appPref.getValue("ZD_DefPriceForm", priceForm.getValue()));
                break;

            case ZamowienieOdb: priceForm = PriceForm.getPriceForm(appPref.getValue("ZO_DefPriceForm", priceForm.getValue()));
                break;

            default:
                break;
        }

        return  priceForm;
    }

    /**
     * Zachowuje domyślną formę cen dla danego typu dokumentu.
     */
    private void saveDefaultPriceForm() {
        try {
            // Stores the current price form under the same per-type keys that readDefaultPriceForm
            // reads, and calls Save for every type. Errors are logged and shown as a toast, never
            // thrown.
            AppConfigurationPref appPref = Application.getInstance().getApplication().getAppConfigurationPrefs();

            switch (DocumentType.getType(_type)) {
                case Faktura:
                    appPref.setValue("FV_DefPriceForm", this.getPriceForm().intValue());
                    break;
                case Paragon:
                    appPref.setValue("PA_DefPriceForm", this.getPriceForm().intValue());
                    break;
                case Wz:
                    appPref.setValue("WZ_DefPriceForm", this.getPriceForm().intValue());
                    break;
                case Su:
                    appPref.setValue("SU_DefPriceForm", this.getPriceForm().intValue());
                    break;
                case Mw:
                    appPref.setValue("MW_DefPriceForm", this.getPriceForm().intValue());
                    break;
                case ZamowienieDost:
                    appPref.setValue("ZD_DefPriceForm", this.getPriceForm().intValue());
                    break;
                case ZamowienieOdb:
                    appPref.setValue("ZO_DefPriceForm", this.getPriceForm().intValue());
                    break;
                default:
                    break;
            }
            appPref.Save();

        } catch (Exception ex) {
            String eMessage = "Błąd w trakcie zapisu domyślnej formy płatności " + ex.getMessage();
            Logger.logMessage(Logger.LogType.Error, "Document/saveDefaultPriceForm " + eMessage);
            Context context = Application.getInstance().getApplication().getApplicationContext();
            Toast.makeText(context, eMessage, Toast.LENGTH_LONG).show();
        }
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String value) {
        _message = value;
    }

    public Integer getPriceForm_docWh() {
        // The getter first copies _priceForm into the field and returns it, so the field always
        // reflects the document's price form when read.
        return _priceForm_docWh = getPriceForm();
    }

    public void setPriceForm_docWh(Integer value) throws Exception {
        // The change is measured against _priceForm and not against the stored _docWh value. A
        // real change switches the document's price form, recalculates, and shows a warning toast.
        // _priceForm must be non-null here.
        boolean wasChanged = !_priceForm.equals(value);
        _priceForm_docWh = value;
        if(wasChanged) {
            setPriceForm(value);
            showWarningRecalculateValues();
        }
        onPropertyChange("PriceForm_docWh", _priceForm_docWh);
        modified();
    }

    private void showWarningRecalculateValues() {
        Context context = Application.getInstance().getApplication().getApplicationContext();
        String message = "Uwaga! Nastąpiło przeliczenie pozycji dokumentu wg. wybranego algorytmu.";
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public Integer getDocType_docWh() {
        return _DocType_docWh;
    }

    public void setDocType_docWh(Integer value) throws Exception {
        boolean wasChanged = _DocType_docWh == null ? !(value == null) : value == null || _DocType_docWh.compareTo(value) != 0;
        _DocType_docWh = value;
        handleDocTypem_docWhChange(wasChanged);
        onPropertyChange("DocType_docWh", _DocType_docWh);
        modified();
    }

    private void handleDocTypem_docWhChange(boolean wasChanged) throws Exception {
        // Only a new document reacts: Paragon selects the gross form and any other type the net
        // form, while -1 leaves the form as it is. The PriceForm_docWh behaviours are refreshed in
        // every case.
        if (getState() == EntityState.New && getDocType_docWh() != null && wasChanged) {
            if (_DocType_docWh != null && !_DocType_docWh.equals(-1)) {
                if(_DocType_docWh == DocumentType.Paragon.getValue()) {
                    setPriceForm_docWh(PriceForm.KBrutto.getValue());
                } else {
                    setPriceForm_docWh(PriceForm.KNetto.getValue());
                }
            }
        }
        onPropertyBehaviorChange(getBehaviors("PriceForm_docWh"));
    }

    public Boolean getVerificationEnded() {
        return _verificationEnded;
    }

    public void setVerificationEnded(Boolean verificationEnded) {
        _verificationEnded = verificationEnded;
    }

    public Integer getCreateAdditionalDocumentsAfterVerification() {
        return (_createAdditionalDocumentsAfterVerification == null) ? DocumentType.InvalidDocType.getValue() : _createAdditionalDocumentsAfterVerification;
    }

    public void setCreateAdditionalDocumentsAfterVerification(Integer value) {
        _createAdditionalDocumentsAfterVerification = value;
    }

    public Boolean getWzWithoutTradeDocument() {
        return _wzWithoutTradeDocument;
    }

    public void setWzWithoutTradeDocument(Boolean wzWithoutTradeDocument) {
        _wzWithoutTradeDocument = wzWithoutTradeDocument;
    }

    public boolean isDocumentForVerify()
    {
        // Only delivery orders, receipt orders and offers with status KReceivedForEdit count as
        // awaiting verification; REM never does.
        DocumentType documentType = DocumentType.getType(getType());
        if (documentType != DocumentType.REM)
        {
            if (documentType == DocumentType.ZamowienieOdb || documentType == DocumentType.ZamowienieDost || documentType == DocumentType.Offer)
                if (DocumentStatus.getType(getStatus()) == DocumentStatus.KReceivedForEdit)
                    return true;
        }

        return false;
    }

    /**
     * Sprawdza, czy dokument ma co najmniej jedną nieusuniętą pozycję
     * z niezerową ilością (dla remanentu i dokumentu do weryfikacji
     * wystarczy dowolna nieusunięta pozycja).
     *
     * @return True jeśli dokument ma pozycje.
     */
    public boolean hasDetails() {
        // Deleted lines are skipped. For REM, or a document awaiting verification, any remaining
        // line counts; otherwise only a line with a nonzero user quantity does. An empty list
        // gives false.
        boolean isRemanent = DocumentType.getType(getType()) == DocumentType.REM;
        boolean hasDetails = false;
        for (DocumentDetail detail : _documentDetails) {
            if (detail.getState() == EntityState.Deleted)
                continue;

            if (isRemanent || isDocumentForVerify()
                    || !(detail.getUserQuantity().compareTo(BigDecimal.ZERO) == 0)) {
                hasDetails = true;
                break;
            } else
                hasDetails = false;
        }
        return hasDetails;
    }

    public List<String> zeroQuantityPositions(){
        List<String> listForPrintoutPopUpMessage = new ArrayList<>();
        DocumentType documentType = DocumentType.getType(getType().intValue());
        boolean isRemanent = documentType == DocumentType.REM;

        for (DocumentDetail detail : _documentDetails) {
            // Gathers the catalog indexes of saved lines whose user quantity equals
            // BigDecimal.ZERO, for a warning before printing; REM documents and new lines are
            // never reported.
            if(!isRemanent && detail.getState() != EntityState.New){
                if(detail.getUserQuantity().equals(BigDecimal.ZERO)) {
                    listForPrintoutPopUpMessage.add(detail.getProductOpt().getCatalogIndex());
                }
            }
        }
        return listForPrintoutPopUpMessage;
    }

    public boolean hasDuplicatedDetails(){
        // Compares every live, nonzero line with every other one and returns true on the first
        // pair with the same product; a line is never compared with itself, because the reference
        // check excludes it.
        for (DocumentDetail detail : _documentDetails) {
            if (detail.getState() == EntityState.Deleted) continue;
            if (detail.getUserQuantity().compareTo(BigDecimal.ZERO) == 0) continue;
                for (DocumentDetail detailToCheck: _documentDetails) {
                    if (detailToCheck.getState() != EntityState.Deleted && detailToCheck.getUserQuantity().compareTo(BigDecimal.ZERO) != 0)
                        if(detail != detailToCheck && Objects.equals(detail.getProductUniqueId(), detailToCheck.getProductUniqueId())) return true;
                }
        }
        return false;
    }

    public boolean isConnectedToTradeDocument(){
        for(DocumentDetail detail : _documentDetails){
            if(detail.getTradeDocumentId() != null)
                return true;
        }
        return false;
    }
    public boolean ifExistsRelatedTradeDocument() throws Exception
    {
        DocumentRepository repo = new DocumentRepository(null);
        return  repo.ifExistsTradeDocument(this._documentId);
    }

    public boolean ifExistsRelatedWarehouseDocument() throws Exception
    {
        DocumentRepository repo = new DocumentRepository(null);
        return repo.ifExistsWarehouseDocument(this._documentId);
    }

    public boolean validateBaseQuantity() throws  Exception

    {
        // Every line's flag is cleared first, so flags show only this validation. A line is
        // flagged when its user quantity is above its base quantity; BigDecimal.compareTo returns
        // exactly 1 in that case.
        boolean quantityCorrect = true;
        for (DocumentDetail detail : _documentDetails) {
            detail.setisFlag(false);
            BigDecimal userQuantity =  detail.getUserQuantity() == null ? BigDecimal.ZERO : detail.getUserQuantity();
            int remno = userQuantity.compareTo(detail.getUserQuantity() == null ? BigDecimal.ZERO : detail.getBaseQuantity());
            if (remno == 1)
            {
                detail.setisFlag(true);
                quantityCorrect = false;
            }
        }
        return quantityCorrect;
    }

    public boolean validateBelowOnStock() throws Exception
    {
        boolean quantityCorrect = true;
        // Flags lines whose user quantity is above the local available stock, with a missing stock
        // counted as zero.
        for (DocumentDetail detail : _documentDetails)
        {
            detail.setisFlag(false);
            BigDecimal userQuantity =  detail.getUserQuantity()==null? BigDecimal.ZERO: detail.getUserQuantity();
            int remno = userQuantity.compareTo(detail.localStockAvailable() ==null? BigDecimal.ZERO : detail.localStockAvailable());
            if (remno > 0)
            {
                detail.setisFlag(true);
                quantityCorrect = false;
            }
        }
        return quantityCorrect;
    }

    public boolean validateBelowOnAvailable() throws  Exception
    {
        boolean quantityCorrect = true;
        // Same rule as validateBelowOnStock but against stockAvailable instead of the local stock.
        for (DocumentDetail detail : _documentDetails)
        {
            detail.setisFlag(false);
            BigDecimal userQuantity =  detail.getUserQuantity()==null? BigDecimal.ZERO: detail.getUserQuantity();
            int remno = userQuantity.compareTo( detail.stockAvailable() == null ? BigDecimal.ZERO :  detail.stockAvailable() );
            if (remno > 0)
            {
                detail.setisFlag(true);
                quantityCorrect = false;
            }
        }
        return quantityCorrect;
    }

    public boolean validateQuantityRealised() throws Exception {
        boolean quantityCorrect = true;

        for (DocumentDetail detail : _documentDetails)
        {
            detail.setisFlag(false);
            BigDecimal userQuantity = detail.getUserQuantity() == null ? BigDecimal.ZERO : detail.getUserQuantity();
            BigDecimal realisedOnBasicUnit;

            // The realised quantity is converted to base units by dividing it by the conversion
            // rate. For example, 12 realised at a rate of 6 gives 2, so a user quantity of 1 is
            // flagged as below what was realised.
            if(detail.getRealised()==null)
                realisedOnBasicUnit = BigDecimal.ZERO;
            else
                realisedOnBasicUnit = detail.getRealised().divide(detail.getConversionRate(), MathContext.DECIMAL128);

            if(realisedOnBasicUnit == null)
                realisedOnBasicUnit = BigDecimal.ZERO;

            int remno = userQuantity.compareTo(realisedOnBasicUnit);
            if (remno < 0)
            {
                detail.setisFlag(true);
                quantityCorrect = false;
            }
        }
        return quantityCorrect;
    }

    public boolean validateSaleBelowPurchasePrice() throws Exception
    {
        DocumentType documentType = DocumentType.getType(this.getType());
        // Receipt documents PW and PZ are never checked. Deleted lines, zero lines and promotional
        // prices are skipped.
        if (documentType == DocumentType.PW || documentType == DocumentType.PZ)
            return true;

        boolean priceCorrect = true;
        for (DocumentDetail detail : _documentDetails)
        {
            detail.setisFlag(false);

            Integer priceType = detail.getPriceType()==null? -1 : detail.getPriceType();
            int remno=0;
            BigDecimal userQuantity = detail.getUserQuantity()==null? BigDecimal.ZERO: detail.getUserQuantity();

            if (detail.getState() == EntityState.Deleted || userQuantity.compareTo(BigDecimal.ZERO) == 0)

                continue;

            if(priceType.compareTo(java.lang.Integer.valueOf(CalculatedPriceType.PricePromotional.getValue())) ==0)
                continue;

            BigDecimal conversionRateFactor1=BigDecimal.ZERO;
            // Except in DetailSaveMode 3, the purchase price is scaled by the line's conversion
            // rate divided by the base unit's rate, so both prices refer to the same unit.
            if (ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 3)
            {
               conversionRateFactor1 = detail.getConversionRate().divide(detail.getBaseProductUnit().getConversionRate(), MathContext.DECIMAL128);
            }

            BigDecimal purchasePrice = detail.getProductWarehouse().getPurchaseNetPrice();
            purchasePrice = purchasePrice == null ? BigDecimal.ZERO : purchasePrice;

            // The line is flagged when the scaled purchase price exceeds its discounted net price
            // by at least DocumentMath.OneHundredth after rounding to 2 places.
            BigDecimal oneNumber = DocumentMath.roundToBigDecimal(purchasePrice.multiply(conversionRateFactor1, MathContext.DECIMAL128),2);

            BigDecimal purchaseNetPrice2 = detail.getNetPriceDiscount();

            BigDecimal oneOfNr =  DocumentMath.roundToBigDecimal(oneNumber.subtract(purchaseNetPrice2, MathContext.DECIMAL128),2);

            BigDecimal Down2 = DocumentMath.OneHundredth;

            remno= oneOfNr.compareTo(Down2);
            if (remno>=0)
            {
                detail.setisFlag(true);
                priceCorrect = false;
            }
        }

        return priceCorrect;
    }

    private int isSaleDocumentForMinimalMarkupValidation()
    {
        // Returns 1 for sale and warehouse types, 0 for receipt orders and -1 otherwise; the
        // caller uses it both as a gate and to pick the sale or request parameter.
        DocumentType docType = DocumentType.getType(this.getType());
        switch (docType)
        {
            case Faktura:
            case Paragon:
            case Su:
            case Wz:
            case Mw:
            case RW:
            case PW:
            case PZ:
                return 1;
            case ZamowienieOdb:
                return 0;
            default:
                return -1;
        }
    }

    public boolean validateBelowMinMarkUpSaleOrRequest() throws Exception
    {
        int isSaleDocument = isSaleDocumentForMinimalMarkupValidation();
        boolean markupCorrect = true;

        if (isSaleDocument == 0 || isSaleDocument == 1)
        {
            // The check runs only when the parameter for this kind of document is on; otherwise it
            // passes and _validationText is left unchanged.
            if ( ParameterManager.getBoolean(isSaleDocument == 1 ? ParameterType.MinimalMarkupOnSale : ParameterType.MinimalMarkupOnRequest))
            {
                StringBuilder sbValidationResult = null;
                for (DocumentDetail detail : _documentDetails)
                {
                    detail.setisFlag(false);
                    BigDecimal userQuantity = detail.getUserQuantity()==null? BigDecimal.ZERO : detail.getUserQuantity();

                    if (detail.getState() == EntityState.Deleted || (userQuantity.compareTo(BigDecimal.ZERO) == 0))
                        continue;

                    BigDecimal minimalMarkUp = detail.getProductWarehouse().getMinMarkUp();
                    if (minimalMarkUp==null || (minimalMarkUp.compareTo(BigDecimal.ZERO) == 0))
                        continue;

                    // The purchase price is scaled to the line's unit as in
                    // validateSaleBelowPurchasePrice, but in DetailSaveMode 3 the factor stays 1.
                    BigDecimal conversionRateFactor = new BigDecimal("1.0");
                    if (ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 3)
                        conversionRateFactor = detail.getConversionRate().divide(detail.getBaseProductUnit().getConversionRate(), MathContext.DECIMAL128);

                    BigDecimal purchasePrice = detail.getProductWarehouse().getPurchaseNetPrice();
                    purchasePrice = purchasePrice == null ? BigDecimal.ZERO : purchasePrice;

                    BigDecimal is = DocumentMath.roundToBigDecimal(purchasePrice.multiply(conversionRateFactor, MathContext.DECIMAL128), 2);
                    BigDecimal forecast = detail.getNetPriceAllDiscounts();

                    BigDecimal markup = forecast.subtract(is, MathContext.DECIMAL128);
                    // Markup is (net price after all discounts minus purchase price) divided by
                    // the purchase price, times 100, rounded to 2 places. For example, a purchase
                    // price of 80 and a net price of 100 give 25.00, which fails a minimum of 30.
                    // A zero purchase price is replaced by 1 as the divisor.
                    BigDecimal denominator = BigDecimal.ZERO.compareTo(is) == 0 ? DocumentMath.roundToBigDecimal(BigDecimal.ONE,2) : is;

                    BigDecimal forcastMarkup = markup.divide(denominator, MathContext.DECIMAL128);
                    BigDecimal minimalMarkupTemp = forcastMarkup.multiply(new BigDecimal(100), MathContext.DECIMAL128);

                    minimalMarkupTemp = DocumentMath.roundToBigDecimal(minimalMarkupTemp, 2);

                    if (minimalMarkupTemp.compareTo(minimalMarkUp) < 0) {
                        detail.setisFlag(true);
                        if (sbValidationResult == null)
                            sbValidationResult = new StringBuilder();

                        sbValidationResult.append("- ");
                        sbValidationResult.append(String.format("Minimalny narzut dla artykułu \"%s\" wynosi %.2f %% i jest większy niż prognozowany dla zatwierdzanej pozycji %.2f %%.", detail.getProductOpt().getName(), minimalMarkUp, minimalMarkupTemp));
                        sbValidationResult.append("\n");

                        markupCorrect = false;
                    }
                }

                // The text lists one line per failing product, and stays null when every line
                // passes, so getValidationText returns null after a clean run.
                this.setValidationText(sbValidationResult);
            }
        }

        return markupCorrect;
    }

    private void setValidationText(StringBuilder validationText) {
        _validationText = validationText;
    }

    public StringBuilder getValidationText() {
        return _validationText;
    }

    public boolean validateReservedUnitDivisible() throws Exception
    {
        Integer quantityDecimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        boolean divisible = true;

        if (quantityDecimalPlaces != null && quantityDecimalPlaces > 0)
        {
            // The fractional part of the reserved quantity is scaled by 10 to the power of
            // QuantityDecPlaces and rounded; anything above zero flags the line. For example, 2.5
            // with 3 places gives 500. Lines in divisible units are skipped.
            BigDecimal multiplierToDivider = new BigDecimal(10).pow(quantityDecimalPlaces, MathContext.DECIMAL128);

            for (DocumentDetail detail : _documentDetails)
            {
                detail.setisFlag(false);
                ProductUnit productUnit = detail.getProductUnit();
                if(productUnit != null && productUnit.getDivisible()) {
                    continue;
                }
                BigDecimal remaind = detail.getUserReserved();
                if (remaind != null)
                {
                    remaind = remaind.remainder(BigDecimal.ONE);
                    remaind = remaind.multiply(multiplierToDivider, MathContext.DECIMAL128);
                    remaind = DocumentMath.roundToBigDecimal(remaind,2);
                    if (remaind.compareTo(BigDecimal.ZERO) > 0)
                    {
                        detail.setisFlag(true);
                        divisible = false;
                    }
                }
            }
        }
        return divisible;
    }

    public boolean validateUnitDivisible() throws Exception {
        Integer quantityDecimalPlaces = ParameterManager. getInteger(ParameterType.QuantityDecPlaces);
        MeasureUnitRepository repo = new MeasureUnitRepository(null);
        boolean divisible = true;

        if (quantityDecimalPlaces != null && quantityDecimalPlaces > 0) {
            BigDecimal multiplierToDivider = new BigDecimal(10).pow(quantityDecimalPlaces, MathContext.DECIMAL128);

            for (DocumentDetail detail : _documentDetails) {
                detail.setisFlag(false);
                ProductUnit productUnit = detail.getProductUnit();

                boolean divisibleUnit = false;
                // The line's product unit decides divisibility; without one, the measure unit is
                // looked up by the line's unit id, and a missing unit counts as not divisible.
                // Then the user quantity gets the same fraction test as
                // validateReservedUnitDivisible.
                if (productUnit != null)
                    divisibleUnit = productUnit.getDivisible();
                else {
                    Integer unitId = detail.getUnitId();
                    if (unitId != null) {
                        MeasureUnit mu = (MeasureUnit)repo.find(new EntityIdentity("UnitId",unitId));
                        if(mu != null)
                            divisibleUnit = mu.getDivisible();
                    }
                }

                if (!divisibleUnit) {
                    BigDecimal quantity = detail.getUserQuantity();
                    if (quantity != null) {
                        BigDecimal remaind = quantity.remainder(BigDecimal.ONE);
                        remaind = remaind.multiply(multiplierToDivider, MathContext.DECIMAL128);
                        remaind = DocumentMath.roundToBigDecimal(remaind, 2);
                        if (remaind.signum() > 0) {
                            detail.setisFlag(true);
                            divisible = false;
                        }
                    }
                }
            }
        }
        return divisible;
    }

    public String removeFromDescriptionValidationText(String info, String delimiter)
    {
         // Keeps the text before the first delimiter, trimmed, only when the delimiter appears
         // after the first character; for example "abc | x" with "|" gives "abc".
         if (info.length() > 0) {
            int indexInfo = info.indexOf(delimiter);
            if(indexInfo > 0) {
                info = info.substring(0, indexInfo).trim();
            }
        }
        return info;
    }

    public boolean canCreateWZorFV() throws Exception
    {
        Context context = Application.getInstance().getApplication().getApplicationContext();
        boolean allowSaleBelowStock = ParameterManager.getBoolean(ParameterType.SaleBelowStock);
        HashMap<String, BigDecimal> difference = new HashMap<>();

        for (DocumentDetail detail : _documentDetails)
        {
            BigDecimal userQuantity = detail.getUserQuantity();
            BigDecimal availableQuantity = detail.stockAvailable();

            // With SaleBelowStock off, the first line above available stock stops the check with a
            // toast and false.
            if (!allowSaleBelowStock && userQuantity.compareTo(availableQuantity) > 0) {
                String message = "Ilość pozycji powyżej stanu, możliwość realizacji na inny dokument zablokowana.";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                return false;
            }

            boolean compare = detail.getBaseQuantity().compareTo(detail.getUserQuantity()) != 0;
            if (compare)
            {
                BigDecimal conversionRate = detail.getConversionRate();
                // For a line whose base quantity differs from its user quantity, the difference is
                // user quantity times conversion rate minus base quantity. For example, base 10,
                // user 2 and rate 6 give 2; differences are summed per catalog index.
                BigDecimal temp = detail.getBaseQuantity().subtract(userQuantity.multiply(conversionRate, MathContext.DECIMAL128)).negate();

                String previousProductIndex = detail.getProductWarehouse().getProduct().getCatalogIndex();
                if (difference.containsKey(previousProductIndex))
                    difference.put(previousProductIndex, Objects.requireNonNull(difference.get(previousProductIndex)).subtract(temp.negate()));
                else
                    difference.put(previousProductIndex, temp);
            }
        }

        boolean productValueMatch = true;
        // Any product whose summed difference is not zero blocks creation, and each such product
        // raises its own toast.
        for (Map.Entry<String, BigDecimal> entry : difference.entrySet())
        {
            boolean productDifference = entry.getValue().compareTo(BigDecimal.valueOf(0d)) != 0;
            if (productDifference)
            {
                String message = "Niezgodności produktów, możliwość realizacji na inny dokument zablokowana.";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                productValueMatch = false;
            }
        }

        return productValueMatch;
    }

    public String validateToMuchOrderForDescription(String info, String delimiter)
    {
        StringBuilder message = new StringBuilder();
        HashMap<String, BigDecimal> difference = new HashMap<>();

        // The cleaned info is used only to decide whether the all-matching sentence is added; the
        // returned text holds only the newly built messages.
        String result = resetOldMessages(info);
        for (DocumentDetail detail : _documentDetails)
        {
            boolean test = detail.getBaseQuantity().compareTo(detail.getUserQuantity()) != 0;
            if (test)
            {
                BigDecimal compare = detail.getBaseQuantity().subtract(detail.getUserQuantity().multiply(detail.getConversionRate(), MathContext.DECIMAL128)).negate();

                String previousProductIndex = detail.getProductWarehouse().getProduct().getCatalogIndex();
                if (difference.containsKey(previousProductIndex))
                    difference.put(previousProductIndex, Objects.requireNonNull(difference.get(previousProductIndex)).subtract(compare.negate()));
                else
                    difference.put(previousProductIndex, compare);
            }
        }

        for (Map.Entry<String, BigDecimal> entry : difference.entrySet())
        {
            boolean productDifference = entry.getValue().compareTo(BigDecimal.valueOf(0d)) != 0;
            if (productDifference)
            {
                if (!message.toString().contains("Niezgodności produktów:"))
                {
                    message.append(delimiter).append(" Niezgodności produktów:\n");
                }
                // Each mismatching product is written as its catalog index, a sign and the
                // absolute difference cut to one decimal, for example "IDX +2.0; ".
                message.append(entry.getKey()).append(entry.getValue().compareTo(BigDecimal.valueOf(0d)) > 0 ? " +" : " -").append(entry.getValue().setScale(1, RoundingMode.DOWN).abs()).append("; ");
            }
        }

        // When nothing differs, the all-matching sentence is returned only if the cleaned info
        // does not still contain it.
        if (message.toString().isEmpty() && !result.contains("Wszystkie pozycje zgodne ilościowo."))
        {
            message.append(delimiter).append("Wszystkie pozycje zgodne ilościowo.");
        }

        return message.toString();
    }

    private String resetOldMessages(String info) {
        List<String> messagesToReset = new ArrayList<>();
        messagesToReset.add("Niezgodności produktów:");
        messagesToReset.add("Wszystkie pozycje zgodne ilościowo.");
        int size = 0;

        // size counts how many of the two marker texts occur in info, and the loop removes that
        // many entries from the start of the list.
        if (info.contains(messagesToReset.get(0)))
            size++;

        if (info.contains(messagesToReset.get(1)))
            size++;

        for (int i = 0; i < size; i++)
            info = info.replace(messagesToReset.get(i), "");

        return info;
    }

    public boolean validateBelowStock() throws Exception {
        // The switch below selects on DocumentType ordinal positions, so reordering the enum
        // changes which document types are spared the stock check.
        DocumentType docType = DocumentType.getType(_type);
        boolean quantityCorrect = true;
        boolean validateBelowStockDocument;
        // typy dokumentów (wg pozycji w DocumentType), dla których stan nie jest sprawdzany
        switch (docType.ordinal()) {
            case 3:
            case 4:
            case 7:
            case 9:
            case 11:
            case 15:
                validateBelowStockDocument = false;
                break;
            default:
                validateBelowStockDocument = true;
                break;
        }
        if (validateBelowStockDocument) {
            Integer quantityDecimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

            for (DocumentDetail detail : _documentDetails) {
                detail.setisFlag(false);

                // Lines that are deleted, services by either product type, or zero after rounding
                // to QuantityDecPlaces are skipped.
                BigDecimal base = detail.getPreviousQuantity() == null ? BigDecimal.ZERO : detail.getPreviousQuantity();
                boolean proceed = ProductTypeType.getProductType(detail.getProductWarehouse().getProduct().getProductType().intValue()) != ProductTypeType.Service;
                BigDecimal quantity = detail.getQuantity() == null ? BigDecimal.ZERO : detail.getQuantity();
                quantity = DocumentMath.roundToBigDecimal(quantity, quantityDecimalPlaces);

                if (detail.getState() == EntityState.Deleted || !proceed || ProductTypeType.getProductType(detail.getProductType()) == ProductTypeType.Service ||
                        quantity.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }

                ProductWarehouse warehouse = detail.getProductWarehouse();
                BigDecimal localStockOnDetail = warehouse.getLocalStock() != null ? warehouse.getLocalStock() : BigDecimal.ZERO;
                BigDecimal localReservedOnDetail = warehouse.getLocalReserved() != null ? warehouse.getLocalReserved() : BigDecimal.ZERO;

                // Available is local stock minus local reserved plus the quantity this line held
                // before, so editing a saved line does not count its own stock against it. For
                // example, stock 10, reserved 4 and previous 2 give 8, so a quantity of 9 is
                // flagged.
                BigDecimal remaind = localStockOnDetail.subtract(localReservedOnDetail, MathContext.DECIMAL128);
                remaind = remaind.add(base, MathContext.DECIMAL128);
                int matcher = remaind.compareTo(quantity);
                if (matcher < 0) {
                    detail.setisFlag(true);
                    quantityCorrect = false;
                }
            }
        }

        return quantityCorrect;
    }

    public boolean validateProductsUnavailable() throws Exception
    {
        boolean productsAvailable = true;

        for (DocumentDetail detail : _documentDetails) {
            detail.setisFlag(false);
            // Only lines whose product is unavailable and whose quantity is zero are flagged; an
            // unavailable product with a quantity passes.
            if (!detail.getProductOpt().isAvailable()) {
                BigDecimal quantity = detail.getQuantity();
                if(quantity.compareTo(BigDecimal.ZERO) == 0)
                {
                    detail.setisFlag(true);
                    productsAvailable = false;
                }
            }
        }

        return productsAvailable;
    }

    public boolean canDocumentEdit() throws LibraryException, Exception
    {
        boolean result = true;

        AccessDefinitionRepository accDefRepo = new AccessDefinitionRepository(null);
        StringBuffer message = new StringBuffer();

        boolean isViewRight = isReadOnly();

        // A read-only document needs only the read right for its type, any other document needs
        // the modify right; a refusal leaves its text in _message.
        isViewRight = accDefRepo.CheckAccessDefinition(DocumentType.getType(getType().intValue()), (isViewRight ? AccessRange.KOdczyt : AccessRange.KModyfikacja), null, message);
        if (!isViewRight)
        {
            setMessage(message.toString());
            result = false;
        }

        return result;
    }

    public void AddPayment(BigDecimal value) throws Exception
    {
        // The payment is added with DECIMAL64 precision, and for a foreign currency the currency
        // payments are recomputed from the base total, 2 places, HALF_UP.
        this.setWorthPayments(this.getWorthPayments().add(value, MathContext.DECIMAL64));
        if (!FinancialDocument.isPLN(getCurrencySymbol()))
            setCurrencyWorthPayments(getWorthPayments().divide(getCurrencyConverter(), 2, RoundingMode.HALF_UP));

        // Paid becomes 1 when the payments-minus-gross difference, passed through SysUtils.zaokr
        // with 2, is below 0.01 in absolute value, and 0 otherwise.
        this.setPaid(Math.abs(SysUtils.zaokr(this.getWorthPayments().doubleValue() - this.getWorthGross().doubleValue(), 2)) < 0.01 ? 1 : 0);
    }

    public OnValueChange getOnValueChange() {
        return _onValueChange;
    }

    public void setOnValueChange(OnValueChange value) {
        _onValueChange = value;
    }

    public String getProfitText(DocumentDetail docDetail) throws Exception
    {
        BigDecimal conversionRateFactor = BigDecimal.ONE;

        BigDecimal calculatedProfit = BigDecimal.ZERO;
        BigDecimal calculatedProfitWithVAT = BigDecimal.ZERO;
        BigDecimal totalProfit = BigDecimal.ZERO;
        BigDecimal totalProfitWithVAT = BigDecimal.ZERO;

        // The profit for the selected line is computed first; a null or EMPTY line leaves it at
        // zero.
        if (docDetail != null && !docDetail.sameAs(DocumentDetail.EMPTY))
        {
            ProductWarehouse warehouse = docDetail.getProductWarehouse();
            if (ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 3)
            {
                Integer unitId = warehouse.getUnitId();
                ProductUnit productUnit = ProductUnit.find(warehouse.getProductUniqueId(), unitId);
                if(productUnit == null)
                    productUnit = ProductUnit.createFakeProductUnit(warehouse.getProductUniqueId(), unitId);

                BigDecimal baseProductUnitConversionRate = productUnit != null ? productUnit.getConversionRate() : BigDecimal.ONE;
                conversionRateFactor = docDetail.getConversionRate() != null ? docDetail.getConversionRate() : BigDecimal.ONE;
                conversionRateFactor = conversionRateFactor.divide(baseProductUnitConversionRate);
            }

            BigDecimal purchasePrice = warehouse.getPurchaseNetPrice() != null ? warehouse.getPurchaseNetPrice() : BigDecimal.ZERO;
            BigDecimal purchaseNetPrice = DocumentMath.roundToBigDecimal(purchasePrice.multiply(conversionRateFactor, MathContext.DECIMAL128), 2);

            BigDecimal netPrice = docDetail.getNetPriceDiscount();
            BigDecimal quantity = docDetail.getUserQuantity();
            if(quantity == null)
                quantity = BigDecimal.ZERO;

            // Line profit is quantity times (discounted net price minus scaled purchase price),
            // rounded to 2 places; vatN adds the VAT for the gross figure.
            calculatedProfit = DocumentMath.roundToBigDecimal(quantity.multiply(netPrice.subtract(purchaseNetPrice, MathContext.DECIMAL128)), 2);
            calculatedProfitWithVAT = calculatedProfit.add(DocumentMath.vatN(calculatedProfit, docDetail.getTaxValue()));
        }

        double purchasePriceTotal = 0;
        double salePriceTotal = 0;

        // The totals cover only lines with a positive user quantity, and sale and purchase sums
        // are accumulated as double for the margin.
        for (DocumentDetail detail : _documentDetails)
        {
            ProductWarehouse mainWarehouse = detail.getProductWarehouse();
            BigDecimal quantity = detail.getUserQuantity();

            if(quantity == null)
                quantity = BigDecimal.ZERO;

            if(quantity.compareTo(BigDecimal.ZERO) > 0) {
                conversionRateFactor = BigDecimal.ONE;
                if (ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 3) {
                    Integer unitId = mainWarehouse.getUnitId();
                    ProductUnit productUnit = ProductUnit.find(mainWarehouse.getProductUniqueId(), unitId);
                    if(productUnit == null)
                        productUnit = ProductUnit.createFakeProductUnit(mainWarehouse.getProductUniqueId(), unitId);

                    BigDecimal baseProductUnitConversionRate = productUnit != null ? productUnit.getConversionRate() : BigDecimal.ONE;
                    conversionRateFactor = detail.getConversionRate() != null ? detail.getConversionRate() : BigDecimal.ONE;
                    conversionRateFactor = conversionRateFactor.divide(baseProductUnitConversionRate);
                }

                BigDecimal purchasePrice = mainWarehouse.getPurchaseNetPrice() != null ? mainWarehouse.getPurchaseNetPrice() : BigDecimal.ZERO;
                BigDecimal purchaseNetPrice = DocumentMath.roundToBigDecimal(purchasePrice.multiply(conversionRateFactor, MathContext.DECIMAL128), 2);

                BigDecimal netPrice = detail.getNetPriceDiscount();
                purchasePriceTotal = purchasePriceTotal + purchaseNetPrice.doubleValue() * quantity.doubleValue();
                salePriceTotal = salePriceTotal + netPrice.doubleValue() * quantity.doubleValue();

                BigDecimal calculatedProfitPerDetail = DocumentMath.roundToBigDecimal(quantity.multiply(netPrice.subtract(purchaseNetPrice, MathContext.DECIMAL128)), 2);
                BigDecimal calculatedProfitWithVATPerDetail = calculatedProfitPerDetail.add(DocumentMath.vatN(calculatedProfitPerDetail, detail.getTaxValue()));

                totalProfit = totalProfit.add(calculatedProfitPerDetail, MathContext.DECIMAL128);
                totalProfitWithVAT = totalProfitWithVAT.add(calculatedProfitWithVATPerDetail, MathContext.DECIMAL128);
            }
        }

        // Margin is the profit share of the sale total in percent. For example, sales 200 and
        // purchases 150 give 25; a zero sale total gives 0.
        double profitMargin = salePriceTotal != 0 ? 100 * ((salePriceTotal - purchasePriceTotal) / salePriceTotal) : 0;

        SpannableStringBuilder finalString = new SpannableStringBuilder();
        finalString.append(SpannableTextUtils.createFormatedText("Zysk na pozycji\n", Color.BLACK, 9.8f, Typeface.NORMAL));
        String converter = ValueFormatter.formatBigDecimalValue(calculatedProfit, "C") + " zł";
        finalString.append(SpannableTextUtils.createFormatedText("\t\tnetto: " + converter + "\n", Color.BLACK, 9.8f, Typeface.BOLD));
        converter = ValueFormatter.formatBigDecimalValue(calculatedProfitWithVAT, "C") + " zł";
        finalString.append(SpannableTextUtils.createFormatedText("\t\tbrutto: " + converter + "\n\n", Color.BLACK, 9.8f, Typeface.BOLD));

        finalString.append(SpannableTextUtils.createFormatedText("Zysk razem\n", Color.BLACK, 9.8f, Typeface.NORMAL));
        converter = ValueFormatter.formatBigDecimalValue(totalProfit, "C") + " zł";
        finalString.append(SpannableTextUtils.createFormatedText("\t\tnetto: " + converter + "\n", Color.BLACK, 9.8f, Typeface.BOLD));
        converter = ValueFormatter.formatBigDecimalValue(totalProfitWithVAT, "C") + " zł";
        finalString.append(SpannableTextUtils.createFormatedText("\t\tbrutto: " + converter + "\n\n", Color.BLACK, 9.8f, Typeface.BOLD));

        finalString.append(SpannableTextUtils.createFormatedText("Marża\n", Color.BLACK, 9.8f, Typeface.NORMAL));
        converter = ValueFormatter.formatBigDecimalValue(new BigDecimal(profitMargin), "C") + " %";
        finalString.append(SpannableTextUtils.createFormatedText("\t\t" + converter + "\n", Color.BLACK, 9.8f, Typeface.BOLD));

        // The text pieces are styled, but only the plain text of the builder is returned.
        return finalString.toString();
    }

    public boolean isWarehouseDocumentsPossibleToRemove() {
        for (Document document : _warehouseDocuments) {
            // Any linked warehouse document with a status other than 0 prevents removal; an empty
            // list allows it.
            if (document.getStatus().intValue() != 0) {
                return false;
            }
        }
        return true;
    }

    public void disconnectWarehouseDocuments() throws Exception {
        // Every linked warehouse document loses its trade document link on its lines and its
        // source fields, and is marked Changed so it is saved without them.
        for (Document warehouseDocument : _warehouseDocuments) {
            for (DocumentDetail documentDetail : warehouseDocument.getDocumentDetailsList()) {
                documentDetail.setTradeDocumentId(null);
                warehouseDocument.setSelectedDocumentDetail(documentDetail);
            }
            warehouseDocument.setSourceDocId(null);
            warehouseDocument.setSourceDocNumber(null);
            warehouseDocument.setSourceDocDate(null);
            warehouseDocument.setState(EntityState.Changed);
        }
    }

    public void setCopyDocument(boolean value) {
        _copyDocument = value;
    }
    public boolean isCopyDocument(){
        return _copyDocument;
    }

    /**
     * Porównuje dokumenty kolejno wg typu, magazynu, numeru i id (malejąco).
     * @param documentToCompare - dokument do porównania
     */
    @Override
    public int compareTo(Document documentToCompare) {
        // Compares type, then warehouse, then number value, then id, each in reverse order, so the
        // highest values sort first. A null key sorts before a present one: a null here against a
        // present value returns -1.
        int documentCompareResult = 0;
        if(_type != null && documentToCompare._type != null)
            documentCompareResult = documentToCompare._type.compareTo(_type);
        else
            documentCompareResult = (documentToCompare._type == null) ? (_type == null ? 0 : 1) : -1;

        if(documentCompareResult == 0) {
            if(_warehouseId != null && documentToCompare._warehouseId != null)
                documentCompareResult = documentToCompare._warehouseId.compareTo(_warehouseId);
            else
                documentCompareResult = (documentToCompare._warehouseId == null) ? (_warehouseId == null ? 0 : 1) : -1;

            if(documentCompareResult == 0) {
                if(_numberValue != null && documentToCompare._numberValue != null)
                    documentCompareResult = documentToCompare._numberValue.compareTo(_numberValue);
                else
                    documentCompareResult = (documentToCompare._numberValue == null) ? (_numberValue == null ? 0 : 1) : -1;
                if(documentCompareResult == 0) {
                    if(_documentId != null && documentToCompare._documentId != null)
                        return documentToCompare._documentId.compareTo(_documentId);
                    return (documentToCompare._documentId == null) ? (_documentId == null ? 0 : 1) : -1;
                }
            }
        }
        return documentCompareResult;
    }

    public boolean canCreateVisit(Date visitDate, StringBuffer errorMessage) throws Exception
    {
        return RouteDetail.canCreateVisit(visitDate, errorMessage);
    }

    public void UpdatePrintCount() throws Exception
    {
        // Only a saved document has a print count in the repository; an unsaved one is ignored.
        if (getDocumentId() != null)
        {
            DocumentRepository repo = new DocumentRepository(null);
            repo.NextPrintCount(getDocumentId());
        }
    }

    public void setOnCustomerChange(OnValueChange handler) {
        this._customerChange = handler;
    }

    public void setOnNumberChange(OnValueChange handler) {
        this._numberChange = handler;
    }


    public boolean validateRequiredAttribute() throws Exception {
        // Required attributes are the simple attributes of this document's card type whose
        // required flag equals 1.
        AttributeBL attBL = new AttributeBL(this.getAttributeType());
        List<Attribute> attributeList = attBL.getSimpleAttributes();
        boolean validated = true;

        //sprawdzam czy są atrybuty
        if (attributeList != null && attributeList.size() > 0)
        {
            //sprawdzam czy atrybuty są wymagane i jeśli są to zapisuje ich ID
            List<Integer> requiredAttributeIDList = new ArrayList<>();
            for (Attribute attribute : attributeList)
            {
                if(attribute.getRequired().compareTo(Integer.valueOf(1)) == 0)
                    requiredAttributeIDList.add(attribute.getAttributeId());
            }

            //jeśli są atrybuty wymagane dla pozycji
            if(requiredAttributeIDList.size() > 0) {
                for(DocumentDetail detail : _documentDetails) {
                    detail.setisFlag(false);
                    // Lines with a zero quantity are skipped. A line is flagged at the first
                    // required attribute with no non-null value, and the rest of that line's
                    // attributes are not checked.
                    if(detail.getQuantity().doubleValue() == 0d)
                        continue;

                    List<AttributeValue> detailAttributeList = detail.getDocAttributeValueList();

                    for (Integer reqAttributeId : requiredAttributeIDList) {
                        boolean isValueForRqAtt = false;
                        if (detailAttributeList != null && detailAttributeList.size() > 0) {
                            for (AttributeValue attributeValue : detailAttributeList) {
                                if (!(attributeValue.getAttributeId().compareTo(reqAttributeId) == 0)
                                        || attributeValue.getValue() == null) {
                                    continue;
                                }
                                isValueForRqAtt = true;
                                break;
                            }
                        }

                        if (!isValueForRqAtt) {
                            detail.setisFlag(true);
                            validated = false;
                            break;
                        }
                    }
                }
            }
        }

        return validated;
    }

    public AppCardIdentifier getAttributeType(){
        // Maps document types to the attribute card for their lines; a type not listed gives null.
        AppCardIdentifier result = null;
        DocumentType documentType = DocumentType.getType(this.getType());

        switch (documentType){
            case Faktura:
            case Paragon: result = AppCardIdentifier.DocTradeDetails; break;
            case Su:
            case Wz:
            case Mw:
            case RW:
            case PW:
            case PZ:
            case REM: result = AppCardIdentifier.DocWarhouseDetails; break;
            case ZamowienieDost:
            case ZamowienieOdb: result = AppCardIdentifier.DocOrderDetails; break;
            case Offer: result = AppCardIdentifier.DocOfferDetails; break;
            default: break;
        }
        return result;
    }

    public boolean WithoutDetails(){
        // Only delivery and receipt orders can be accepted without lines, and then only when
        // CanAcceptOrderDocumentWithoutDetails is on (false is passed as the default).
        boolean withoutDetails = false;
        DocumentType docType = DocumentType.getType(_type);
        if(docType == DocumentType.ZamowienieDost || docType == DocumentType.ZamowienieOdb){
            withoutDetails = ParameterManager.getBoolean(ParameterType.CanAcceptOrderDocumentWithoutDetails, false);
        }
        return withoutDetails;
    }

    public boolean hasDetailsAttributeValue(){
        for(DocumentDetail documentDetail : _documentDetails){
            if(documentDetail.hasAttributeValue())
                return true;
        }
        return false;
    }

    void recalculatePosition(Document beforeCustChange) throws Exception {
        // The warning toast is shown before the rebuild.
        Context context = Application.getInstance().getApplication().getApplicationContext();
        String message = "Uwaga! Po zmianie kontrahenta, ceny na pozycjach zostały przeliczone.";
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

        if (beforeCustChange.getDocumentDetailsList() != null) {
            this.clearDocumentDetailsList();
            List<DocumentDetail> documentDetailList = new ArrayList<>();

            for (DocumentDetail detail : beforeCustChange.getDocumentDetailsList()) {
                // Every line is rebuilt as a new DocumentTradeDetail for the same product at the
                // visit date, so prices come from the new customer, while unit, user quantity and
                // discount are carried over. The totals are recalculated once, through
                // addAllDetails.
                DocumentDetail dDetail = new DocumentTradeDetail(detail.getProductUniqueId(), null);
                dDetail.initialize(this, getVisitDate(), false);

                dDetail.setUnitId(Cloner.clone(detail.getUnitId()));
                dDetail.setUserQuantity(Cloner.clone(detail.getUserQuantity()));
                dDetail.setDiscount(Cloner.clone(detail.getDiscount()));
                documentDetailList.add(dDetail);
            }

            this.addAllDetails(documentDetailList);
        }
    }

    public boolean ifCorrectDocStatusExtId(){
        Integer docStatusExtId = getDocStatusExtId();
        // A missing extended status, or one equal to UnrealizedExtStatus, counts as correct; the
        // null check runs first, so the int comparison never meets a null.
        return (docStatusExtId == null || (Document.UnrealizedExtStatus == docStatusExtId));
    }

    public Integer getTargetWarehouseId() {
        return _targetWarehouseId;
    }

    public void setTargetWarehouseId(Integer targetWarehouseId) throws Exception {
        _targetWarehouseId = targetWarehouseId;
        onPropertyChange("TargetWarehouseId", targetWarehouseId);
        modified();
    }

    public Integer getPrevDocumentId() {
        return _prevDocumentId;
    }

    void setPrevDocumentId(Integer prevDocumentId) throws Exception
    {
        _prevDocumentId = prevDocumentId;
        onPropertyChange("PrevDocumentId", prevDocumentId);
        modified();
    }

    public Integer getVersion() {
        return _version;
    }

    public void setVersion(Integer version) throws Exception
    {
        _version = version;
        onPropertyChange("Version", version);
        modified();
    }

    public void setIsOfferContinue(boolean value){
        _isOfferContinue = value;
    }
    public boolean isOfferContinue(){
        return _isOfferContinue;
    }

    public Integer getChildDocId() {
        return _childDocId;
    }

    public void setChildDocId(Integer childDocId) throws Exception {
        _childDocId = childDocId;
        onPropertyChange("ChildDocId", childDocId);
        modified();
    }

    public String getChildDocNumber() {
        return _childDocNumber;
    }

    public void setChildDocNumber(String childDocNumber) throws Exception {
        _childDocNumber = childDocNumber;
        onPropertyChange("ChildDocNumber", childDocNumber);
        modified();
    }

    public String getDeliveryNumber() { return _deliveryNumber; }

    public void setDeliveryNumber(String value) { _deliveryNumber = value; }

    public Integer getShippingCompanyId() { return _shippingCompanyId; }

    public void setShippingCompanyId(Integer value) { _shippingCompanyId = value; }

    public Integer getSignatureAssignmentCustomerId() { return _signatureAssignmentCustomerId; }

    public void setSignatureAssignmentCustomerId(Integer signatureAssignmentUserId) throws Exception {
        _signatureAssignmentCustomerId = signatureAssignmentUserId;
        onPropertyChange("SignatureAssignmentCustomerId", signatureAssignmentUserId);
        modified();
    }

    public Integer getSignatureAssignmentUserId() { return _signatureAssignmentUserId; }

    public void setSignatureAssignmentUserId(Integer signatureAssignmentUserId) throws Exception {
        _signatureAssignmentUserId = signatureAssignmentUserId;
        onPropertyChange("SignatureAssignmentUserId", signatureAssignmentUserId);
        modified();
    }

    public SignatureFile getSignatureCustomerFile() {
        return _signatureCustomerFile;
    }

    public void setSignatureCustomerFile(SignatureFile value) {
        _signatureCustomerFile = value;
    }

    public SignatureFile getSignatureUserFile() {
        return _signatureUserFile;
    }

    public void setSignatureUserFile(SignatureFile value) {
        _signatureUserFile = value;
    }

    // endregion

    // region Abstract

    public abstract boolean createNewDocument(final int type, final Integer customerId, final boolean fromOrder) throws Exception;
    public abstract boolean copyFrom(Integer documentId) throws Exception;
    public abstract void setHeaderDataForNewDocument() throws Exception;
    public abstract boolean editDocument() throws Exception;
    public abstract void deleteDocument() throws Exception;
    public abstract boolean askExtraQuestion() throws Exception;
    protected abstract void manageTradeDocument() throws Exception;
    /**
     * Called whenever the warehouse or customer changes to a real, non-null value.
     */
    protected abstract void generateDocumentNumber() throws Exception;
    /**
     * Runs last in the customer cascade, after the payer, payment data, route kind, number and
     * _customerChange listener.
     */
    protected abstract void setDataAfterSetCustomer() throws Exception;
    /**
     * Runs right after the number is regenerated for a new warehouse.
     */
    protected abstract void setDataAfterSetWarehouse() throws Exception;

    // endregion
}
