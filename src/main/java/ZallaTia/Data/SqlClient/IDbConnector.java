/*
 * DbConnector implements this, and DbManager hands out one such connector per database file.
 * Queries are DbExecuteSingleQuery objects with @Name placeholders, and the String overloads run
 * SQL with no parameters.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Data.DataRow;
import ZallaTia.Data.IDataReader;

/**
 * Runs statements against one database. Errors come as android.database.SQLException.
 * Transactions nest: only the outermost commit writes, and a rollback at any depth rolls back the
 * whole transaction.
 */
public interface IDbConnector
{
	void open();

	IDataReader executeReader(DbExecuteSingleQuery query);

	void executeNonQuery(DbExecuteSingleQuery query);

	void executeNonQuery(String sql);

	/**
	 * First column of the first row: Integer for an SQLite INTEGER (Long when it does not fit),
	 * Double for REAL, String for TEXT, byte[] for BLOB; null for NULL or no row.
	 */
	Object executeScalar(DbExecuteSingleQuery query);

	Object executeScalar(String sql);

	/**
	 * The first row, or null when the query gives none.
	 */
	DataRow executeOneRow(DbExecuteSingleQuery query);

	/**
	 * Each begin must be matched by exactly one commit or rollback on the same thread, since
	 * DbConnector counts nesting per thread.
	 */
	void beginTransaction(String name);

	void commitTransaction();

	void rollbackTransaction();
}
