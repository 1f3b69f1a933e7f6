/*
 * Lists every report with the current user's request state, binding the user id as the only
 * parameter.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The reports with the state of the user's request (RepRequestStatus): StatusType is the status
 * value, Status its text and Color its colour; DateFrom and DateTo are the requested period.
 */
public class ReportListQuery extends DbExecuteSingleQuery
{
	/**
	 * The left join keeps reports the user never ordered, and a missing request counts as status
	 * 0, which gets the 'Niezamówiony' text and the last colour. Statuses 1 and 2 match the values
	 * of KRequested and KReady.
	 */
	private static final String SelectQuery = "select r.ReportId, r.Name, "
			+ "ifnull( rr.Status, 0 ) as StatusType, "
			+ "case ifnull( rr.Status, 0 ) when 1 then 'Zamówiony' when 2 then 'Gotowy' else 'Niezamówiony' end as Status, "
			+ "case ifnull( rr.Status, 0 ) when 1 then -23296 when 2 then -16744448 else -8355712 end as Color, "
			+ "rr.DateFrom, rr.DateTo "
			+ "from dbo_Report r "
			+ "left join dbo_ReportRequest rr on rr.ReportId = r.ReportId and rr.UserId = @UserId "
			+ "order by r.Name";

	public ReportListQuery(EntityData entityData)
	{
		setQueryTemplate(SelectQuery);
		List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
		// The user id comes from the application context, not from the entityData argument.
		parameters.add(new DbParameterSingleValue("@UserId", DbType.Integer, ApplicationContext.getInstance().getApplicationInfo().getUserId()));
		addParameterListWithValue(parameters);
	}
}
