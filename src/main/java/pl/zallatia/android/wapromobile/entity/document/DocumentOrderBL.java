/*
 * Extends Document with the rules for orders. The stored constructor, createNewDocument,
 * editDocument and copyFrom each set the trade operation and the reservation and stock flags from
 * the type through setOrderOperation. The hooks the base class calls (generateDocumentNumber,
 * setDataAfterSetCustomer, setDataAfterSetWarehouse) read shared state. _doCopy and
 * _sourceDocument tell the customer hook whether the lines must be repriced after a copy.
 * Numbering and editable numbers come from the order numbering repositories, keyed by type and
 * warehouse.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityState;

import android.content.Context;
import android.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Orders from customers (ZO), orders to suppliers (ZD) and offers: a new order for the visit after
 * the blockade checks, its number by the warehouse's numbering, a copy of another order or of an
 * order to a producer (a continued offer numbered within its source's group), and an order made
 * from offers. Recipient orders reserve stock.
 */
public class DocumentOrderBL extends Document
{
	private static final String MessageCannotCopyOrder = "Ten dokument nie może być skopiowany.";
	private static final String MessageNoLines = "Zamówienie do producenta nie ma pozycji.";

	/**
	 * True only while copyFrom runs, so a setCustomerId call inside the copy leaves the lines
	 * alone.
	 */
	private boolean _doCopy = false;
	/**
	 * The document of the last copyFrom, kept for repricing the lines when the customer changes
	 * later.
	 */
	private Document _sourceDocument;

	public DocumentOrderBL()
	{
		super();
	}

	public DocumentOrderBL(Date visitDate)
	{
		super();
		// The visit date later feeds the issue date, the create date and the number.
		setVisitDate(visitDate);
	}

	/**
	 * A stored order, with the columns in the order DocumentRepository reads them.
	 */
	public DocumentOrderBL(Integer documentId, Integer type, Integer subType, Integer status, Integer warehouseId, Integer customerId,
			Integer payerId, Integer userId, String number, Date issueDate, Date sellDate, String issuePlace, Date createDate,
			Date completionDate, Integer priceForm, Integer autoReservation, Integer priority, Integer paymentFormId, Integer paymentTerm,
			Date paymentDate, Integer sourceDocId, String sourceDocNumber, Date sourceDocDate, BigDecimal discount, Integer discountMode,
			BigDecimal discountWorthNet, BigDecimal discountWorthGross, BigDecimal worthNet, BigDecimal worthGross, BigDecimal worthPayments,
			Integer paid, String remarks, String techRemarks, Integer contactId, Integer remoteDelFlag, Integer printCount,
			Integer docStatusExtId, String docStatusExtRemarks, Integer numberValue, Integer targetWarehouseId, Integer prevDocumentId,
			Integer version, String currencySymbol, BigDecimal currencyWorthNet, BigDecimal currencyWorthGross, BigDecimal currencyConverter,
			Integer childDocId, String childDocNumber, Integer deliveryAddressId, String deliveryNumber, Integer shippingCompanyId,
			Integer attributeValueBinarySignatureCustomerId, Integer attributeValueBinarySignatureUserId)
	{
		super(documentId, type, subType, status, warehouseId, customerId, payerId, userId, number, issueDate, sellDate, issuePlace, createDate,
				completionDate, priceForm, autoReservation, priority, paymentFormId, paymentTerm, paymentDate, sourceDocId, sourceDocNumber,
				sourceDocDate, discount, discountMode, discountWorthNet, discountWorthGross, worthNet, worthGross, worthPayments, paid, remarks,
				techRemarks, contactId, remoteDelFlag, printCount, docStatusExtId, docStatusExtRemarks, numberValue, targetWarehouseId,
				prevDocumentId, version, currencySymbol, childDocId, childDocNumber, currencyWorthNet, currencyWorthGross, currencyConverter,
				deliveryAddressId, deliveryNumber, shippingCompanyId, attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId);
		// The stored type decides the operation and the reservation flag of the loaded order.
		setOrderOperation(type);
	}

