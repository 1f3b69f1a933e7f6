/*
 * Data types that a list column's field can hold, one value per column.
 */
package ZallaTia.Common;

/**
 * Type of the data field a list column shows.
 */
public enum FieldType
{
	String, Int, Decimal, Bool, Datetime
}
