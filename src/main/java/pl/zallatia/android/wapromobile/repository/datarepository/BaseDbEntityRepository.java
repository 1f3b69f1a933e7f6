/*
 * Gives entity repositories a small data-access layer over one connector of the application's
 * database. Queries are built as DbExecuteSingleQuery objects and read through an IDataReader that
 * is always closed in a finally block. A caller-supplied RowReader turns each row into an object.
 * findFirst and findList build the where clause from an EntityIdentity, and writes go through
 * getStatementFor, executeInTransaction and afterModify in that order. The generic X parameters
 * let the checked exception of a RowReader or DbWork pass through unchanged.
 */
package pl.zallatia.android.wapromobile.repository.datarepository;

import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.GenericDataDbRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Base of the repositories that read and write one kind of entity in the local database.
 * Repositories that list their entities override getEntityList / getEntityCollection.
 */
public abstract class BaseDbEntityRepository<T> extends GenericDataDbRepository
{
	/**
	 * Builds one object from the reader's current row. X is what it may throw (inferred as
	 * RuntimeException for a reader that throws nothing checked).
	 */
	protected interface RowReader<E, X extends Exception>
	{
		E read(IDataReader reader) throws X;
	}

	/**
	 * Statements run by executeInTransaction.
	 */
	protected interface DbWork<X extends Exception>
	{
		void run() throws X;
	}

	/**
	 * Every helper that reaches the database goes through this connector, so they all need the
	 * two-argument constructor.
	 */
	private final IDbConnector _connector;

	public BaseDbEntityRepository(RepositoryIdentity identity)
	{
		super(identity);
		_connector = null;
	}

	/**
	 * For repositories that work through the helpers below; pass openDbConnector(), so the
	 * connector is looked up when the repository is created.
	 */
	protected BaseDbEntityRepository(RepositoryIdentity identity, IDbConnector connector)
	{
		super(identity);
		_connector = connector;
	}

	public abstract T find(EntityIdentity identity) throws Exception;

	/**
	 * Writes the entity according to its state and returns it.
	 */
	public abstract T modify(T element) throws Exception;

	public List<IEntityElement> getEntityList() throws Exception
	{
		// Listing is opt-in: without an override, every list or collection call fails at run time.
		throw new UnsupportedOperationException(getClass().getSimpleName() + " nie udostępnia listy encji");
	}