	/**
	 * Orders to suppliers buy, the others sell; only recipient orders reserve stock.
	 */
	private void setOrderOperation(Integer type)
	{
		// Examples: ZD buys and reserves nothing; ZO sells and reserves; an offer or a null type
		// sells and reserves nothing. No order changes stock.
		setTradeOperationType(type != null && type == DocumentType.ZamowienieDost.getValue() ? TradeOperationType.Purchase : TradeOperationType.Sale);
		_reservedChange = type != null && type == DocumentType.ZamowienieOdb.getValue();
		_stockChange = false;
	}

	@Override
	public boolean createNewDocument(int type, Integer customerId, boolean hasCustomerContext) throws Exception
	{
		setDefaults();
		setType(type);
		setOrderOperation(type);
		if (customerId != null)
			setCustomerId(customerId);
		setHasCustomerContext(hasCustomerContext);
		// One buffer collects the text of the first failing check, which setMessage then receives.
		StringBuffer message = new StringBuffer();
		// The visit must be allowed first. For types other than ZD, the payer is checked only
		// after the customer passes, by short-circuit evaluation. Only an order that passes every
		// check gets its header data.
		boolean result = canCreateVisit(getVisitDate(), message);
		if (result)
		{
			// A supplier's blockades do not stop an order to the supplier.
			if (type == DocumentType.ZamowienieDost.getValue() || (checkCustomerBlockade(getVisitDate(), message) && checkPayerBlockade(message)))
			{
				setHeaderDataForNewDocument();
			}
			else
			{
				setMessage(message.toString());
				result = false;
			}
		}
		else
		{
			setMessage(message.toString());
		}
		// True only when the header data was set; otherwise the message explains why.
		return result;
	}

