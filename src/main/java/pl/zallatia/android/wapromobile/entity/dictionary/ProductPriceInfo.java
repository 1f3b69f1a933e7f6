/*
 * Holds one immutable price choice: every field is final and set once by the constructor, so the
 * getters only read. clone builds a new instance from the same field values, so a copy and its
 * source share their BigDecimal and enum references, and neither kind can change.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;

/**
 * One entry of the price choice of a document line: a price (already in the line's unit) with its
 * discount and the kind of price it is. Built by CalculatedPrice.getPriceList.
 */
public class ProductPriceInfo implements Cloneable
{
	private final Integer _priceId;
	private final String _priceName;
	private final BigDecimal _netPrice;
	private final BigDecimal _grossPrice;
	private final BigDecimal _discount;
	private final CalculatedPriceType _priceType;

	public ProductPriceInfo(Integer priceId, String priceName, BigDecimal netPrice, BigDecimal grossPrice, BigDecimal discount, CalculatedPriceType priceType)
	{
		_priceId = priceId;
		_priceName = priceName;
		_netPrice = netPrice;
		_grossPrice = grossPrice;
		_discount = discount == null ? BigDecimal.ZERO : discount;
		_priceType = priceType;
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
	 * Never null: zero when the price carries no discount.
	 */
	public BigDecimal getDiscount()
	{
		return _discount;
	}

	public CalculatedPriceType getPriceType()
	{
		return _priceType;
	}

	@Override
	public Object clone()
	{
		// The constructor runs again with the stored values; the discount passed is already
		// non-null, so it is kept as it is.
		return new ProductPriceInfo(_priceId, _priceName, _netPrice, _grossPrice, _discount, _priceType);
	}
}
