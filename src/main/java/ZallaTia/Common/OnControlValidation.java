/*
 * One callback that gets the control, the name of the checked property and its value, and answers
 * with a PropertyValidation.
 */
package ZallaTia.Common;

import ZallaTia.Common.Validation.PropertyValidation;

/**
 * Extra validation of a control's value, supplied by the screen; null means nothing to report.
 */
public interface OnControlValidation
{
	PropertyValidation validateControlProperty(Object control, String propertyName, Object value) throws Exception;
}
