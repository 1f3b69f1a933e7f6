package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderProducer;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderProducerDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Orders to producers (dbo_DocOrderProducer with its lines dbo_DocOrderProducerDetail), sent by
 * the central system; the device only reads them and records their status.
 */
public class DocumentOrderProducerRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select DocumentId, NumOrderProd, CustomerId, OrderDate, PaymentFormId, PaymentTerm, Status, "
			+ "Remarks, TechRemarks, AlertPointer, WarehouseId from dbo_DocOrderProducer";
	private final static String SelectDetailsQuery = "select DocumentDetailId, DocumentId, ProductUniqueId, Quantity, UnitId, Remarks "
			+ "from dbo_DocOrderProducerDetail where DocumentId = @DocumentId order by DocumentDetailId";
	private final static String UpdateStatusQuery = "update dbo_DocOrderProducer set Status = @Status where DocumentId = @DocumentId";

	private final IDbConnector _connector;

	public DocumentOrderProducerRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		DocumentOrderProducer result = null;
		if (reader.nextResult())
		{
			int orderDate = reader.getOrdinal("OrderDate");
			int numOrderProd = reader.getOrdinal("NumOrderProd");
			int remarks = reader.getOrdinal("Remarks");
			int techRemarks = reader.getOrdinal("TechRemarks");
			result = new DocumentOrderProducer(reader.getInt32(reader.getOrdinal("DocumentId")),
					reader.isDBNull(numOrderProd) ? null : reader.getString(numOrderProd), integer(reader, "CustomerId"),
					reader.isDBNull(orderDate) ? null : reader.getDateTime(orderDate), integer(reader, "PaymentFormId"),
					integer(reader, "PaymentTerm"), integer(reader, "Status"), reader.isDBNull(remarks) ? null : reader.getString(remarks),
					integer(reader, "AlertPointer"), integer(reader, "WarehouseId"));
			result.setTechRemarks(reader.isDBNull(techRemarks) ? null : reader.getString(techRemarks));
		}
		reader.close();
		if (result != null)
		{
			result.setDetailList(loadDetails(result.getDocumentId()));
			result.setState(EntityState.Unchanged);
		}
		return result;
	}

	/**
	 * Only the status of an order to a producer changes on the device.
	 */
	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		DocumentOrderProducer document = (DocumentOrderProducer) element;
		if (document.getState() == EntityState.Changed || document.getState() == EntityState.New)
		{
			List<DbParameter> parameters = new ArrayList<DbParameter>();
			parameters.add(createParameter("@Status", DbType.Integer, document.getStatus()));
			parameters.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));
			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			query.setQueryTemplate(UpdateStatusQuery);
			query.setParameterList(parameters);
			_connector.executeNonQuery(query);
		}
		document.setState(EntityState.Unchanged);
		return document;
	}

	private List<DocumentOrderProducerDetail> loadDetails(Integer documentId) throws Exception
	{
		List<DocumentOrderProducerDetail> result = new ArrayList<DocumentOrderProducerDetail>();
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectDetailsQuery);
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
		{
			int quantity = reader.getOrdinal("Quantity");
			int remarks = reader.getOrdinal("Remarks");
			DocumentOrderProducerDetail detail = new DocumentOrderProducerDetail(integer(reader, "DocumentDetailId"), integer(reader, "DocumentId"),
					integer(reader, "ProductUniqueId"), reader.isDBNull(quantity) ? java.math.BigDecimal.ZERO : reader.getReal(quantity),
					integer(reader, "UnitId"), reader.isDBNull(remarks) ? null : reader.getString(remarks));
			detail.setState(EntityState.Unchanged);
			result.add(detail);
		}
		reader.close();
		return result;
	}

	private static Integer integer(IDataReader reader, String column) throws Exception
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getInt32(ordinal);
	}
}
