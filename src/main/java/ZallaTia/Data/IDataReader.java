/*
 * DbConnector returns this reader as a CursorDataReader over an SQLite cursor. Values are read by
 * ordinal once nextResult has moved onto a row, and callers close the reader when done, as
 * executeScalar and executeOneRow do in finally blocks.
 */
package ZallaTia.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Forward-only reader over the rows of a query. nextResult moves to the next row and returns false
 * after the last one.
 */
public interface IDataReader
{
	boolean nextResult();

	int getFieldCount();

	String getName(int ordinal);

	/**
	 * The value as stored: Integer (Long beyond the int range), Double, String, byte[] or null.
	 */
	Object getValue(int ordinal);

	int getOrdinal(String columnName);

	boolean isDBNull(int ordinal);

	Integer getInt32(int ordinal);

	String getString(int ordinal);

	BigDecimal getReal(int ordinal);

	Boolean getBoolean(int ordinal);

	Date getDateTime(int ordinal);

	byte[] getBytes(int ordinal);

	void close();
}
