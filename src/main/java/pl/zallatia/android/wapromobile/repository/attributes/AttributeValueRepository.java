/*
 * Reads attribute values keyed by the pair of AttributeId and SourceId, and writes them back
 * according to their EntityState. Loaded values start Unchanged, so modify writes only entities
 * whose state has since moved. The chosen statement runs inside a named transaction, and
 * afterModify gives the entity that is returned.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads and writes attribute values (dbo_AttributeValue, one row per AttributeId and SourceId).
 */
public class AttributeValueRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select AttributeId, SourceId, Value from dbo_AttributeValue";

	private static final String InsertQuery = "insert into dbo_AttributeValue( AttributeId, SourceId, Value ) values( @AttributeId, @SourceId, @Value )";

	private static final String UpdateQuery = "update dbo_AttributeValue set Value = @Value where AttributeId = @AttributeId and SourceId = @SourceId";

	private static final String DeleteQuery = "delete from dbo_AttributeValue where AttributeId = @AttributeId and SourceId = @SourceId";

	public AttributeValueRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	private AttributeValue createEntity(IDataReader reader) throws Exception
	{
		int attributeId = reader.getOrdinal("AttributeId");
		int sourceId = reader.getOrdinal("SourceId");

		AttributeValue attributeValue = new AttributeValue(reader.getInt32(attributeId), reader.getInt32(sourceId),
				readText(reader, "Value"));
		// Marked Unchanged so that a value just read is skipped by modify until something changes
		// its state.
		attributeValue.setState(EntityState.Unchanged);
		return attributeValue;
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		// This form of findFirst passes no order, so when several rows match, which one comes
		// first is left to the database.
		return findFirst(SelectQuery, identity, this::createEntity);
	}

	/**
	 * New rows are inserted, changed ones updated, deleted ones removed; Unchanged is left alone.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		AttributeValue attributeValue = (AttributeValue) entity;
		// Returns before any transaction is opened, so saving an untouched value does no database
		// work.
		if (attributeValue.getState() == EntityState.Unchanged)
			return attributeValue;
		// Chosen outside the transaction, so the lambda below captures one fixed template.
		String template = getStatementFor(attributeValue.getState(), InsertQuery, UpdateQuery, DeleteQuery);

		executeInTransaction("AttributeValueRepository/modify", () ->
		{
			// The AttributeId and SourceId parameters locate the row in the update and delete
			// statements and fill the key columns in the insert.
			List<DbParameter> params = new ArrayList<DbParameter>();
			params.add(createParameter("@AttributeId", DbType.Integer, attributeValue.getAttributeId()));
			params.add(createParameter("@SourceId", DbType.Integer, attributeValue.getSourceId()));
			params.add(createParameter("@Value", DbType.Text, attributeValue.getValue()));
			executeNonQuery(template, params);
		});
		return afterModify(attributeValue);
	}
}
