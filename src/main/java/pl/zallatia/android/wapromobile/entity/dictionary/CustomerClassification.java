/*
 * Holds a customer classification's id and name as a dictionary element keyed by ClassificationId.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Customer classification (dbo_CustomerClassification row).
 */
public class CustomerClassification extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.CustomerClassification.getValue());

	private Integer _classificationId;
	private String _name;

	public CustomerClassification(Integer classificationId, String name)
	{
		super(_entity);
		// The identity uses the same id as the field; neither can change after construction, since
		// there are no setters.
		super.setIdentity(new EntityIdentity("ClassificationId", classificationId));
		this._classificationId = classificationId;
		this._name = name;
	}

	public Integer getClassificationId()
	{
		return _classificationId;
	}

	public String getName()
	{
		return _name;
	}

}
