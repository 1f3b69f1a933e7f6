package ZallaTia.Common.Validation;

/**
 * What a behavior imposes on the controls bound to a property.
 */
public enum BehaviorType
{
	/**
	 * Value true makes the bound controls read only (disabled).
	 */
	ReadOnly,

	/**
	 * Value true makes the bound controls required.
	 */
	Required
}
