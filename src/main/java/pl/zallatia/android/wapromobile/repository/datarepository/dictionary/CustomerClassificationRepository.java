package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import android.util.SparseArray;

import pl.zallatia.android.wapromobile.entity.dictionary.CustomerClassification;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads customer classifications (dbo_CustomerClassification).
 */
public class CustomerClassificationRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select ClassificationId, Name from dbo_CustomerClassification";

	public CustomerClassificationRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	private CustomerClassification createEntity(IDataReader reader) throws Exception
	{
		CustomerClassification entity = new CustomerClassification(reader.getInt32(reader.getOrdinal("ClassificationId")),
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
		return readCollection(SelectQuery + " order by Name", null, this::createEntity, CustomerClassification::getClassificationId);
	}
}
