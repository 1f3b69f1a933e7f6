/*
 * Builds the list of open producer orders with customer and warehouse names. It keeps the entity
 * data and has TradeDocumentListQuery.createParameterList turn a CustomerId definition into bound
 * values. Any failure goes to ExceptionHandler.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.repository.document.tradeDoc.TradeDocumentListQuery;

/**
 * The orders to producers not yet taken into an order to the supplier (Status 0), optionally of
 * one customer (DocumentList.CustomerId).
 */
public class OrderProducerDocumentListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public OrderProducerDocumentListQuery(EntityData inputParameters)
	{
		_entityData = inputParameters;
		// prepareQuery reads _entityData, so the field must be assigned before this call.
		prepareQuery();
	}

	private void prepareQuery()
	{
		// Status and CustomerId are coalesced to 0, so a null status counts as open. A null
		// @CustomerId compares each row with itself; for example, a row with CustomerId null gives
		// 0 = 0 and still appears.
		setQueryTemplate("SELECT P.DocumentId, P.NumOrderProd as Number, DATE(P.OrderDate) as OrderDate, P.CustomerId, C.Name, P.WarehouseId, "
				+ "W.Name as WarehouseName, P.Remarks FROM dbo_DocOrderProducer P LEFT OUTER JOIN dbo_Customer C ON P.CustomerId = C.CustomerId "
				+ "LEFT OUTER JOIN dbo_Warehouse W ON P.WarehouseId = W.WarehouseId "
				+ "WHERE coalesce(P.Status, 0) = 0 and coalesce(P.CustomerId, 0) = coalesce(@CustomerId, P.CustomerId, 0) ");
		try
		{
			List<QueryParameter> queryParameters = new ArrayList<>();
			queryParameters.add(new QueryParameter("CustomerId", null, DbType.Integer));
			List<DbParameterSingleValue> listOfParameters = TradeDocumentListQuery.createParameterList(queryParameters, _entityData);
			addParameterListWithValue(listOfParameters);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}
}
