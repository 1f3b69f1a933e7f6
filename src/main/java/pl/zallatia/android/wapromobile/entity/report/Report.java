/*
 * Read-only description of one report, loaded by find through ReportRepository with ReportId as
 * the single key.
 */
package pl.zallatia.android.wapromobile.entity.report;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.report.ReportRepository;

/**
 * A report defined in the central system (dbo_Report row). NameValue1 and NameValue2 are the
 * headers of its value columns; a null name means the report has no such column.
 */
public class Report extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.Report.getValue());

	private Integer _reportId;
	private String _name;
	private String _nameValue1;
	private String _nameValue2;

	public Report(Integer reportId, String name, String nameValue1, String nameValue2)
	{
		super(_entity);
		// The identity uses ReportId alone, matching the key find builds.
		super.setIdentity(new EntityIdentity("ReportId", reportId));
		_reportId = reportId;
		_name = name;
		_nameValue1 = nameValue1;
		_nameValue2 = nameValue2;
	}

	public Integer getReportId()
	{
		return _reportId;
	}

	public String getName()
	{
		return _name;
	}

	public String getNameValue1()
	{
		return _nameValue1;
	}

	public String getNameValue2()
	{
		return _nameValue2;
	}

	/**
	 * Builds a one-part ReportId identity and casts the repository result; it never creates a
	 * report.
	 */
	public static Report find(Integer reportId) throws Exception
	{
		ReportRepository repository = new ReportRepository(null);
		return (Report) repository.find(new EntityIdentity("ReportId", reportId));
	}
}
