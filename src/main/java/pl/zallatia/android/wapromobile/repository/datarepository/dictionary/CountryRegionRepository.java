package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import android.util.SparseArray;

import pl.zallatia.android.wapromobile.entity.dictionary.CountryRegion;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads regions (dbo_CountryRegion); Name compares without case.
 */
public class CountryRegionRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select RegionId, Name from dbo_CountryRegion";

	public CountryRegionRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	private CountryRegion createEntity(IDataReader reader) throws Exception
	{
		CountryRegion entity = new CountryRegion(reader.getInt32(reader.getOrdinal("RegionId")),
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
		return readCollection(SelectQuery + " order by Name", null, this::createEntity, CountryRegion::getRegionId);
	}
}
