/*
 * Holds one unit of one product, keyed by both ids together; find reads a stored row,
 * createFakeProductUnit builds one in memory, and clone copies the four values.
 */
package pl.zallatia.android.wapromobile.entity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;

/**
 * A unit in which a product is traded (dbo_ProductUnit): its conversion rate is the number of base
 * units in one such unit, e.g. 12 for a box of 12 pieces.
 */
public class ProductUnit extends BasePersistanceEntityElement implements Cloneable
{
	private static final Entity _entity = new Entity(EntityType.ProductUnit.getValue());

	private Integer _productUniqueId;
	private Integer _unitId;
	private BigDecimal _conversionRate;
	private Boolean _divisible;

	public ProductUnit(Integer productUniqueId, Integer unitId, BigDecimal conversionRate, Boolean divisible)
	{
		super(_entity);
		// The identity holds both ids, so two elements match only when product and unit are both
		// equal.
		EntityIdentity identity = new EntityIdentity();
		identity.addValue("ProductUniqueId", productUniqueId);
		identity.addValue("UnitId", unitId);
		super.setIdentity(identity);
		_productUniqueId = productUniqueId;
		_unitId = unitId;
		_conversionRate = conversionRate;
		_divisible = divisible;
	}

	public static ProductUnit find(Integer productUniqueId, Integer unitId) throws Exception
	{
		EntityIdentity identity = new EntityIdentity();
		identity.addValue("ProductUniqueId", productUniqueId);
		identity.addValue("UnitId", unitId);
		// Uses the same two-part key the constructor builds, in the same order, and casts the
		// repository result.
		return (ProductUnit) new ProductUnitRepository(null).find(identity);
	}

	/**
	 * Stands in for a unit that has no dbo_ProductUnit row (the product's own unit): rate 1, and
	 * divisible as the unit dictionary says (not divisible when the unit is unknown).
	 */
	public static ProductUnit createFakeProductUnit(Integer productUniqueId, Integer unitId) throws Exception
	{
		// Example: a null unitId skips the dictionary and gives a non-divisible unit at rate 1; a
		// known divisible unit gives rate 1 and divisible true.
		MeasureUnit measureUnit = unitId != null ? MeasureUnit.find(unitId) : null;
		boolean divisible = measureUnit != null && measureUnit.getDivisible();
		return new ProductUnit(productUniqueId, unitId, BigDecimal.ONE, divisible);
	}

	public Integer getProductUniqueId()
	{
		return _productUniqueId;
	}

	public Integer getUnitId()
	{
		return _unitId;
	}

	public BigDecimal getConversionRate()
	{
		return _conversionRate;
	}

	public boolean getDivisible()
	{
		// A null divisible flag counts as not divisible.
		return _divisible != null && _divisible;
	}

	@Override
	public Object clone()
	{
		// Goes through the constructor, so the copy gets a fresh base element carrying only these
		// four values; the same immutable BigDecimal rate is shared.
		return new ProductUnit(_productUniqueId, _unitId, _conversionRate, _divisible);
	}
}
