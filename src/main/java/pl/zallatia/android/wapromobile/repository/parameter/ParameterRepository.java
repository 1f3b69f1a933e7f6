package pl.zallatia.android.wapromobile.repository.parameter;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.parameter.Parameter;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Read-only access to dbo_Parameter; parameters come from replication.
 */
public class ParameterRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select ParameterId, Name, Value from dbo_Parameter";

	private final IDbConnector _connector;

	public ParameterRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName())
				.getDbConnector();
	}

	private Parameter createEntity(IDataReader reader)
	{
		int parameterIdOrdinal = reader.getOrdinal("ParameterId");
		int nameOrdinal = reader.getOrdinal("Name");
		int valueOrdinal = reader.getOrdinal("Value");

		Parameter parameter = new Parameter(reader.getInt32(parameterIdOrdinal),
				reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal),
				reader.isDBNull(valueOrdinal) ? null : reader.getString(valueOrdinal));
		parameter.setState(EntityState.Unchanged);
		return parameter;
	}

	private List<Parameter> select(String sql, List<DbParameter> parameterList)
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(sql);
		if (parameterList != null)
			query.setParameterList(parameterList);

		List<Parameter> parameters = new ArrayList<Parameter>();
		IDataReader reader = _connector.executeReader(query);
		try
		{
			while (reader.nextResult())
			{
				parameters.add(createEntity(reader));
			}
		}
		finally
		{
			reader.close();
		}
		return parameters;
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		List<DbParameter> parameterList = new ArrayList<DbParameter>();
		List<Parameter> parameters = select(bindParameters(SelectQuery, entityIdentity, parameterList), parameterList);
		return parameters.isEmpty() ? null : parameters.get(0);
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		return new ArrayList<IEntityElement>(select(SelectQuery, null));
	}

	/**
	 * Keyed by ParameterId, that is by ParameterType value.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		SparseArray<IEntityElement> parameters = new SparseArray<IEntityElement>();
		for (Parameter parameter : select(SelectQuery, null))
		{
			parameters.put(parameter.getParameterId(), parameter);
		}
		return parameters;
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		// Parameters are read-only on the device
		return null;
	}
}
