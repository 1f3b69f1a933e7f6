/*
 * Maps each property name to the bindings registered under it, in the order they were added.
 * Binding adds and removes itself, and the owner calls firePropertyChange or
 * firePropertyBehaviorChange to reach the bindings of one property.
 */
package ZallaTia.Common.Validation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects the properties of one object (an entity element or a control) with the bindings
 * attached to them, and passes value and behavior changes of a property to those bindings.
 */
public class PropertyChangeHandler
{
	private final Object _owner;
	private final Map<String, List<Binding>> _bindings = new LinkedHashMap<>();

	public PropertyChangeHandler(Object owner)
	{
		_owner = owner;
	}

	public Object getOwner()
	{
		return _owner;
	}

	public void addBinding(String propertyName, Binding binding)
	{
		List<Binding> list = _bindings.get(propertyName);
		if (list == null)
		{
			list = new ArrayList<>();
			_bindings.put(propertyName, list);
		}
		// Binding does not override equals, so this skips only the very same binding object
		// registered twice.
		if (!list.contains(binding))
			list.add(binding);
	}

	public void removeBinding(String propertyName, Binding binding)
	{
		List<Binding> list = _bindings.get(propertyName);
		if (list != null)
		{
			list.remove(binding);
			// Empty lists are dropped so that hasBindings answers false once the last binding
			// leaves.
			if (list.isEmpty())
				_bindings.remove(propertyName);
		}
	}

	/**
	 * True when at least one binding is connected to the property.
	 */
	public boolean hasBindings(String propertyName)
	{
		List<Binding> list = _bindings.get(propertyName);
		return list != null && !list.isEmpty();
	}

	public void firePropertyChange(String propertyName, Object newValue)
	{
		List<Binding> list = _bindings.get(propertyName);
		if (list != null)
		{
			// A copy, because a binding may be cleared while the change is passed on.
			for (Binding binding : new ArrayList<>(list))
			{
				// The owner is passed as sender, and Binding compares it with its source and
				// target to choose the direction.
				binding.propertyChanged(_owner, propertyName, newValue);
			}
		}
	}

	public void firePropertyBehaviorChange(PropertyBehavior propertyBehavior)
	{
		if (propertyBehavior == null)
			return;

		List<Binding> list = _bindings.get(propertyBehavior.getPropertyName());
		if (list != null)
		{
			for (Binding binding : new ArrayList<>(list))
			{
				// Bindings are reached in the order they were added, each checking its own
				// connection first.
				binding.applyBehavior(propertyBehavior);
			}
		}
	}
}
