/*
 * Reads warehouses from dbo_Warehouse as Warehouse entities. One SELECT feeds createEntity for the
 * list, the id-keyed collection and find, through a connector fetched once in the constructor.
 * modify performs no write and returns null. getWarehouseName runs a separate scalar query that
 * looks up one warehouse name by id.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class WarehouseRepository
    extends BaseDbEntityRepository<EntityElement>
{
    public WarehouseRepository(RepositoryIdentity repositoryIdentity)
            throws LibraryException, Exception {
        super(repositoryIdentity);

        // Set here, after the base constructor, from the application's configured database. The
        // field's null initializer runs before this body, so this assignment is the value that
        // stays.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
    }

    private final static String SelectQuery = "select WarehouseId, Name, Symbol " +
                                              "from dbo_Warehouse";

    private IDbConnector _connector = null;


    /**
     * All three columns are read without DBNull checks, and no entity state is set on the result.
     */
    private Warehouse createEntity(IDataReader reader)
        throws Exception
    {
        int warehouseIdOrdinal = reader.getOrdinal("WarehouseId");
        int warehouseNameOrdinal = reader.getOrdinal("Name");
        int warehouseSymbolOrdinal = reader.getOrdinal("Symbol");


        Integer warehouseId         = reader.getInt32(warehouseIdOrdinal);
        String warehouseName        = reader.getString(warehouseNameOrdinal);
        String warehouseSymbol      = reader.getString(warehouseSymbolOrdinal);


        return new Warehouse(warehouseId, warehouseName, warehouseSymbol);
    }


    @Override
    public List<IEntityElement> getEntityList()
            throws Exception
    {

        List<IEntityElement> warehouses = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);

        IDataReader reader = _connector.executeReader(query);

        while(reader.nextResult())
        {
            warehouses.add(createEntity(reader));
        }

        reader.close();

        return warehouses;
    }


    /**
     * Keys each warehouse by its id; a repeated id would replace the earlier entry.
     */
    @Override
    public SparseArray<IEntityElement> getEntityCollection()
            throws Exception
    {

        SparseArray<IEntityElement> warehouses = new SparseArray<IEntityElement>();

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);

        IDataReader reader = _connector.executeReader(query);

        while(reader.nextResult())
        {
            Warehouse warehouse = createEntity(reader);
            warehouses.put(warehouse.getWarehouseId(), warehouse);
        }

        reader.close();

        return warehouses;
    }


    @Override
    public EntityElement find (EntityIdentity entityIdentity)
        throws Exception
    {

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        // bindParameters narrows the unfiltered SelectQuery by the identity. Only the first
        // matching row is used, and null is returned when there is none.
        String sql = bindParameters(SelectQuery, entityIdentity, parameterList);

        query.setQueryTemplate(sql);
        query.setParameterList(parameterList);

        IDataReader reader = _connector.executeReader(query);

        Warehouse entity = null;

        if (reader.nextResult())
        {
            entity = createEntity(reader);
        }

        reader.close();

        return entity;

    }


    /**
     * Performs no database write for any entity state and always returns null, so callers get no
     * entity back.
     */
    @Override
    public EntityElement modify(EntityElement entity)
        throws Exception
    {
        // Warehouses are read-only here
        return null;
    }

    private final static String SelectNameByIdQuery = "select Name from dbo_Warehouse where WarehouseId = @WarehouseId";

    public String getWarehouseName(String warehouseId)
        throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        // The id is bound as Text even though the method receives it as a string rather than an
        // integer.
        parameterList.add(createParameter("@WarehouseId", DbType.Text, warehouseId));

        query.setParameterList(parameterList);

        query.setQueryTemplate(SelectNameByIdQuery);

        // executeScalar yields the first column of the first row. When it returns null, the method
        // returns an empty string, so callers cannot tell a missing warehouse from one whose name
        // is empty.
        Object warehouseName = _connector.executeScalar(query);

        if(warehouseName != null)
        {
            return (String)warehouseName;
        }
        return "";
    }

}
