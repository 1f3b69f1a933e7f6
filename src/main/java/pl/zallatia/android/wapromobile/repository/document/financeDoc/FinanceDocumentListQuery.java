package pl.zallatia.android.wapromobile.repository.document.financeDoc;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.document.tradeDoc.TradeDocumentListQuery;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

/**
 * The list of cash documents (KP, KW) with their till, optionally of one type and one customer
 * (DocumentList.DocumentTypeId, DocumentList.CustomerId).
 */
public class FinanceDocumentListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public FinanceDocumentListQuery(EntityData inputParameters)
	{
		_entityData = inputParameters;
		prepareQuery();
	}

	private void prepareQuery()
	{
		String sqlQuery = String.format("SELECT F.FinDocId, F.FinDocId as DocumentId, F.CreateDate, F.CustomerId, F.Type, F.Status, F.Number, "
				+ "DATE(F.IssueDate) as IssueDate, C.Name, T.Name as TillName, F.RemoteDelFlag, F.Amount, F.CurrencyAmount, F.CurrencySymbol, "
				+ "F.PrintCount, CASE F.Status " + DocumentStatus.getSqlCaseItems()
				+ "case F.Type when %d then '%s' when %d then '%s' else '' end as TypeDescription, "
				+ "CASE F.Status " + DocumentStatus.getSqlCaseItemsForColors() + " "
				+ "FROM dbo_FinancialDocument F INNER JOIN dbo_Customer C ON F.CustomerId = C.CustomerId "
				+ "LEFT OUTER JOIN dbo_Till T ON F.TillId = T.TillId "
				+ "WHERE F.Type = coalesce(@DocumentTypeId, F.Type) and F.Type IN (%d, %d) and F.CustomerId = coalesce(@CustomerId, F.CustomerId) ",
				DocumentType.Kp.getValue(), DocumentType.getName(DocumentType.Kp), DocumentType.Kw.getValue(), DocumentType.getName(DocumentType.Kw),
				DocumentType.Kp.getValue(), DocumentType.Kw.getValue());
		setQueryTemplate(sqlQuery);
		try
		{
			List<QueryParameter> queryParameters = new ArrayList<>();
			queryParameters.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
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
