/*
 * Immutable record of a shipping company that registers its id as the entity identity under the
 * column name ShippingCompanyId. The tracking template is returned exactly as stored; this class
 * does not replace {NUMER}.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * A shipping company an order is sent with (dbo_ShippingCompany).
 */
public class ShippingCompany extends BasePersistanceEntityElement
{
	/**
	 * One Entity descriptor, built from the ShippingCompany entity type, is shared by all
	 * instances.
	 */
	private static final Entity _entity = new Entity(EntityType.ShippingCompany.getValue());

	/**
	 * All fields are final and set only by the constructor.
	 */
	private final Integer _shippingCompanyId;
	private final String _name;
	private final String _urlTracking;

	/**
	 * urlTracking is the address of the parcel tracking page; "{NUMER}" in it stands for the
	 * parcel's number.
	 */
	public ShippingCompany(Integer shippingCompanyId, String name, String urlTracking)
	{
		super(_entity);
		setIdentity(new EntityIdentity("ShippingCompanyId", shippingCompanyId));
		_shippingCompanyId = shippingCompanyId;
		_name = name;
		_urlTracking = urlTracking;
	}

	public Integer getShippingCompanyId()
	{
		return _shippingCompanyId;
	}

	public String getName()
	{
		return _name;
	}

	public String getUrlTracking()
	{
		return _urlTracking;
	}
}
