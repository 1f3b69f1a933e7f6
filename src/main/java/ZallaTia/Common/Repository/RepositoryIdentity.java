/*
 * Wraps one int id; equality and hash code use only that id, so two instances with the same id
 * match as map keys.
 */
package ZallaTia.Common.Repository;

/**
 * Identifies a repository (a data source of lists) by its type number.
 */
public class RepositoryIdentity
{
	private final int _id;

	public RepositoryIdentity(int id)
	{
		_id = id;
	}

	public int getId()
	{
		return _id;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof RepositoryIdentity && ((RepositoryIdentity) obj)._id == _id;
	}

	@Override
	public int hashCode()
	{
		return _id;
	}
}
