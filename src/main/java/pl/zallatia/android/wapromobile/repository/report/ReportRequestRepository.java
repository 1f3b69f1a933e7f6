package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Report orders of the user (dbo_ReportRequest, keyed by UserId and ReportId). A new or changed
 * request is written with insert or replace; a deleted (cancelled) one is removed.
 */
public class ReportRequestRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select UserId, ReportId, DateFrom, DateTo, Status from dbo_ReportRequest";
	private static final String SaveQuery = "insert or replace into dbo_ReportRequest (UserId, ReportId, DateFrom, DateTo, Status) "
			+ "values (@UserId, @ReportId, @DateFrom, @DateTo, @Status)";
	private static final String DeleteQuery = "delete from dbo_ReportRequest where UserId = @UserId and ReportId = @ReportId";

	private final IDbConnector _connector;

	public ReportRequestRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, identity, params));
		query.setParameterList(params);

		ReportRequest result = null;
		IDataReader reader = _connector.executeReader(query);
		try
		{
			if (reader.nextResult())
			{
				int dateFrom = reader.getOrdinal("DateFrom");
				int dateTo = reader.getOrdinal("DateTo");
				int status = reader.getOrdinal("Status");
				result = new ReportRequest(reader.getInt32(reader.getOrdinal("UserId")), reader.getInt32(reader.getOrdinal("ReportId")),
						reader.isDBNull(dateFrom) ? null : reader.getDateTime(dateFrom),
						reader.isDBNull(dateTo) ? null : reader.getDateTime(dateTo),
						reader.isDBNull(status) ? RepRequestStatus.KNotRequested.getValue() : reader.getInt32(status));
				result.setState(EntityState.Unchanged);
			}
		}
		finally
		{
			reader.close();
		}
		return result;
	}

	/**
	 * Unchanged requests are not written. Returns the stored request, or null after a delete.
	 */
	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		ReportRequest request = (ReportRequest) element;
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@UserId", DbType.Integer, request.getUserId()));
		params.add(createParameter("@ReportId", DbType.Integer, request.getReportId()));

		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		switch (request.getState())
		{
			case Deleted:
				query.setQueryTemplate(DeleteQuery);
				break;
			case New:
			case Changed:
				params.add(createParameter("@DateFrom", DbType.DateTime, request.getDateFrom()));
				params.add(createParameter("@DateTo", DbType.DateTime, request.getDateTo()));
				params.add(createParameter("@Status", DbType.Integer, request.getStatus()));
				query.setQueryTemplate(SaveQuery);
				break;
			default:
				return request;
		}
		query.setParameterList(params);
		_connector.executeNonQuery(query);

		if (request.getState() == EntityState.Deleted)
			return null;
		request.setState(EntityState.Unchanged);
		return request;
	}
}
