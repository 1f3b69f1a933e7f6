/*
 * Loads one target by identity into a Target entity; saving is not supported.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;

import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads the user's targets (dbo_Target); they come from the central system only.
 */
public class TargetRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select TargetId, Name, TargetValue, CurrentValue, DateFrom, DateTo from dbo_Target";

	public TargetRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		// The values are read with readReal and the dates with readDate, and the entity starts
		// Unchanged.
		return findFirst(SelectQuery, identity, reader ->
		{
			Target result = new Target(reader.getInt32(reader.getOrdinal("TargetId")), readText(reader, "Name"),
					readReal(reader, "TargetValue"), readReal(reader, "CurrentValue"),
					readDate(reader, "DateFrom"), readDate(reader, "DateTo"));
			result.setState(EntityState.Unchanged);
			return result;
		});
	}

	/**
	 * Writes nothing and always returns null.
	 */
	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		return null;
	}
}
