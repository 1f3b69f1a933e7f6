/*
 * Holds one visit row and loads it by route and customer. It also builds a new started visit for a
 * customer on a date, and checks whether a visit date is allowed. getVisit reaches the day's route
 * through Route.find, then calls find with the route id and customer id. Only when nothing is
 * found and create is set does it build an unsaved visit marked New. The editable setters call
 * modified() after the assignment, and persist hands the whole object to
 * RouteDetailRepository.modify. canCreateVisit stands apart: it neither calls getVisit nor is
 * called by it.
 */
package pl.zallatia.android.wapromobile.entity.route;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import java.util.Date;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;

/**
 * A visit at a customer within the route of a day (dbo_RouteDetail row): its kind, planned hour,
 * begin and end hours, status (RouteDetailStatus) and remarks.
 */
public class RouteDetail extends BasePersistanceEntityElement
{
	/**
	 * One Entity of the RouteDetail type, shared by all instances and passed by the constructor to
	 * the base class.
	 */
	private final static Entity _entity = new Entity(EntityType.RouteDetail.getValue());

	/**
	 * canCreateVisit appends these to the caller's buffer as the reason a visit cannot be made.
	 */
	private static final String FutureVisitMessage = "Nie można utworzyć wizyty z datą późniejszą niż dzisiejsza.";
	private static final String NoVisitDateMessage = "Brak daty wizyty.";

	private Integer _routeDetailId;
	private Integer _routeId;
	private Integer _customerId;
	private Integer _contactId;
	private Integer _routeKindId;
	private Date _hourPlan;
	private Date _hourBeg;
	private Date _hourEnd;
	private Integer _status;
	private String _remarks;
	/**
	 * Only find and getVisit fill this; the constructor leaves it null, so a visit built directly
	 * has no customer until one of them sets it.
	 */
	private Customer _customer = null;

	public RouteDetail(Integer routeDetailId, Integer routeId, Integer customerId, Integer contactId, Integer routeKindId,
			Date hourPlan, Date hourBeg, Date hourEnd, Integer status, String remarks)
	{
		super(_entity);
		// The identity key is RouteDetailId; a new visit passes null here and keeps it until
		// setRouteDetailId replaces the identity.
		super.setIdentity(new EntityIdentity("RouteDetailId", routeDetailId));
		_routeDetailId = routeDetailId;
		_routeId = routeId;
		_customerId = customerId;
		_contactId = contactId;
		_routeKindId = routeKindId;
		_hourPlan = hourPlan;
		_hourBeg = hourBeg;
		_hourEnd = hourEnd;
		_status = status;
		_remarks = remarks;
	}

	//<editor-fold desc="Properties">
	public Integer getRouteDetailId()
	{
		return _routeDetailId;
	}

	/**
	 * Replaces the identity together with the id so the two never differ; unlike the editable
	 * setters below it does not call modified().
	 */
	public void setRouteDetailId(Integer routeDetailId)
	{
		_routeDetailId = routeDetailId;
		super.setIdentity(new EntityIdentity("RouteDetailId", routeDetailId));
	}

	public Integer getRouteId()
	{
		return _routeId;
	}

	public Integer getCustomerId()
	{
		return _customerId;
	}

	public Integer getContactId()
	{
		return _contactId;
	}

	public Integer getRouteKindId()
	{
		return _routeKindId;
	}

	/**
	 * The editable setters store the value and then call modified(); the throws clause comes from
	 * that call.
	 */
	public void setRouteKindId(Integer routeKindId) throws Exception
	{
		_routeKindId = routeKindId;
		modified();
	}

	public Date getHourPlan()
	{
		return _hourPlan;
	}

	public Date getHourBeg()
	{
		return _hourBeg;
	}

	public void setHourBeg(Date hourBeg) throws Exception
	{
		_hourBeg = hourBeg;
		modified();
	}

	public Date getHourEnd()
	{
		return _hourEnd;
	}

	public void setHourEnd(Date hourEnd) throws Exception
	{
		_hourEnd = hourEnd;
		modified();
	}

	public Integer getStatus()
	{
		return _status;
	}

	public void setStatus(Integer status) throws Exception
	{
		_status = status;
		modified();
	}

	public String getRemarks()
	{
		return _remarks;
	}

	/**
	 * The visited customer (read with the visit).
	 */
	public Customer getCustomer()
	{
		return _customer;
	}
	//</editor-fold>

	@Override
	public void persist() throws Exception
	{
		// persist does not choose between insert and update itself; it passes the object, with its
		// state, to RouteDetailRepository.modify.
		new RouteDetailRepository(null).modify(this);
	}

	/**
	 * The visit of the customer in the route with this id, with the customer, or null.
	 */
	public static RouteDetail find(Integer routeId, Integer customerId) throws Exception
	{
		// The lookup key is the pair RouteId and CustomerId, not RouteDetailId, and the repository
		// returns a single visit for that pair.
		EntityIdentity identity = new EntityIdentity();
		identity.addValue("RouteId", routeId);
		identity.addValue("CustomerId", customerId);
		RouteDetail routeDetail = (RouteDetail) new RouteDetailRepository(null).find(identity);
		if (routeDetail != null)
			routeDetail._customer = Customer.find(customerId);
		return routeDetail;
	}

	/**
	 * The customer's visit on the date's day. When there is none and create is set, a new started
	 * visit beginning at the date is made in the day's route (the route is stored when missing);
	 * the visit itself is stored by its persist, when the document that made it is saved.
	 * Otherwise null.
	 */
	public static RouteDetail getVisit(Date date, Customer customer, boolean create) throws Exception
	{
		// Without a date, or without a customer that has an id, nothing is looked up or created,
		// even with create set.
		if (date == null || customer == null || customer.getCustomerId() == null)
			return null;

		// With create false the route is only looked up, so a day without a route leaves visit
		// null and the method returns null.
		Route route = Route.find(date, create ? RouteContext.CreateIfNotExists : RouteContext.NoContext);
		RouteDetail visit = null;
		if (route != null)
			visit = find(route.getRouteId(), customer.getCustomerId());

		if (visit == null && create)
		{
			// The new visit has no id and no contact. HourPlan and HourBeg are separate copies of
			// date, so later changes to the caller's Date object do not reach the visit. HourEnd
			// stays null until setHourEnd, and the route kind comes from the customer.
			visit = new RouteDetail(null, route.getRouteId(), customer.getCustomerId(), null, customer.getRouteKindId(),
					(Date) date.clone(), (Date) date.clone(), null, RouteDetailStatus.Started.getValue(), null);
			visit._customer = customer;
			// Marked New; getVisit itself does not store the visit.
			visit.setState(EntityState.New);
		}
		return visit;
	}

	/**
	 * A visit is made only for a given date that is not later than today; otherwise the reason is
	 * appended to message.
	 */
	public static boolean canCreateVisit(Date date, StringBuffer message) throws Exception
	{
		// A null date fails first, before the application's current date is read.
		if (date == null)
		{
			message.append(NoVisitDateMessage);
			return false;
		}
		Date today = Application.getInstance().getApplication().getCurrentDate();
		// Only the date part of the visit counts: a visit later on the same day as today passes,
		// and one dated the next day fails. message must not be null, and the reason is appended
		// to what it already holds.
		if (SysUtils.getDateWithoutTime(date).after(today))
		{
			message.append(FutureVisitMessage);
			return false;
		}
		return true;
	}
}
