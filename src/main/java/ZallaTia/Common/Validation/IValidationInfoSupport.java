/*
 * Lets a form ask a control for its outcomes, flag the control after a failure, and plug in an
 * OnControlValidation from the screen for extra checks.
 */
package ZallaTia.Common.Validation;

import ZallaTia.Common.OnControlValidation;

import java.util.List;

/**
 * A control that validates its value and can show the errors.
 */
public interface IValidationInfoSupport
{
	/**
	 * Validates the control and returns the outcomes per property.
	 */
	List<PropertyValidation> getValidationInfo() throws Exception;

	/**
	 * Brings the control to the user's attention after a failed validation.
	 */
	void onError() throws Exception;

	void setOnControlValidation(OnControlValidation onControlValidation);
}
