/*
 * Gives read access to parameters. find, getEntityList and getEntityCollection all run the same
 * unfiltered select and map each row through createEntity into a Parameter marked Unchanged.
 * modify writes nothing.
 */
package pl.zallatia.android.wapromobile.repository.parameter;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import android.util.SparseArray;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.parameter.Parameter;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Read-only access to dbo_Parameter; parameters come from replication.
 */
public class ParameterRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select ParameterId, Name, Value from dbo_Parameter";

	public ParameterRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	private Parameter createEntity(IDataReader reader)
	{
		// ParameterId is read directly with getInt32 without a null check, unlike Name and Value,
		// which go through readText.
		int parameterIdOrdinal = reader.getOrdinal("ParameterId");

		Parameter parameter = new Parameter(reader.getInt32(parameterIdOrdinal),
				readText(reader, "Name"),
				readText(reader, "Value"));
		parameter.setState(EntityState.Unchanged);
		return parameter;
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		return findFirst(SelectQuery, entityIdentity, this::createEntity);
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		return readList(SelectQuery, null, this::createEntity);
	}

	/**
	 * Keyed by ParameterId, that is by ParameterType value.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		// Each entry is stored under its own ParameterId, so looking up one parameter type needs
		// no scan of the list.
		return readCollection(SelectQuery, null, this::createEntity, Parameter::getParameterId);
	}

	/**
	 * Returns null instead of the entity, so a caller must not rely on the result of a save.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		// Parameters are read-only on the device
		return null;
	}
}
