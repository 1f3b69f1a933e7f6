/*
 * Default methods forward every IControlExtensionSupport property to the object from
 * getControlExtension, so an implementing control keeps none of this state itself. Each getter and
 * setter calls getControlExtension anew. It must therefore return the same extension every time
 * and must be available before the first property access. Returning a different extension changes
 * all these values at once.
 */
package ZallaTia.Controls;

import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;

/**
 * A control that answers the IControlExtensionSupport members from its control extension.
 */
public interface IExtendedControl extends IControlExtensionSupport
{
	@Override
	default String getLabelText()
	{
		return getControlExtension().getLabelText();
	}

	@Override
	default void setLabelText(String value)
	{
		getControlExtension().setLabelText(value);
	}

	@Override
	default String getNotificationInfo()
	{
		return getControlExtension().getNotificationInfo();
	}

	@Override
	default void setNotificationInfo(String value)
	{
		getControlExtension().setNotificationInfo(value);
	}

	@Override
	default boolean isDialogMode()
	{
		return getControlExtension().isDialogMode();
	}

	@Override
	default void setDialogMode(boolean value)
	{
		getControlExtension().setDialogMode(value);
	}

	@Override
	default boolean isHideValidation()
	{
		return getControlExtension().isHideValidation();
	}

	@Override
	default void setHideValidation(boolean value)
	{
		getControlExtension().setHideValidation(value);
	}

	@Override
	default boolean isRequired()
	{
		return getControlExtension().isRequired();
	}

	@Override
	default void setRequired(boolean value)
	{
		getControlExtension().setRequired(value);
	}

	@Override
	default IControl getValidationView()
	{
		return getControlExtension().getValidationView();
	}

	@Override
	default void setValidationView(IControl value)
	{
		getControlExtension().setValidationView(value);
	}
}
