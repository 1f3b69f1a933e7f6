package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads visit kinds (dbo_RouteKind).
 */
public class RouteKindRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select RouteKindId, RouteName from dbo_RouteKind";

	private final IDbConnector _connector;

	public RouteKindRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	private RouteKind createEntity(IDataReader reader) throws Exception
	{
		RouteKind entity = new RouteKind(reader.getInt32(reader.getOrdinal("RouteKindId")),
				reader.isDBNull(reader.getOrdinal("RouteName")) ? null : reader.getString(reader.getOrdinal("RouteName")));
		entity.setState(EntityState.Unchanged);
		return entity;
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, identity, params));
		query.setParameterList(params);

		IDataReader reader = _connector.executeReader(query);
		RouteKind result = null;
		if (reader.nextResult())
			result = createEntity(reader);
		reader.close();
		return result;
	}

	/**
	 * Dictionary rows come from the central system; nothing is written here.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	/**
	 * Every row keyed by its id, for the cached dictionary.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		SparseArray<IEntityElement> result = new SparseArray<IEntityElement>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery + " order by RouteName");

		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
		{
			RouteKind entity = createEntity(reader);
			result.put(entity.getRouteKindId(), entity);
		}
		reader.close();
		return result;
	}
}
