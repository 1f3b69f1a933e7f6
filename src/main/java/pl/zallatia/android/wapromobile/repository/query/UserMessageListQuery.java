/*
 * Reads the user's messages through a fixed query with no parameters, adding a one-line preview of
 * each body.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * The user's messages, newest first; MessageShort is the start of the body.
 */
public class UserMessageListQuery extends DbExecuteSingleQuery
{
	/**
	 * The preview treats a null body as empty, turns each line feed into a space and keeps at most
	 * the first 100 characters, so a body of two lines reads as one.
	 */
	private static final String SelectQuery = "select MessageId, MessageDate, Status, Readed, "
			+ "substr( replace( coalesce( MessageBody, '' ), char(10), ' ' ), 1, 100 ) as MessageShort "
			+ "from dbo_UserMessage "
			+ "order by MessageDate desc ";

	private final EntityData _entityData;

	public UserMessageListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
	}
}