	@Override
	public void setHeaderDataForNewDocument() throws Exception
	{
		setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());
		if (getVisitDate() == null)
			setVisitDate(Application.getInstance().getApplication().getCurrentDateTime());
		// Clones make the issue and create dates separate Date objects, so changing one does not
		// move the others or the visit date.
		setIssueDate(Cloner.clone(getVisitDate()));
		setCreateDate(Cloner.clone(getVisitDate()));
		setCompletionDate(initCompletionDate());
		setPriceForm(readDefaultPriceForm().getValue());
		// Automatic reservation is turned on only for recipient orders.
		if (getType() == DocumentType.ZamowienieOdb.getValue())
			setAutoReservation(1);
		// The number becomes editable when the order numbering for this type and warehouse allows
		// it.
		if (new DocNumerationDefRepository(null).IsNumberEditable(DocumentCategory.Order, getType(), getWarehouseId()))
			setNumberEditable();
	}

	@Override
	protected void generateDocumentNumber() throws Exception
	{
		// A continued offer keeps the number setContinueOfferNumber gave it.
		if (isOfferContinue())
			return;
		// The customer is loaded once, on demand, because the numbering takes the customer object.
		if (_customer == null && getCustomerId() != null)
			_customer = pl.zallatia.android.wapromobile.entity.customer.Customer.find(getCustomerId());
		setDocNumber(new DocNumerationRepository(null).getNumber(_customer, DocumentCategory.Order, getType(), getWarehouseId(), getVisitDate(), null));
	}

	@Override
	public boolean editDocument() throws Exception
	{
		setOrderOperation(getType());
		// A read-only order never gets an editable number, and editing itself is always allowed.
		if (!isReadOnly() && new DocNumerationDefRepository(null).IsNumberEditable(DocumentCategory.Order, getType(), getWarehouseId()))
			setNumberEditable();
		return true;
	}

	@Override
	public void deleteDocument() throws Exception
	{
		// An order never stored (status KDocumentNotExists) or a read-only order is not marked for
		// deletion; nothing happens then.
		if (getStatus() != DocumentStatus.KDocumentNotExists.getValue() && !isReadOnly())
			setState(EntityState.Deleted);
	}

	@Override
	public boolean askExtraQuestion() throws Exception
	{
		return false;
	}

	@Override
	protected void manageTradeDocument() throws Exception
	{
	}

	@Override
	protected void setDataAfterSetCustomer() throws Exception
	{
		if (_customer != null)
		{
			// A copy keeps the discount taken from its source instead of the customer's default.
			if (!isCopyDocument())
				setDiscount(Cloner.clone(_customer.getDefDiscount()));
			Integer paymentFormId = Cloner.clone(_customer.getDefPaymentFormId());
			// Only a positive payment form id replaces the current one, and the payment term comes
			// with it; 0 or null leave both unchanged.
			if (paymentFormId != null && paymentFormId.compareTo(0) > 0)
			{
				setPaymentFormId(paymentFormId);
				setPaymentTerm(Cloner.clone(_customer.getTermReceivables()));
			}
			// The lines of a copy are repriced from the source when the customer changes
			// afterwards. During copyFrom, _doCopy blocks this, and an empty list needs nothing.
			if (isCopyDocument() && !_doCopy && _documentDetails != null && _documentDetails.size() > 0)
				recalculatePosition(_sourceDocument);
		}
	}

	@Override
	protected void setDataAfterSetWarehouse() throws Exception
	{
		// Editable numbers depend on the warehouse, so a new warehouse checks them again.
		if (new DocNumerationDefRepository(null).IsNumberEditable(DocumentCategory.Order, getType(), getWarehouseId()))
			setNumberEditable();
	}

	/**
	 * Copies the header and the lines of another order or offer; the lines are priced again for
	 * this document. A line whose product is no longer in the warehouse refuses the copy.
	 */
	@Override
	public boolean copyFrom(Integer documentId) throws Exception
	{
		boolean result = true;
		// Set before setCustomerId below, so the customer hook skips repricing the lines being
		// copied.
		_doCopy = true;
		_sourceDocument = Document.find(documentId, DocumentContextType.OrderDocument);
		StringBuffer message = new StringBuffer();
		// The user needs the add right for the source's type; a refusal leaves the header
		// unchanged and only sets the message.
		if (!new AccessDefinitionRepository(null).CheckAccessDefinition(DocumentType.getType(_sourceDocument.getType()), AccessRange.KDodawanie,
				null, message))
		{
			setMessage(message.toString());
			result = false;
		}
		else
		{
			setCreateDate(new Date());
			setType(_sourceDocument.getType());
			setOrderOperation(_sourceDocument.getType());
			setSubType(_sourceDocument.getSubType());
			setDiscountMode(Cloner.clone(_sourceDocument.getDiscountMode()));
			setCustomerId(Cloner.clone(_sourceDocument.getCustomerId()));
			setWarehouseId(Cloner.clone(_sourceDocument.getWarehouseId()));
			setDiscount(Cloner.clone(_sourceDocument.getDiscount()));
			setPriceForm(Cloner.clone(_sourceDocument.getPriceForm()));
			// Runs after the type and warehouse are set, since the group number is looked up with
			// both.
			if (isOfferContinue())
				setContinueOfferNumber();
			// Existing lines are dropped before the copy, so a refused copy leaves the document
			// without lines.
			clearDocumentDetailsList();
			List<DocumentDetail> details = new ArrayList<DocumentDetail>();
			for (DocumentDetail source : _sourceDocument.getDocumentDetailsList())
			{
				// One product missing from the warehouse ends the loop and refuses the whole copy.
				if (ProductWarehouse.find(source.getProductUniqueId()) == null)
				{
					result = false;
					setMessage(MessageCannotCopyOrder);
					break;
				}
				DocumentOrderDetail detail = new DocumentOrderDetail(source.getProductUniqueId(), null);
				// The lines are new objects built for this document, not clones of the source
				// lines.
				detail.initialize(this, getVisitDate(), false);
				detail.setUnitId(Cloner.clone(source.getUnitId()));
				detail.setUserQuantity(Cloner.clone(source.getUserQuantity()));
				// The price is copied in the document's price form: the net form copies the net
				// price, and any other form the gross price.
				if (getPriceForm() == PriceForm.KNetto.getValue())
					detail.setNetPrice(Cloner.clone(source.getNetPrice()));
				else
					detail.setGrossPrice(Cloner.clone(source.getGrossPrice()));
				detail.setDiscountForCopyDoc(Cloner.clone(source.getDiscount()));
				details.add(detail);
			}
			// The lines are added together, and only when every product was found.
			if (result)
				addAllDetails(details);
		}
		// Cleared so that later customer changes reprice the copied lines.
		_doCopy = false;
		return result;
	}

	/**
	 * A continued offer stays in the group of its source (the same NumberValue) and takes the next
	 * number of the group; the numbering of new offers is not used (see generateDocumentNumber).
	 */
	private void setContinueOfferNumber() throws Exception
	{
		Pair<String, Integer> number = new DocumentRepository(null).getNewContinueOfferDocumentNumber(_sourceDocument.getNumberValue(),
				getWarehouseId(), getType());
		// When no number is returned, the current number and NumberValue are kept.
		if (number.first != null)
		{
			setNumber(number.first);
			// The group is the source's NumberValue, so both offers share it.
			setNumberValue(_sourceDocument.getNumberValue());
		}
	}

	/**
	 * An order to the supplier made from an order to a producer: its customer, warehouse, payment
	 * and lines (product, unit, quantity). The producer's order is marked taken (status 1) when
	 * this order is saved.
	 */
	public boolean copyFromOrderProducer(Integer orderProducerId) throws Exception
	{
		DocumentOrderProducer orderProducer = DocumentOrderProducer.find(orderProducerId);
		// A missing producer order, or one without lines, is refused with the no-lines message.
		if (orderProducer == null || orderProducer.getDetailList().isEmpty())
		{
			setMessage(MessageNoLines);
			return false;
		}
		// Only the fields present on the producer's order overwrite the header.
		if (orderProducer.getCustomerId() != null)
			setCustomerId(orderProducer.getCustomerId());
		if (orderProducer.getWarehouseId() != null)
			setWarehouseId(orderProducer.getWarehouseId());
		if (orderProducer.getPaymentFormId() != null)
			setPaymentFormId(orderProducer.getPaymentFormId());
		if (orderProducer.getPaymentTerm() != null)
			setPaymentTerm(orderProducer.getPaymentTerm());
		setSourceDocNumber(orderProducer.getNumOrderProd());
		List<DocumentDetail> details = new ArrayList<DocumentDetail>();
		for (DocumentOrderProducerDetail producerDetail : orderProducer.getDetailList())
		{
			// Unlike copyFrom, a product missing from the warehouse is skipped, and the rest are
			// still copied.
			if (ProductWarehouse.find(producerDetail.getProductUniqueId()) == null)
				continue;
			// The factory picks the line class from this document's type, so the type should
			// already be set.
			DocumentDetail detail = new DocumentDetailFactory().createDocumentDetail(getType(), producerDetail.getProductUniqueId(),
					producerDetail.getUnitId());
			detail.initialize(this, getVisitDate(), false);
			detail.setUserQuantity(producerDetail.getQuantity());
			details.add(detail);
		}
		addAllDetails(details);
		// The status is changed on the object in memory, and setDocOrderProducer keeps the
		// producer's order with this document.
		orderProducer.setStatus(1);
		setDocOrderProducer(orderProducer);
		return true;
	}

	/**
	 * An order made from offers: the offers' lines are added as new lines of this order and the
	 * offers are kept as its sources.
	 */
	public void connectOfferDocuments(List<Document> offerDocuments, Context context) throws Exception
	{
		for (Document offer : offerDocuments)
		{
			List<Document> sources = new ArrayList<Document>();
			sources.add(offer);
			// Each offer is registered as a source before its lines are added.
			addAllOrderDocuments(sources);
			for (DocumentDetail offerDetail : offer.getDocumentDetailsList())
			{
				// Offer lines with zero quantity are not carried over.
				if (offerDetail.getQuantity().compareTo(BigDecimal.ZERO) == 0)
					continue;
				DocumentDetail detail = new DocumentDetailFactory().createDocumentDetail(getType(), offerDetail.getProductUniqueId(),
						offerDetail.getUnitId());
				detail.initialize(this, getVisitDate(), false);
				detail.setUserQuantity(offerDetail.getUserQuantity());
				// Prices follow this order's price form, as in copyFrom.
				if (getPriceForm() == PriceForm.KNetto.getValue())
					detail.setNetPrice(offerDetail.getNetPrice());
				else
					detail.setGrossPrice(offerDetail.getGrossPrice());
				detail.setDiscountForCopyDoc(offerDetail.getDiscount());
				addDetail(detail);
			}
			// Set on every pass, so after the loop the source number and id are those of the last
			// offer.
			setSourceDocNumber(offer.getNumber());
			setSourceDocId(offer.getDocumentId());
		}
	}
}
