/*
 * Holds one product's price in one price list: the list's name plus net price, gross price and
 * discount as BigDecimal. The identity is composite, ProductUniqueId and PriceId, and find builds
 * the same two-part key to ask the price repository. A price is therefore addressed only by both
 * ids together.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.product.ProductPriceRepository;

/**
 * The price of a product (by ProductUniqueId, in its base unit) in one price list (dbo_ProductPrice).
 */
public class ProductPrice extends BasePersistanceEntityElement
{
	private static final Entity _entity = new Entity(EntityType.ProductPrice.getValue());

	private Integer _productUniqueId;
	private Integer _priceId;
	private String _priceName;
	/**
	 * Stored exactly as given; no rounding or scale is applied here.
	 */
	private BigDecimal _netPrice;
	private BigDecimal _grossPrice;
	private BigDecimal _discount;

	public ProductPrice(Integer productUniqueId, Integer priceId, String priceName, BigDecimal netPrice, BigDecimal grossPrice, BigDecimal discount)
	{
		super(_entity);
		// With a two-value identity, one product in two price lists gives two distinct elements,
		// e.g. product 7 with price ids 1 and 2.
		EntityIdentity identity = new EntityIdentity();
		identity.addValue("ProductUniqueId", productUniqueId);
		identity.addValue("PriceId", priceId);
		super.setIdentity(identity);
		_productUniqueId = productUniqueId;
		_priceId = priceId;
		_priceName = priceName;
		_netPrice = netPrice;
		_grossPrice = grossPrice;
		_discount = discount;
	}

	/**
	 * Null when the product has no price in that price list.
	 */
	public static ProductPrice find(Integer productUniqueId, Integer priceId) throws Exception
	{
		EntityIdentity identity = new EntityIdentity();
		identity.addValue("ProductUniqueId", productUniqueId);
		identity.addValue("PriceId", priceId);
		// Uses the same key names as the constructor, with productUniqueId first and priceId
		// second.
		return (ProductPrice) new ProductPriceRepository(null).find(identity);
	}

	public Integer getProductUniqueId()
	{
		return _productUniqueId;
	}

	public Integer getPriceId()
	{
		return _priceId;
	}

	public String getPriceName()
	{
		return _priceName;
	}

	public BigDecimal getNetPrice()
	{
		return _netPrice;
	}

	public BigDecimal getGrossPrice()
	{
		return _grossPrice;
	}

	/**
	 * The discount (negative) or markup (positive), in percent, that goes with this price.
	 */
	public BigDecimal getDiscount()
	{
		return _discount;
	}
}
