package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import android.util.SparseArray;

import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads visit kinds (dbo_RouteKind).
 */
public class RouteKindRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select RouteKindId, RouteName from dbo_RouteKind";

	public RouteKindRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	private RouteKind createEntity(IDataReader reader) throws Exception
	{
		RouteKind entity = new RouteKind(reader.getInt32(reader.getOrdinal("RouteKindId")),
				readText(reader, "RouteName"));
		entity.setState(EntityState.Unchanged);
		return entity;
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		return findFirst(SelectQuery, identity, this::createEntity);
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
		return readCollection(SelectQuery + " order by RouteName", null, this::createEntity, RouteKind::getRouteKindId);
	}
}
