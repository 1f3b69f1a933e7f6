/*
 * Lists the user's targets by name through a fixed query with no parameters. The SQL works out
 * time and value percentages and formats the current and target values with two decimals. It picks
 * the colour by comparing the two percentages.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * The user's targets. CurrentTimeInPercentNormal is the part of the period already gone (0-100),
 * CurrentValueInPercent the part of the target reached; Color is green when the target keeps up
 * with the time and red when it falls behind.
 */
public class TargetListQuery extends DbExecuteSingleQuery
{
	/**
	 * Gives the elapsed part of the period from julianday values at local time, clamped to 0..100.
	 * A 10-day period with 4 days gone gives 40, a start still in the future gives 0, and a DateTo
	 * not after DateFrom gives 100.
	 */
	private static final String TimePercent = "max( 0, min( 100, case when julianday( t.DateTo ) > julianday( t.DateFrom ) "
			+ "then ( julianday( 'now', 'localtime' ) - julianday( t.DateFrom ) ) * 100.0 / ( julianday( t.DateTo ) - julianday( t.DateFrom ) ) "
			+ "else 100 end ) )";
	/**
	 * A null or zero target gives 0, so there is no division by zero; current 30 against target
	 * 120 gives 25.0.
	 */
	private static final String ValuePercent = "case when ifnull( t.TargetValue, 0 ) = 0 then 0 "
			+ "else round( ifnull( t.CurrentValue, 0 ) * 100.0 / t.TargetValue, 2 ) end";

	/**
	 * Both expressions are written out again inside the Color case because a select list cannot
	 * refer to its own aliases. With 25 against 40 the value lags the time, and the second colour
	 * is chosen.
	 */
	private static final String SelectQuery = "select t.TargetId, t.Name, t.DateFrom, t.DateTo, "
			+ TimePercent + " as CurrentTimeInPercentNormal, "
			+ ValuePercent + " as CurrentValueInPercent, "
			+ "printf( '%.2f / %.2f', ifnull( t.CurrentValue, 0 ), ifnull( t.TargetValue, 0 ) ) as TargetValueAndCurrentValueString, "
			+ "case when " + ValuePercent + " >= " + TimePercent + " then -16744448 else -65536 end as Color "
			+ "from dbo_Target t "
			+ "order by t.Name";

	public TargetListQuery(EntityData entityData)
	{
		setQueryTemplate(SelectQuery);
	}
}
