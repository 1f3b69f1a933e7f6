/*
 * Builds one SQL select for the list of cash documents and binds its two optional filters. The
 * constructor stores the input data and then calls prepareQuery. prepareQuery formats the template
 * with the values and names of Kp and Kw, then turns DocumentTypeId and CustomerId from the input
 * data into parameters through TradeDocumentListQuery.createParameterList. The two private helpers
 * produce the SQL text of the AmountInformation column.
 */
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
		// The input data is assigned before prepareQuery runs, because building the parameters
		// reads it.
		_entityData = inputParameters;
		prepareQuery();
	}

	private void prepareQuery()
	{
		// Type stays the fourth column: the list's multi-selection reads it by index 3.
		String sqlQuery = String.format("SELECT F.FinDocId, F.CreateDate, F.CustomerId, F.Type, F.FinDocId as DocumentId, F.Status, F.Number, "
				+ "DATE(F.IssueDate) as IssueDate, C.Name, C.Name as Payer, T.Name as TillName, T.Name as Cash, F.RemoteDelFlag, F.Amount, "
				+ "F.CurrencyAmount, F.CurrencySymbol, " + getAmountInformationSql() + " as AmountInformation, "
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
			// Both parameters start with a null default. If building them fails, the exception
			// goes to ExceptionHandler and the query is left without these bound parameters.
			List<DbParameterSingleValue> listOfParameters = TradeDocumentListQuery.createParameterList(queryParameters, _entityData);
			addParameterListWithValue(listOfParameters);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * The amount text in one line as FinancialDocument.getAmountInformation(false, ...) builds it:
	 * "€ 10.00 ", "$ 10.00 " or "10.00 " for a currency other than PLN, then "43.00 zł". The
	 * template passes through String.format, hence "%%".
	 */
	private static String getAmountInformationSql()
	{
		// A null CurrencySymbol matches no WHEN and falls to ELSE. With a null CurrencyAmount as
		// well, that branch yields a single space, so an Amount of 43 gives " 43.00 zł" with a
		// leading space.
		return "CASE F.CurrencySymbol WHEN 'EUR' THEN '€ ' || " + getAmountSql("F.CurrencyAmount") + " || ' ' "
				+ "WHEN 'USD' THEN '$ ' || " + getAmountSql("F.CurrencyAmount") + " || ' ' "
				+ "WHEN 'PLN' THEN '' "
				+ "ELSE " + getAmountSql("F.CurrencyAmount") + " || ' ' END || " + getAmountSql("F.Amount") + " || ' zł'";
	}

	/**
	 * The value with two decimals as ValueFormatter's "C" gives it, an empty text for null.
	 */
	private static String getAmountSql(String column)
	{
		// Once formatted, SQLite's printf receives '%.2f', so 7.5 gives '7.50'. The null check
		// matters because || with NULL yields NULL, which would blank the whole AmountInformation
		// text.
		return "CASE WHEN " + column + " IS NULL THEN '' ELSE printf('%%.2f', " + column + ") END";
	}
}
