/*
 * Maps rows of dbo_RouteKind to RouteKind entities: the base repository gets the select, the "
 * order by RouteName" text and RouteKind::getRouteKindId as the key, and createEntity builds one
 * kind per reader row.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.repository.datarepository.ReadOnlyDbEntityRepository;

/**
 * Reads visit kinds (dbo_RouteKind).
 */
public class RouteKindRepository extends ReadOnlyDbEntityRepository<RouteKind>
{
	private static final String SelectQuery = "select RouteKindId, RouteName from dbo_RouteKind";

	public RouteKindRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, SelectQuery, " order by RouteName", RouteKind::getRouteKindId);
	}

	@Override
	protected RouteKind createEntity(IDataReader reader) throws Exception
	{
		RouteKind entity = new RouteKind(reader.getInt32(reader.getOrdinal("RouteKindId")),
				readText(reader, "RouteName"));
		// Unchanged marks the kind as equal to its stored row, so saving it does nothing.
		entity.setState(EntityState.Unchanged);
		return entity;
	}
}
