/*
 * The base of query parameters: the name and DbType are fixed at construction and a subclass
 * supplies the value. BoundQuery matches the name without regard to case and binds the value by
 * the type.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Data.DbType;

/**
 * A named query parameter (name with its '@', as in the SQL) and the type it is bound as.
 */
public abstract class DbParameter
{
	private final String _name;
	private final DbType _type;

	protected DbParameter(String name, DbType type)
	{
		_name = name;
		_type = type;
	}

	public String getName()
	{
		return _name;
	}

	public DbType getType()
	{
		return _type;
	}

	public abstract Object getValue();
}
