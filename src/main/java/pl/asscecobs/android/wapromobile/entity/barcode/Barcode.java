/*
 * Entity for one product barcode: the constructor passes the shared barcode entity type to the
 * base class, registers the id under the key BarcodeId as the identity, and stores the remaining
 * columns, of which the product, unit, default quantity and description can be read back.
 */
package pl.asscecobs.android.wapromobile.entity.barcode;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * A barcode of a product (dbo_Barcode), found through repository/product/BarcodeRepository. A
 * UnitId of 0 or -1 means the product's own unit; DefQuantity is the quantity one scan adds.
 * (The package name is the one its callers import.)
 */
public class Barcode extends BasePersistanceEntityElement
{
	/**
	 * One Entity instance shared by every Barcode.
	 */
	private static final Entity _entity = new Entity(EntityType.Barcode.getValue());

	private Integer _barcodeId;
	private String _warId;
	private String _barcode;
	private Integer _productId;
	private Integer _unitId;
	private Double _defQuantity;
	private String _description;

	public Barcode(Integer barcodeId, String warId, String barcode, Integer productId, Integer unitId, Double defQuantity, String description)
	{
		super(_entity);
		// The identity is built from the constructor argument once; setUnitId changes only the
		// stored unit, never the identity.
		super.setIdentity(new EntityIdentity("BarcodeId", barcodeId));
		_barcodeId = barcodeId;
		_warId = warId;
		_barcode = barcode;
		_productId = productId;
		_unitId = unitId;
		_defQuantity = defQuantity;
		_description = description;
	}

	public Integer getProductId()
	{
		return _productId;
	}

	public Integer getUnitId()
	{
		return _unitId;
	}

	public void setUnitId(Integer unitId)
	{
		_unitId = unitId;
	}

	public Double getDefQuantity()
	{
		return _defQuantity;
	}

	public String getDescription()
	{
		return _description;
	}
}
