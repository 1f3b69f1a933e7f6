/*
 * Implements find, the list and the collection once for read-only dictionaries, so a subclass only
 * supplies its select, order, key and createEntity. find goes through findFirst with the
 * identity's where clause. The list and the collection run over the whole table with the order
 * appended.
 */
package pl.zallatia.android.wapromobile.repository.datarepository;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import android.util.SparseArray;

import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Base of the repositories of the dictionaries the central system sends: rows are found by their
 * identity, listed, and keyed by their id for the cached dictionaries; nothing is written here.
 */
public abstract class ReadOnlyDbEntityRepository<E extends EntityElement> extends BaseDbEntityRepository<EntityElement>
{
	private final String _selectQuery;
	private final String _listQuery;
	private final ToIntFunction<E> _key;

	/**
	 * @param orderBy the order of the list and the collection ("" for the table's order).
	 * @param key the id a row is kept under in the collection.
	 */
	protected ReadOnlyDbEntityRepository(RepositoryIdentity identity, String selectQuery, String orderBy, ToIntFunction<E> key) throws Exception
	{
		super(identity, openDbConnector());
		_selectQuery = selectQuery;
		// orderBy is joined directly, so it must carry its own leading space, e.g. " order by
		// Name". find keeps the unordered query because its where clause is appended after it.
		_listQuery = selectQuery + orderBy;
		_key = key;
	}

	protected abstract E createEntity(IDataReader reader) throws Exception;

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		return findFirst(_selectQuery, identity, this::createEntity);
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		// Writes nothing and always returns null, whatever the entity's state.
		return null;
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		return readList(_listQuery, null, this::createEntity);
	}

	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		// Rows that share a key collapse to the last one read.
		return readCollection(_listQuery, null, this::createEntity, _key);
	}
}
