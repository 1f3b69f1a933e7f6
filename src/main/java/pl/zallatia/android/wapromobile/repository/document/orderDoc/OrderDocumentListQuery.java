/*
 * Builds one SQL select for the list of orders and offers and binds its two optional filters. The
 * constructor stores the input data before prepareQuery formats the template and turns
 * DocumentTypeId and CustomerId into parameters through
 * TradeDocumentListQuery.createParameterList. Each row joins the document to its customer and,
 * when one exists, to its extended status.
 */
package pl.zallatia.android.wapromobile.repository.document.orderDoc;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Common.Entity.EntityData;

import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.document.tradeDoc.TradeDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

/**
 * The list of orders from customers, orders to suppliers and offers, optionally of one type and
 * one customer (DocumentList.DocumentTypeId, DocumentList.CustomerId).
 */
public class OrderDocumentListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public OrderDocumentListQuery(EntityData inputParameters)
	{
		_entityData = inputParameters;
		prepareQuery();
	}

	private void prepareQuery()
	{
		String sqlQuery = String.format("SELECT D.DocumentId, D.CreateDate, D.CustomerId, D.Type, D.Status, D.Number, DATE(D.IssueDate) as IssueDate, "
				+ "DATE(D.CompletionDate) as CompletionDate, C.Name, D.RemoteDelFlag, D.WorthNet, D.WorthGross, D.WorthPayments, D.CurrencySymbol, D.PrintCount, "
				+ "D.DocStatusExtId, SE.Name as SysStatus, D.ChildDocNumber, D.PriceForm, CASE D.Status " + DocumentStatus.getSqlCaseItems()
				+ "case D.Type when %d then '%s' when %d then '%s' when %d then '%s' else '' end as TypeDescription, "
				+ "CASE D.Status " + DocumentStatus.getSqlCaseItemsForColors() + " "
				+ "FROM dbo_Document D INNER JOIN dbo_Customer C ON D.CustomerId = C.CustomerId "
				+ "LEFT OUTER JOIN dbo_DocStatusExt SE ON D.DocStatusExtId = SE.DocStatusExtId "
				+ "WHERE D.Type = coalesce(@DocumentTypeId, D.Type) and D.Type IN (%d, %d, %d) and D.CustomerId = coalesce(@CustomerId, D.CustomerId) ",
				DocumentType.ZamowienieOdb.getValue(), DocumentType.getName(DocumentType.ZamowienieOdb),
				DocumentType.ZamowienieDost.getValue(), DocumentType.getName(DocumentType.ZamowienieDost),
				DocumentType.Offer.getValue(), DocumentType.getName(DocumentType.Offer),
				DocumentType.ZamowienieOdb.getValue(), DocumentType.ZamowienieDost.getValue(), DocumentType.Offer.getValue());
		setQueryTemplate(sqlQuery);
		try
		{
			List<QueryParameter> queryParameters = new ArrayList<>();
			queryParameters.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
			queryParameters.add(new QueryParameter("CustomerId", null, DbType.Integer));
			// If this fails, the exception goes to ExceptionHandler and the query keeps its
			// template without these parameters.
			List<DbParameterSingleValue> listOfParameters = TradeDocumentListQuery.createParameterList(queryParameters, _entityData);
			addParameterListWithValue(listOfParameters);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}
}
