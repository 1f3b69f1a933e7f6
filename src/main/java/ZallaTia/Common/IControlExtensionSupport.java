/*
 * Contract of a control that owns an IControlExtension: getControlExtension exposes it, and the
 * label, notification, dialog, validation and required accessors have the same shape as the
 * extension's own.
 */
package ZallaTia.Common;

/**
 * A control shown with an IControlExtension (label, required marker, error display).
 */
public interface IControlExtensionSupport
{
	IControlExtension getControlExtension();

	String getLabelText();

	void setLabelText(String value);

	String getNotificationInfo();

	void setNotificationInfo(String value);

	boolean isDialogMode();

	void setDialogMode(boolean value);

	boolean isHideValidation();

	void setHideValidation(boolean value);

	boolean isRequired();

	void setRequired(boolean value);

	IControl getValidationView();

	void setValidationView(IControl value);
}
