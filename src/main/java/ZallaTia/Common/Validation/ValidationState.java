/*
 * Three plain constants with no fields or methods.
 */
package ZallaTia.Common.Validation;

/**
 * Validation state of a control.
 */
public enum ValidationState
{
	NotValidated, Valid, Invalid
}
