/*
 * Read-only repository over dbo_Attribute. find and getAttributeList run the same select for an
 * identity, ordered by Sequence and then AttributeId, and map each row through createEntity.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads attribute definitions (dbo_Attribute); they come from the central system and are not
 * written on the device.
 */
public class AttributeRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select AttributeId, AppCardId, Name, AttributeTypeId, Sequence, Required from dbo_Attribute";

	/**
	 * AttributeId breaks ties in Sequence, so the order is fixed. For example, sequences 2, 1, 1
	 * on ids 7, 9, 3 come out as ids 3, 9, 7.
	 */
	private static final String OrderBy = " order by Sequence, AttributeId";

	public AttributeRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	private Attribute createEntity(IDataReader reader)
	{
		int attributeId = reader.getOrdinal("AttributeId");
		int sequence = reader.getOrdinal("Sequence");
		int required = reader.getOrdinal("Required");

		// AppCardId and AttributeTypeId are passed on exactly as readInteger gives them. A null
		// Sequence or Required becomes 0, and AttributeId is read as a plain int.
		return new Attribute(reader.getInt32(attributeId),
				readInteger(reader, "AppCardId"),
				readText(reader, "Name"),
				readInteger(reader, "AttributeTypeId"),
				reader.isDBNull(sequence) ? 0 : reader.getInt32(sequence),
				reader.isDBNull(required) ? 0 : reader.getInt32(required));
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
	 * Attributes matching the identity (e.g. AppCardId of a card), in sequence order.
	 */
	public List<Attribute> getAttributeList(EntityIdentity identity) throws Exception
	{
		return findList(SelectQuery, identity, OrderBy, this::createEntity);
	}
}
