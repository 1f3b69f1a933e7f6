package ZallaTia.Common;

/**
 * Which part of a date a filter compares.
 */
public enum TimeDateFormat
{
	/**
	 * Date and time.
	 */
	DateTime,

	/**
	 * The calendar day only.
	 */
	Date,

	/**
	 * The time of day only.
	 */
	Time
}
