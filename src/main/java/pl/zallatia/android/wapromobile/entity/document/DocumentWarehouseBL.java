/*
 * Implements warehouse document behaviour on top of Document: creating, numbering, validating,
 * deleting and copying warehouse documents, plus read-only and required rules for their fields.
 * When a warehouse document is edited from a linked trade document (_tradeDocument), saving pushes
 * each detail change into that trade document, and deleting removes the matching trade lines.
 * Validation and delete checks compare the linked trade document's payments against gross values.
 * copyFrom loads a source document into mSourceDocument and raises doCopy for the duration of the
 * copy, so setDataAfterSetCustomer does not recalculate positions while the copy is filling this
 * document.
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
import pl.zallatia.android.wapromobile.entity.dictionary.ResourceAssignment;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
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

public class DocumentWarehouseBL extends Document {
	/**
	 * Messages for validateDocHeader (payments above the document value), checkIfCanBeDeleted
	 * (fiscalised trade document) and checkIfCanBeDeleted (deletion would exceed payments).
	 */
	private static final String FieldMaxValueText = "Warto\u015b\u0107 wp\u0142at nie mo\u017ce przekracza\u0107 warto\u015bci dokumentu.";
	private static final String MessageDocumentIsFicaled = "Dokument zosta\u0142 ufiskalniony. Usuwanie zabronione.";
	private static final String MessageDocumentIsPayd = "Dokumentu nie mo\u017cna skasowa\u0107, poniewa\u017c zostanie przekroczona warto\u015b\u0107 wp\u0142at.";
	/**
	 * Source document loaded by copyFrom; setDataAfterSetCustomer later passes it to
	 * recalculatePosition.
	 */
	private Document mSourceDocument;
	/**
	 * True only while copyFrom runs; it is reset before copyFrom returns normally, whether the
	 * copy succeeded or not.
	 */
	private boolean doCopy = false;
	
	/**
	 * A visit date given here is kept by setHeaderDataForNewDocument, which only falls back to the
	 * current application time when the visit date is null.
	 */
	public DocumentWarehouseBL(Date visitDate)
	{
		super();
		setVisitDate(visitDate);
	}
	
	public DocumentWarehouseBL()
	{
		super();
		
	}
	
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{	
		return (DocumentWarehouseBL) super.clone();
	}
	 
	/**
	 * Loading constructor: every value goes to Document, with null in the two slots after ownerId.
	 * It then derives the stock-change flag and the trade operation type from the document type.
	 */
	public DocumentWarehouseBL(Integer documentId, Integer type,
			Integer subType, Integer status, Integer warehouseId,
			Integer customerId, Integer discountMode, Integer priceForm,
			String number, Date issueDate, Date createDate, String remarks,
			Date visitDate, Date dueDate, Integer userId,
			Integer tradeDocumentId, Integer targetWarehouseId,
			Integer docType_docWh, Integer priceForm_docWh, Date dueDate_docWh,
			Integer routeKindId, String docNumber_docWh,
			Date createDate_docWh, BigDecimal discount,
			Integer deliveryAddressId, BigDecimal worthNet,
			BigDecimal worthGross, BigDecimal worthPayments,
			BigDecimal worthTax, BigDecimal worthDiscount,
			Integer documentFlags, String documentTag, Integer cashId,
			Integer sessionId, Integer routeId, Integer visitId,
			String documentNote, Integer orderId, Integer stateId,
			Integer listId, Integer sequenceId, Integer ownerId,
			Integer versionId, Integer additionalId) {
		super(documentId, type, subType, status, warehouseId,  customerId, discountMode,  priceForm, 
				number, issueDate,createDate,  remarks, visitDate,   dueDate,  userId, tradeDocumentId,
				targetWarehouseId,  docType_docWh,  priceForm_docWh,  dueDate_docWh,  routeKindId,
				docNumber_docWh,  createDate_docWh, discount,  deliveryAddressId,  worthNet, worthGross, 
				worthPayments,  worthTax,  worthDiscount,  documentFlags,  documentTag,  cashId,  sessionId, 
				routeId,  visitId,  documentNote,  orderId,  stateId,  listId, sequenceId, ownerId, null, null, versionId, additionalId);
		
		// Only Wz and Mw (outgoing warehouse documents) change stock; every other type leaves
		// _stockChange false.
		_stockChange = (getType().compareTo(DocumentType.Wz.getValue()) == 0 || getType().compareTo(DocumentType.Mw.getValue()) == 0);//dokumenty magazynowe rozchodowe aktualizuja magazyn
        // PZ and PW are purchases; every other type, including Wz, Mw, RW, Su and REM, is treated
        // as a sale.
        if(getType().intValue() == DocumentType.PZ.getValue() || getType().intValue() == DocumentType.PW.getValue())
            setTradeOperationType(TradeOperationType.Purchase);
        else
            setTradeOperationType(TradeOperationType.Sale);
	}
	
	/**
	 * Recalculates the copied positions against the source document only when this is a copy,
	 * copyFrom is not currently running, and at least one detail exists.
	 */
	@Override
	protected  void setDataAfterSetCustomer() throws Exception
	{
		if (isCopyDocument() == true && doCopy == false)
    	{
    		if (_documentDetails != null && _documentDetails.size() > 0)
    		{
    			recalculatePosition(mSourceDocument);
    		}  		
    	}
	}

	@Override
	protected void setDataAfterSetWarehouse() throws Exception
	{
        // The numbering definition for warehouse documents of this type and warehouse decides
        // whether the user may edit the number.
        DocNumerationDefRepository ndr = new DocNumerationDefRepository(null);
        if (ndr.IsNumberEditable(DocumentCategory.WarehouseDocument, getType(), getWarehouseId()))
            setNumberEditable();
	}

	private boolean doNewWarehouseDocument() throws Exception
	{		
		setHeaderDataForNewDocument();
		return true;
    }

    /**
     * Sets defaults, type, trade operation and customer, then requires canCreateVisit to pass
     * before the per-type customer blockade check and header setup.
     */
    @Override    
    public boolean createNewDocument(int docType, Integer customerId, boolean customerContext) throws Exception
    {
        this.setDefaults();
    	this.setType(docType);
    	if(docType == DocumentType.PZ.getValue() || docType == DocumentType.PW.getValue())
    		setTradeOperationType(TradeOperationType.Purchase);
		else
		    setTradeOperationType(TradeOperationType.Sale);
		// An explicit customer wins; without one, Mw and REM get an empty customer, and the other
		// types are left with no customer set.
		if(customerId != null)  
			this.setCustomerId(customerId);
		else if(docType == DocumentType.Mw.getValue() || docType == DocumentType.REM.getValue())
			setEmptyCustomer();
		
		setHasCustomerContext(customerContext);
		
		boolean result = false;
		
		StringBuffer message = new StringBuffer( "" );
		// When the visit cannot be created, the message filled in by canCreateVisit becomes the
		// document message and false is returned.
		result = super.canCreateVisit(getVisitDate(), message);
		if(result == true)
		{
			// Wz, Mw, RW, PZ, PW and Su all follow the same path: a blocked customer gives false
			// with the blockade message, otherwise the header defaults are applied. For any other
			// type, such as REM, result stays true but no header defaults are set.
			if(docType == DocumentType.Wz.getValue() || docType == DocumentType.Mw.getValue() || docType == DocumentType.RW.getValue() || docType == DocumentType.PZ.getValue()
					|| docType == DocumentType.PW.getValue())
			{
				if (this.checkCustomerBlockade(getVisitDate(), message) == false)
				{
					this.setMessage(message.toString());
					result = false;
				}
				else
					result = doNewWarehouseDocument();
			}
			else
			{	if(docType == DocumentType.Su.getValue())
				{
					if (this.checkCustomerBlockade(getVisitDate(), message) == false)
					{
						this.setMessage(message.toString());
						result = false;
					}
					else
						result = doNewWarehouseDocument();
				}	
			}	
		}
		else
		{
			this.setMessage(message.toString());
		}
		return result;
    }
	
	@Override
	public void setHeaderDataForNewDocument() throws Exception
	{
		//ustawianie uzytkownika
		setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());
		//ustawianie daty wizyty
		if(getVisitDate() == null){
			setVisitDate(Application.getInstance().getApplication().getCurrentDateTime());
		}
		//ustawianie daty wystawienia i daty utworzenia
		setIssueDate(Cloner.clone(getVisitDate()));
		setCreateDate(Cloner.clone(getVisitDate()));
		
		
		setPriceForm( readDefaultPriceForm().getValue() );
		// -1 marks a new document; editDocument sets this field to null instead.
		setDocType_docWh( -1 );
		
		// Recomputed here because createNewDocument sets the type after construction.
		_stockChange = (getType().compareTo(DocumentType.Wz.getValue()) == 0 || getType().compareTo(DocumentType.Mw.getValue()) == 0);//dokumenty magazynowe rozchodowe aktualizuja magazyn

		
		if(getType().compareTo(DocumentType.Mw.getValue()) == 0)
	    {
			DocumentRepository documentDao = new DocumentRepository(null);
			// For Mw, element 0 of the stored pair becomes the source warehouse and element 1 the
			// target warehouse.
			Integer[] wh = documentDao.loadLastSelectedWarehouse();
			setWarehouseId( wh[0] );
			_targetWarehouseId = wh[1];
	    }
	}
    
	@Override
	public boolean saveDocument() throws Exception
	{
		// The linked trade document is only updated after the base save succeeds; a failed save
		// leaves it untouched.
		boolean result = super.saveDocument();
		if (result)
		{
			manageTradeDocument();
		}
		return result;
    }
	
	@Override
	protected void manageTradeDocument() throws Exception
	{
        // Without a linked trade document there is nothing to synchronise.
        if ( _tradeDocument != null)
        {
			//dokument jest edytowany z dokumentu handlowego, nie nalezy
			//generowac wizyty
			_tradeDocument.setIsCreateVisit(false);
			
        	// Unchanged details are skipped. New details are attached to the trade document. For
        	// other details the matching trade line must share both the product unique id and the
        	// detail id, where two null ids also count as a match.
        	for (DocumentDetail dmd : _documentDetails)
        	{
        		if (dmd.getState() != EntityState.Unchanged)
        		{
        			if (dmd.getState() != EntityState.New)
        			{
	        			for(DocumentDetail dd : _tradeDocument.getDocumentDetailsList())
	        			{
	        				if (dd.getProductUniqueId().compareTo(dmd.getProductUniqueId()) == 0)
	        				{
	        					Integer mw_posId = dmd.getDocumentDetailId();
	        					Integer sp_posId = dd.getDocumentDetailId();
	        					
	        					if ((mw_posId == null && sp_posId == null) || 
	        							(mw_posId != null && sp_posId != null && sp_posId.compareTo(mw_posId) == 0))
	        					{
		        					// Deleted removes the matching trade line. Changed copies the
		        					// values and re-links the line; a null or zero quantity also
		        					// deletes the trade line, while, for example, a quantity of 2
		        					// marks it Changed.
		        					switch(dmd.getState())  
		        					{
		        					case Deleted:
		        						dd.setState(EntityState.Deleted);	        						
		        						break;
		        					case Changed:
		        						dd.copyValues(dmd);
		        						dd.setTradeDocumentId(_tradeDocument.getDocumentId());
		        						BigDecimal quantity = dmd.getQuantity() != null ? dmd.getQuantity() : BigDecimal.ZERO;
		        						if(quantity.compareTo(BigDecimal.ZERO)==0)
		        							dd.setState(EntityState.Deleted);
		        						else
		        							dd.setState(EntityState.Changed);
		        						break;
		        					}
		        					// Only the first matching trade line is updated for each
		        					// warehouse detail.
		        					break;
	        					}
	        				}
	        			}
        			}
        			else
        			{
        				dmd.setTradeDocumentId(_tradeDocument.getDocumentId());
        				_tradeDocument.addDetail(dmd);
        			}
	        		// Trade totals are recalculated after every processed detail, so the check
	        		// below sees current details.
	        		_tradeDocument.calculateValue();
        		}
        	}
    		// A trade document left with no details is deleted together with its warehouse
    		// document.
    		if (!_tradeDocument.hasDetails())
    			_tradeDocument.setState(EntityState.Deleted);
        }
    }

	@Override
    public void deleteDocument() throws Exception
	{
		// Nothing happens for a document that does not exist yet or is read-only.
		if (DocumentStatus.getType(getStatus()) != DocumentStatus.KDocumentNotExists &&  this.isReadOnly() == false)
		{
	    	if (_tradeDocument != null)
	    	{
	    		for (DocumentDetail dmd : _documentDetails)
	        	{    			
        			// Matching here uses the product unique id only, with no detail id check. The
        			// first trade line per warehouse detail is marked deleted.
        			for(DocumentDetail dd : _tradeDocument.getDocumentDetailsList())
        			{
        				if (dd.getProductUniqueId().compareTo(dmd.getProductUniqueId()) == 0)
	        					{
	        						dd.setState(EntityState.Deleted);
	        						break;
        					}
        				
        			}
	        		
	        	}
	    		_tradeDocument.calculateValue();
	    		if (!_tradeDocument.hasDetails())
	    			_tradeDocument.setState(EntityState.Deleted);
	    	}
			
			setState(EntityState.Deleted);
		}
    }

    @Override
    public boolean checkIfCanBeDeleted() throws Exception
    {
    	// Stays false when the base check refuses; without a linked trade document, passing the
    	// base check is enough.
    	boolean result = false;
    	
    	if (super.checkIfCanBeDeleted())
    	{
    		if (_tradeDocument != null)
    		{
    			// Deletion is refused outright when the linked trade document has been fiscalised.
    			if  (((DocumentTradeBL)_tradeDocument).ufiskalniono() == true)
    			{
    				this.setMessage(MessageDocumentIsFicaled);
					return false;
				}
				else
				{
					// Deletion is refused if payments would exceed the trade value left after
					// removing this document. For example, trade gross 100.00, this gross 30.00
					// and payments 80.00 give 70.00, then 10.00; 10.00 is at least 0.01, so
					// deletion is refused.
					double value = _tradeDocument.getWorthGross().doubleValue() - this.getWorthGross().doubleValue();
					value = SysUtils.zaokr(value, 2);
					
					value = _tradeDocument.getWorthPayments().doubleValue() - value;
					value = SysUtils.zaokr(value, 2);
					if (value >= 0.01)
					{
						this.setMessage(MessageDocumentIsPayd);
						return false;
					}
				}
    		}
    	 	return true;
    	}
    	return result;
    }
	
	@Override
	public boolean editDocument() throws Exception
	{
        // Number editing is only offered for documents that are not read-only.
        DocNumerationDefRepository ndr = new DocNumerationDefRepository(null);
		if (isReadOnly() == false)
		{
	        if (ndr.IsNumberEditable(DocumentCategory.WarehouseDocument, getType(), getWarehouseId()))
	            setNumberEditable();
		}

		// Unlike a new document (-1), an edited document carries null here.
		setDocType_docWh( null );
		return true;
	}
	
	@Override
	protected void generateDocumentNumber() throws Exception
	{
		// A number is only generated once a warehouse is set and there is a customer, or the type
		// is REM or Mw.
		if (((_customer != null || getType() == DocumentType.REM.getValue()) && getWarehouseId() != null) || 
				(getType() == DocumentType.Mw.getValue() && getWarehouseId() != null))
		{
        	DocNumerationRepository docNumerationDAO = new DocNumerationRepository(null);
        	pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber nr = docNumerationDAO.getNumber(_customer, DocumentCategory.WarehouseDocument, getType(), getWarehouseId(), getVisitDate(), null);
			setDocNumber(nr);
		}
	}
    
    @Override
    public boolean validateDocHeader()
    {
        boolean result = false;

        try
        {

            // The base header check must pass before the payment and blockade checks run.
            result = super.validateDocHeader();

            if (result) {
                if (DocumentStatus.getType(getStatus()) != DocumentStatus.KDocumentNotExists) {
                    // Only for existing documents whose linked trade document is not paid by cash.
                    // For example, payments of 50.00 against a gross of 49.99 leave 0.01, which
                    // fails validation.
                    if (_tradeDocument != null && !_tradeDocument.isPaidByCash())
                    {
                        double value = _tradeDocument.getWorthPayments().doubleValue() - getWorthGross().doubleValue();
                        value = SysUtils.zaokr(value, 2);

                        if (value >= 0.01)
                        {
                            this.setMessage(FieldMaxValueText);
                            return false;
                        }
                    }
                }
            }

            // bez dokumentu handlowego sprawdzana jest blokada klienta
            if (result && _tradeDocument == null) {
                StringBuffer errorMessage = new StringBuffer();

                // The blockade is checked against the create date, whereas createNewDocument uses
                // the visit date.
                result = checkCustomerBlockade(getCreateDate(), errorMessage);
                if (!result) {
                    setMessage(errorMessage.toString());
                }
            }
        }
        catch (Exception e)
        {
            // Any exception makes validation fail and is passed to ExceptionHandler instead of
            // propagating.
            result = false;
            ExceptionHandler.handleException(e);
        }

        return result;
    }
    
    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception {
    	
    	List<Behavior> behaviors = null;
    	
    	// On saved documents the warehouse, customer, document type, price form and target
    	// warehouse are locked. Remarks and issue date are also locked when the document is
    	// read-only.
    	if(getState() != EntityState.New)
    	{
        	if(propertyName.equals("WarehouseId") || propertyName.equals("CustomerId") || 
        			propertyName.equals("DocType_docWh") || propertyName.equals("PriceForm_docWh") || 
        					propertyName.equals("TargetWarehouseId")) {
        		
				behaviors = new ArrayList<Behavior>();
    			
    			Behavior bh = new Behavior();
    			bh.setBehaviorType(BehaviorType.ReadOnly);
    			bh.setValue(true);
    			behaviors.add(bh);
        	}
        	
        	if(isReadOnly())
        	{
        		if(propertyName.equals("Remarks") || propertyName.equals("IssueDate"))
        		{
        			behaviors = new ArrayList<Behavior>();
        			
        			Behavior bh = new Behavior();
        			bh.setBehaviorType(BehaviorType.ReadOnly);
        			bh.setValue(true);
        			behaviors.add(bh);
        		}       		
        	}
    	}
    	else if (getState() == EntityState.New)
    	{
    		if (propertyName.equals("PriceForm_docWh"))
    		{
    			behaviors = new ArrayList<Behavior>();

    			Behavior bh1 = new Behavior();
    			bh1.setBehaviorType(BehaviorType.ReadOnly);
    			Behavior bh2 = new Behavior();
    			bh2.setBehaviorType(BehaviorType.Required);
    			
    			// A Faktura document type makes PriceForm_docWh editable and required; any other
    			// type makes it read-only and optional.
    			if (getDocType_docWh().intValue() == DocumentType.Faktura.getValue())
    			{
       	  			bh1.setValue(false);
       	  			bh2.setValue(true);
    			}
       	  		else
       	  		{
       	  			bh1.setValue(true);
       	  			bh2.setValue(false);
       	  		}
    			
    			behaviors.add(bh1);
    			behaviors.add(bh2);
    		}
    		else if (propertyName.equals("WarehouseId"))
    		{
    			// On a new document the warehouse is only locked when it is a copy, because
    			// copyFrom checks details against the source warehouse.
    			if (isCopyDocument())
    			{
        			behaviors = new ArrayList<Behavior>();
        			
        			Behavior bh = new Behavior();
        			bh.setBehaviorType(BehaviorType.ReadOnly);
        			bh.setValue(true);
        			behaviors.add(bh);
    			}
    		}	
    	}
    	
    	// This replaces any behaviour set above. RouteKindId is editable only on a new document
    	// that already has a customer.
    	if(propertyName.equals("RouteKindId"))
    	{
			behaviors = new ArrayList<Behavior>();
			
			Behavior bh = new Behavior();
			bh.setBehaviorType(BehaviorType.ReadOnly);
			bh.setValue(getState() != EntityState.New || _customer == null ? true : false);
			behaviors.add(bh);
		}
    	    	
		// When no rule here applies, the base class decides.
		return (behaviors == null) ? super.getBehaviors(propertyName) : new PropertyBehavior(propertyName, behaviors);
    }
	
	public static Document find(int documentId) throws Exception 
	{
        // Looks up the document in the warehouse-document context.
        return Document.find(documentId, DocumentContextType.WarehouseDocument);
    }
	
	 @Override
	 public boolean copyFrom(Integer documentId) throws Exception {

	        boolean result = true;
	        this.doCopy = true;
	        mSourceDocument = Document.find(documentId.intValue(), DocumentContextType.WarehouseDocument);

	        // Copying is refused when the user's assignment to the source warehouse is read-only;
	        // the warehouse name is added to the message only if the warehouse is found.
	        if (ResourceAssignment.IsReadOnly(AppCardIdentifier.Warehouse, mSourceDocument.getWarehouseId()) == true) 
	        {
	            Warehouse warehouse = Warehouse.find(mSourceDocument.getWarehouseId());
	            if (warehouse != null) setMessage("Nie masz uprawnie\u0144 do wystawiania dokument\u00f3w z magazynu " + warehouse.getName());
	            result = false;
	        } 
	        else 
	        {
	            StringBuffer errorMessage = new StringBuffer();
	            AccessDefinitionRepository accessDefinitionRepo = new AccessDefinitionRepository(null);
	            // The user needs permission to add documents of the source document's type.
	            if (accessDefinitionRepo.CheckAccessDefinition(DocumentType.getType(mSourceDocument.getType().intValue()), AccessRange.KDodawanie, null, errorMessage)) 
	            {
	                setCreateDate(new Date());
	                
	                this.setType(mSourceDocument.getType());
	                this.setSubType(mSourceDocument.getSubType());
	                this.setDiscountMode(Cloner.clone(mSourceDocument.getDiscountMode()));
	                this.setWarehouseId(Cloner.clone(mSourceDocument.getWarehouseId()));
	                this.setCustomerId(Cloner.clone(mSourceDocument.getCustomerId()));
	                this.setDiscount(Cloner.clone(mSourceDocument.getDiscount()));
	                this.setPriceForm(Cloner.clone(mSourceDocument.getPriceForm()));

	                if ((mSourceDocument.getDocumentDetailsList() != null)) 
	                {
	                    // Existing details are cleared before the source details are checked, so a
	                    // refused copy leaves this document with none.
	                    this.clearDocumentDetailsList();
	                    ProductWarehouse wh;
	                    List<DocumentDetail> details = new ArrayList<DocumentDetail>();
	                    boolean stopCreating = false;
	                    
	                    
	                    // Every source product must have a ProductWarehouse entry for this
	                    // document's warehouse. The first product that does not stops the loop,
	                    // and no details are added.
	                    for (DocumentDetail dd : mSourceDocument.getDocumentDetailsList())
                    	{
	                    	wh = ProductWarehouse.find(dd.getProductUniqueId());
	                    	
	                    	if (wh == null || wh.getWarehouseId().compareTo(this.getWarehouseId()) != 0)
	                    	{
	                    		stopCreating = true;
	                    		break;
	                    	}
	                        DocumentWarehouseDetail warehouseDetail = new DocumentWarehouseDetail(dd.getProductUniqueId(), null);
	                        warehouseDetail.initialize(this, getVisitDate(), false);
	                        warehouseDetail.setUnitId(Cloner.clone(dd.getUnitId()));
	                        warehouseDetail.setUserQuantity(Cloner.clone(dd.getUserQuantity()));
	                        // The price form copied from the source decides whether the net or the
	                        // gross price is carried over.
	                        if (getPriceForm().intValue() == PriceForm.KNetto.getValue())
	                        	warehouseDetail.setNetPrice(Cloner.clone(dd.getNetPrice()));
	                        else
	                        	warehouseDetail.setGrossPrice(Cloner.clone(dd.getGrossPrice()));
	                        
	                        warehouseDetail.setDiscount(Cloner.clone(dd.getDiscount()));
	                        details.add(warehouseDetail);
	                    }
	                    
	                    if (stopCreating == true)
                    	{
	                    	setMessage("Ten dokument nie mo\u017ce by\u0107 skopiowany.");
	                    	result = false;
                    	}
	                    else
	                    	this.addAllDetails(details);
	                }
	            }
	            else 
	            {
	                setMessage(errorMessage.toString());
	                result = false;
	            }
	        }
	        this.doCopy = false;
	        return result;
	    }

    @Override
    public Integer getDeliveryAddressId() {
        return _deliveryAddressId;
    }

    @Override
    public void setDeliveryAddressId(Integer deliveryAddressId) {
        _deliveryAddressId = deliveryAddressId;
    }

    @Override
    public boolean askExtraQuestion() {
        return false;
    }
}
