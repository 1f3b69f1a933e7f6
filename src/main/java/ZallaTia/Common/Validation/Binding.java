/*
 * Keeps a source property and a control property in step through reflection. The constructor
 * registers this binding with the PropertyChangeHandler of each side, copies the source value to
 * the control and applies the source's behaviors. After that, a handler calls propertyChanged when
 * its owner reports a change, and firePropertyBehaviorChange calls applyBehavior. The _updating
 * flag stops the echo that each write causes. clearBinding detaches both handlers, after which
 * every entry point does nothing.
 */
package ZallaTia.Common.Validation;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * Two-way connection of a source property (of an entity element, or of a control) with a
 * property of a control. Properties are reached through their getters and setters: "Name" means
 * getName()/isName() and setName(value). On creation the control takes the source value and the
 * source's behaviors; afterwards each side's change is written to the other side.
 */
public class Binding
{
	private final Object _source;
	private final IBindingSupport _target;
	private final String _sourceProperty;
	private final String _targetProperty;

	/**
	 * Set while a value is being written to one side, so the change that side reports back is not
	 * written again.
	 */
	private boolean _updating;
	/**
	 * True from construction until clearBinding; while it is false, propertyChanged, applyBehavior
	 * and getValidationInfo return without acting.
	 */
	private boolean _connected;

