/*
 * Exercises the SQL connector from DataBaseManager against one table T in test.db. It covers named
 * parameter binding, the types of scalar results, nested transactions, the data reader, and raw
 * SQLite3 statement handles on the same database. setUp creates T before every test, and the count
 * and row assertions assume T is empty when each test starts.
 */
package ZallaTia.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;
import ZallaTia.SQLite3.SQLite3;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbConnectorTest
{
	private IDbConnector _connector;

	@Before
	public void setUp()
	{
		// The connector comes from the manager for test.db, and the last test reads the same
		// database through SQLite3 statement handles.
		_connector = DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getDbManager("test.db").getDbConnector();
		_connector.executeNonQuery("create table T( Id INTEGER, Name TEXT, Created TEXT, Flag INTEGER, Amount REAL, Data BLOB )");
	}

	/**
	 * Wraps a SQL template and a parameter list into one query object. The parameters keep the
	 * order given, which need not match the order of the placeholders.
	 */
	private static DbExecuteSingleQuery query(String sql, DbParameter... parameters)
	{
		List<DbParameter> list = new ArrayList<DbParameter>();
		for (DbParameter parameter : parameters)
		{
			list.add(parameter);
		}
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(sql);
		query.setParameterList(list);
		return query;
	}

	private void insert(int id, String name)
	{
		// Name is passed before Id, the reverse of the placeholders, which relies on binding by
		// name.
		_connector.executeNonQuery(query("insert into T( Id, Name ) values( @Id, @Name )",
				new DbParameterSingleValue("@Name", DbType.Text, name), new DbParameterSingleValue("@Id", DbType.Integer, id)));
	}

	private int count()
	{
		// The cast relies on count(*) coming back as an Integer for small values, which the scalar
		// test checks.
		return (Integer) _connector.executeScalar("select count(*) from T");
	}

	@Test
	public void parametersAreBoundByNameAndType()
	{
		GregorianCalendar created = new GregorianCalendar(2024, 0, 15, 10, 20, 30);
		created.set(GregorianCalendar.MILLISECOND, 123);
		// Parameters listed in another order than the placeholders; @ID used twice and in another case.
		_connector.executeNonQuery(query("insert into T( Id, Name, Created, Flag, Amount, Data ) "
						+ "values( @Id, 'x@y' || @Name, (@Created), @Flag, @Amount + @id, @Data )",
				new DbParameterSingleValue("@Data", DbType.Blob, new byte[] { 1, 2 }),
				new DbParameterSingleValue("@Amount", DbType.Text, new BigDecimal("2.50")),
				new DbParameterSingleValue("@Flag", DbType.Boolean, true),
				new DbParameterSingleValue("@Created", DbType.DateTime, created.getTime()),
				new DbParameterSingleValue("@Name", DbType.Text, "Ala"),
				new DbParameterSingleValue("@ID", DbType.Integer, 7)));

		// Selecting typeof(Id) shows that the Integer parameter was stored as an integer and not
		// as text.
		DataRow row = _connector.executeOneRow(query("select typeof(Id) as IdType, Name, Created, Flag, Amount, Data from T where Id = @Id",
				new DbParameterSingleValue("@Id", DbType.Integer, 7)));
		assertEquals("integer", row.getValueAsString("IdType"));
		// The @ inside the quoted literal 'x@y' is left as text; only @Name is bound, and its
		// value is appended.
		assertEquals("x@yAla", row.getValueAsString("Name"));
		// The DateTime parameter is stored as text with three-digit milliseconds.
		assertEquals("2024-01-15 10:20:30.123", row.getValueAsString("Created"));
		assertEquals(Integer.valueOf(1), row.getValueAsInt("Flag"));
		// Amount is the text "2.50" plus @id; @id binds to the @ID value 7 despite the different
		// case, giving 9.5. The lookup by "amount" also shows that column names match without
		// regard to case.
		assertEquals(Double.valueOf(9.5), row.getValueAsDouble("amount"));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) row.getValue("Data"));

		// A placeholder without a parameter is NULL; no row is not an error.
		assertNull(_connector.executeOneRow(query("select Id from T where Id = @Missing")));
	}

	@Test
	public void scalarsComeBackTypedAsCallersCastThem()
	{
		_connector.executeNonQuery("insert into T( Id, Name, Amount ) values( 1, 'a', 1.25 ), ( 2, 'b', 2 )");

		// Scalars come back typed by their value: max(Id) as Integer, a sum over REAL as Double,
		// text as String, and a value beyond int range as Long.
		assertEquals(Integer.valueOf(2), _connector.executeScalar("select max(Id) from T"));
		assertEquals(Double.valueOf(3.25), _connector.executeScalar("select sum(Amount) from T"));
		assertEquals("b", _connector.executeScalar(query("select Name from T where Id = @Id", new DbParameterSingleValue("@Id", DbType.Integer, 2))));
		assertEquals(Long.valueOf(5000000000L), _connector.executeScalar("select 5000000000"));
		// An aggregate over no rows yields a NULL, and a plain select with no rows yields no
		// result; both read as null.
		assertNull(_connector.executeScalar("select max(Id) from T where Id > 10"));
		assertNull(_connector.executeScalar("select Id from T where Id > 10"));
	}

	@Test
	public void nestedTransactionsCommitAtTheOuterLevelAndRollBackWhole()
	{
		_connector.beginTransaction("outer");
		insert(1, "a");
		_connector.beginTransaction("inner");
		insert(2, "b");
		// The inner commit leaves the outer transaction open; only the outer commit keeps both
		// rows, giving a count of 2.
		_connector.commitTransaction();
		_connector.commitTransaction();
		assertEquals(2, count());

		_connector.beginTransaction("outer");
		insert(3, "c");
		_connector.beginTransaction("inner");
		insert(4, "d");
		// Rolling back the inner level makes the outer commit discard both rows 3 and 4, so the
		// count stays 2.
		_connector.rollbackTransaction();
		_connector.commitTransaction();
		assertEquals(2, count());

		// After the transaction ended, a rollback (as in a catch block) changes nothing.
		_connector.rollbackTransaction();
		// A commit outside any transaction throws IllegalStateException, which the catch below
		// expects.
		try
		{
			_connector.commitTransaction();
			fail("commit without a transaction");
		}
		catch (IllegalStateException expected)
		{
		}
	}

	@Test
	public void readerWalksRowsAndNulls()
	{
		_connector.executeNonQuery("insert into T( Id, Name, Created, Flag, Amount ) values "
				+ "( 1, 'a', '2024-02-03 04:05:06.007', 1, 1.5 ), ( 2, null, null, null, null )");

		IDataReader reader = _connector.executeReader(query("select Id, Name, Created, Flag, Amount from T order by Id"));
		// getOrdinal works before the first nextResult. In this reader, nextResult moves to the
		// next row and returns false after the last one.
		int name = reader.getOrdinal("Name");
		assertTrue(reader.nextResult());
		assertEquals(Integer.valueOf(1), reader.getInt32(reader.getOrdinal("Id")));
		assertFalse(reader.isDBNull(name));
		assertEquals("a", reader.getString(name));
		// The stored text is read back as local time, and the 7 milliseconds are kept.
		assertEquals(new GregorianCalendar(2024, 1, 3, 4, 5, 6).getTimeInMillis() + 7, reader.getDateTime(reader.getOrdinal("Created")).getTime());
		// Flag 1 reads as true, and the REAL 1.5 reads as a BigDecimal.
		assertEquals(Boolean.TRUE, reader.getBoolean(reader.getOrdinal("Flag")));
		assertEquals(new BigDecimal("1.5"), reader.getReal(reader.getOrdinal("Amount")));

		assertTrue(reader.nextResult());
		// Row 2's NULLs read as null from every typed getter, never as 0 or false.
		assertTrue(reader.isDBNull(name));
		assertNull(reader.getString(name));
		assertNull(reader.getInt32(reader.getOrdinal("Flag")));
		assertNull(reader.getDateTime(reader.getOrdinal("Created")));
		assertNull(reader.getReal(reader.getOrdinal("Amount")));
		assertFalse(reader.nextResult());
		reader.close();
	}

	@Test
	public void sqlite3StatementHandlesReadTheConnectorsDatabase()
	{
		insert(1, "a");
		insert(2, null);
		SQLite3 sqlite = SQLite3.getInstance();
		long handle = sqlite.prepareStatement("select Id, Name from T order by Id");
		// A positive handle means the statement was prepared against the database the connector
		// opened; the test calls executeStatement before stepping.
		assertTrue(handle > 0);
		sqlite.executeStatement(handle);
		assertTrue(sqlite.nextStep(handle));
		// Column indexes are zero-based: 0 is Id and 1 is Name.
		assertEquals(1, sqlite.getIntValue(handle, 0));
		assertEquals("a", sqlite.getStringValue(handle, 1));
		assertTrue(sqlite.nextStep(handle));
		// Row 2 was inserted with a null name, so index 1 reads as NULL.
		assertTrue(sqlite.isNull(handle, 1));
		// nextStep returns false once both rows have been read, and closeStatement then releases
		// the handle.
		assertFalse(sqlite.nextStep(handle));
		sqlite.closeStatement(handle);
	}
}
