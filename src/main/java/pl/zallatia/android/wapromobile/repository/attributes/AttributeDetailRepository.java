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
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads the choices of Choice attributes (dbo_AttributeDetail).
 */
public class AttributeDetailRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select AttributeDetailId, AttributeId, Name from dbo_AttributeDetail";

	private static final String OrderBy = " order by Name";

	private final IDbConnector _connector;

	public AttributeDetailRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	private AttributeDetail createEntity(IDataReader reader)
	{
		int attributeDetailId = reader.getOrdinal("AttributeDetailId");
		int attributeId = reader.getOrdinal("AttributeId");
		int name = reader.getOrdinal("Name");

		return new AttributeDetail(reader.getInt32(attributeDetailId), reader.getInt32(attributeId),
				reader.isDBNull(name) ? null : reader.getString(name));
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		List<AttributeDetail> list = getAttributeDetailList(identity);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	/**
	 * Details matching the identity (normally AttributeId), ordered by name.
	 */
	public List<AttributeDetail> getAttributeDetailList(EntityIdentity identity) throws Exception
	{
		List<AttributeDetail> result = new ArrayList<AttributeDetail>();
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
