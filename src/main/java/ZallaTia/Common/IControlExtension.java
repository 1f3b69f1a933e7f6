/*
 * Contract of the wrapper around a control that shows its label, notification text, required
 * marker and validation errors, and mirrors the control's enabled and visible state. Validation
 * results can come in as a list of ValidationInfo or a list of PropertyValidation.
 */
package ZallaTia.Common;

import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The label, required marker and validation display that wrap a control.
 */
public interface IControlExtension
{
	String getLabelText();

	void setLabelText(String labelText);

	/**
	 * Returns a CharSequence rather than a String, so the built label can carry styled spans.
	 */
	CharSequence buildLabelText();

	void setLabel(TextView label);

	String getNotificationInfo();

	void setNotificationInfo(String notificationInfo);

	IControl getValidationView();

	void setValidationView(IControl view);

	void setMainLayout(View view);

	boolean isDialogMode();

	void setDialogMode(boolean value);

	boolean isHideValidation();

	void setHideValidation(boolean hideValidation);

	boolean isRequired();

	void setRequired(boolean isRequired);

	boolean isEnabled();

	boolean getEnabled();

	void setEnabled(boolean enabled);

	boolean isVisible();

	void setVisible(boolean visible);

	boolean isValidationEnabled();

	void setValidationEnabled(boolean value);

	ValidationState getValidationState();

	void setValidationInfo(List<ValidationInfo> value);

	void setValidationInfoCollection(List<PropertyValidation> value);

	void showError();

	void hideError();

	boolean getDisableControlExtensionPadding();

	void setDisableControlExtensionPadding(boolean value);
}
