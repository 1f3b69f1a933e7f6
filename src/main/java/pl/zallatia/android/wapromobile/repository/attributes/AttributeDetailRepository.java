/*
 * Read-only repository over dbo_AttributeDetail. find returns the first matching row and
 * getAttributeDetailList all matching rows, both ordered by Name and mapped through createEntity.
 * The database connector is opened when the repository is constructed.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads the choices of Choice attributes (dbo_AttributeDetail).
 */
public class AttributeDetailRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * Has no where clause; the identity passed with it to findFirst and findList is what narrows
	 * the rows.
	 */
	private static final String SelectQuery = "select AttributeDetailId, AttributeId, Name from dbo_AttributeDetail";

	/**
	 * Starts with a space so it stays apart from the text it is appended after.
	 */
	private static final String OrderBy = " order by Name";

	public AttributeDetailRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	/**
	 * Column ordinals are looked up again for every row. AttributeDetailId and AttributeId are
	 * read as plain ints, so those columns must not be null.
	 */
	private AttributeDetail createEntity(IDataReader reader)
	{
		int attributeDetailId = reader.getOrdinal("AttributeDetailId");
		int attributeId = reader.getOrdinal("AttributeId");
		int name = reader.getOrdinal("Name");

		return new AttributeDetail(reader.getInt32(attributeDetailId), reader.getInt32(attributeId),
				readText(reader, "Name"));
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		return findFirst(SelectQuery, identity, OrderBy, this::createEntity);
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
		return findList(SelectQuery, identity, OrderBy, this::createEntity);
	}
}
