/*
 * Base for entity elements. It keeps the entity descriptor, the key and the state, and lazily
 * creates one PropertyChangeHandler through which the protected notify methods reach bound
 * controls. Subclasses override getValidateInfo and getBehaviors to supply rules. The state starts
 * as New and changes only through setState.
 */
package ZallaTia.Common.Entity;

import ZallaTia.Common.Validation.PropertyBehavior;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;

/**
 * Base of the entity elements: the entity descriptor, the key, the persistence state (New until
 * stored), and the property changes, validations and behaviors that bound controls follow.
 */
public class EntityElement implements IEntityElement
{
	private final Entity _entity;
	private EntityIdentity _identity;
	private EntityState _state = EntityState.New;
	/**
	 * The field is transient, so it is not serialized. A deserialized element starts with null
	 * here, and getPropertyHandler then makes a new handler without the old bindings.
	 */
	private transient PropertyChangeHandler _propertyChangeHandler;

	public EntityElement(Entity entity)
	{
		_entity = entity;
	}

	@Override
	public Entity getEntity()
	{
		return _entity;
	}

	@Override
	public EntityIdentity getIdentity()
	{
		return _identity;
	}

	public void setIdentity(EntityIdentity identity)
	{
		_identity = identity;
	}

	@Override
	public EntityState getState()
	{
		return _state;
	}

	@Override
	public void setState(EntityState state)
	{
		_state = state;
	}

	public PropertyChangeHandler getPropertyHandler()
	{
		// A handler owned by another element is replaced rather than shared, so this element's
		// notifications never reach controls bound to a different element.
		if (_propertyChangeHandler == null || _propertyChangeHandler.getOwner() != this)
		{
			// A clone starts without the bindings of its original.
			_propertyChangeHandler = new PropertyChangeHandler(this);
		}
		return _propertyChangeHandler;
	}

	/**
	 * Passes the new value of a property to the controls bound to it.
	 */
	protected void onPropertyChange(String propertyName, Object newValue)
	{
		// Every notification goes through getPropertyHandler, so a handler exists even when
		// nothing has been bound yet.
		getPropertyHandler().firePropertyChange(propertyName, newValue);
	}

	/**
	 * Passes changed behaviors of a property (read only, required) to the controls bound to it.
	 */
	protected void onPropertyBehaviorChange(PropertyBehavior propertyBehavior)
	{
		getPropertyHandler().firePropertyBehaviorChange(propertyBehavior);
	}

	/**
	 * True when a control is bound to the property; validations run only for bound properties.
	 */
	protected boolean isConnectionAvailable(String propertyName)
	{
		return getPropertyHandler().hasBindings(propertyName);
	}

	/**
	 * Validation of one property; the base has no rules and returns null.
	 */
	public PropertyValidation getValidateInfo(String propertyName) throws Exception
	{
		return null;
	}

	/**
	 * Behaviors of one property; the base imposes none and returns null.
	 */
	public PropertyBehavior getBehaviors(String propertyName) throws Exception
	{
		return null;
	}
}
