/*
 * Shared write path for repositories of document parts: write asks getStatementFor which statement
 * the entity's state needs, runs beforeInsert for new entities and the statement with createParams
 * inside one transaction, then returns afterModify's result. Subclasses supply the parameters and
 * may set ids in beforeInsert.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import java.math.BigDecimal;
import java.util.List;

import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * What the repositories of document parts (lines, VAT rows, settlements) share: an entity is
 * written by the statement its state asks for, with one parameter list for all three statements,
 * in a transaction of its own.
 */
abstract class DocumentEntityRepository<E extends EntityElement> extends BaseDbEntityRepository<EntityElement>
{
	DocumentEntityRepository(RepositoryIdentity identity)
	{
		super(identity, openDbConnector());
	}

	/**
	 * The parameters of the insert, update and delete statements of the entity.
	 */
	protected abstract List<DbParameter> createParams(E entity) throws Exception;

	/**
	 * Runs before a new entity is inserted (e.g. to give it an id).
	 */
	protected void beforeInsert(E entity) throws Exception
	{
	}

	/**
	 * Inserts, updates or deletes the entity as its state says (nothing when Unchanged) and
	 * returns it Unchanged, or null when it was deleted.
	 */
	protected E write(final E entity, String insertSql, String updateSql, String deleteSql) throws Exception
	{
		// The statement is chosen from the state before the transaction starts; when none is
		// chosen, the transaction body does nothing.
		final String sql = getStatementFor(entity.getState(), insertSql, updateSql, deleteSql);
		// The transaction is labelled after the concrete class, e.g. "BillRepository/modify".
		executeInTransaction(getClass().getSimpleName() + "/modify", () ->
		{
			if (sql == null)
				return;
			// beforeInsert runs inside the transaction and before the parameters are built, so an
			// id it sets is the one createParams binds.
			if (entity.getState() == EntityState.New)
				beforeInsert(entity);
			executeNonQuery(sql, createParams(entity));
		});
		// afterModify runs once the transaction has finished, also when no statement ran.
		return afterModify(entity);
	}

	/**
	 * The column's value of the current row, 0 when the column is NULL.
	 */
	protected static BigDecimal readRealOrZero(IDataReader reader, String column)
	{
		BigDecimal value = readReal(reader, column);
		// e.g. a NULL WorthNet is read as 0 rather than null.
		return value == null ? BigDecimal.ZERO : value;
	}

	/**
	 * An amount as stored (plain text), null for none.
	 */
	protected static String plain(BigDecimal value)
	{
		return value == null ? null : value.toPlainString();
	}
}
