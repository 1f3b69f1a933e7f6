/*
 * Read-only value holder: the constructor sets the ParameterId as the element's identity together
 * with the name and the text value, and nothing changes them afterwards.
 */
package pl.zallatia.android.wapromobile.entity.parameter;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * One parameter of the application (dbo_Parameter); its id is a ParameterType value and its value
 * is kept as text.
 */
public class Parameter extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.Parameter.getValue());

	private Integer _parameterId;
	private String _name;
	private String _parameterValue;

	public Parameter(Integer parameterId, String name, String parameterValue)
	{
		super(_entity);
		// The identity holds ParameterId alone, so one element stands for one parameter row, and
		// ParameterType.getType maps that id back to its constant.
		super.setIdentity(new EntityIdentity("ParameterId", parameterId));
		_parameterId = parameterId;
		_name = name;
		_parameterValue = parameterValue;
	}

	public Integer getParameterId()
	{
		return _parameterId;
	}

	public String getName()
	{
		return _name;
	}

	public String getParameterValue()
	{
		return _parameterValue;
	}
}
