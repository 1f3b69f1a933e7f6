/*
 * Read-only holder of one attribute definition. The constructor fills every field and registers
 * AttributeId as the entity identity, and only getters follow, so the object keeps the values it
 * was built with. AttributeBL reads its id and type id to find and format the attribute's values.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Definition of an extra attribute of a card (dbo_Attribute row); read only on the device.
 */
public class Attribute extends BasePersistanceEntityElement
{
	/**
	 * One Entity instance is shared by all Attribute objects, tagged with the Attribute entity
	 * type.
	 */
	private final static Entity _entity = new Entity(EntityType.Attribute.getValue());

	private Integer _attributeId;
	private Integer _appCardId;
	private String _name;
	private Integer _attributeTypeId;
	private Integer _sequence;
	private Integer _required;

	public Attribute(Integer attributeId, Integer appCardId, String name, Integer attributeTypeId, Integer sequence, Integer required)
	{
		super(_entity);
		// AttributeId is the identity key, the same key name AttributeBL uses when it builds the
		// key of an AttributeValue.
		super.setIdentity(new EntityIdentity("AttributeId", attributeId));
		this._attributeId = attributeId;
		this._appCardId = appCardId;
		this._name = name;
		this._attributeTypeId = attributeTypeId;
		this._sequence = sequence;
		this._required = required;
	}

	public Integer getAttributeId()
	{
		return _attributeId;
	}

	public Integer getAppCardId()
	{
		return _appCardId;
	}

	public String getName()
	{
		return _name;
	}

	public Integer getAttributeTypeId()
	{
		return _attributeTypeId;
	}

	public Integer getSequence()
	{
		return _sequence;
	}

	/**
	 * 1 when a value is required.
	 */
	public Integer getRequired()
	{
		return _required;
	}
}
