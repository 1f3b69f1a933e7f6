/*
 * Controls implement this to own a PropertyChangeHandler and a list of bindings; Binding registers
 * through that handler, and onPropertyChange carries the control's own value changes to it.
 */
package ZallaTia.Common.Validation;

import java.util.List;

/**
 * A control whose properties can be bound to the properties of an entity element.
 */
public interface IBindingSupport
{
	void addBinding(Binding binding);

	/**
	 * Disconnects and forgets all bindings of the control.
	 */
	void clearBindings();

	List<Binding> getBindings();

	PropertyChangeHandler getPropertyHandler();

	/**
	 * Reports a changed property value to the bindings of that property.
	 */
	void onPropertyChange(String propertyName, Object newValue);

	void setHardRequired(Boolean value);

	void setEnableValidation(boolean value);
}
