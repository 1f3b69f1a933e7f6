/*
 * Reads the rows of one report in id order. The report id is taken from the context data at
 * construction and bound as the only parameter.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The rows of the report given by "ReportId" (entity ReportValues) in the context data. Percent
 * is the share as a number (read by the chart), Percent2 the same value shown in the list.
 */
public class ReportDetailListQuery extends DbExecuteSingleQuery
{
	/**
	 * A null Percent becomes 0 in both columns, so neither the chart nor the list receives a null.
	 */
	private static final String SelectQuery = "select ReportValuesId, Name, Value1, Value2, "
			+ "ifnull( Percent, 0 ) as Percent, ifnull( Percent, 0 ) as Percent2 "
			+ "from dbo_ReportValues where ReportId = @ReportId "
			+ "order by ReportValuesId";

	public ReportDetailListQuery(EntityData entityData) throws LibraryException
	{
		// With null context data the parameter is null, and ReportId = null matches no row, so the
		// list is empty.
		Object reportId = entityData == null ? null : entityData.getValue(new Entity(EntityType.ReportValues.getValue()), "ReportId");
		setQueryTemplate(SelectQuery);
		List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
		parameters.add(new DbParameterSingleValue("@ReportId", DbType.Integer, reportId));
		addParameterListWithValue(parameters);
	}
}
