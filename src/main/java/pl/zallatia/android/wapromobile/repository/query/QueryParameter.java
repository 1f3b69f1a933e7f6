/*
 * Holds one named, typed default value for a list query parameter; all three fields are set once
 * in the constructor and never change afterwards.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Data.DbType;

/**
 * A list query's parameter: its name (without '@'), the default value and the type it is bound as.
 */
public class QueryParameter
{
	private final String _name;
	private final Object _value;
	private final DbType _type;

	public QueryParameter(String name, Object value, DbType type)
	{
		_name = name;
		_value = value;
		_type = type;
	}

	public String getName()
	{
		return _name;
	}

	public Object getValue()
	{
		return _value;
	}

	public DbType getType()
	{
		return _type;
	}
}
