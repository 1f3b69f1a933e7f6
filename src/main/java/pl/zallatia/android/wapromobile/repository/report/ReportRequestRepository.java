/*
 * Reads and writes the user's report requests. find maps one row into a ReportRequest. modify
 * chooses a delete or an upsert from the entity's state and binds the composite key in both cases.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Report orders of the user (dbo_ReportRequest, keyed by UserId and ReportId). A new or changed
 * request is written with insert or replace; a deleted (cancelled) one is removed.
 */
public class ReportRequestRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select UserId, ReportId, DateFrom, DateTo, Status from dbo_ReportRequest";
	/**
	 * Because the row is keyed by UserId and ReportId, saving an existing pair overwrites its
	 * dates and status instead of adding a second row, so New and Changed can share this
	 * statement.
	 */
	private static final String SaveQuery = "insert or replace into dbo_ReportRequest (UserId, ReportId, DateFrom, DateTo, Status) "
			+ "values (@UserId, @ReportId, @DateFrom, @DateTo, @Status)";
	private static final String DeleteQuery = "delete from dbo_ReportRequest where UserId = @UserId and ReportId = @ReportId";

	public ReportRequestRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		return findFirst(SelectQuery, identity, reader ->
		{
			int status = reader.getOrdinal("Status");
			// A null Status is read as KNotRequested's value 0.
			ReportRequest result = new ReportRequest(reader.getInt32(reader.getOrdinal("UserId")), reader.getInt32(reader.getOrdinal("ReportId")),
					readDate(reader, "DateFrom"), readDate(reader, "DateTo"),
					reader.isDBNull(status) ? RepRequestStatus.KNotRequested.getValue() : reader.getInt32(status));
			result.setState(EntityState.Unchanged);
			return result;
		});
	}

	/**
	 * Unchanged requests are not written. Returns the stored request, or null after a delete.
	 */
	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		ReportRequest request = (ReportRequest) element;
		List<DbParameter> params = new ArrayList<DbParameter>();
		// The key parameters come first because both the delete and the save need them; the dates
		// and the status are added only for a save.
		params.add(createParameter("@UserId", DbType.Integer, request.getUserId()));
		params.add(createParameter("@ReportId", DbType.Integer, request.getReportId()));

		String sql;
		switch (request.getState())
		{
			case Deleted:
				sql = DeleteQuery;
				break;
			case New:
			case Changed:
				params.add(createParameter("@DateFrom", DbType.DateTime, request.getDateFrom()));
				params.add(createParameter("@DateTo", DbType.DateTime, request.getDateTo()));
				params.add(createParameter("@Status", DbType.Integer, request.getStatus()));
				sql = SaveQuery;
				break;
			// Any other state returns before executeNonQuery, so afterModify is not called for it.
			default:
				return request;
		}
		executeNonQuery(sql, params);
		return afterModify(request);
	}
}
