/*
 * Implements invoice and receipt trade documents on top of Document. It covers creating a document
 * from a visit, validating its header, choosing which fields are read-only, saving, deleting,
 * editing and copying. createNewDocument checks the visit and the customer and payer blockades,
 * sets the price form, and fills the header dates from the visit date. After the base save
 * succeeds, saveDocument updates warehouse documents, the settlement bill through BillBL, and the
 * status of linked order documents. A receipt or invoice with a print count above zero counts as
 * fiscalised, which blocks deletion and editing; doCopy and mSourceDocument link copyFrom with
 * setDataAfterSetCustomer.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessMsg;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class DocumentTradeBL extends Document {
    /**
     * Polish user messages passed to setMessage when a fiscalised document, a header check, a down
     * payment or a cash check refuses the action.
     */
    private static final String MessageDocumentIsFicaled = "Dokument został ufiskalniony. Usuwanie zabronione.";
    private static final String FieldIssuePlacLabel = "Proszę podać miejsce wystawienia dokumentu.";
    private static final String FieldWorthGrossLabel = "Nie można wystawić paragonu o zerowej wartości.";
    private static final String FieldCurrPayAmountLabel = "Wartość zaliczki nie może przekraczać wartości zamówienia. Zaliczka zostanie wyrównana do wartości zamówienia.";
    private static final String FieldNoPermissionCashDocuments = "Wpłata nie może być zarejestrowana ponieważ nie masz przyznanych uprawnień do wystawiania dokumentów kasowych.";
    private static final String FieldPaidByCashLabel = "Wartość wpłat nie może przekraczać wartości dokumentu.";
    /**
     * Joins a warehouse document's number and its issue date in getWarehouseDocumentsDescription.
     */
    private static final String TEXT_WITH_DAY = " z dnia ";
    /**
     * Set by askExtraQuestion when several cash documents already exist and an amount of at least
     * one cent is still unsettled.
     */
    private static final String MsgAutomaticKp = "Zostanie automatycznie wystawiony nowy dokument kasowy na pozostałą do rozliczenia kwotę.";

    private static final String MsgDocumentFiscale = "Dokument został ufiskalniony. Poprawianie zabronione.";
    /**
     * Read by rozrachunkiUpdate; when true, the bill is told to create a new cash document
     * automatically before the financial documents are updated.
     */
    public boolean _automaticCreateNewKP = false;
    /**
     * True only while copyFrom runs; setDataAfterSetCustomer checks it so positions are not
     * recalculated from mSourceDocument in the middle of a copy.
     */
    private boolean doCopy = false; //wykorzystywana w trakcie kopiowania dokumentu
    /**
     * Source document loaded by copyFrom and later passed to recalculatePosition when the customer
     * changes on a copied document.
     */
    private Document mSourceDocument;

    public DocumentTradeBL() {
        super();
    }

    /**
     * The visit date given here later seeds the issue, create and sell dates in
     * setHeaderDataForNewDocument and the blockade check in createNewDocument.
     */
    public DocumentTradeBL(Date visitDate) {
        super();
        this.setVisitDate(visitDate);
    }

    public DocumentTradeBL(Integer mobileID, Integer extId, Integer documentDefinitionId, Integer irActionId, Integer type,
                           Integer subType, Integer status, Integer routeKindId, String reference,
                           Date issueDate, Date visitDate, String number, Date createDate, Date sellDate,
                           Integer discountMode, Integer discount, Integer operationModeId, Integer payerId, Integer customerId, Date ts,
                           Integer docStatusExtId, String remarks, Date cacheTs, BigDecimal worthNet, Integer paymentFormId, BigDecimal worthGross,
                           BigDecimal worthVat, BigDecimal currPayAmount, BigDecimal worthPayments, BigDecimal worth, Integer printCount,
                           String printModel, Integer priceForm, Integer useAutoPrint, Integer userId, Integer userPrintCount,
                           String comments, Integer warehouseId, Integer doCopy, Integer blockNoteQuantity, Integer autoKp, Integer contactId,
                           Integer paymentTerm, Integer billsFinDocType) {
        // Argument order must match the base constructor exactly; the two nulls sit between
        // contactId and paymentTerm, so moving them would shift every later argument.
        super(
                mobileID,
                extId,
                documentDefinitionId,
                irActionId,
                type,
                subType,
                status,
                routeKindId,
                reference,
                issueDate,
                visitDate,
                number,
                createDate,
                sellDate,
                discountMode,
                discount,
                operationModeId,
                payerId,
                customerId,
                ts,
                docStatusExtId,
                remarks,
                cacheTs,
                worthNet,
                paymentFormId,
                worthGross,
                worthVat,
                currPayAmount,
                worthPayments,
                worth,
                printCount,
                printModel,
                priceForm,
                useAutoPrint,
                userId,
                userPrintCount,
                comments,
                warehouseId,
                doCopy,
                blockNoteQuantity,
                autoKp,
                contactId,
                null,
                null,
                paymentTerm,
                billsFinDocType);
        // Documents built from stored values are always treated as sale operations, whatever the
        // other fields hold.
        this.setTradeOperationType(TradeOperationType.Sale);
    }

    //region Clone
    public Object clone() throws CloneNotSupportedException {

        // Delegates entirely to the base clone and only narrows the returned type.
        DocumentTradeBL documentTrade = (DocumentTradeBL) super.clone();
        return documentTrade;
    }

    //endregion

    @Override
    public boolean createNewDocument(int type, Integer customerId, boolean hasCustomerContext) throws Exception {
        // Defaults are applied first so the type, customer and context set next are not
        // overwritten by them.
        this.setDefaults();
        this.setType(type);
        if (customerId != null)
            this.setCustomerId(customerId);
        this.setHasCustomerContext(hasCustomerContext);
        boolean result = true;
        StringBuffer message = new StringBuffer();
        // The visit-date check runs before any type-specific work; on failure its reason is copied
        // into the message and false is returned.
        result = super.canCreateVisit(this.getVisitDate(), message);
        if (result) {
            // Only invoices and receipts are prepared; for any other type the method returns the
            // canCreateVisit result without filling the header.
            if (type == DocumentType.Faktura.getValue()) {
                // The payer check runs only when the customer check passes, and both append their
                // reason to the same message buffer.
                if (checkCustomerBlockade(getVisitDate(), message)
                        && checkPayerBlockade(message)) {
                    this.setPriceForm(readDefaultPriceForm().getValue());
                    this.setTradeOperationType(TradeOperationType.Sale);
                    result = this.doNewTradeDocument();
                } else {
                    this.setMessage(message.toString());
                    result = false;
                }
            } else if (type == DocumentType.Paragon.getValue()) {
                if (checkCustomerBlockade(getVisitDate(), message)
                        && checkPayerBlockade(message)) {
                    // Receipts are always priced gross, while invoices take the configured default
                    // price form.
                    this.setPriceForm(PriceForm.KBrutto.getValue());
                    this.setTradeOperationType(TradeOperationType.Sale);
                    result = this.doNewTradeDocument();
                } else {
                    this.setMessage(message.toString());
                    result = false;
                }
            }
        } else {
            this.setMessage(message.toString());
        }
        return result;
    }

    // tworzony nowy dokument z wizyty
    private boolean doNewTradeDocument() throws Exception {
        // Always reports success; failures while filling the header surface as exceptions rather
        // than as false.
        setHeaderDataForNewDocument();
        return true;
    }

    @Override
    public void setHeaderDataForNewDocument() throws Exception {
        this.setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());
        // With no visit date, the current application date-time is used, so the three header dates
        // below are never null.
        if (this.getVisitDate() == null) {
            this.setVisitDate(Application.getInstance().getApplication().getCurrentDateTime());
        }
        this.setIssueDate(Cloner.clone(this.getVisitDate()));
        this.setCreateDate(Cloner.clone(this.getVisitDate()));
        this.setSellDate(Cloner.clone(this.getVisitDate()));
        DocNumerationDefRepository docNumerationDefRepository = new DocNumerationDefRepository(null);
        // Asks the numbering definition whether the trade-document number for this type may be
        // edited by hand.
        Boolean docNumerationEdit = docNumerationDefRepository.IsNumberEditable(DocumentCategory.TradeDocument, getType(), 0);

        if (docNumerationEdit) {
            this.setNumberEditable();
        }
    }

    /**
     * Example: an invoice with print count 1 gives true; the same invoice with print count 0, or
     * any other type, gives false.
     */
    public boolean ufiskalniono() {
        return (this.getType() == DocumentType.Paragon.getValue() || this.getType() == DocumentType.Faktura.getValue())
                && this.getPrintCount() > 0;
    }

    @Override
    public boolean checkIfCanBeDeleted() throws Exception {
        boolean result;
        // The base rules are checked first; the fiscal check can only turn an allowed deletion
        // into a refusal.
        result = super.checkIfCanBeDeleted();
        if (result) {
            if (this.ufiskalniono()) {
                result = false;
                this.setMessage(MessageDocumentIsFicaled);
            }
        }
        return result;
    }

    @Override
    public boolean saveDocument() throws Exception {
        // Follow-up work runs only after the base save succeeds: warehouse documents first, then
        // settlements, then the status of linked orders.
        boolean result = super.saveDocument();
        if (result) {
            manageWarehouseDocuments();
            rozrachunkiUpdate();
            manageOrderDocuments();
        }

        return result;
    }

    /**
     * Marks each linked order as realised or unrealised depending on whether any detail of this
     * document still draws on it.
     */
    private void manageOrderDocuments() throws Exception {
        List<Document> ordersDocs = getOrderDocuments();
        if (ordersDocs != null && ordersDocs.size() > 0) {
            for (Document orderDocument : ordersDocs) {
                Integer orderDocumentID = orderDocument.getDocumentId();
                boolean isOrderRealized = false;
                for (DocumentDetail docDet : _documentDetails) {
                    // A detail counts only if its quantity is non-zero, it is not deleted and its
                    // order id matches. Example: for order 17, one detail with quantity 0 and one
                    // with quantity 2 both pointing at 17 make it realised.
                    if (docDet.getQuantity().compareTo(BigDecimal.ZERO) != 0
                            && docDet.getState() != EntityState.Deleted
                            && docDet.getOrderDocumentId().intValue() == orderDocumentID.intValue()) {
                        isOrderRealized = true;
                        break;
                    }
                }
                if (isOrderRealized) {
                    // Only orders with no external status, or with the unrealised one, are
                    // switched, so an order already realised keeps its remarks.
                    if (orderDocument.getDocStatusExtId() == null || orderDocument.getDocStatusExtId() == UnrealizedExtStatus) {
                        // The remark includes this document's number, so the number must already
                        // be set when saveDocument reaches this step.
                        orderDocument.setRemarks("Realizacja w systemie WAPRO Mobile na fakturę " + getNumber());
                        orderDocument.setDocStatusExtId(RealizedExtStatus);
                        orderDocument.setState(EntityState.Changed);
                    }
                } else {
                    // An order with no live detail pointing at it is set back to unrealised,
                    // whatever status it had before.
                    orderDocument.setDocStatusExtId(UnrealizedExtStatus);
                    orderDocument.setState(EntityState.Changed);
                }
            }
        }
    }

    @Override
    protected void generateDocumentNumber() throws Exception {
        DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);
        // The customer is loaded by id only when not already cached, and is kept in _customer for
        // later calls.
        if (_customer == null)
            _customer = Customer.find(getCustomerId());
        setDocNumber(docNumerationRepository.getNumber(_customer, DocumentCategory.TradeDocument, getType(), 0, getVisitDate(), null));
    }

    /**
     * Builds read-only rules per property; when no rule applies here, the base class decides.
     */
    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception {
        List<Behavior> behaviors = null;
        // Once a document exists, its customer and down payment can no longer be changed.
        if (this.getState() != EntityState.New) {
            if (propertyName.equals("CustomerId")) {
                behaviors = new ArrayList<Behavior>();
                Behavior behaviorReadOnly = new Behavior();
                behaviorReadOnly.setBehaviorType(BehaviorType.ReadOnly);
                behaviorReadOnly.setValue(true);
                behaviors.add(behaviorReadOnly);
            } else if (propertyName.equals("CurrentPayAmount")) {
                behaviors = new ArrayList<>();
                Behavior behaviorReadOnly = new Behavior();
                behaviorReadOnly.setBehaviorType(BehaviorType.ReadOnly);
                behaviorReadOnly.setValue(true);
                behaviors.add(behaviorReadOnly);
            }
        } else {
            if (propertyName.equals("CurrentPayAmount")
                    || propertyName.equals("CurrentPayCurrencyAmount")) {
                behaviors = new ArrayList<Behavior>();
                Behavior behaviorEdit = new Behavior();
                behaviorEdit.setBehaviorType(BehaviorType.ReadOnly);
                Integer cashPaymentId = ParameterManager.getInteger(ParameterType.CashPaymentId);
                Integer paymentFormId = getPaymentFormId();
                Integer paymentTerm = getPaymentTerm();
                // On a new document, the down payment fields lock only for cash payment with term
                // 0. Example: cash id 1, form 1, term 0 locks them; term 7 or a null term leaves
                // them editable.
                boolean readOnly = paymentFormId != null && paymentFormId.compareTo(cashPaymentId) == 0 && (paymentTerm != null && paymentTerm.compareTo(0) == 0);
                behaviorEdit.setValue(readOnly);
                behaviors.add(behaviorEdit);
            }
        }
        // Route kind is editable only on a new document that already has a customer; in every
        // other case it is read-only.
        if (propertyName.equals("RouteKindId")) {
            behaviors = new ArrayList<>();
            Behavior behaviorRoute = new Behavior();
            behaviorRoute.setBehaviorType(BehaviorType.ReadOnly);
            behaviorRoute.setValue(this.getState() != EntityState.New ? true : (this._customer == null ? true : false));
            behaviors.add(behaviorRoute);
        }
        if (behaviors == null) {
            return super.getBehaviors(propertyName);
        } else {
            return new PropertyBehavior(propertyName, behaviors);
        }
    }

    @Override
    public void deleteDocument() throws Exception {
        // Only marks the entity as deleted; a document that was never stored, or is read-only, is
        // left untouched with no message.
        if (this.getStatus() != DocumentStatus.KDocumentNotExists.getValue()
                && !this.isReadOnly()) {
            this.setState(EntityState.Deleted);
        }
    }

    @Override
    public boolean validateDocHeader() {
        // Each check runs only while all earlier ones have passed, so the message holds the first
        // failure; any exception gives false and goes to the exception handler.
        boolean result = false;
        try {
            result = super.validateDocHeader();
            // An empty issue place is refused unless the parameter is exactly -1; a null place
            // skips this check. Example: a parameter of 0 or no parameter refuses, -1 accepts.
            if (result && this.getIssuePlace() != null && this.getIssuePlace().length() == 0) {
                Integer defaultInvoicePlaceId = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);
                if ((defaultInvoicePlaceId == null) || (defaultInvoicePlaceId != null && defaultInvoicePlaceId != -1)) {
                    this.setMessage(FieldIssuePlacLabel);
                    result = false;
                }
            }
            // Taking a positive down payment requires the right to add cash-receipt documents.
            if (result && (this.getCurrentPayAmount().doubleValue() > 0.0)) {
                AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
                if (!accessDefinitionRepository.CheckAccessDefinition(DocumentType.Kp,
                        AccessRange.KDodawanie,
                        AccessMsg.KAccessMsgDontShow,
                        null)) {

                    this.setMessage(FieldNoPermissionCashDocuments);
                    result = false;
                }

            }
            // For documents not paid by cash, earlier payments plus the down payment may not
            // exceed the gross worth. Example: 80.00 paid, 25.00 down, gross 100.00 gives a
            // difference of 5.00 and is refused.
            if (result && !this.isPaidByCash()) {
                double totalAmount = SysUtils.zaokr(this.getWorthPayments().doubleValue() + this.getCurrentPayAmount().doubleValue(), 2);
                double difference = SysUtils.zaokr(totalAmount - this.getWorthGross().doubleValue(), 2);
                if (difference >= 0.01) {
                    this.setMessage(FieldPaidByCashLabel);
                    result = false;
                }
            }
            // Receipts whose gross worth is below one cent are refused.
            if (result && this.getType() == DocumentType.Paragon.getValue() && (this.getWorthGross().doubleValue() < 0.01)) {
                this.setMessage(FieldWorthGrossLabel);
                result = false;
            }

            //sprawdzanie blokad
            if (result) {
                // Blockades are checked again at validation, this time against the create date
                // instead of the visit date.
                StringBuffer message = new StringBuffer();
                if (!checkCustomerBlockade(this.getCreateDate(), message)
                        || !checkPayerBlockade(message)) {
                    result = false;
                    this.setMessage(message.toString());
                }
            }
        } catch (Exception e) {
            result = false;
            ExceptionHandler.handleException(e);
        }
        return result;
    }

    @Override
    public boolean editDocument() throws Exception {
        // Fiscalised documents cannot be edited; in every other case the down payment is reset to
        // zero and the operation is set to sale.
        boolean result = !this.ufiskalniono();
        if (!result) {
            this.setMessage(MsgDocumentFiscale);
        } else {
            this.setCurrentPayAmount(new BigDecimal("0.0"));
            this.setTradeOperationType(TradeOperationType.Sale);
            this.getBehaviors("CustomerId");
            DocNumerationDefRepository docNumerationDefRepository = new DocNumerationDefRepository(null);
            // The number becomes editable only when the document is not read-only and the
            // numbering definition allows it.
            if (!isReadOnly() && docNumerationDefRepository.IsNumberEditable(DocumentCategory.TradeDocument, getType(), 0)) {
                this.setNumberEditable();
            }
        }
        return result;
    }

    @Override
    protected void manageTradeDocument() {

    }

    @Override
    protected void setDataAfterSetWarehouse() {

    }

    @Override
    protected void setDataAfterSetCustomer() throws Exception {
        // Fills defaults from the newly set customer; with no customer loaded, nothing is changed.
        if (_customer != null) {
            // A copied document keeps the source's discount instead of the customer's default.
            if (!isCopyDocument()) {
                this.setDiscount(Cloner.clone(_customer.getDefDiscount()));
            }
            String issuePlace = null;
            Integer issuePlace1 = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);
            if (issuePlace1 != null) {
                // Parameter 0 takes the city of the first cached company and 1 the customer's
                // city; any other value, or no parameter, leaves the issue place null.
                switch (issuePlace1) {
                    case 0: // miasto z firmy
                        issuePlace = Cloner.clone(((Company) CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company)).getCity());
                        break;
                    case 1: // miasto kontrahenta
                        issuePlace = Cloner.clone(_customer.getCity());
                        break;
                }
            }
            // The issue place is overwritten even when null; validateDocHeader refuses only an
            // empty string, not a null.
            this.setIssuePlace(issuePlace);

            //wybieranie domyślnego kontaktu
            CustomerContact customerContact = CustomerContact.GetFirstDefaultContact(_customer.getCustomerId());
            // The contact is replaced only when the customer has a default contact; otherwise the
            // previous contact stays.
            if (customerContact != null) {
                this.setContactId(Cloner.clone(customerContact.getContactId()));
            }

            // Receipts always get the configured cash payment form; other documents take the
            // customer's default form and term only when the form id is above zero.
            if (this.getType() == DocumentType.Paragon.getValue()) {
                this.setPaymentFormId(Cloner.clone(ParameterManager.getInteger(ParameterType.CashPaymentId)));
            } else {
                Integer definitionPaymentId = Cloner.clone(_customer.getDefPaymentFormId());
                if (definitionPaymentId != null && definitionPaymentId.compareTo(0) > 0) {
                    this.setPaymentFormId(definitionPaymentId);
                    this.setPaymentTerm(Cloner.clone(_customer.getTermReceivables()));
                }
            }
            // For a copied document, positions are recalculated against the source once the copy
            // has finished, so they follow the new customer's terms.
            if (this.isCopyDocument() && !this.doCopy) {
                if (this._documentDetails != null && this._documentDetails.size() > 0) {
                    this.recalculatePosition(mSourceDocument);
                }
            }
        }
    }

    //region Obsługa rozliczeń
    public void rozrachunkiUpdate() throws Exception {
        // Reconciles this document with its bill and then lets BillBL update the financial
        // documents for the current status.
        BillBL billB = new BillBL(this);
        DocumentStatus documentStatus = DocumentStatus.getType(this.getStatus());
        // For a document not yet stored, a positive down payment is booked on the bill as a
        // payment of the bill's current pay amount.
        if (documentStatus == DocumentStatus.KDocumentNotExists) { // dokument nie istnieje
            if (this.getCurrentPayAmount().doubleValue() > 0.0) {
                BigDecimal currPayAmount = Cloner.clone(billB.getBill().getCurrPayAmount());
                billB.getBill().AddPayment(currPayAmount);
            }
        } else {
            // For a stored cash document, the bill's current payment is set to the amount still
            // owed when it is at least one cent either way.
            if (this.isPaidByCash()) {
                double amountBill = SysUtils.zaokr(billB.getBill().WorthToPay(), 2);
                if (Math.abs(amountBill) >= 0.01) {
                    billB.getBill().setCurrPayAmount(new BigDecimal(amountBill));
                }
            }
        }
        if (this._automaticCreateNewKP) {
            billB.getBill().setAutomaticCreateNewKP();
        }
        billB.updateFinancialDocument(documentStatus);
        // The bill from BillBL is stored back on the document after its financial documents are
        // updated.
        setBill(billB.getBill());
    }
    //endregion

    @Override
    public boolean askExtraQuestion() throws Exception {
        BillBL billBLBill = null;
        boolean askWarehauseQuestion = true;
        // A new document never gets the question, and neither does an existing one not paid by
        // cash.
        if ((DocumentStatus.getType(this.getStatus()) != DocumentStatus.KDocumentNotExists)) {
            if (!this.isPaidByCash())
                askWarehauseQuestion = false;
            else {
                billBLBill = new BillBL(this);
                // With exactly one cash document there is no question; with none, it is asked only
                // when gross worth is positive; with several, only when at least one cent is still
                // owed.
                int count = billBLBill.getFinancialDocumentsCount(DocumentType.Kp);
                if (1 == count) { // tylko jeden dokument kasowy
                    askWarehauseQuestion = false;
                } else if (0 == count) {
                    askWarehauseQuestion = this.getWorthGross().doubleValue() > 0.0;
                } else {
                    double amountBill = SysUtils.zaokr(billBLBill.getBill().WorthToPay(), 2);
                    askWarehauseQuestion = Math.abs(amountBill) >= 0.01;
                    if (askWarehauseQuestion) {
                        this.setMessage(MsgAutomaticKp);
                    }
                }
            }
        } else {
            askWarehauseQuestion = false;
        }
        return askWarehauseQuestion;
    }


    /**
     * Attaches each warehouse document one at a time and moves its details onto this document,
     * marked Changed.
     */
    public void connectWarehouseDocuments(List<Document> warehouseDocuments) throws Exception {

        for (Document wDocument : warehouseDocuments) {
            List<Document> addWarhouseDocument = new ArrayList<>();
            addWarhouseDocument.add(wDocument);
            this.addAllWarehouseDocuments(addWarhouseDocument);
            for (DocumentDetail docDetail : wDocument.getDocumentDetailsList()) {
                docDetail.setState(EntityState.Changed);
                this.addDetail(docDetail);
            }
        }
    }

    @Override
    public Integer getDeliveryAddressId() {
        return this._deliveryAddressId;
    }

    @Override
    public void setDeliveryAddressId(Integer deliveryAddressId) {
        this._deliveryAddressId = deliveryAddressId;
    }

    @Override
    public Integer getSignatureAssignmentCustomerId() {
        return _signatureAssignmentCustomerId;
    }

    @Override
    public void setSignatureAssignmentCustomerId(Integer signatureAssignmentCustomerId) {
        this._signatureAssignmentCustomerId = signatureAssignmentCustomerId;
    }

    /**
     * Looks the document up in the trade-document context.
     */
    public static Document find(int documentId) throws Exception {
        return Document.find(documentId, DocumentContextType.TradeDocument);
    }


    /**
     * Builds this document as a copy of another trade document; returns false with a message when
     * the user may not add that type or a product is missing.
     */
    public boolean copyFrom(Integer sourceDocId) throws Exception {
        boolean result = true;
        // Set before anything else so that customer-driven defaults triggered during the copy skip
        // the position recalculation.
        this.doCopy = true;
        this.mSourceDocument = Document.find(sourceDocId, DocumentContextType.TradeDocument);
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer message = new StringBuffer();
        // Permission is checked for the source document's type, and the refusal reason is
        // collected in the message.
        if (!accessDefinitionRepository.CheckAccessDefinition(DocumentType.getType(this.mSourceDocument.getType()),
                AccessRange.KDodawanie,
                null,
                message)) {
            result = false;
            this.setMessage(message.toString());
        } else {
            // The copy gets the current date as its create date, not the source's date.
            this.setCreateDate(new Date());
            this.setType(this.mSourceDocument.getType());
            this.setSubType(this.mSourceDocument.getSubType());
            this.setDiscountMode(Cloner.clone(this.mSourceDocument.getDiscountMode()));
            this.setCustomerId(Cloner.clone(this.mSourceDocument.getCustomerId()));
            this.setDiscount(Cloner.clone(this.mSourceDocument.getDiscount()));
            this.setPriceForm(Cloner.clone(this.mSourceDocument.getPriceForm()));
            if (this.mSourceDocument.getDocumentDetailsList() != null) {
                // Existing details are cleared before the source positions are checked, so a
                // refused copy is left with no details.
                this.clearDocumentDetailsList();
                List<DocumentDetail> docDetailsList = new ArrayList<DocumentDetail>();
                boolean isNotExistedUniqueId = false;
                for (DocumentDetail mSourceDetail : this.mSourceDocument.getDocumentDetailsList()) {
                    ProductWarehouse productWarehouse =
                            ProductWarehouse.find(mSourceDetail.getProductUniqueId());
                    // The whole copy is refused on the first source position whose product
                    // warehouse entry cannot be found.
                    if (productWarehouse == null) {
                        isNotExistedUniqueId = true;
                        break;
                    }
                    DocumentTradeDetail tradeDetail = new DocumentTradeDetail(mSourceDetail.getProductUniqueId(), null);
                    // Each new detail is initialised against this document and its visit date
                    // before the unit, quantity and price are copied.
                    tradeDetail.initialize(this, this.getVisitDate(), false);
                    tradeDetail.setUnitId(Cloner.clone(mSourceDetail.getUnitId()));
                    tradeDetail.setUserQuantity(Cloner.clone(mSourceDetail.getUserQuantity()));
                    // Only the price matching the price form is copied: net for a net form, gross
                    // otherwise.
                    if (this.getPriceForm() == PriceForm.KNetto.getValue())
                        tradeDetail.setNetPrice(Cloner.clone(mSourceDetail.getNetPrice()));
                    else
                        tradeDetail.setGrossPrice(Cloner.clone(mSourceDetail.getGrossPrice()));

                    tradeDetail.setDiscountForCopyDoc(Cloner.clone(mSourceDetail.getDiscount()));
                    docDetailsList.add(tradeDetail);
                }

                if (isNotExistedUniqueId) {
                    result = false;
                    this.setMessage("Ten dokument nie może być skopiowany.");
                } else {
                    this.addAllDetails(docDetailsList);
                }
            }
        }
        // Cleared on both success and refusal before returning.
        this.doCopy = false;
        return result;
    }

    /**
     * Lists every linked warehouse document as number, " z dnia ", issue date and, when known, the
     * warehouse name, each entry ending in "; ". Example: number A1 in warehouse Main gives "A1 z
     * dnia <issue date>, Main; ".
     */
    public String getWarehouseDocumentsDescription() {
        List<Document> warehouseDocuments = this.getWarehouseDocuments();

        String warehouseDocDesc = "";
        if (warehouseDocuments != null) {
            Warehouse warehouseForDocument;
            for (Document warehDoc : warehouseDocuments) {
                // The warehouse comes from the cached dictionary; when it is missing or has no
                // name, that part of the entry is left out.
                warehouseForDocument = (Warehouse) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Warehouse, warehDoc.getWarehouseId());

                warehouseDocDesc += warehDoc.getNumber() + TEXT_WITH_DAY +
                        Conversion.DateToStr(warehDoc.getIssueDate()) +
                        ((warehouseForDocument != null && warehouseForDocument.getName() != null) ? ", " + warehouseForDocument.getName() : "") + "; ";

            }
        }
        return warehouseDocDesc;
    }
}
