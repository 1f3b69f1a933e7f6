/*
 * Holds the header of an order placed with a producer, identified by DocumentId, together with a
 * list of its detail lines. Its data reaches it in three ways: the field-value constructor assigns
 * fields without notifications, the setters fire onPropertyChange and call modified in that order,
 * and the static find loads one through DocumentOrderProducerRepository. The detail list is only a
 * held reference: replacing it does not mark the header modified.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.document.DocumentOrderProducerRepository;

public class DocumentOrderProducer extends BasePersistanceEntityElement {

    /**
     * Assigned in the static block below, so every constructor that passes _entity sees it already
     * set.
     */
    private static final Entity _entity;

    private Integer _documentId;
    private String _numOrderProd;
    private Integer _customerId;
    private Date _orderDate;
    private Integer _paymentFormId;
    private Integer _paymentTerm;
    private Integer _status;
    private String _remarks;
    private String _techRemarks;
    private Integer _alertPointer;
    private Integer _warehouseId;

    /**
     * Package-private and starting empty, so getDetailList never returns null unless setDetailList
     * is given null.
     */
    List<DocumentOrderProducerDetail> _detailList = new ArrayList<DocumentOrderProducerDetail>();

    static{
        _entity = new Entity(EntityType.DocOrderProducer.getValue());
    }
    /**
     * Used by the field-value constructor with an identity built from DocumentId.
     */
    public DocumentOrderProducer(Entity entity, EntityIdentity entityIdentity){
        super(entity);
        super.setIdentity(entityIdentity);
    }

    public DocumentOrderProducer(Entity entity){
        super(entity);
    }

    public DocumentOrderProducer() throws Exception{
       this(_entity);
    }

    /**
     * The identity is built from documentId under the same key that find uses. _techRemarks has no
     * parameter here and stays null until setTechRemarks is called.
     */
    public DocumentOrderProducer(Integer documentId, String numOrderProd, Integer customerId, Date orderDate, Integer paymentFormId,
                                 Integer paymentTerm, Integer status, String remarks, Integer alertPointer, Integer warehouseId) {
        this(_entity, new EntityIdentity("DocumentId", documentId));
        this._documentId = documentId;
        this._numOrderProd = numOrderProd;
        this._customerId = customerId;
        this._orderDate = orderDate;
        this._paymentFormId = paymentFormId;
        this._paymentTerm = paymentTerm;
        this._status = status;
        this._remarks = remarks;
        this._alertPointer = alertPointer;
        this._warehouseId = warehouseId;
    }

    public Integer getDocumentId() {
        return _documentId;
    }

    /**
     * This changes the stored field and fires the notification; it makes no change of its own to
     * the identity set at construction.
     */
    public void setDocumentId(Integer documentId) throws Exception {
        this._documentId = documentId;
        onPropertyChange("DocumentId", documentId);
        modified();
    }

    public String getNumOrderProd() {
        return _numOrderProd;
    }

    public void setNumOrderProd(String numOrderProd) throws Exception {
        this._numOrderProd = numOrderProd;
        onPropertyChange("NumOrderProd", numOrderProd);
        modified();
    }

    public Integer getCustomerId() {
        return _customerId;
    }

    public void setCustomerId(Integer customerId) throws Exception {
        this._customerId = customerId;
        onPropertyChange("CustomerId", customerId);
        modified();
    }

    public Date getOrderDate() {
        return _orderDate;
    }

    public void setOrderDate(Date orderDate) throws Exception {
        this._orderDate = orderDate;
        onPropertyChange("OrderDate", orderDate);
        modified();
    }

    public Integer getPaymentFormId() {
        return _paymentFormId;
    }

    public void setPaymentFormId(Integer paymentFormId) throws Exception {
        this._paymentFormId = paymentFormId;
        onPropertyChange("PaymentFormId", paymentFormId);
        modified();
    }

    public Integer getPaymentTerm() {
        return _paymentTerm;
    }

    public void setPaymentTerm(Integer paymentTerm) throws Exception {
        this._paymentTerm = paymentTerm;
        onPropertyChange("PaymentTerm", paymentTerm);
        modified();
    }

    public Integer getStatus() {
        return _status;
    }

    public void setStatus(Integer status) throws Exception {
        this._status = status;
        onPropertyChange("Status", status);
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

    public String getTechRemarks() {
        return _techRemarks;
    }

    /**
     * Tech remarks are set only through this setter, since no constructor assigns them.
     */
    public void setTechRemarks(String techRemarks) throws Exception {
        this._techRemarks = techRemarks;
        onPropertyChange("TechRemarks", techRemarks);
        modified();
    }

    public Integer getAlertPointer() {
        return _alertPointer;
    }

    public void setAlertPointer(Integer alertPointer) throws Exception {
        this._alertPointer = alertPointer;
        onPropertyChange("AlertPointer", alertPointer);
        modified();
    }

    public Integer getWarehouseId() {
        return _warehouseId;
    }

    public void setWarehouseId(Integer warehouseId) throws Exception {
        this._warehouseId = warehouseId;
        onPropertyChange("WarehouseId", warehouseId);
        modified();
    }

    public List<DocumentOrderProducerDetail> getDetailList() {
        return _detailList;
    }

    /**
     * Swaps the list reference without onPropertyChange or modified, so header change tracking
     * does not see a change of details.
     */
    public void setDetailList(List<DocumentOrderProducerDetail> detailList) {
        this._detailList = detailList;
    }

    /**
     * Looks up the header by the DocumentId key and casts the repository's result. Detail lines
     * are not loaded here.
     */
    public static DocumentOrderProducer find(int documentId) throws Exception {
        DocumentOrderProducerRepository rep = new DocumentOrderProducerRepository(null);
        DocumentOrderProducer document = (DocumentOrderProducer) rep.find(new EntityIdentity("DocumentId", documentId));
        return document;
    }
}
