/*
 * Builds a named single-value query parameter. The DbParameterSingleValue constructor takes the
 * type before the value, unlike this method.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

public class RepositoryHelper
{
	public static DbParameterSingleValue BuildDbParameter(String name, Object value, DbType type)
	{
		return new DbParameterSingleValue(name, type, value);
	}
}
