/*
 * Editable value of one attribute for one element. The constructor makes the key (AttributeId,
 * SourceId) the entity identity, and setValue raises the "Value" change and marks the entity
 * modified. AttributeBL looks values up by the same two-part key.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Value of one attribute for one source element (customer, document line...), kept as text
 * (dbo_AttributeValue row, key AttributeId + SourceId). The edit controls bind the property
 * "Value".
 */
public class AttributeValue extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.AttributeValue.getValue());

	private Integer _attributeId;
	private Integer _sourceId;
	private String _value;

	public AttributeValue(Integer attributeId, Integer sourceId, String value)
	{
		super(_entity);
		// The key order, AttributeId then SourceId, matches the key AttributeBL builds for find.
		EntityIdentity identity = new EntityIdentity("AttributeId", attributeId);
		identity.addValue("SourceId", sourceId);
		super.setIdentity(identity);
		this._attributeId = attributeId;
		this._sourceId = sourceId;
		this._value = value;
	}

	public Integer getAttributeId()
	{
		return _attributeId;
	}

	public Integer getSourceId()
	{
		return _sourceId;
	}

	/**
	 * Sets the owner's id, e.g. of a customer saved after its values were entered.
	 */
	public void setSourceId(Integer sourceId)
	{
		// Only the field changes: no property change is raised and the entity is not marked
		// modified.
		this._sourceId = sourceId;
	}

	public String getValue()
	{
		return _value;
	}

	public void setValue(String value) throws Exception
	{
		this._value = value;
		// The change is raised with the new value before modified is called.
		onPropertyChange("Value", value);
		modified();
	}
}
