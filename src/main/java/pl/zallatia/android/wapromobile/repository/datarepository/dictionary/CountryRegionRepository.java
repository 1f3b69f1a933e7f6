/*
 * Reads the region dictionary. The base class is given the select, an order-by-name suffix and the
 * id getter. createEntity maps each reader row to a CountryRegion.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import pl.zallatia.android.wapromobile.entity.dictionary.CountryRegion;
import pl.zallatia.android.wapromobile.repository.datarepository.ReadOnlyDbEntityRepository;

/**
 * Reads regions (dbo_CountryRegion); Name compares without case.
 */
public class CountryRegionRepository extends ReadOnlyDbEntityRepository<CountryRegion>
{
	private static final String SelectQuery = "select RegionId, Name from dbo_CountryRegion";

	public CountryRegionRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, SelectQuery, " order by Name", CountryRegion::getRegionId);
	}

	@Override
	protected CountryRegion createEntity(IDataReader reader) throws Exception
	{
		// Entities are marked Unchanged as they are built, so freshly read regions do not count as
		// modified.
		CountryRegion entity = new CountryRegion(reader.getInt32(reader.getOrdinal("RegionId")),
				readText(reader, "Name"));
		entity.setState(EntityState.Unchanged);
		return entity;
	}
}
