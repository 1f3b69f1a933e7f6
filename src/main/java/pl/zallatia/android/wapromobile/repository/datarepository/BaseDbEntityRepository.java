package pl.zallatia.android.wapromobile.repository.datarepository;

import android.util.SparseArray;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import pl.zallatia.android.wapromobile.repository.GenericDataDbRepository;

/**
 * Base of the repositories that read and write one kind of entity in the local database.
 * Repositories that list their entities override getEntityList / getEntityCollection.
 */
public abstract class BaseDbEntityRepository<T> extends GenericDataDbRepository
{
	public BaseDbEntityRepository(RepositoryIdentity identity)
	{
		super(identity);
	}

	public abstract T find(EntityIdentity identity) throws Exception;

	/**
	 * Writes the entity according to its state and returns it.
	 */
	public abstract T modify(T element) throws Exception;

	public List<IEntityElement> getEntityList() throws Exception
	{
		throw new UnsupportedOperationException(getClass().getSimpleName() + " nie udostępnia listy encji");
	}

	public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception
	{
		throw new UnsupportedOperationException(getClass().getSimpleName() + " nie udostępnia listy encji");
	}

	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		throw new UnsupportedOperationException(getClass().getSimpleName() + " nie udostępnia kolekcji encji");
	}

	protected DbParameterSingleValue createParameter(String name, DbType type, Object value)
	{
		return new DbParameterSingleValue(name, type, value);
	}

	/**
	 * Appends to selectTemplate a where clause matching every column of the identity
	 * ("where A = @A and B = @B") and adds the parameters, typed by their values.
	 */
	protected String bindParameters(String selectTemplate, EntityIdentity identity, List<DbParameter> parameters)
	{
		StringBuilder sql = new StringBuilder(selectTemplate);
		String separator = " where ";
		for (Map.Entry<String, Object> key : identity.getValues().entrySet())
		{
			String name = "@" + key.getKey();
			sql.append(separator).append(key.getKey()).append(" = ").append(name);
			parameters.add(createParameter(name, getDbType(key.getValue()), key.getValue()));
			separator = " and ";
		}
		return sql.toString();
	}

	private static DbType getDbType(Object value)
	{
		if (value instanceof Date)
		{
			return DbType.DateTime;
		}
		if (value instanceof Boolean)
		{
			return DbType.Boolean;
		}
		if (value instanceof byte[])
		{
			return DbType.Blob;
		}
		if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
		{
			return DbType.Integer;
		}
		return DbType.Text;
	}
}
