package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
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
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;

/**
 * The dictionary of units of measure (dbo_Unit), found by UnitId.
 */
public class MeasureUnitRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select UnitId, Name, Divisible from dbo_Unit";

	private IDbConnector _connector = null;

	public MeasureUnitRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		EntityElement result = null;
		if (reader.nextResult())
			result = createEntity(reader);
		reader.close();
		return result;
	}

	/**
	 * Read-only here: nothing is written.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		List<IEntityElement> result = new ArrayList<IEntityElement>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
			result.add(createEntity(reader));
		reader.close();
		return result;
	}

	/**
	 * Keyed by UnitId.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		SparseArray<IEntityElement> result = new SparseArray<IEntityElement>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
		{
			MeasureUnit entity = createEntity(reader);
			result.put(entity.getUnitId(), entity);
		}
		reader.close();
		return result;
	}

	private MeasureUnit createEntity(IDataReader reader) throws Exception
	{
		int unitId = reader.getOrdinal("UnitId");
		int name = reader.getOrdinal("Name");
		int divisible = reader.getOrdinal("Divisible");
		return new MeasureUnit(reader.getInt32(unitId),
				reader.isDBNull(name) ? null : reader.getString(name),
				reader.isDBNull(divisible) ? false : reader.getBoolean(divisible));
	}
}
