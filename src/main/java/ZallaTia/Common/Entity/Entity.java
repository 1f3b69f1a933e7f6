/*
 * Value object for a kind of entity. Equality and hash use only the type code, so it works as a
 * map key in EntityData, and toString prints, for example, "Entity(5)".
 */
package ZallaTia.Common.Entity;

/**
 * Describes a kind of entity by its type code; two descriptors of the same code are equal, so a
 * new Entity(code) finds the data stored under another one of that code.
 */
public class Entity
{
	private final int _type;

	public Entity(int type)
	{
		_type = type;
	}

	public int getType()
	{
		return _type;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Entity && ((Entity) obj)._type == _type;
	}

	@Override
	public int hashCode()
	{
		return _type;
	}

	@Override
	public String toString()
	{
		return "Entity(" + _type + ")";
	}
}
