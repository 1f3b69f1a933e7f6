/*
 * Reads and writes the price history of documents. find and findPriceHistoryCollection map rows
 * through createEntity, the latter for a single document. modify picks the statement that matches
 * the entry's state inside executeInTransaction, binding only the id for a delete and the full
 * createParams list otherwise, and then hands the entity to afterModify.
 */
package pl.zallatia.android.wapromobile.repository.priceHistory;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.priceHistory.PriceHistory;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * The price history of trade documents (dbo_PriceHistory): one row per document and product.
 */
public class PriceHistoryRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select PriceHistoryId, DocumentId, ProductUniqueId, Price, Date from dbo_PriceHistory";
	private final static String SelectByDocumentQuery = SelectQuery + " where DocumentId = @DocumentId";
	private final static String InsertQuery = "insert into dbo_PriceHistory (PriceHistoryId, DocumentId, ProductUniqueId, Price, Date) " +
			"values (@PriceHistoryId, @DocumentId, @ProductUniqueId, @Price, @Date)";
	private final static String UpdateQuery = "update dbo_PriceHistory set DocumentId = @DocumentId, ProductUniqueId = @ProductUniqueId, Price = @Price, Date = @Date " +
			"where PriceHistoryId = @PriceHistoryId";
	private final static String DeleteQuery = "delete from dbo_PriceHistory where PriceHistoryId = @PriceHistoryId";

	public PriceHistoryRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		return findFirst(SelectQuery, entityIdentity, this::createEntity);
	}

	/**
	 * The entries of one document, keyed by ProductUniqueId.
	 */
	public SparseArray<PriceHistory> findPriceHistoryCollection(Integer documentId) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
		// Assumes one row per product within the document, since two rows with the same
		// ProductUniqueId would share one key.
		return readCollection(SelectByDocumentQuery, parameters, this::createEntity, PriceHistory::getProductUniqueId);
	}

	/**
	 * Inserts (with an id drawn from the user pool), updates or deletes the entry as its state
	 * says, in one transaction.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		PriceHistory priceHistory = (PriceHistory) entity;
		executeInTransaction("PriceHistoryRepository/modify", () ->
		{
			// The state is read inside the transaction. The sql != null check skips any state for
			// which getStatementFor returns no statement.
			EntityState state = entity.getState();
			String sql = getStatementFor(state, InsertQuery, UpdateQuery, DeleteQuery);
			if (state == EntityState.New)
			{
				// The id must be set before createParams runs, because the insert binds
				// @PriceHistoryId from the entity. Any id a New entry already held is replaced.
				priceHistory.setPriceHistoryId(takeNextId(UserPoolType.PriceHistory));
			}
			if (state == EntityState.Deleted)
			{
				// A delete binds only the key, because the delete statement uses nothing else.
				List<DbParameter> parameters = new ArrayList<DbParameter>();
				parameters.add(createParameter("@PriceHistoryId", DbType.Integer, priceHistory.getPriceHistoryId()));
				executeNonQuery(sql, parameters);
			}
			else if (sql != null)
				executeNonQuery(sql, createParams(priceHistory));
		});
		// afterModify runs only once executeInTransaction has returned, and its result is what
		// modify returns.
		return afterModify(entity);
	}

	private List<DbParameter> createParams(PriceHistory priceHistory)
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@PriceHistoryId", DbType.Integer, priceHistory.getPriceHistoryId()));
		parameters.add(createParameter("@DocumentId", DbType.Integer, priceHistory.getDocumentId()));
		parameters.add(createParameter("@ProductUniqueId", DbType.Integer, priceHistory.getProductUniqueId()));
		// Price is bound as text straight from getPrice, with no rounding step.
		parameters.add(createParameter("@Price", DbType.Text, priceHistory.getPrice()));
		parameters.add(createParameter("@Date", DbType.DateTime, priceHistory.getDate()));
		return parameters;
	}

	private PriceHistory createEntity(IDataReader reader) throws Exception
	{
		int priceHistoryId = reader.getOrdinal("PriceHistoryId");
		int documentId = reader.getOrdinal("DocumentId");
		int productUniqueId = reader.getOrdinal("ProductUniqueId");
		int price = reader.getOrdinal("Price");
		// PriceHistoryId and ProductUniqueId are read with getInt32 without null checks, while
		// DocumentId, Price and Date go through the read helpers.
		PriceHistory result = new PriceHistory(reader.getInt32(priceHistoryId),
				readInteger(reader, "DocumentId"),
				reader.getInt32(productUniqueId),
				readReal(reader, "Price"),
				readDate(reader, "Date"));
		result.setState(EntityState.Unchanged);
		return result;
	}
}
