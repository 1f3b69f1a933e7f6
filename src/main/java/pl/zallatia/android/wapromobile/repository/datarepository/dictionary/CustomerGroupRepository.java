package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import android.util.SparseArray;

import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroup;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads customer groups (dbo_CustomerGroup).
 */
public class CustomerGroupRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select GroupId, Name from dbo_CustomerGroup";

	public CustomerGroupRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	private CustomerGroup createEntity(IDataReader reader) throws Exception
	{
		CustomerGroup entity = new CustomerGroup(reader.getInt32(reader.getOrdinal("GroupId")),
				readText(reader, "Name"));
		entity.setState(EntityState.Unchanged);
		return entity;
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		return findFirst(SelectQuery, identity, this::createEntity);
	}

	/**
	 * Dictionary rows come from the central system; nothing is written here.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	/**
	 * Every row keyed by its id, for the cached dictionary.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		return readCollection(SelectQuery + " order by Name", null, this::createEntity, CustomerGroup::getGroupId);
	}
}
