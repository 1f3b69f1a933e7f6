/*
 * Gives list queries one way to bind their parameters. The subclass passes the select and a set of
 * QueryParameter defaults. The constructor sets the template and adds one single-value parameter
 * per entry, prefixing each name with '@'.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Base of the list queries whose parameters come from the list's entity data: each parameter
 * keeps its default unless the entity data holds a value of that name for the entity; names get
 * the '@' of the placeholders.
 */
abstract class EntityDataListQuery extends DbExecuteSingleQuery
{
	protected EntityDataListQuery(String queryTemplate, EntityData entityData, EntityType entityType, QueryParameter... queryParameters)
	{
		setQueryTemplate(queryTemplate);
		try
		{
			List<DbParameterSingleValue> result = new ArrayList<DbParameterSingleValue>();
			// The Entity is built from the entity type's value only to ask the entity data whether
			// it holds a value under each parameter name.
			Entity entity = new Entity(entityType.getValue());
			for (QueryParameter item : queryParameters)
			{
				Object value = item.getValue();
				// A null entityData leaves every default in place. For example, a CustomerId
				// default of null with entity data holding CustomerId 5 binds @CustomerId to 5.
				if (entityData != null && entityData.isEntityValueFromDataCollection(item.getName(), entity))
					value = entityData.getValue(entity, item.getName());
				result.add(new DbParameterSingleValue("@" + item.getName(), item.getType(), value));
			}
			addParameterListWithValue(result);
		}
		catch (Exception ex)
		{
			// Parameters that cannot be read keep the query without them; the error is only
			// printed, as in the first-commit queries.
			ex.printStackTrace();
		}
	}
}
