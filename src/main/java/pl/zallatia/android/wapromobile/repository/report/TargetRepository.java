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
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads the user's targets (dbo_Target); they come from the central system only.
 */
public class TargetRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select TargetId, Name, TargetValue, CurrentValue, DateFrom, DateTo from dbo_Target";

	private final IDbConnector _connector;

	public TargetRepository(RepositoryIdentity identity) throws Exception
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

		Target result = null;
		IDataReader reader = _connector.executeReader(query);
		try
		{
			if (reader.nextResult())
			{
				int name = reader.getOrdinal("Name");
				int targetValue = reader.getOrdinal("TargetValue");
				int currentValue = reader.getOrdinal("CurrentValue");
				int dateFrom = reader.getOrdinal("DateFrom");
				int dateTo = reader.getOrdinal("DateTo");
				result = new Target(reader.getInt32(reader.getOrdinal("TargetId")),
						reader.isDBNull(name) ? null : reader.getString(name),
						reader.isDBNull(targetValue) ? null : reader.getReal(targetValue),
						reader.isDBNull(currentValue) ? null : reader.getReal(currentValue),
						reader.isDBNull(dateFrom) ? null : reader.getDateTime(dateFrom),
						reader.isDBNull(dateTo) ? null : reader.getDateTime(dateTo));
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
}
