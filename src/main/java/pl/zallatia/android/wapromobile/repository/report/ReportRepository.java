package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads report definitions (dbo_Report); they come from the central system only.
 */
public class ReportRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select ReportId, Name, NameValue1, NameValue2 from dbo_Report";

	private final IDbConnector _connector;

	public ReportRepository(RepositoryIdentity identity) throws Exception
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

		Report result = null;
		IDataReader reader = _connector.executeReader(query);
		try
		{
			if (reader.nextResult())
			{
				result = new Report(reader.getInt32(reader.getOrdinal("ReportId")),
						text(reader, "Name"), text(reader, "NameValue1"), text(reader, "NameValue2"));
				result.setState(EntityState.Unchanged);
			}
		}
		finally
		{
			reader.close();
		}
		return result;
	}

	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		return null;
	}

	private static String text(IDataReader reader, String column)
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getString(ordinal);
	}
}
