/*
 * Stores route visits and the routes themselves in the local database. A visit is inserted,
 * updated or deleted by its entity state inside a transaction. Routes are looked up by calendar
 * day and are only ever inserted. Routes and visits both take new ids from the same Route pool, so
 * their ids come from one sequence.
 */
package pl.zallatia.android.wapromobile.repository.route;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Routes (dbo_Route) and their visits (dbo_RouteDetail). New routes and visits take their ids
 * from the user's Route pool.
 */
public class RouteDetailRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select RouteDetailId, RouteId, CustomerId, ContactId, RouteKindId, HourPlan, HourBeg, HourEnd, Status, Remarks from dbo_RouteDetail";
	private static final String InsertQuery = "insert into dbo_RouteDetail (RouteDetailId, RouteId, CustomerId, ContactId, RouteKindId, HourPlan, HourBeg, HourEnd, Status, Remarks) "
			+ "values (@RouteDetailId, @RouteId, @CustomerId, @ContactId, @RouteKindId, @HourPlan, @HourBeg, @HourEnd, @Status, @Remarks)";
	private static final String UpdateQuery = "update dbo_RouteDetail set RouteId = @RouteId, CustomerId = @CustomerId, ContactId = @ContactId, RouteKindId = @RouteKindId, "
			+ "HourPlan = @HourPlan, HourBeg = @HourBeg, HourEnd = @HourEnd, Status = @Status, Remarks = @Remarks where RouteDetailId = @RouteDetailId";
	private static final String DeleteQuery = "delete from dbo_RouteDetail where RouteDetailId = @RouteDetailId";
	private static final String DeleteCustomerQuery = "delete from dbo_RouteDetail where CustomerId = @CustomerId";

	private static final String SelectRouteQuery = "select RouteId, RouteDate from dbo_Route where date(RouteDate) = date(@RouteDate) order by RouteId limit 1";
	private static final String InsertRouteQuery = "insert into dbo_Route (RouteId, RouteDate) values (@RouteId, @RouteDate)";

	public RouteDetailRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	//<editor-fold desc="RouteDetail">
	/**
	 * The first visit matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		// Ordering by RouteDetailId makes the returned first row the visit with the lowest id.
		return findFirst(SelectQuery, identity, " order by RouteDetailId", reader ->
		{
			RouteDetail result = new RouteDetail(readInteger(reader, "RouteDetailId"), readInteger(reader, "RouteId"),
					readInteger(reader, "CustomerId"), readInteger(reader, "ContactId"), readInteger(reader, "RouteKindId"),
					readDate(reader, "HourPlan"), readDate(reader, "HourBeg"), readDate(reader, "HourEnd"),
					readInteger(reader, "Status"), readText(reader, "Remarks"));
			result.setState(EntityState.Unchanged);
			return result;
		});
	}

	/**
	 * Inserts, updates or deletes the visit by its state; an unchanged visit is not written.
	 * Returns the visit, or null after a delete.
	 */
	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		RouteDetail routeDetail = (RouteDetail) element;
		EntityState state = routeDetail.getState();
		// Returning before the transaction means an unchanged visit opens no transaction and skips
		// afterModify.
		if (state == EntityState.Unchanged)
			return routeDetail;

		executeInTransaction("RouteDetailRepository/modify", () ->
		{
			List<DbParameter> params = new ArrayList<DbParameter>();
			if (state == EntityState.Deleted)
			{
				params.add(createParameter("@RouteDetailId", DbType.Integer, routeDetail.getRouteDetailId()));
				executeNonQuery(DeleteQuery, params);
			}
			else
			{
				// Only a New visit without an id takes one from the pool; a New visit that already
				// carries an id is inserted with that id. Taking the id and the insert run in the
				// same transaction.
				if (state == EntityState.New && routeDetail.getRouteDetailId() == null)
					routeDetail.setRouteDetailId(takeNextId(UserPoolType.Route));
				params.add(createParameter("@RouteDetailId", DbType.Integer, routeDetail.getRouteDetailId()));
				params.add(createParameter("@RouteId", DbType.Integer, routeDetail.getRouteId()));
				params.add(createParameter("@CustomerId", DbType.Integer, routeDetail.getCustomerId()));
				params.add(createParameter("@ContactId", DbType.Integer, routeDetail.getContactId()));
				params.add(createParameter("@RouteKindId", DbType.Integer, routeDetail.getRouteKindId()));
				params.add(createParameter("@HourPlan", DbType.DateTime, routeDetail.getHourPlan()));
				params.add(createParameter("@HourBeg", DbType.DateTime, routeDetail.getHourBeg()));
				params.add(createParameter("@HourEnd", DbType.DateTime, routeDetail.getHourEnd()));
				params.add(createParameter("@Status", DbType.Integer, routeDetail.getStatus()));
				params.add(createParameter("@Remarks", DbType.Text, routeDetail.getRemarks()));
				// New inserts; every other state that reaches here updates the row with the same
				// RouteDetailId.
				executeNonQuery(state == EntityState.New ? InsertQuery : UpdateQuery, params);
			}
		});
		return afterModify(routeDetail);
	}

	/**
	 * Removes every visit of the customer (before the customer is deleted or anonymised).
	 */
	public void deleteCustomerRouteDetails(Integer customerId) throws Exception
	{
		// Runs a single delete without its own transaction, and because it bypasses modify,
		// afterModify is not called for the removed visits.
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		executeNonQuery(DeleteCustomerQuery, params);
	}
	//</editor-fold>

	//<editor-fold desc="Route">
	/**
	 * The route of the date's day, or null.
	 */
	public Route findRoute(Date date) throws Exception
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@RouteDate", DbType.DateTime, date));
		// readFirst maps only the first row, which the query's order and limit make the lowest
		// RouteId of that day.
		return readFirst(SelectRouteQuery, params, reader ->
		{
			Route result = new Route(readInteger(reader, "RouteId"), readDate(reader, "RouteDate"));
			result.setState(EntityState.Unchanged);
			return result;
		});
	}

	/**
	 * Stores a new route under the next id of the Route pool; routes are not changed on the
	 * device.
	 */
	public void modifyRoute(Route route) throws Exception
	{
		// A route in any other state is left as it is, and nothing is written.
		if (route.getState() != EntityState.New)
			return;

		executeInTransaction("RouteDetailRepository/modifyRoute", () ->
		{
			// The id is always taken anew, replacing any id the route already had.
			route.setRouteId(takeNextId(UserPoolType.Route));
			List<DbParameter> params = new ArrayList<DbParameter>();
			params.add(createParameter("@RouteId", DbType.Integer, route.getRouteId()));
			params.add(createParameter("@RouteDate", DbType.DateTime, route.getRouteDate()));
			executeNonQuery(InsertRouteQuery, params);
		});
		// Marking the route Unchanged after the transaction makes a second call write nothing. If
		// the transaction throws, this line is not reached and the route stays New.
		route.setState(EntityState.Unchanged);
	}
	//</editor-fold>
}
