/*
 * Builds a parameterised query listing warehouse documents with customer name, source document,
 * extended status name and status text and colours, and chooses which document types appear from
 * the active application variant. A shared head query is completed with a type list. For the
 * trader and storekeeper variants it is then joined by UNION to a second query that left-joins
 * customers. The finished text is formatted once and set as the template, and @DocumentTypeId and
 * @CustomerId are bound from the stored filter data through createParameterList.
 */
package pl.zallatia.android.wapromobile.repository.document.warehouseDoc;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class WarehouseDocumentListQuery extends DbExecuteSingleQuery
{
    private final EntityData _entityData;

    public WarehouseDocumentListQuery(EntityData inputParameters)
    {
        // Assigned before prepareQuery, which reads it when binding parameters.
        this._entityData = inputParameters;
        prepareQuery();
    }

    private void prepareQuery()
    {
        // Ends with 'D.Type IN ', so each branch must append a parenthesised placeholder list. The
        // comma join with customers drops documents that have no matching customer, while the left
        // join keeps documents with no extended status, and their SysStatus becomes a single
        // space.
        String firstQuery = "SELECT D.DocumentId as DocumentId, D.CreateDate as CreateDate, " +
                "D.CustomerId as CustomerId, D.Type as Type, D.Status as Status, D.Number as Number, " +
                "DATE(D.IssueDate) as IssueDate,C.Name as Name, D.RemoteDelFlag as RemoteDelFlag, " +
                "D.WorthNet as WorthNet, D.WorthGross as WorthGross, " +
                "coalesce(D.SourceDocNumber,' ') as SourceDocNumber, D.SourceDocId as SourceDocId, " +
                "coalesce(SE.Name,' ') as SysStatus, "+
                "CASE D.Status " + DocumentStatus.getSqlCaseItems() + "CASE D.Status " + DocumentStatus.getSqlCaseItemsForColors() +
                "FROM dbo_Document D, dbo_Customer C LEFT OUTER JOIN dbo_DocStatusExt SE ON D.DocStatusExtId = SE.DocStatusExtId " +
                "WHERE   D.CustomerId=C.CustomerId  AND   D.Type = coalesce( @DocumentTypeId, D.Type )  AND D.Type IN ";


        String secondQuery = "";
        String sqlQuery = "";
        // The variant is read on every construction, so the type set follows whichever variant is
        // active at that moment.
        ApplicationVariant applicationVariant = Variant.getVariant();

        if (applicationVariant == ApplicationVariant.MobileTrader)
        {
            // The five placeholders take Wz, Su, RW, PW and PZ, the first five format arguments.
            firstQuery += "(%d, %d, %d, %d, %d)" + " AND D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";
            // Adds Mw documents (the sixth format argument) through a left join, so a document
            // whose customer row is missing still appears with an empty Name; documents in
            // KReceivedForEdit status are left out of this part.
            secondQuery = "UNION SELECT D.DocumentId as DocumentId, D.CreateDate as CreateDate, D.CustomerId as CustomerId, " +
                            "D.Type as Type, D.Status as Status, D.Number as Number, DATE(D.IssueDate) as IssueDate," +
                            "coalesce(C.Name,'') as Name, D.RemoteDelFlag as RemoteDelFlag, D.WorthNet as WorthNet, " +
                            "D.WorthGross as WorthGross, D.SourceDocNumber as SourceDocNumber, D.SourceDocId as SourceDocId, " +
                            "coalesce(SE.Name,' ') as SysStatus, "+
                            "CASE D.Status " + DocumentStatus.getSqlCaseItems() +
                            "CASE D.Status " + DocumentStatus.getSqlCaseItemsForColors() +
                            "FROM dbo_Document D left outer join dbo_Customer C on D.CustomerId=C.CustomerId LEFT OUTER JOIN dbo_DocStatusExt SE ON D.DocStatusExtId = SE.DocStatusExtId " +
                            "WHERE   D.Type = coalesce( @DocumentTypeId, D.Type )  AND D.Type = %d  AND D.Status<>" + DocumentStatus.KReceivedForEdit.getValue() + " AND   D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";
            sqlQuery = String.format(firstQuery + secondQuery,
                    DocumentType.Wz.getValue(), DocumentType.Su.getValue(), DocumentType.RW.getValue(), DocumentType.PW.getValue(), DocumentType.PZ.getValue(), DocumentType.Mw.getValue());
        }
        else if (applicationVariant == ApplicationVariant.MobileStorekeeper)
        {
            // The nine placeholders take Wz, Su, RW, PW, PZ, REM, Mw, ZamowienieDost and
            // ZamowienieOdb, in argument order.
            firstQuery += "(%d, %d, %d, %d, %d, %d, %d, %d, %d)" + " AND D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";
            // This part has no placeholders. It returns documents of any type except the two order
            // types, including those without a customer row, and UNION merges it with the first
            // part, dropping rows that are identical in every column.
            secondQuery = "UNION SELECT D.DocumentId as DocumentId, D.CreateDate as CreateDate, D.CustomerId as CustomerId, " +
                            "D.Type as Type, D.Status as Status, D.Number as Number, DATE(D.IssueDate) as IssueDate," +
                            "coalesce(C.Name,'') as Name, D.RemoteDelFlag as RemoteDelFlag, D.WorthNet as WorthNet, " +
                            "D.WorthGross as WorthGross, D.SourceDocNumber as SourceDocNumber, D.SourceDocId as SourceDocId, " +
                            "coalesce(SE.Name,' ') as SysStatus, "+
                            "CASE D.Status " + DocumentStatus.getSqlCaseItems() + "CASE D.Status " + DocumentStatus.getSqlCaseItemsForColors() +
                            "FROM dbo_Document D left outer join dbo_Customer C on D.CustomerId=C.CustomerId LEFT OUTER JOIN dbo_DocStatusExt SE ON D.DocStatusExtId = SE.DocStatusExtId " +
                            "WHERE   D.Type = coalesce( @DocumentTypeId, D.Type )  AND D.Type <> "+DocumentType.ZamowienieDost.getValue()+" AND D.Type <> "+DocumentType.ZamowienieOdb.getValue()+" AND   D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";
            sqlQuery = String.format(firstQuery + secondQuery,
                    DocumentType.Wz.getValue(), DocumentType.Su.getValue(), DocumentType.RW.getValue(),
                    DocumentType.PW.getValue(), DocumentType.PZ.getValue(), DocumentType.REM.getValue(), DocumentType.Mw.getValue(),
                    DocumentType.ZamowienieDost.getValue(), DocumentType.ZamowienieOdb.getValue(), DocumentType.Offer.getValue());
        }
        else
        {
            // Any other variant lists only REM documents and adds no second part.
            firstQuery += "(%d)" + " AND D.CustomerId = coalesce( @CustomerId, D.CustomerId) ";
            sqlQuery = String.format(firstQuery, DocumentType.REM.getValue());
        }

        setQueryTemplate(sqlQuery);
        try
        {
            List<QueryParameter> queryParameters = new ArrayList<>();
            // Both filters use coalesce, so a null value removes that condition; a type filter can
            // only narrow the list within the types chosen above.
            queryParameters.add(new QueryParameter("DocumentTypeId", null, DbType.Integer));
            queryParameters.add(new QueryParameter("CustomerId", null, DbType.Integer));
            List<DbParameterSingleValue> listOfParameters = createParameterList(queryParameters, this._entityData);
            addParameterListWithValue(listOfParameters);
        }
        catch (Exception e)
        {
            // The error is handed over and not rethrown, so the template stays set while its
            // parameters may be incomplete.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Each declared parameter starts from its default value, which the filter value of the same
     * name stored for the DocumentList entity replaces when filters is non-null and holds one; the
     * parameter is named with an '@' prefix to match the template.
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
