/*
 * Maps rows of dbo_Unit to MeasureUnit entities: the base repository gets the select text and
 * MeasureUnit::getUnitId as the key, and createEntity turns one reader row into one unit.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import pl.zallatia.android.wapromobile.repository.datarepository.ReadOnlyDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;

/**
 * The dictionary of units of measure (dbo_Unit), found by UnitId.
 */
public class MeasureUnitRepository extends ReadOnlyDbEntityRepository<MeasureUnit>
{
	/**
	 * createEntity reads these columns by name, so each must stay in the select.
	 */
	private final static String SelectQuery = "select UnitId, Name, Divisible from dbo_Unit";

	public MeasureUnitRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity, SelectQuery, "", MeasureUnit::getUnitId);
	}

	@Override
	protected MeasureUnit createEntity(IDataReader reader) throws Exception
	{
		int unitId = reader.getOrdinal("UnitId");
		int divisible = reader.getOrdinal("Divisible");
		// A null Divisible gives false, so the unit counts as not divisible.
		return new MeasureUnit(reader.getInt32(unitId),
				readText(reader, "Name"),
				reader.isDBNull(divisible) ? false : reader.getBoolean(divisible));
	}
}
