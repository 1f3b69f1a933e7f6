/*
 * Mutable pair of a BehaviorType and an untyped value; both are null until their setters run.
 */
package ZallaTia.Common.Validation;

/**
 * One behavior of a property, e.g. ReadOnly = true.
 */
public class Behavior
{
	private BehaviorType _behaviorType;
	private Object _value;

	public BehaviorType getBehaviorType()
	{
		return _behaviorType;
	}

	public void setBehaviorType(BehaviorType behaviorType)
	{
		_behaviorType = behaviorType;
	}

	public Object getValue()
	{
		return _value;
	}

	public void setValue(Object value)
	{
		_value = value;
	}
}
