/*
 * Keeps two stores per entity, both keyed by Entity and kept in insertion order: named values, and
 * a list of elements. An entity's storage is created on its first write, so reads for an unknown
 * entity give null or an empty list rather than failing.
 */
package ZallaTia.Common.Entity;

import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data passed between screens and to repositories: per entity, named values and a list of entity
 * elements.
 */
public class EntityData
{
	private final Map<Entity, Map<String, Object>> _values = new LinkedHashMap<>();
	private final Map<Entity, List<IEntityElement>> _elements = new LinkedHashMap<>();

	/**
	 * Stores a value under the entity and name, replacing an earlier one.
	 */
	public void setValue(Entity entity, String name, Object value)
	{
		Map<String, Object> values = _values.get(entity);
		if (values == null)
		{
			values = new LinkedHashMap<>();
			_values.put(entity, values);
		}
		// A null value is stored as such, and isEntityValueFromDataCollection can tell it apart
		// from a name that was never set.
		values.put(name, value);
	}

	/**
	 * The value stored under the entity and name; null when none is stored.
	 *
	 * @throws LibraryException when no entity is given.
	 */
	public Object getValue(Entity entity, String name) throws LibraryException
	{
		// Only this getter rejects a null entity; isEntityValueFromDataCollection simply answers
		// false for it.
		if (entity == null)
		{
			throw new LibraryException("Brak encji dla wartości " + name);
		}
		Map<String, Object> values = _values.get(entity);
		return values != null ? values.get(name) : null;
	}

	/**
	 * True when a value (possibly null) is stored under the name and entity.
	 */
	public boolean isEntityValueFromDataCollection(String name, Entity entity)
	{
		Map<String, Object> values = _values.get(entity);
		return values != null && values.containsKey(name);
	}

	public Object getEntityValueFromDataCollection(String name, Entity entity) throws LibraryException
	{
		// Does the same lookup with the arguments swapped, so it throws the same exception for a
		// null entity.
		return getValue(entity, name);
	}

	public void addEntityElement(Entity entity, IEntityElement element)
	{
		getElements(entity).add(element);
	}

	public void addEntityElementList(Entity entity, List<? extends IEntityElement> elements)
	{
		// A null list is ignored, but an empty one still creates the entity's entry. Duplicate
		// elements are kept.
		if (elements != null)
			getElements(entity).addAll(elements);
	}

	/**
	 * The elements added under the entity, in order; empty when there are none.
	 */
	public List<IEntityElement> getEntityElementList(Entity entity)
	{
		List<IEntityElement> elements = _elements.get(entity);
		// When a list exists, that stored list itself is returned, so adding to it changes this
		// data. When none exists, the fresh empty list is not stored, and anything added to it is
		// lost.
		return elements != null ? elements : new ArrayList<IEntityElement>();
	}

	/**
	 * The first element added under the entity; null when there is none.
	 */
	public IEntityElement getFirstElement(Entity entity)
	{
		List<IEntityElement> elements = _elements.get(entity);
		return elements != null && !elements.isEmpty() ? elements.get(0) : null;
	}

	private List<IEntityElement> getElements(Entity entity)
	{
		List<IEntityElement> elements = _elements.get(entity);
		if (elements == null)
		{
			elements = new ArrayList<>();
			_elements.put(entity, elements);
		}
		return elements;
	}
}
