package ZallaTia.Common;

/**
 * How a filter value is compared with the value of an element.
 */
public enum FilterOperation
{
	/**
	 * The element equals the value.
	 */
	IsEqualTo,

	/**
	 * The element's text contains the value's text, ignoring case.
	 */
	Contains,

	/**
	 * The element equals one of the values of a list.
	 */
	IsContainedIn,

	/**
	 * The element lies between the two values of a list (or array), both included.
	 */
	Between
}
