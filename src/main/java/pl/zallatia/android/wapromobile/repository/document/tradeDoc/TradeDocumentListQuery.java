/*
 * Builds a parameterised query listing sales documents of the receipt and invoice types, with
 * customer name, status text and colours, a type label, and a grey number colour for documents
 * with a nonzero print count. The constructor stores the filter data, formats the SQL once, sets
 * it as the template and then binds @DocumentTypeId and @CustomerId from that data through
 * createParameterList.
 */
package pl.zallatia.android.wapromobile.repository.document.tradeDoc;

import android.graphics.Color;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class TradeDocumentListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;
    /**
     * Literal labels placed inside single quotes in the TypeDescription case, so they must contain
     * no quote character.
     */
    private final String DocTypeFaktura = "Faktura";
    private final String DocTypeParagon = "Paragon";

    public TradeDocumentListQuery(EntityData inputParameters)
    {
        this._entityData = inputParameters;
        prepareQuery();
    }

    private void prepareQuery()
    {
        // The whole text passes through String.format, so the two %d placeholders in the IN list
        // take the Paragon and Faktura values in that order, and a literal percent sign in any
        // appended fragment would be read as a format specifier; PrintCount 0 or null gives a null
        // NumberColor, and any other count gives the int value of Color.GRAY.
        String sqlQuery = String.format("SELECT D.DocumentId, D.CreateDate, D.CustomerId, D.Type ,D.Status, D.Number, DATE(D.IssueDate) as IssueDate,C.Name, D.RemoteDelFlag ,D.WorthNet, D.WorthGross, D.WorthPayments, D.PrintCount, CASE D.Status " +
                        DocumentStatus.getSqlCaseItems() + "case D.Type when " +
                        String.valueOf(DocumentType.Faktura.getValue()) + " then " + "\'" + DocTypeFaktura + "\'" + "  when " + String.valueOf(DocumentType.Paragon.getValue()) + " then " + "\'" + DocTypeParagon + "\'" + " else '' end as TypeDescription, " +
                        "CASE D.Status " + DocumentStatus.getSqlCaseItemsForColors() + ", CASE coalesce(D.PrintCount,0) WHEN 0 THEN null ELSE " + String.valueOf(Color.GRAY) + " END " + " as NumberColor, " +
                        "D.PriceForm FROM dbo_Document D, dbo_Customer C " +
                        "WHERE D.CustomerId=C.CustomerId AND D.Type = coalesce( @DocumentTypeId, D.Type ) and D.Type IN (%d, %d) and D.CustomerId = coalesce( @CustomerId, D.CustomerId) ",
                DocumentType.Paragon.getValue(), DocumentType.Faktura.getValue());
        setQueryTemplate(sqlQuery);
        try
        {
            List<QueryParameter> queryParameters = new ArrayList<>();
            // Both filters use coalesce, so a null value drops that condition; a type filter can
            // only narrow the list within the two allowed types.
            queryParameters.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
            queryParameters.add(new QueryParameter("CustomerId", null, DbType.Integer));
            List<DbParameterSingleValue> listOfParameters = createParameterList(queryParameters, this._entityData);
            addParameterListWithValue(listOfParameters);
        }
        catch (Exception e)
        {
            // The error is handed over and not rethrown, so the template stays set while its
            // parameters may be missing.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Each parameter starts from its default value, which the DocumentList filter value of the
     * same name replaces when filters is non-null and holds one; it is emitted with an '@' prefix
     * to match the template.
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
