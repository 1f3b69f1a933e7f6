/*
 * Builds a parameterised query listing one customer's bills, with overdue days and the amount
 * still to pay worked out in SQL. The constructor stores the filter data, composes the SQL, sets
 * it as the template and then binds @CustomerId and @Type from that data through
 * createParameterList. The payer-bills setting is read each time a query is built, so a change to
 * it only affects queries built afterwards.
 */
package pl.zallatia.android.wapromobile.repository.document.bills;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class BillsListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;

    public BillsListQuery(EntityData inputParameters)
    {
        // Must be assigned before prepareQuery runs, because parameter binding reads it.
        this._entityData = inputParameters;
        prepareQuery();
    }

    private void prepareQuery()
    {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("select b.BillId, b.Type, b.PayerId, b.DocumentId, b.Number, DATE(b.IssueDate) as IssueDate, DATE(b.CreateDate) as CreateDate, DATE(b.PaymentDate) as PaymentDate, ");
        stringBuilder.append("b.WorthGross, b.WorthPayments, b.UserId, cast( b.Paid as text) as Paid, ");
        // Overdue is whole days from PaymentDate to today, clamped at zero, with ' dni' appended;
        // a payment date 10 days ago gives '10 dni', and one in the future gives '0 dni'.
        stringBuilder.append("cast( cast( round( case when ( julianday(Date('now')) - julianday(Date(b.PaymentDate)) ) <= 0 then 0 else ( julianday(Date('now')) - julianday(Date(b.PaymentDate)) ) end, 0 ) as INTEGER ) as TEXT )|| ' dni' as Overdue, ");
        stringBuilder.append("(b.WorthGross - b.WorthPayments) as WorthToPay ");

        stringBuilder.append("from dbo_Bill b, dbo_Customer c ");

        stringBuilder.append("where (b.PayerId = c.CustomerId");
        // When the setting is on, or unset (default true), bills whose payer is the customer's
        // payer also match, not only bills paid by the customer directly.
        Boolean parPayerBills = ParameterManager.getBoolean(ParameterType.ShowPayerBills_ON_OFF, true);
        if (parPayerBills)
            stringBuilder.append(" or b.PayerId = c.PayerId) ");
        else
            stringBuilder.append(")");
        // A null @Type makes coalesce fall back to b.Type, so no type filter applies; @CustomerId
        // has no fallback, so a null customer id matches no rows.
        stringBuilder.append("and b.Type = coalesce(@Type, b.Type) and c.CustomerId = @CustomerId");

        setQueryTemplate(stringBuilder.toString());

        try
        {
            List<QueryParameter> queryParameters = new ArrayList<>();
            queryParameters.add(new QueryParameter("CustomerId", null, DbType.Integer));
            queryParameters.add(new QueryParameter("Type", null, DbType.Integer));

            List<DbParameterSingleValue> listOfParameters = createParameterList(queryParameters, this._entityData);

            addParameterListWithValue(listOfParameters);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Each parameter starts from its own default value, which the DocumentList filter value of the
     * same name replaces when filters is non-null and holds one; the name gets an '@' prefix to
     * match the template's placeholders.
     */
    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameters, EntityData filters) throws Exception
    {
        List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();
        Entity entityIdentifier = new Entity(EntityType.DocumentList.getValue());
        for (QueryParameter parameter : queryParameters)
        {
            String parameterName = parameter.getName();
            Object valueToInsert = parameter.getValue();
            if (filters != null && filters.isEntityValueFromDataCollection(parameterName, entityIdentifier))
            {
                valueToInsert = filters.getValue(entityIdentifier, parameterName);
            }
            parameterList.add(new DbParameterSingleValue("@" + parameterName, parameter.getType(), valueToInsert));
        }

        return parameterList;
    }
}
