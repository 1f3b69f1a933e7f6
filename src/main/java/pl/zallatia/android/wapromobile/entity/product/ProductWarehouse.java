/*
 * Holds one product's warehouse row together with its product card. Everything is read-only except
 * the warehouse id, whose setter marks the element modified. find loads by ProductUniqueId, and
 * clone rebuilds through the constructor.
 */
package pl.zallatia.android.wapromobile.entity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.product.ProductWarehouseRepository;

/**
 * A product in one warehouse (dbo_ProductWarehouse), keyed by ProductUniqueId: stock, units,
 * purchase prices and the default price list.
 */
public class ProductWarehouse extends BasePersistanceEntityElement implements Cloneable
{
	private static final Entity _entity = new Entity(EntityType.ProductWarehouse.getValue());

	/**
	 * The only key part: ProductId and WarehouseId are plain values, so two elements with the same
	 * unique id share one identity even with different warehouses.
	 */
	private Integer _productUniqueId;
	private Integer _productId;
	private Integer _warehouseId;
	/**
	 * Local stock and the reserved quantity are kept apart; this class never subtracts one from
	 * the other.
	 */
	private BigDecimal _localStock;
	private BigDecimal _localReserved;
	private Integer _unitId;
	private Integer _saleUnitId;
	private Integer _purchaseUnitId;
	private Integer _defaultPriceId;
	/**
	 * Net and gross purchase prices are stored as given; nothing here derives one from the other
	 * or from a tax rate.
	 */
	private BigDecimal _purchaseNetPrice;
	private BigDecimal _purchaseGrossPrice;
	private BigDecimal _minMarkUp;
	/**
	 * Whatever the constructor received, null included; nothing loads it later.
	 */
	private Product _product;

	public ProductWarehouse(Integer productUniqueId, Integer productId, Integer warehouseId, BigDecimal localStock, BigDecimal localReserved,
							Integer unitId, Integer saleUnitId, Integer purchaseUnitId, Integer defaultPriceId, BigDecimal purchaseNetPrice,
							BigDecimal purchaseGrossPrice, BigDecimal minMarkUp, Product product)
	{
		super(_entity);
		super.setIdentity(new EntityIdentity("ProductUniqueId", productUniqueId));
		_productUniqueId = productUniqueId;
		_productId = productId;
		_warehouseId = warehouseId;
		_localStock = localStock;
		_localReserved = localReserved;
		_unitId = unitId;
		_saleUnitId = saleUnitId;
		_purchaseUnitId = purchaseUnitId;
		_defaultPriceId = defaultPriceId;
		_purchaseNetPrice = purchaseNetPrice;
		_purchaseGrossPrice = purchaseGrossPrice;
		_minMarkUp = minMarkUp;
		_product = product;
	}

	/**
	 * Null when the product is in no warehouse under that id.
	 */
	public static ProductWarehouse find(Integer productUniqueId) throws Exception
	{
		// Looks up by ProductUniqueId only, the same key the constructor sets as identity.
		return (ProductWarehouse) new ProductWarehouseRepository(null).find(new EntityIdentity("ProductUniqueId", productUniqueId));
	}

	/**
	 * The product card, read together with the warehouse row.
	 */
	public Product getProduct()
	{
		return _product;
	}

	public Integer getProductUniqueId()
	{
		return _productUniqueId;
	}

	public Integer getProductId()
	{
		return _productId;
	}

	public Integer getWarehouseId()
	{
		return _warehouseId;
	}

	public void setWarehouseId(Integer warehouseId) throws Exception
	{
		_warehouseId = warehouseId;
		// Marks the element modified after the change so the new warehouse is written on the next
		// persist; the identity stays the same.
		modified();
	}

	public BigDecimal getLocalStock()
	{
		return _localStock;
	}

	public BigDecimal getLocalReserved()
	{
		return _localReserved;
	}

	public Integer getUnitId()
	{
		return _unitId;
	}

	public Integer getSaleUnitId()
	{
		return _saleUnitId;
	}

	public Integer getPurchaseUnitId()
	{
		return _purchaseUnitId;
	}

	public Integer getDefaultPriceId()
	{
		return _defaultPriceId;
	}

	public BigDecimal getPurchaseNetPrice()
	{
		return _purchaseNetPrice;
	}

	public BigDecimal getPurchaseGrossPrice()
	{
		return _purchaseGrossPrice;
	}

	public BigDecimal getMinMarkUp()
	{
		return _minMarkUp;
	}

	/**
	 * A copy sharing the (read-only) product card.
	 */
	@Override
	public Object clone()
	{
		// Built through the constructor, so the copy has a fresh base element holding the same
		// BigDecimal values and the same Product object; changing the copy's warehouse id leaves
		// the original alone.
		ProductWarehouse copy = new ProductWarehouse(_productUniqueId, _productId, _warehouseId, _localStock, _localReserved, _unitId, _saleUnitId,
				_purchaseUnitId, _defaultPriceId, _purchaseNetPrice, _purchaseGrossPrice, _minMarkUp, _product);
		return copy;
	}
}
