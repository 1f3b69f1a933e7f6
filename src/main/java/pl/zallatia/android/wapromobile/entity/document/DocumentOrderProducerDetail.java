/*
 * Read-only holder of one producer-order line. The constructor fills every field once and
 * registers the line id as the entity identity, and after that only getters give the values out.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * A line of an order to a producer (dbo_DocOrderProducerDetail): the product, its quantity and
 * unit that an order to the supplier copies (DocumentOrderBL.copyFromOrderProducer).
 */
public class DocumentOrderProducerDetail extends BasePersistanceEntityElement
{
	/**
	 * One Entity descriptor, built from the DocOrderProducerDetail entity type, is shared by every
	 * instance and handed to the base class.
	 */
	private static final Entity _entity = new Entity(EntityType.DocOrderProducerDetail.getValue());

	/**
	 * All fields are final, so a changed line needs a new instance.
	 */
	private final Integer _documentDetailId;
	private final Integer _documentId;
	private final Integer _productUniqueId;
	private final BigDecimal _quantity;
	private final Integer _unitId;
	private final String _remarks;

	public DocumentOrderProducerDetail(Integer documentDetailId, Integer documentId, Integer productUniqueId, BigDecimal quantity, Integer unitId,
			String remarks)
	{
		super(_entity);
		// The identity uses the column name DocumentDetailId and the same value that is stored in
		// _documentDetailId.
		setIdentity(new EntityIdentity("DocumentDetailId", documentDetailId));
		_documentDetailId = documentDetailId;
		_documentId = documentId;
		_productUniqueId = productUniqueId;
		_quantity = quantity;
		_unitId = unitId;
		_remarks = remarks;
	}

	public Integer getDocumentDetailId()
	{
		return _documentDetailId;
	}

	public Integer getDocumentId()
	{
		return _documentId;
	}

	public Integer getProductUniqueId()
	{
		return _productUniqueId;
	}

	public BigDecimal getQuantity()
	{
		return _quantity;
	}

	public Integer getUnitId()
	{
		return _unitId;
	}

	public String getRemarks()
	{
		return _remarks;
	}
}
