package pl.zallatia.android.wapromobile.repository.attributes;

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
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads and writes attribute values (dbo_AttributeValue, one row per AttributeId and SourceId).
 */
public class AttributeValueRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select AttributeId, SourceId, Value from dbo_AttributeValue";

	private static final String InsertQuery = "insert into dbo_AttributeValue( AttributeId, SourceId, Value ) values( @AttributeId, @SourceId, @Value )";

	private static final String UpdateQuery = "update dbo_AttributeValue set Value = @Value where AttributeId = @AttributeId and SourceId = @SourceId";

	private static final String DeleteQuery = "delete from dbo_AttributeValue where AttributeId = @AttributeId and SourceId = @SourceId";

	private final IDbConnector _connector;

	public AttributeValueRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	private AttributeValue createEntity(IDataReader reader) throws Exception
	{
		int attributeId = reader.getOrdinal("AttributeId");
		int sourceId = reader.getOrdinal("SourceId");
		int value = reader.getOrdinal("Value");

		AttributeValue attributeValue = new AttributeValue(reader.getInt32(attributeId), reader.getInt32(sourceId),
				reader.isDBNull(value) ? null : reader.getString(value));
		attributeValue.setState(EntityState.Unchanged);
		return attributeValue;
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		List<AttributeValue> list = getAttributeValueList(identity);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<AttributeValue> getAttributeValueList(EntityIdentity identity) throws Exception
	{
		List<AttributeValue> result = new ArrayList<AttributeValue>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, identity, params));
		query.setParameterList(params);

		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
			result.add(createEntity(reader));
		reader.close();
		return result;
	}

	/**
	 * New rows are inserted, changed ones updated, deleted ones removed; Unchanged is left alone.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		AttributeValue attributeValue = (AttributeValue) entity;
		String template;
		switch (attributeValue.getState())
		{
			case New:
				template = InsertQuery;
				break;
			case Changed:
				template = UpdateQuery;
				break;
			case Deleted:
				template = DeleteQuery;
				break;
			default:
				return attributeValue;
		}

		try
		{
			_connector.beginTransaction("AttributeValueRepository/modify");

			List<DbParameter> params = new ArrayList<DbParameter>();
			params.add(createParameter("@AttributeId", DbType.Integer, attributeValue.getAttributeId()));
			params.add(createParameter("@SourceId", DbType.Integer, attributeValue.getSourceId()));
			params.add(createParameter("@Value", DbType.Text, attributeValue.getValue()));

			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			query.setQueryTemplate(template);
			query.setParameterList(params);
			_connector.executeNonQuery(query);

			_connector.commitTransaction();
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}

		if (attributeValue.getState() == EntityState.Deleted)
			return null;
		attributeValue.setState(EntityState.Unchanged);
		return attributeValue;
	}
}
