package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.unit.Unit;

/**
 * The units (dbo_Unit) as the product card shows them, found by UnitId.
 */
public class UnitRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select UnitId, Name from dbo_Unit";

	private IDbConnector _connector = null;

	public UnitRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		EntityElement result = null;
		if (reader.nextResult())
			result = createEntity(reader);
		reader.close();
		return result;
	}

	/**
	 * Read-only here: nothing is written.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	private Unit createEntity(IDataReader reader) throws Exception
	{
		int unitId = reader.getOrdinal("UnitId");
		int name = reader.getOrdinal("Name");
		return new Unit(reader.getInt32(unitId), reader.isDBNull(name) ? null : reader.getString(name));
	}
}
