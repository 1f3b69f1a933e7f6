/*
 * Three plain constants, ordered from success to the most severe.
 */
package ZallaTia.Common.Validation;

/**
 * Result of one validation rule.
 */
public enum ValidationType
{
	Ok, Warning, Error
}
