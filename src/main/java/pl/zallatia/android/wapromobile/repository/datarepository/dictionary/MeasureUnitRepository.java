package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import android.util.SparseArray;

import java.util.List;

import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;

/**
 * The dictionary of units of measure (dbo_Unit), found by UnitId.
 */
public class MeasureUnitRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select UnitId, Name, Divisible from dbo_Unit";

	public MeasureUnitRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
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

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		return readList(SelectQuery, null, this::createEntity);
	}

	/**
	 * Keyed by UnitId.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		return readCollection(SelectQuery, null, this::createEntity, MeasureUnit::getUnitId);
	}

	private MeasureUnit createEntity(IDataReader reader) throws Exception
	{
		int unitId = reader.getOrdinal("UnitId");
		int divisible = reader.getOrdinal("Divisible");
		return new MeasureUnit(reader.getInt32(unitId),
				readText(reader, "Name"),
				reader.isDBNull(divisible) ? false : reader.getBoolean(divisible));
	}
}
