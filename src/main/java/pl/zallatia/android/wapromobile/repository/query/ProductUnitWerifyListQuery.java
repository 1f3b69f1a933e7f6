/*
 * Lists the units a product can be shown in during verification. When the CanChangeUnitWhileWerify
 * parameter equals 1, the query combines three sources: the product's own ProductUnit rows with
 * their conversion rates; the sale or purchase unit picked by @TradeOperation when no ProductUnit
 * row covers it; and the base warehouse unit when neither of the other two covers it. Otherwise
 * only the base warehouse unit is listed. Parameters are built as in the sibling unit queries,
 * with TradeOperation defaulting to 1.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class ProductUnitWerifyListQuery extends DbExecuteSingleQuery {

    private final EntityData _entityData;

    public ProductUnitWerifyListQuery(EntityData entityData){
        _entityData = entityData;
        prepareQuery();
    }

    /**
     * Any exception while reading the parameter leaves the result false, so the short,
     * base-unit-only list is the fallback. Only the exact value 1 enables the full list.
     */
    private boolean canShowFullList(){
        boolean canShowFullSList = false;
        try {
            int canChangeUnitWhileWerify = ParameterManager.getInteger(ParameterType.CanChangeUnitWhileWerify);
            if(canChangeUnitWhileWerify == 1)
                canShowFullSList = true;
        } catch (Exception e) {}
        return canShowFullSList;
    }

    private void prepareQuery(){
        String query;

        if(canShowFullList()){
            // Branch one takes divisibility from the product unit when it is set, and from the
            // unit otherwise. Branch two uses SaleUnitId when @TradeOperation is 1 and
            // PurchaseUnitId otherwise, and skips a unit already listed in ProductUnit. The last
            // not-exists declares its own pw, so it tests every row selected by @ProductUniqueId:
            // the base unit appears only when branch two finds no row there. Example with no
            // ProductUnit rows, SaleUnitId 3, UnitId 1 and TradeOperation 1: branch two yields
            // unit 3, branch three is suppressed, and the result is unit 3 alone.
            query = "select pu.ProductUniqueId, pu.UnitId as UnitId, " +
                    "pu.ConversionRate as ConversionRate, " +
                    "u.Name as UnitName, " +
                    "case when coalesce( pu.Divisible, u.Divisible ) = 0 then 'Nie' else 'Tak' end as DivisibleText " +

                    "from dbo_ProductUnit pu, dbo_Unit u " +

                    "where u.UnitId = pu.UnitId and pu.ProductUniqueId = coalesce( @ProductUniqueId, pu.ProductUniqueId ) " +
                    "union all " +
                    "select pw.ProductUniqueId, u.UnitId as UnitId, " +
                    "1.0 as ConversionRate, " +
                    "u.Name as UnitName, " +
                    "case when u.Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText " +

                    "from dbo_ProductWarehouse pw, dbo_Unit u " +

                    "where u.UnitId = case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " +
                    "and not exists (select null " +
                    "                  from dbo_ProductUnit pu1 " +
                    "                  where pu1.ProductUniqueId = pw.ProductUniqueId " +
                    "                and pu1.UnitId = (case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end) ) " +
                    "union all " +
                    "select pw.ProductUniqueId, u.UnitId as UnitId, " +
                    "1.0 as ConversionRate, " +
                    "u.Name as UnitName, " +
                    "case when u.Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText " +

                    "from dbo_ProductWarehouse pw, dbo_Unit u " +

                    "where u.UnitId = pw.UnitId and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " +
                    "and not exists (select null " +
                    "                  from dbo_ProductUnit pu1 " +
                    "                  where pu1.ProductUniqueId = pw.ProductUniqueId " +
                    "                and pu1.UnitId = pw.UnitId ) " +
                    "and not exists (select null " +
                    "                 from dbo_ProductWarehouse pw, dbo_Unit u " +
                    "                 where u.UnitId = case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end " +
                    "                 and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " +
                    "                 and not exists (select null " +
                    "                                 from dbo_ProductUnit pu1 " +
                    "                                 where pu1.ProductUniqueId = pw.ProductUniqueId " +
                    "                                 and pu1.UnitId = (case when @TradeOperation = 1 then pw.SaleUnitId else pw.PurchaseUnitId end) ) " +
                    "                ) " +
                    "order by UnitId";
        }else{
            // The short list gives only the base unit pw.UnitId, with rate 1.0. @TradeOperation is
            // not referenced here.
            query = "select pw.ProductUniqueId, u.UnitId as UnitId, " +
                    "1.0 as ConversionRate, " +
                    "u.Name as UnitName, " +
                    "case when u.Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText " +

                    "from dbo_ProductWarehouse pw, dbo_Unit u " +

                    "where u.UnitId = pw.UnitId and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) ";
        }

        // The template is set before binding, so a binding failure below still leaves the chosen
        // SQL in place.
        setQueryTemplate(query);
        try
        {
            List<QueryParameter> queryParameterList = new ArrayList<QueryParameter>();
            queryParameterList.add( new QueryParameter( "ProductUniqueId" , null , DbType.Integer ) );
            // The default 1 selects the sale unit in the full list, unless the entity data
            // supplies a different TradeOperation.
            queryParameterList.add(new QueryParameter("TradeOperation", 1, DbType.Integer));
            List<DbParameterSingleValue> parameters = createParameterList( queryParameterList , _entityData );

            addParameterListWithValue( parameters );
        }
        catch ( Exception ex )
        {
            // Exceptions from building or adding parameters are printed and not rethrown.
            ex.printStackTrace();
        }
    }

    /**
     * Maps each QueryParameter to an "@"-prefixed DbParameterSingleValue in list order. A value
     * that EntityData holds for a ProductWarehouse entity replaces the default, and a null
     * entityData keeps all defaults.
     */
    public static List<DbParameterSingleValue> createParameterList( List<QueryParameter> queryParameterList , EntityData entityData ) throws Exception
    {
        List<DbParameterSingleValue> result = new ArrayList<DbParameterSingleValue>();
        Entity entity = new Entity(EntityType.ProductWarehouse.getValue());
        for ( QueryParameter item : queryParameterList )
        {
            String name = item.getName();
            Object value = item.getValue();
            if ( entityData != null && entityData.isEntityValueFromDataCollection( name , entity ) )
            {
                value = entityData.getValue( entity , name );
            }
            result.add( new DbParameterSingleValue( "@" + name , item.getType() , value ) );
        }
        return result;
    }
}
