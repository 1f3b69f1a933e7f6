/*
 * Forwards every binding member to the core returned by getControlCore, so a view supplies only
 * that core and the two validation setters. Each call fetches the core again, so getControlCore
 * must return a non-null core before any binding is used.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;

import java.util.List;

/**
 * A core control whose bindings and property change handler are kept by its ControlCore.
 * setHardRequired and setEnableValidation stay in each control.
 */
public interface ICoreBindingControl extends ICoreControl, IBindingSupport
{
	@Override
	default void addBinding(Binding binding)
	{
		getControlCore().addBinding(binding);
	}

	@Override
	default void clearBindings()
	{
		getControlCore().clearBindings();
	}

	@Override
	default List<Binding> getBindings()
	{
		return getControlCore().getBindings();
	}

	@Override
	default PropertyChangeHandler getPropertyHandler()
	{
		return getControlCore().getPropertyHandler();
	}

	@Override
	default void onPropertyChange(String propertyName, Object newValue)
	{
		getControlCore().onPropertyChange(propertyName, newValue);
	}
}
