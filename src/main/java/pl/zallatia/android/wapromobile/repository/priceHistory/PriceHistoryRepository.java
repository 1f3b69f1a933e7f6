package pl.zallatia.android.wapromobile.repository.priceHistory;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.priceHistory.PriceHistory;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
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

	private IDbConnector _connector = null;

	public PriceHistoryRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		PriceHistory result = null;
		if (reader.nextResult())
			result = createEntity(reader);
		reader.close();
		return result;
	}

	/**
	 * The entries of one document, keyed by ProductUniqueId.
	 */
	public SparseArray<PriceHistory> findPriceHistoryCollection(Integer documentId) throws Exception
	{
		SparseArray<PriceHistory> result = new SparseArray<PriceHistory>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
		query.setQueryTemplate(SelectByDocumentQuery);
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
		{
			PriceHistory priceHistory = createEntity(reader);
			result.put(priceHistory.getProductUniqueId(), priceHistory);
		}
		reader.close();
		return result;
	}

	/**
	 * Inserts (with an id drawn from the user pool), updates or deletes the entry as its state
	 * says, in one transaction.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		PriceHistory priceHistory = (PriceHistory) entity;
		try
		{
			_connector.beginTransaction("PriceHistoryRepository/modify");
			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			switch (entity.getState())
			{
				case New:
					UserPoolRepository userPoolRepository = new UserPoolRepository(null);
					Integer id = userPoolRepository.getNextId(UserPoolType.PriceHistory);
					userPoolRepository.setNextId(UserPoolType.PriceHistory, id + 1);
					priceHistory.setPriceHistoryId(id);
					query.setQueryTemplate(InsertQuery);
					query.setParameterList(createParams(priceHistory));
					_connector.executeNonQuery(query);
					break;
				case Changed:
					query.setQueryTemplate(UpdateQuery);
					query.setParameterList(createParams(priceHistory));
					_connector.executeNonQuery(query);
					break;
				case Deleted:
					List<DbParameter> parameters = new ArrayList<DbParameter>();
					parameters.add(createParameter("@PriceHistoryId", DbType.Integer, priceHistory.getPriceHistoryId()));
					query.setQueryTemplate(DeleteQuery);
					query.setParameterList(parameters);
					_connector.executeNonQuery(query);
					break;
				case Unchanged:
					break;
				default:
					throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
							"Nieobsługiwany stan encji.", ContextType.Error));
			}
			_connector.commitTransaction();
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}
		if (entity.getState() == EntityState.Deleted)
			return null;
		entity.setState(EntityState.Unchanged);
		return entity;
	}

	private List<DbParameter> createParams(PriceHistory priceHistory)
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@PriceHistoryId", DbType.Integer, priceHistory.getPriceHistoryId()));
		parameters.add(createParameter("@DocumentId", DbType.Integer, priceHistory.getDocumentId()));
		parameters.add(createParameter("@ProductUniqueId", DbType.Integer, priceHistory.getProductUniqueId()));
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
		int date = reader.getOrdinal("Date");
		PriceHistory result = new PriceHistory(reader.getInt32(priceHistoryId),
				reader.isDBNull(documentId) ? null : reader.getInt32(documentId),
				reader.getInt32(productUniqueId),
				reader.isDBNull(price) ? null : reader.getReal(price),
				reader.isDBNull(date) ? null : reader.getDateTime(date));
		result.setState(EntityState.Unchanged);
		return result;
	}
}
