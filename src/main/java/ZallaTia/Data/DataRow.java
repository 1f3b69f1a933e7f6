/*
 * Wraps an Object[] whose positions follow the shared DataColumnCollection. A lookup by name goes
 * through indexOf and then the positional getter, and the typed getters convert the raw value they
 * get back.
 */
package ZallaTia.Data;

/**
 * One row of a DataTable. Values are read by column name; numbers convert between integer and
 * floating kinds, and text holding a number converts too.
 */
public class DataRow
{
	private final DataColumnCollection _columns;
	private final Object[] _values;

	public DataRow(DataColumnCollection columns, Object[] values)
	{
		_columns = columns;
		_values = values;
	}

	public Object getValue(int index)
	{
		// An index past the end of the array gives null instead of throwing, so a row shorter than
		// its columns reads as nulls; a negative index still throws.
		return index < _values.length ? _values[index] : null;
	}

	public Object getValue(String columnName)
	{
		int index = _columns.indexOf(columnName);
		if (index < 0)
		{
			throw new IllegalArgumentException("Brak kolumny " + columnName);
		}
		return getValue(index);
	}

	public boolean hasColumn(String columnName)
	{
		return _columns.indexOf(columnName) >= 0;
	}

	public Integer getValueAsInt(String columnName)
	{
		return toInteger(getValue(columnName));
	}

	public Integer getValueAsInt(int index)
	{
		return toInteger(getValue(index));
	}

	private static Integer toInteger(Object value)
	{
		if (value == null || value instanceof Integer)
		{
			return (Integer) value;
		}
		if (value instanceof Number)
		{
			// Other numbers are narrowed by intValue: 4.9 gives 4, and a Long beyond the int range
			// wraps around.
			return ((Number) value).intValue();
		}
		if (value instanceof Boolean)
		{
			return (Boolean) value ? 1 : 0;
		}
		// Text is trimmed and then parsed, so " 42 " gives 42, while text such as "4.5" or "abc"
		// throws NumberFormatException.
		return Integer.valueOf(value.toString().trim());
	}

	public Double getValueAsDouble(String columnName)
	{
		Object value = getValue(columnName);
		if (value == null)
		{
			return null;
		}
		if (value instanceof Number)
		{
			return ((Number) value).doubleValue();
		}
		// Text is trimmed and parsed, so "2.50" gives 2.5; non-numeric text throws
		// NumberFormatException.
		return Double.valueOf(value.toString().trim());
	}

	public String getValueAsString(String columnName)
	{
		Object value = getValue(columnName);
		return value != null ? value.toString() : null;
	}
}
