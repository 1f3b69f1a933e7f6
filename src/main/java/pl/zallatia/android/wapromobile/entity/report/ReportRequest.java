/*
 * Holds one report request keyed by user and report together. The constructor marks it New,
 * setStatus marks it modified, and persist hands it to ReportRequestRepository.modify whatever its
 * state.
 */
package pl.zallatia.android.wapromobile.entity.report;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.report.ReportRequestRepository;

/**
 * The user's order of a report (dbo_ReportRequest row, one per user and report): the period it
 * is asked for and its RepRequestStatus. A request made in memory is New until persisted.
 */
public class ReportRequest extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.ReportRequest.getValue());

	private Integer _userId;
	private Integer _reportId;
	private Date _dateFrom;
	private Date _dateTo;
	private Integer _status;

	public ReportRequest(Integer userId, Integer reportId, Date dateFrom, Date dateTo, Integer status)
	{
		super(_entity);
		// Two-part key in the same order find uses: UserId first, then ReportId.
		EntityIdentity identity = new EntityIdentity();
		identity.addValue("UserId", userId);
		identity.addValue("ReportId", reportId);
		super.setIdentity(identity);
		_userId = userId;
		_reportId = reportId;
		_dateFrom = dateFrom;
		_dateTo = dateTo;
		_status = status;
		// Set after the identity, so every request made with this constructor starts as New, even
		// one rebuilt from a stored row, unless its state is changed afterwards.
		setState(EntityState.New);
	}

	public Integer getUserId()
	{
		return _userId;
	}

	public Integer getReportId()
	{
		return _reportId;
	}

	public Date getDateFrom()
	{
		return _dateFrom;
	}

	public Date getDateTo()
	{
		return _dateTo;
	}

	public Integer getStatus()
	{
		return _status;
	}

	public void setStatus(Integer status) throws Exception
	{
		_status = status;
		// Marks the element modified after the status changes; the user, report and dates have no
		// setters.
		modified();
	}

	@Override
	public void persist() throws Exception
	{
		new ReportRequestRepository(null).modify(this);
	}

	/**
	 * The current user's request for the report, or null when the report was never ordered.
	 */
	public static ReportRequest find(Integer reportId) throws Exception
	{
		EntityIdentity identity = new EntityIdentity();
		// The user comes from the application context, so find looks only at the logged-in user's
		// requests: ReportId 5 for user 2 is looked up under key (2, 5).
		identity.addValue("UserId", ApplicationContext.getInstance().getApplicationInfo().getUserId());
		identity.addValue("ReportId", reportId);
		return (ReportRequest) new ReportRequestRepository(null).find(identity);
	}
}
