/*
 * Maps dbo_UserMessage rows to UserMessage entities and writes them back. All reads share
 * createEntity. modify builds the four value parameters once with createParams, then in one
 * transaction it either inserts a New message and copies the new rowid into it, or appends
 * @MessageId and updates a Changed one. In every state the entity leaves modify marked Unchanged;
 * any other state runs no statement.
 */
package pl.zallatia.android.wapromobile.repository.usermessage;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * dbo_UserMessage: reads messages, inserts new ones (MessageId given by SQLite) and updates
 * changed ones.
 */
public class UserMessageRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * Column names read by createEntity; the insert and update write the same four value columns.
	 */
	private static final String SelectQuery = "select MessageId, MessageDate, Status, MessageBody, Readed from dbo_UserMessage";
	/**
	 * MessageId is left out, so the database assigns it and modify reads it back afterwards.
	 */
	private static final String InsertQuery = "insert into dbo_UserMessage (MessageDate, Status, MessageBody, Readed) "
			+ "values (@MessageDate, @Status, @MessageBody, @Readed)";
	private static final String UpdateQuery = "update dbo_UserMessage set MessageDate = @MessageDate, Status = @Status, "
			+ "MessageBody = @MessageBody, Readed = @Readed where MessageId = @MessageId";

	public UserMessageRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	private UserMessage createEntity(IDataReader reader)
	{
		// The Readed ordinal is looked up once because it is used twice, for the null test and for
		// the value.
		int messageIdOrdinal = reader.getOrdinal("MessageId");
		int readedOrdinal = reader.getOrdinal("Readed");

		// Readed is NULL or not positive gives false, positive gives true: 1 reads as read, while
		// 0 or NULL reads as unread.
		UserMessage message = new UserMessage(reader.getInt32(messageIdOrdinal),
				readDate(reader, "MessageDate"),
				readInteger(reader, "Status"),
				readText(reader, "MessageBody"),
				!reader.isDBNull(readedOrdinal) && reader.getInt32(readedOrdinal) > 0);
		message.setState(EntityState.Unchanged);
		return message;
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

	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		return readCollection(SelectQuery, null, this::createEntity, UserMessage::getMessageId);
	}

	/**
	 * Holds only the value parameters shared by insert and update; the key is added by modify for
	 * updates alone.
	 */
	private List<DbParameter> createParams(UserMessage message)
	{
		List<DbParameter> parameterList = new ArrayList<DbParameter>();
		parameterList.add(createParameter("@MessageDate", DbType.DateTime, message.getMessageDate()));
		parameterList.add(createParameter("@Status", DbType.Integer, message.getStatus()));
		parameterList.add(createParameter("@MessageBody", DbType.Text, message.getMessageBody()));
		// The boolean is stored as 1 or 0, which createEntity maps back to true or false.
		parameterList.add(createParameter("@Readed", DbType.Integer, message.isReaded() ? 1 : 0));
		return parameterList;
	}

	/**
	 * Inserts a New message (and gives it its new MessageId), updates a Changed one.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		UserMessage message = (UserMessage) entity;
		// A fresh list is built on each call, so appending @MessageId in the update branch never
		// leaks into a later insert.
		List<DbParameter> parameterList = createParams(message);

		executeInTransaction("UserMessageRepository/modify", () ->
		{
			if (message.getState() == EntityState.New)
			{
				executeNonQuery(InsertQuery, parameterList);
				// This runs in the same transaction right after the insert, so last_insert_rowid
				// on this connection is the new row's id; going through Number accepts whichever
				// boxed integer type the connector returns.
				Object messageId = getConnector().executeScalar("select last_insert_rowid()");
				message.setMessageId(((Number) messageId).intValue());
			}
			else if (message.getState() == EntityState.Changed)
			{
				// The key is added only for updates, because the insert statement has no
				// @MessageId.
				parameterList.add(createParameter("@MessageId", DbType.Integer, message.getMessageId()));
				executeNonQuery(UpdateQuery, parameterList);
			}
		});
		// If executeInTransaction throws, this line is not reached, so the state stays as it was
		// and a retry takes the same branch.
		message.setState(EntityState.Unchanged);
		return message;
	}
}
