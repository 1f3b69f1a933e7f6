/*
 * Five plain constants with no fields or methods.
 */
package ZallaTia.Common.Theme.Enums;

/**
 * Visual state of a control, which selects its background.
 */
public enum ControlState
{
	Normal, Disabled, Selected, Valid, Invalid
}
