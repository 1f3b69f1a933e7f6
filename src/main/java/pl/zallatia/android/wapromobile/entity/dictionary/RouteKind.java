/*
 * Wraps one route kind row as a persistence element: the constructor registers RouteKindId as the
 * entity identity, and find loads a row by that key through RouteKindRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.RouteKindRepository;

/**
 * Kind of a visit (dbo_RouteKind row).
 */
public class RouteKind extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.RouteKind.getValue());

	private Integer _routeKindId;
	private String _routeName;

	public RouteKind(Integer routeKindId, String routeName)
	{
		super(_entity);
		// The identity uses the key name RouteKindId, the same one find passes to the repository.
		super.setIdentity(new EntityIdentity("RouteKindId", routeKindId));
		this._routeKindId = routeKindId;
		this._routeName = routeName;
	}

	public Integer getRouteKindId()
	{
		return _routeKindId;
	}

	public String getRouteName()
	{
		return _routeName;
	}

	public static RouteKind find(Integer routeKindId) throws Exception
	{
		// A null id returns null without touching the database.
		if (routeKindId == null)
			return null;
		RouteKindRepository repository = new RouteKindRepository(null);
		return (RouteKind) repository.find(new EntityIdentity("RouteKindId", routeKindId));
	}

}
