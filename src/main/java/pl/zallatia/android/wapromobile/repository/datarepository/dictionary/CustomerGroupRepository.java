/*
 * Reads the customer group dictionary. The base class is given the select, an order-by-name suffix
 * and getGroupId as the key. createEntity maps each row to a CustomerGroup.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroup;
import pl.zallatia.android.wapromobile.repository.datarepository.ReadOnlyDbEntityRepository;

/**
 * Reads customer groups (dbo_CustomerGroup).
 */
public class CustomerGroupRepository extends ReadOnlyDbEntityRepository<CustomerGroup>
{
	private static final String SelectQuery = "select GroupId, Name from dbo_CustomerGroup";

	public CustomerGroupRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, SelectQuery, " order by Name", CustomerGroup::getGroupId);
	}

	@Override
	protected CustomerGroup createEntity(IDataReader reader) throws Exception
	{
		// The group is built from the id and name columns and marked Unchanged, since it mirrors
		// the stored row.
		CustomerGroup entity = new CustomerGroup(reader.getInt32(reader.getOrdinal("GroupId")),
				readText(reader, "Name"));
		entity.setState(EntityState.Unchanged);
		return entity;
	}
}
