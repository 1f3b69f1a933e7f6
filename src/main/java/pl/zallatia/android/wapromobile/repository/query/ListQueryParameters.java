package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Binds the parameters of the product and price list queries: each keeps its default unless the
 * entity data holds a value of that name for the entity; names get the '@' of the placeholders.
 */
class ListQueryParameters
{
	static List<DbParameterSingleValue> create(List<QueryParameter> queryParameterList, EntityData entityData, EntityType entityType) throws Exception
	{
		List<DbParameterSingleValue> result = new ArrayList<DbParameterSingleValue>();
		Entity entity = new Entity(entityType.getValue());
		for (QueryParameter item : queryParameterList)
		{
			Object value = item.getValue();
			if (entityData != null && entityData.isEntityValueFromDataCollection(item.getName(), entity))
				value = entityData.getValue(entity, item.getName());
			result.add(new DbParameterSingleValue("@" + item.getName(), item.getType(), value));
		}
		return result;
	}
}
