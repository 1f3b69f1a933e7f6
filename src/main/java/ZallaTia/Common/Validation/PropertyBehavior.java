/*
 * Names a property and carries its Behavior list; a null list becomes an empty one, while a given
 * list is kept as the same object, not copied.
 */
package ZallaTia.Common.Validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The behaviors an entity element imposes on one of its properties.
 */
public class PropertyBehavior
{
	private final String _propertyName;
	private final List<Behavior> _behaviors;

	public PropertyBehavior(String propertyName, List<Behavior> behaviors)
	{
		_propertyName = propertyName;
		_behaviors = behaviors != null ? behaviors : new ArrayList<Behavior>();
	}

	public String getPropertyName()
	{
		return _propertyName;
	}

	public List<Behavior> getBehaviors()
	{
		return _behaviors;
	}
}
