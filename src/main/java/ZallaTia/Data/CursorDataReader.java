/*
 * Adapts an Android Cursor to IDataReader: nextResult advances rows, and each getter reads a
 * column of the current row by ordinal, converting by the stored SQLite type. A new cursor sits
 * before its first row, so nextResult must be called before any read; close releases the cursor.
 */
package ZallaTia.Data;

import android.database.Cursor;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import ZallaTia.Common.SqlDateFormatter;

/**
 * IDataReader over an Android cursor. A NULL column reads as null from every getter.
 */
public class CursorDataReader implements IDataReader
{
	private final Cursor _cursor;

	public CursorDataReader(Cursor cursor)
	{
		_cursor = cursor;
	}

	@Override
	public boolean nextResult()
	{
		return _cursor.moveToNext();
	}

	@Override
	public int getFieldCount()
	{
		return _cursor.getColumnCount();
	}

	@Override
	public String getName(int ordinal)
	{
		return _cursor.getColumnName(ordinal);
	}

	@Override
	public Object getValue(int ordinal)
	{
		switch (_cursor.getType(ordinal))
		{
			case Cursor.FIELD_TYPE_INTEGER:
				long value = _cursor.getLong(ordinal);
				// Integers narrow to Integer when they fit: 5 comes back as an Integer, 3000000000
				// as a Long.
				return value == (int) value ? (Object) (int) value : (Object) value;
			case Cursor.FIELD_TYPE_FLOAT:
				return _cursor.getDouble(ordinal);
			case Cursor.FIELD_TYPE_STRING:
				return _cursor.getString(ordinal);
			case Cursor.FIELD_TYPE_BLOB:
				return _cursor.getBlob(ordinal);
			// FIELD_TYPE_NULL falls here.
			default:
				return null;
		}
	}

	@Override
	public int getOrdinal(String columnName)
	{
		// Throws IllegalArgumentException for an unknown column instead of returning -1.
		return _cursor.getColumnIndexOrThrow(columnName);
	}

	@Override
	public boolean isDBNull(int ordinal)
	{
		return _cursor.isNull(ordinal);
	}

	@Override
	public Integer getInt32(int ordinal)
	{
		return _cursor.isNull(ordinal) ? null : _cursor.getInt(ordinal);
	}

	@Override
	public String getString(int ordinal)
	{
		return _cursor.getString(ordinal);
	}

	@Override
	public BigDecimal getReal(int ordinal)
	{
		switch (_cursor.getType(ordinal))
		{
			case Cursor.FIELD_TYPE_NULL:
				return null;
			case Cursor.FIELD_TYPE_INTEGER:
				return BigDecimal.valueOf(_cursor.getLong(ordinal));
			case Cursor.FIELD_TYPE_FLOAT:
				return BigDecimal.valueOf(_cursor.getDouble(ordinal));
			default:
				// Strings are trimmed and then parsed, so " 12.50 " gives 12.50; non-numeric text
				// throws NumberFormatException.
				return new BigDecimal(_cursor.getString(ordinal).trim());
		}
	}

	@Override
	public Boolean getBoolean(int ordinal)
	{
		switch (_cursor.getType(ordinal))
		{
			case Cursor.FIELD_TYPE_NULL:
				return null;
			case Cursor.FIELD_TYPE_STRING:
				String text = _cursor.getString(ordinal);
				// Text is true for "1" or for "true" in any case; "yes" or "0" is false.
				return "1".equals(text) || Boolean.parseBoolean(text);
			default:
				// Numbers are true when nonzero, so 0.5 is true.
				return _cursor.getDouble(ordinal) != 0;
		}
	}

	@Override
	public Date getDateTime(int ordinal)
	{
		try
		{
			return SqlDateFormatter.parse(_cursor.getString(ordinal));
		}
		catch (ParseException e)
		{
			// The ParseException is wrapped in an unchecked exception that keeps its message and
			// cause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	@Override
	public byte[] getBytes(int ordinal)
	{
		return _cursor.isNull(ordinal) ? null : _cursor.getBlob(ordinal);
	}

	@Override
	public void close()
	{
		_cursor.close();
	}
}
