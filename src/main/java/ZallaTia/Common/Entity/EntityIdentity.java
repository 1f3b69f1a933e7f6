/*
 * A key built from named values. Equality and hash come from the map, and map equality ignores
 * order, so ("A"=1, "B"=2) equals ("B"=2, "A"=1). Values must be equal by equals, so Integer 5 and
 * Long 5 make different keys.
 */
package ZallaTia.Common.Entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key of an entity: named key values ("CustomerId" = 5), kept in the order they were added.
 */
public class EntityIdentity
{
	private final Map<String, Object> _values = new LinkedHashMap<>();

	public EntityIdentity()
	{
	}

	public EntityIdentity(String name, Object value)
	{
		addValue(name, value);
	}

	/**
	 * Adds a key value, replacing an earlier value of the same name.
	 */
	public void addValue(String name, Object value)
	{
		_values.put(name, value);
	}

	public Object getValue(String name)
	{
		return _values.get(name);
	}

	public Map<String, Object> getValues()
	{
		// Returns the live map, and changing it changes equals and hashCode, so an identity
		// already used as a hash key must not be changed through it.
		return _values;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof EntityIdentity && ((EntityIdentity) obj)._values.equals(_values);
	}

	@Override
	public int hashCode()
	{
		return _values.hashCode();
	}

	@Override
	public String toString()
	{
		return _values.toString();
	}
}