	public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception
	{
		throw new UnsupportedOperationException(getClass().getSimpleName() + " nie udostępnia listy encji");
	}

	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		throw new UnsupportedOperationException(getClass().getSimpleName() + " nie udostępnia kolekcji encji");
	}

	//<editor-fold desc="Database helpers">
	/**
	 * The shared connector of the application's database.
	 */
	protected static IDbConnector openDbConnector()
	{
		// Looked up on each call, through the application context and the configured database
		// name.
		return DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The connector given to the constructor (null with the one-argument constructor).
	 */
	protected IDbConnector getConnector()
	{
		return _connector;
	}

	/**
	 * Private, so subclasses reach a reader only through readFirst, readList and readCollection,
	 * which close it.
	 */
	private IDataReader executeReader(String sql, List<? extends DbParameter> parameters)
	{
		return _connector.executeReader(createQuery(sql, parameters));
	}

	private static DbExecuteSingleQuery createQuery(String sql, List<? extends DbParameter> parameters)
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(sql);
		// Null parameters leave the query's parameter list as the new query has it.
		if (parameters != null)
		{
			query.setParameterList(parameters);
		}
		return query;
	}

	/**
	 * The first row of the query read by rowReader, or null when there is none. Parameters may be
	 * null.
	 */
	protected <E, X extends Exception> E readFirst(String sql, List<? extends DbParameter> parameters, RowReader<E, X> rowReader)
			throws X
	{
		IDataReader reader = executeReader(sql, parameters);
		try
		{
			// Only the first row is read; any further rows are left unread when the reader closes.
			return reader.nextResult() ? rowReader.read(reader) : null;
		}
		finally
		{
			// Closed in finally so that a failing rowReader does not leave the reader open.
			reader.close();
		}
	}

	/**
	 * Every row of the query, in the order read. Parameters may be null.
	 */
	protected <E, R extends E, X extends Exception> List<E> readList(String sql, List<? extends DbParameter> parameters,
			RowReader<R, X> rowReader) throws X
	{
		List<E> result = new ArrayList<E>();
		IDataReader reader = executeReader(sql, parameters);
		try
		{
			while (reader.nextResult())
			{
				result.add(rowReader.read(reader));
			}
		}
		finally
		{
			reader.close();
		}
		return result;
	}

	/**
	 * Every row of the query keyed by key; a later row with the same key replaces the earlier one.
	 * Parameters may be null.
	 */
	protected <E, R extends E, X extends Exception> SparseArray<E> readCollection(String sql, List<? extends DbParameter> parameters,
			RowReader<R, X> rowReader, ToIntFunction<? super R> key) throws X
	{
		SparseArray<E> result = new SparseArray<E>();
		IDataReader reader = executeReader(sql, parameters);
		try
		{
			while (reader.nextResult())
			{
				R entity = rowReader.read(reader);
				// SparseArray keys rows by int, so if key maps to an id, two rows with id 5 keep
				// only the second.
				result.put(key.applyAsInt(entity), entity);
			}
		}
		finally
		{
			reader.close();
		}
		return result;
	}

	/**
	 * The first row of selectTemplate narrowed to the identity (see bindParameters), or null.
	 */
	protected <E, X extends Exception> E findFirst(String selectTemplate, EntityIdentity identity, RowReader<E, X> rowReader) throws X
	{
		// An empty tail appends nothing, so the where clause ends the statement.
		return findFirst(selectTemplate, identity, "", rowReader);
	}

	/**
	 * As findFirst, with tail (e.g. an order by) appended after the where clause.
	 */
	protected <E, X extends Exception> E findFirst(String selectTemplate, EntityIdentity identity, String tail, RowReader<E, X> rowReader)
			throws X
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		// bindParameters fills parameters as it writes the where clause, so it must run before
		// readFirst receives the list; the tail goes after that clause.
		return readFirst(bindParameters(selectTemplate, identity, parameters) + tail, parameters, rowReader);
	}

	/**
	 * Every row of selectTemplate narrowed to the identity, with tail appended after the where
	 * clause.
	 */
	protected <E, R extends E, X extends Exception> List<E> findList(String selectTemplate, EntityIdentity identity, String tail,
			RowReader<R, X> rowReader) throws X
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		return readList(bindParameters(selectTemplate, identity, parameters) + tail, parameters, rowReader);
	}

	/**
	 * Runs one statement without a result. Parameters may be null.
	 */
	protected void executeNonQuery(String sql, List<? extends DbParameter> parameters)
	{
		_connector.executeNonQuery(createQuery(sql, parameters));
	}

	/**
	 * Runs work in a (nested) transaction named name: committed when work ends, rolled back and the
	 * exception rethrown when it throws.
	 */
	protected <X extends Exception> void executeInTransaction(String name, DbWork<X> work) throws X
	{
		// Begun before work so that every statement work runs belongs to this transaction.
		_connector.beginTransaction(name);
		try
		{
			work.run();
			// The commit is inside try, so a failing commit is also rolled back.
			_connector.commitTransaction();
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			// The exception is rethrown after the rollback, so callers see the failure of work
			// itself.
			throw e;
		}
	}

	/**
	 * The statement that saving an entity in state runs: insertSql for New, updateSql for Changed,
	 * deleteSql for Deleted, null for Unchanged.
	 */
	protected static String getStatementFor(EntityState state, String insertSql, String updateSql, String deleteSql)
			throws LibraryException
	{
		// A null state throws NullPointerException at the switch, before any case is tried.
		switch (state)
		{
			case New:
				return insertSql;
			case Changed:
				return updateSql;
			case Deleted:
				return deleteSql;
			case Unchanged:
				return null;
			default:
				// Reached only for a state outside the four cases above; the error text goes
				// through Dictionary.translate in the error context.
				throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
						"Nieobsługiwany stan encji.", ContextType.Error));
		}
	}

	/**
	 * What modify returns once the entity is written: null for a deleted entity, otherwise the
	 * entity marked Unchanged.
	 */
	protected static <E extends IEntityElement> E afterModify(E entity)
	{
		// Deleted is checked first, so the entity stays in state Deleted and the caller gets null
		// instead of it.
		if (entity.getState() == EntityState.Deleted)
		{
			return null;
		}
		entity.setState(EntityState.Unchanged);
		return entity;
	}
	//</editor-fold>

	//<editor-fold desc="Column readers">
	/**
	 * The next id of the user's pool of the type, which moves on by one.
	 */
	protected static Integer takeNextId(UserPoolType type) throws Exception
	{
		// A fresh UserPoolRepository without an identity is created on each call.
		UserPoolRepository userPoolRepository = new UserPoolRepository(null);
		Integer id = userPoolRepository.getNextId(type);
		// The pool moves on before the id is returned: with a next id of 41, the caller gets 41
		// and the pool then holds 42.
		userPoolRepository.setNextId(type, id + 1);
		return id;
	}

	/**
	 * The column's value of the current row, null when the column is NULL.
	 */
	protected static Integer readInteger(IDataReader reader, String column)
	{
		int ordinal = reader.getOrdinal(column);
		// isDBNull is checked first, so NULL comes back as null rather than a default number;
		// readText, readDate and readReal follow the same pattern.
		return reader.isDBNull(ordinal) ? null : reader.getInt32(ordinal);
	}

	protected static String readText(IDataReader reader, String column)
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getString(ordinal);
	}

	protected static Date readDate(IDataReader reader, String column)
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getDateTime(ordinal);
	}

	protected static BigDecimal readReal(IDataReader reader, String column)
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getReal(ordinal);
	}
	//</editor-fold>

	protected DbParameterSingleValue createParameter(String name, DbType type, Object value)
	{
		return new DbParameterSingleValue(name, type, value);
	}

	/**
	 * Appends to selectTemplate a where clause matching every column of the identity
	 * ("where A = @A and B = @B") and adds the parameters, typed by their values.
	 */
	protected String bindParameters(String selectTemplate, EntityIdentity identity, List<DbParameter> parameters)
	{
		StringBuilder sql = new StringBuilder(selectTemplate);
		// The separator starts as where and becomes and after the first column; an identity with
		// no values leaves the template unchanged and adds no parameters.
		String separator = " where ";
		for (Map.Entry<String, Object> key : identity.getValues().entrySet())
		{
			String name = "@" + key.getKey();
			sql.append(separator).append(key.getKey()).append(" = ").append(name);
			// For values UserId=3 and CustomerId=7, select ... becomes select ... where UserId =
			// @UserId and CustomerId = @CustomerId, with two Integer parameters; the columns
			// follow the map's iteration order.
			parameters.add(createParameter(name, getDbType(key.getValue()), key.getValue()));
			separator = " and ";
		}
		return sql.toString();
	}

	private static DbType getDbType(Object value)
	{
		// Checked from the most specific type down; any other value, including null, String and
		// BigDecimal, falls through to Text.
		if (value instanceof Date)
		{
			return DbType.DateTime;
		}
		if (value instanceof Boolean)
		{
			return DbType.Boolean;
		}
		if (value instanceof byte[])
		{
			return DbType.Blob;
		}
		// Every boxed whole-number type, Long included, maps to Integer.
		if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
		{
			return DbType.Integer;
		}
		return DbType.Text;
	}
}
