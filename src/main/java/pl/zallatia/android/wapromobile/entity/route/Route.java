/*
 * Holds one day's route and finds or creates it by date through RouteDetailRepository, which also
 * does its persisting.
 */
package pl.zallatia.android.wapromobile.entity.route;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import java.util.Date;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;

/**
 * The route of one day (dbo_Route row); the day's visits are its RouteDetail rows.
 */
public class Route extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.Route.getValue());

	private Integer _routeId;
	private Date _routeDate;

	public Route(Integer routeId, Date routeDate)
	{
		super(_entity);
		super.setIdentity(new EntityIdentity("RouteId", routeId));
		_routeId = routeId;
		_routeDate = routeDate;
	}

	public Integer getRouteId()
	{
		return _routeId;
	}

	/**
	 * Rebuilds the identity with the new id so the key follows the field.
	 */
	public void setRouteId(Integer routeId)
	{
		_routeId = routeId;
		super.setIdentity(new EntityIdentity("RouteId", routeId));
	}

	public Date getRouteDate()
	{
		return _routeDate;
	}

	@Override
	public void persist() throws Exception
	{
		// Always goes through modifyRoute, for a new route as well as a changed one.
		new RouteDetailRepository(null).modifyRoute(this);
	}

	/**
	 * The route of the date's day. Without one, NoContext gives null and CreateIfNotExists stores
	 * a new route for that day.
	 */
	public static Route find(Date date, RouteContext context) throws Exception
	{
		RouteDetailRepository repository = new RouteDetailRepository(null);
		Route route = repository.findRoute(date);
		// Example: a day with no route under CreateIfNotExists gets a route dated with the given
		// date passed through SysUtils.getDateWithoutTime, with no id before persisting and state
		// New, and that object is returned.
		if (route == null && context == RouteContext.CreateIfNotExists)
		{
			route = new Route(null, SysUtils.getDateWithoutTime(date));
			route.setState(EntityState.New);
			route.persist();
		}
		return route;
	}
}
