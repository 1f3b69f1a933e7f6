/*
 * Immutable pair of an attribute type code and its text value; ColumnAttributes collects these and
 * looks values up by the type code.
 */
package ZallaTia.Common;

/**
 * One display attribute of a list column: its type (ColumnAttributeType value) and its value as
 * text, e.g. Weight = "1.0".
 */
public class ColumnAttribute
{
	private final int _type;
	private final String _value;

	public ColumnAttribute(int type, String value)
	{
		_type = type;
		_value = value;
	}

	public int getType()
	{
		return _type;
	}

	public String getValue()
	{
		return _value;
	}
}
