/*
 * A parameter with a fixed value; a null value is bound as SQL NULL whatever the type.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Data.DbType;

public class DbParameterSingleValue extends DbParameter
{
	private final Object _value;

	public DbParameterSingleValue(String name, DbType type, Object value)
	{
		super(name, type);
		_value = value;
	}

	@Override
	public Object getValue()
	{
		return _value;
	}
}
