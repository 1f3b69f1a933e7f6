/*
 * Loads an order to a producer together with its detail lines, and writes back only its Status.
 * find reads the header through findFirst with the static createEntity, then loads the lines by
 * DocumentId and marks the order Unchanged. modify turns a Changed or New order into a single
 * status update. Both run on the connector opened for the base repository.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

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
	/**
	 * Lines are sorted by DocumentDetailId, so one order's lines always come back in the same
	 * order.
	 */
	private final static String SelectDetailsQuery = "select DocumentDetailId, DocumentId, ProductUniqueId, Quantity, UnitId, Remarks "
			+ "from dbo_DocOrderProducerDetail where DocumentId = @DocumentId order by DocumentDetailId";
	private final static String UpdateStatusQuery = "update dbo_DocOrderProducer set Status = @Status where DocumentId = @DocumentId";

	public DocumentOrderProducerRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		// findFirst gets the select without a where clause, together with the identity. When it
		// returns null, no lines are loaded and null is returned.
		DocumentOrderProducer result = findFirst(SelectQuery, entityIdentity, DocumentOrderProducerRepository::createEntity);
		if (result != null)
		{
			result.setDetailList(loadDetails(result.getDocumentId()));
			// The state is reset after the lines are attached, so a freshly loaded order carries
			// no pending change.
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
		// Only Changed and New lead to a write, and both run the same update. Nothing is inserted
		// here, so a New order changes a row only if its DocumentId already exists. Unchanged and
		// Deleted orders touch nothing.
		if (document.getState() == EntityState.Changed || document.getState() == EntityState.New)
		{
			List<DbParameter> parameters = new ArrayList<DbParameter>();
			parameters.add(createParameter("@Status", DbType.Integer, document.getStatus()));
			parameters.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));
			executeNonQuery(UpdateStatusQuery, parameters);
		}
		// This is set on every path, so after modify the order reads as Unchanged whether or not a
		// statement ran.
		document.setState(EntityState.Unchanged);
		return document;
	}

	private List<DocumentOrderProducerDetail> loadDetails(Integer documentId) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
		return readList(SelectDetailsQuery, parameters, DocumentOrderProducerRepository::createDetail);
	}

	private static DocumentOrderProducer createEntity(IDataReader reader) throws Exception
	{
		DocumentOrderProducer document = new DocumentOrderProducer(readInteger(reader, "DocumentId"), readText(reader, "NumOrderProd"),
				readInteger(reader, "CustomerId"), readDate(reader, "OrderDate"), readInteger(reader, "PaymentFormId"),
				readInteger(reader, "PaymentTerm"), readInteger(reader, "Status"), readText(reader, "Remarks"), readInteger(reader, "AlertPointer"),
				readInteger(reader, "WarehouseId"));
		// TechRemarks is not a constructor argument, so it is filled through its setter after
		// construction.
		document.setTechRemarks(readText(reader, "TechRemarks"));
		return document;
	}

	private static DocumentOrderProducerDetail createDetail(IDataReader reader) throws Exception
	{
		// A null Quantity becomes BigDecimal.ZERO, so a loaded line always carries a number.
		BigDecimal quantity = readReal(reader, "Quantity");
		DocumentOrderProducerDetail detail = new DocumentOrderProducerDetail(readInteger(reader, "DocumentDetailId"),
				readInteger(reader, "DocumentId"), readInteger(reader, "ProductUniqueId"), quantity == null ? BigDecimal.ZERO : quantity,
				readInteger(reader, "UnitId"), readText(reader, "Remarks"));
		detail.setState(EntityState.Unchanged);
		return detail;
	}
}
