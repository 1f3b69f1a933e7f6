/*
 * Lists the sale unit taken from warehouse product rows, giving one row per product with a
 * conversion rate fixed at 1.0 and Tak or Nie for divisibility. Construction sets the SQL template
 * and then binds parameters produced by createParameterList, where a value present in EntityData
 * for a ProductWarehouse entity takes the place of the hard-coded default.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class ProductUnitSaleQuery extends DbExecuteSingleQuery {

    private final EntityData _entityData;

    public ProductUnitSaleQuery(EntityData entityData){
        _entityData = entityData;
        prepareQuery();
    }

    private void prepareQuery(){
        // The join uses pw.saleUnitId. A null @ProductUniqueId turns the product filter into
        // pw.ProductUniqueId = pw.ProductUniqueId, so without a product id in the entity data,
        // every product's sale unit is returned.
        setQueryTemplate(
                "select pw.ProductUniqueId, u.UnitId as UnitId, " +
                "1.0 as ConversionRate, " +
                "u.Name as UnitName, " +
                "case when u.Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText " +

                "from dbo_ProductWarehouse pw, dbo_Unit u " +

                "where u.UnitId = pw.saleUnitId and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) " );

        try
        {
            List<QueryParameter> queryParameterList = new ArrayList<QueryParameter>();
            queryParameterList.add( new QueryParameter( "ProductUniqueId" , null , DbType.Integer ) );
            queryParameterList.add(new QueryParameter("TradeOperation", 1,DbType.Integer));
            List<DbParameterSingleValue> parameters = createParameterList( queryParameterList , _entityData );

            addParameterListWithValue( parameters );
        }
        catch ( Exception ex )
        {
            // A failure here is printed and swallowed, and the already set template is kept.
            ex.printStackTrace();
        }
    }

    /**
     * Produces the parameters in the same order as the list, naming each "@" plus the item name.
     * Each keeps its default unless entityData is non-null and reports a value for that name on a
     * ProductWarehouse entity. Example: with no override, ProductUniqueId binds as null.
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
