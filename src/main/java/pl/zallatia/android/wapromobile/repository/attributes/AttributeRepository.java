package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads attribute definitions (dbo_Attribute); they come from the central system and are not
 * written on the device.
 */
public class AttributeRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select AttributeId, AppCardId, Name, AttributeTypeId, Sequence, Required from dbo_Attribute";

	private static final String OrderBy = " order by Sequence, AttributeId";

	private final IDbConnector _connector;

	public AttributeRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	private Attribute createEntity(IDataReader reader)
	{
		int attributeId = reader.getOrdinal("AttributeId");
		int appCardId = reader.getOrdinal("AppCardId");
		int name = reader.getOrdinal("Name");
		int attributeTypeId = reader.getOrdinal("AttributeTypeId");
		int sequence = reader.getOrdinal("Sequence");
		int required = reader.getOrdinal("Required");

		return new Attribute(reader.getInt32(attributeId),
				reader.isDBNull(appCardId) ? null : reader.getInt32(appCardId),
				reader.isDBNull(name) ? null : reader.getString(name),
				reader.isDBNull(attributeTypeId) ? null : reader.getInt32(attributeTypeId),
				reader.isDBNull(sequence) ? 0 : reader.getInt32(sequence),
				reader.isDBNull(required) ? 0 : reader.getInt32(required));
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		List<Attribute> list = getAttributeList(identity);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	/**
	 * Attributes matching the identity (e.g. AppCardId of a card), in sequence order.
	 */
	public List<Attribute> getAttributeList(EntityIdentity identity) throws Exception
	{
		List<Attribute> result = new ArrayList<Attribute>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, identity, params) + OrderBy);
		query.setParameterList(params);

		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
			result.add(createEntity(reader));
		reader.close();
		return result;
	}
}
