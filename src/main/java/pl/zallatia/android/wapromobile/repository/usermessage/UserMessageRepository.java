package pl.zallatia.android.wapromobile.repository.usermessage;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * dbo_UserMessage: reads messages, inserts new ones (MessageId given by SQLite) and updates
 * changed ones.
 */
public class UserMessageRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select MessageId, MessageDate, Status, MessageBody, Readed from dbo_UserMessage";
	private static final String InsertQuery = "insert into dbo_UserMessage (MessageDate, Status, MessageBody, Readed) "
			+ "values (@MessageDate, @Status, @MessageBody, @Readed)";
	private static final String UpdateQuery = "update dbo_UserMessage set MessageDate = @MessageDate, Status = @Status, "
			+ "MessageBody = @MessageBody, Readed = @Readed where MessageId = @MessageId";

	private final IDbConnector _connector;

	public UserMessageRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName())
				.getDbConnector();
	}

	private UserMessage createEntity(IDataReader reader)
	{
		int messageIdOrdinal = reader.getOrdinal("MessageId");
		int messageDateOrdinal = reader.getOrdinal("MessageDate");
		int statusOrdinal = reader.getOrdinal("Status");
		int messageBodyOrdinal = reader.getOrdinal("MessageBody");
		int readedOrdinal = reader.getOrdinal("Readed");

		UserMessage message = new UserMessage(reader.getInt32(messageIdOrdinal),
				reader.isDBNull(messageDateOrdinal) ? null : reader.getDateTime(messageDateOrdinal),
				reader.isDBNull(statusOrdinal) ? null : reader.getInt32(statusOrdinal),
				reader.isDBNull(messageBodyOrdinal) ? null : reader.getString(messageBodyOrdinal),
				!reader.isDBNull(readedOrdinal) && reader.getInt32(readedOrdinal) > 0);
		message.setState(EntityState.Unchanged);
		return message;
	}

	private List<UserMessage> select(String sql, List<DbParameter> parameterList)
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(sql);
		if (parameterList != null)
			query.setParameterList(parameterList);

		List<UserMessage> messages = new ArrayList<UserMessage>();
		IDataReader reader = _connector.executeReader(query);
		try
		{
			while (reader.nextResult())
			{
				messages.add(createEntity(reader));
			}
		}
		finally
		{
			reader.close();
		}
		return messages;
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		List<DbParameter> parameterList = new ArrayList<DbParameter>();
		List<UserMessage> messages = select(bindParameters(SelectQuery, entityIdentity, parameterList), parameterList);
		return messages.isEmpty() ? null : messages.get(0);
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		return new ArrayList<IEntityElement>(select(SelectQuery, null));
	}

	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		SparseArray<IEntityElement> messages = new SparseArray<IEntityElement>();
		for (UserMessage message : select(SelectQuery, null))
		{
			messages.put(message.getMessageId(), message);
		}
		return messages;
	}

	private List<DbParameter> createParams(UserMessage message)
	{
		List<DbParameter> parameterList = new ArrayList<DbParameter>();
		parameterList.add(createParameter("@MessageDate", DbType.DateTime, message.getMessageDate()));
		parameterList.add(createParameter("@Status", DbType.Integer, message.getStatus()));
		parameterList.add(createParameter("@MessageBody", DbType.Text, message.getMessageBody()));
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
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> parameterList = createParams(message);

		_connector.beginTransaction("UserMessageRepository/modify");
		try
		{
			if (message.getState() == EntityState.New)
			{
				query.setQueryTemplate(InsertQuery);
				query.setParameterList(parameterList);
				_connector.executeNonQuery(query);
				Object messageId = _connector.executeScalar("select last_insert_rowid()");
				message.setMessageId(((Number) messageId).intValue());
			}
			else if (message.getState() == EntityState.Changed)
			{
				parameterList.add(createParameter("@MessageId", DbType.Integer, message.getMessageId()));
				query.setQueryTemplate(UpdateQuery);
				query.setParameterList(parameterList);
				_connector.executeNonQuery(query);
			}
			_connector.commitTransaction();
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}
		message.setState(EntityState.Unchanged);
		return message;
	}
}
