/*
 * Reads unit rows of dbo_Unit into Unit entities with their names. find passes the unfiltered
 * select and the caller's identity to the inherited findFirst, which maps the matching row through
 * createEntity. modify writes nothing and returns null.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.unit.Unit;

/**
 * The units (dbo_Unit) as the product card shows them, found by UnitId.
 */
public class UnitRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select UnitId, Name from dbo_Unit";

	public UnitRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		return findFirst(SelectQuery, entityIdentity, this::createEntity);
	}

	/**
	 * Read-only here: nothing is written.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	/**
	 * UnitId is read directly with getInt32, while Name goes through readText.
	 */
	private Unit createEntity(IDataReader reader) throws Exception
	{
		int unitId = reader.getOrdinal("UnitId");
		return new Unit(reader.getInt32(unitId), readText(reader, "Name"));
	}
}
