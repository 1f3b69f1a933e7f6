/*
 * Loads a single report definition by identity into a Report entity; saving is not supported.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;

import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads report definitions (dbo_Report); they come from the central system only.
 */
public class ReportRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select ReportId, Name, NameValue1, NameValue2 from dbo_Report";

	public ReportRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		// Maps the first row that findFirst returns for the identity, reading ReportId with
		// getInt32 and the texts with readText; the entity starts Unchanged.
		return findFirst(SelectQuery, identity, reader ->
		{
			Report result = new Report(reader.getInt32(reader.getOrdinal("ReportId")),
					readText(reader, "Name"), readText(reader, "NameValue1"), readText(reader, "NameValue2"));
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
