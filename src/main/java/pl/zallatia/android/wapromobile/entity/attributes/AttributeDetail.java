/*
 * Read-only choice row. The constructor sets all fields and registers AttributeDetailId as the
 * identity, and AttributeBL finds a choice by that key to show its name.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * One choice of a Choice attribute (dbo_AttributeDetail row). The value stored for the attribute
 * is the AttributeDetailId of the choice.
 */
public class AttributeDetail extends BasePersistanceEntityElement
{
	/**
	 * Shared Entity for every AttributeDetail, tagged with the AttributeDetail entity type.
	 */
	private final static Entity _entity = new Entity(EntityType.AttributeDetail.getValue());

	private Integer _attributeDetailId;
	/**
	 * Kept from the constructor; no getter exposes it.
	 */
	private Integer _attributeId;
	private String _name;

	public AttributeDetail(Integer attributeDetailId, Integer attributeId, String name)
	{
		super(_entity);
		super.setIdentity(new EntityIdentity("AttributeDetailId", attributeDetailId));
		this._attributeDetailId = attributeDetailId;
		this._attributeId = attributeId;
		this._name = name;
	}

	public Integer getAttributeDetailId()
	{
		return _attributeDetailId;
	}

	public String getName()
	{
		return _name;
	}
}
