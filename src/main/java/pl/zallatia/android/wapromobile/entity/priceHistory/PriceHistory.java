/*
 * Holds one price history entry whose price and date can be updated, each change marking the
 * element modified for the next save.
 */
package pl.zallatia.android.wapromobile.entity.priceHistory;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The last net price at which a product was sold on a trade document, with its date
 * (dbo_PriceHistory). Kept only in the Start version.
 */
public class PriceHistory extends BasePersistanceEntityElement
{
	private static final Entity _entity = new Entity(EntityType.PriceHistory.getValue());

	private Integer _priceHistoryId;
	private Integer _documentId;
	private Integer _productUniqueId;
	private BigDecimal _price;
	private Date _date;

	/**
	 * A null id marks a new entry; the repository draws the id on insert.
	 */
	public PriceHistory(Integer priceHistoryId, Integer documentId, Integer productUniqueId, BigDecimal price, Date date)
	{
		super(_entity);
		// With a null id the identity holds null until setPriceHistoryId replaces it.
		super.setIdentity(new EntityIdentity("PriceHistoryId", priceHistoryId));
		_priceHistoryId = priceHistoryId;
		_documentId = documentId;
		_productUniqueId = productUniqueId;
		_price = price;
		_date = date;
	}

	public Integer getPriceHistoryId()
	{
		return _priceHistoryId;
	}

	/**
	 * Rebuilds the identity from the new id so the key follows the field; unlike the price and
	 * date setters it does not mark the element modified.
	 */
	public void setPriceHistoryId(Integer priceHistoryId)
	{
		_priceHistoryId = priceHistoryId;
		super.setIdentity(new EntityIdentity("PriceHistoryId", priceHistoryId));
	}

	public Integer getDocumentId()
	{
		return _documentId;
	}

	public Integer getProductUniqueId()
	{
		return _productUniqueId;
	}

	public BigDecimal getPrice()
	{
		return _price;
	}

	public void setPrice(BigDecimal price) throws Exception
	{
		_price = price;
		// Called after the assignment so the change is recorded for the next persist; setDate
		// keeps the same order.
		modified();
	}

	public Date getDate()
	{
		return _date;
	}

	public void setDate(Date date) throws Exception
	{
		_date = date;
		modified();
	}
}