	public Binding(Object source, IBindingSupport target, String sourceProperty, String targetProperty)
	{
		_source = source;
		_target = target;
		_sourceProperty = sourceProperty;
		_targetProperty = targetProperty;

		// A side without a handler never reports changes, so the binding only writes to it.
		PropertyChangeHandler sourceHandler = getHandler(_source);
		if (sourceHandler != null)
			sourceHandler.addBinding(_sourceProperty, this);
		if (_target != null && _target.getPropertyHandler() != null)
			_target.getPropertyHandler().addBinding(_targetProperty, this);
		_connected = true;

		// A failure in the first copy goes to ExceptionHandler instead of being thrown, so the
		// binding stays registered on both sides.
		try
		{
			if (_source != null && _target != null)
			{
				writeProperty(_target, _targetProperty, readProperty(_source, _sourceProperty));
				// Behaviors come only from entity element sources; a control source supplies none
				// here.
				if (_source instanceof EntityElement)
					applyBehavior(((EntityElement) _source).getBehaviors(_sourceProperty));
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	public Object getSource()
	{
		return _source;
	}

	public boolean isConnected()
	{
		return _connected;
	}

	/**
	 * Validation of the source property by its entity element; null when the source is no entity
	 * element or reports nothing for the property.
	 */
	public PropertyValidation getValidationInfo() throws Exception
	{
		if (_connected && _source instanceof EntityElement)
			return ((EntityElement) _source).getValidateInfo(_sourceProperty);
		return null;
	}

	/**
	 * Disconnects both sides; the binding passes no more changes.
	 */
	public void clearBinding()
	{
		if (!_connected)
			return;

		PropertyChangeHandler sourceHandler = getHandler(_source);
		if (sourceHandler != null)
			sourceHandler.removeBinding(_sourceProperty, this);
		if (_target != null && _target.getPropertyHandler() != null)
			_target.getPropertyHandler().removeBinding(_targetProperty, this);
		_connected = false;
	}

	/**
	 * Called by a property change handler: a change of the source is written to the control, a
	 * change of the control to the source.
	 */
	void propertyChanged(Object sender, String propertyName, Object newValue)
	{
		if (!_connected || _updating)
			return;

		// Example: the control reports Text "12" and the source setter runs; the entity then
		// reports its own change back to this binding while _updating is set, and that echo is
		// dropped.
		_updating = true;
		try
		{
			// Senders are compared by identity with the owners the handlers pass in, and the
			// property name must also match the one bound on that side.
			if (sender == _source && propertyName.equals(_sourceProperty))
				writeProperty(_target, _targetProperty, newValue);
			else if (sender == _target && propertyName.equals(_targetProperty))
				writeProperty(_source, _sourceProperty, newValue);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
		finally
		{
			// Cleared in finally, so a failing write does not block later changes.
			_updating = false;
		}
	}

	/**
	 * Applies the behaviors of the source property to the control: ReadOnly disables it, Required
	 * marks it required.
	 */
	void applyBehavior(PropertyBehavior propertyBehavior)
	{
		if (!_connected || propertyBehavior == null || _target == null)
			return;

		for (Behavior behavior : propertyBehavior.getBehaviors())
		{
			// A null or non-Boolean value counts as false, so ReadOnly with such a value enables
			// the control.
			boolean value = Boolean.TRUE.equals(behavior.getValue());
			// Other behavior types, and targets lacking the needed interface, are skipped.
			if (behavior.getBehaviorType() == BehaviorType.ReadOnly && _target instanceof IControl)
				((IControl) _target).setEnabled(!value);
			else if (behavior.getBehaviorType() == BehaviorType.Required && _target instanceof IControlExtensionSupport)
				((IControlExtensionSupport) _target).setRequired(value);
		}
	}

	private static PropertyChangeHandler getHandler(Object owner)
	{
		// EntityElement is checked first, so an object that is both uses the entity element's
		// handler.
		if (owner instanceof EntityElement)
			return ((EntityElement) owner).getPropertyHandler();
		if (owner instanceof IBindingSupport)
			return ((IBindingSupport) owner).getPropertyHandler();
		return null;
	}

	private static Object readProperty(Object owner, String propertyName) throws Exception
	{
		// getMethods covers public methods, inherited ones included; a zero-argument get method is
		// tried first, then an is method.
		Method getter = findMethod(owner, "get" + propertyName, 0);
		if (getter == null)
			getter = findMethod(owner, "is" + propertyName, 0);
		if (getter == null)
			throw new NoSuchMethodException(owner.getClass().getName() + ".get" + propertyName);
		return invoke(getter, owner);
	}

	private static void writeProperty(Object owner, String propertyName, Object value) throws Exception
	{
		Method setter = null;
		Object argument = null;
		// Public one-argument setters named set plus the property are scanned; getMethods returns
		// them in no particular order.
		for (Method method : owner.getClass().getMethods())
		{
			if (method.getName().equals("set" + propertyName) && method.getParameterTypes().length == 1)
			{
				Class<?> type = method.getParameterTypes()[0];
				// An exact fit is taken at once and ends the scan: null for an object parameter,
				// or a value of the parameter's wrapper type.
				if (value == null ? !type.isPrimitive() : wrap(type).isInstance(value))
				{
					setter = method;
					argument = value;
					break;
				}
				// Otherwise the first setter whose type the value converts to is kept as a
				// fallback, and a later exact fit still replaces it; for example, text "12" for
				// setCount(int) becomes Integer 12.
				if (setter == null)
				{
					Object converted = convert(value, type);
					// A setter is kept only when conversion yields a value, so a null input for a
					// primitive parameter finds no setter and the method throws
					// NoSuchMethodException.
					if (converted != null || (value == null && !type.isPrimitive()))
					{
						setter = method;
						argument = converted;
					}
				}
			}
		}
		if (setter == null)
			throw new NoSuchMethodException(owner.getClass().getName() + ".set" + propertyName);
		invoke(setter, owner, argument);
	}

	private static Method findMethod(Object owner, String name, int parameterCount)
	{
		for (Method method : owner.getClass().getMethods())
		{
			if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount)
				return method;
		}
		return null;
	}

	private static Object invoke(Method method, Object owner, Object... arguments) throws Exception
	{
		try
		{
			// The getter's or setter's own exception is rethrown in place of the reflection
			// wrapper, so ExceptionHandler sees the real cause; a cause that is an Error stays
			// wrapped.
			return method.invoke(owner, arguments);
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			if (cause instanceof Exception)
				throw (Exception) cause;
			throw e;
		}
	}

	private static Class<?> wrap(Class<?> type)
	{
		if (!type.isPrimitive())
			return type;
		if (type == int.class)
			return Integer.class;
		if (type == boolean.class)
			return Boolean.class;
		if (type == double.class)
			return Double.class;
		if (type == float.class)
			return Float.class;
		if (type == long.class)
			return Long.class;
		if (type == short.class)
			return Short.class;
		if (type == byte.class)
			return Byte.class;
		return Character.class;
	}

	/**
	 * Converts between text, numbers and flags; null when the value cannot take the type.
	 */
	private static Object convert(Object value, Class<?> type)
	{
		if (value == null)
			return null;

		Class<?> target = wrap(type);
		String text = value.toString().trim();
		try
		{
			if (target == String.class)
				return value.toString();
			if (target == Integer.class)
				return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : (text.isEmpty() ? null : Integer.valueOf(text));
			if (target == Long.class)
				return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : (text.isEmpty() ? null : Long.valueOf(text));
			if (target == Double.class)
				return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : (text.isEmpty() ? null : Double.valueOf(text.replace(',', '.')));
			if (target == Float.class)
				return value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : (text.isEmpty() ? null : Float.valueOf(text.replace(',', '.')));
			// A Double 0.1 becomes BigDecimal 0.1, not its binary expansion, because its text is
			// parsed.
			if (target == BigDecimal.class)
				return value instanceof Number ? new BigDecimal(value.toString()) : (text.isEmpty() ? null : new BigDecimal(text.replace(',', '.')));
			if (target == Boolean.class)
			{
				// A number gives true unless it is zero; text goes through Boolean.valueOf, so
				// only "true" in any letter case gives true and "1" gives false.
				if (value instanceof Number)
					return ((Number) value).intValue() != 0;
				return text.isEmpty() ? null : Boolean.valueOf(text);
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		return null;
	}
}
