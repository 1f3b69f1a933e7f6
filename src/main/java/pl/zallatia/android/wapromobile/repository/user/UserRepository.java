package pl.zallatia.android.wapromobile.repository.user;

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
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Read-only access to dbo_User; users come from replication.
 */
public class UserRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select UserId, Login, Password, Name, GlobalAutoincrement from dbo_User";
	private static final String SelectByLoginQuery = SelectQuery + " where Login = @Login and Password = @Password";
	private static final String SelectFirstQuery = SelectQuery + " order by UserId limit 1";

	private final IDbConnector _connector;

	public UserRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName())
				.getDbConnector();
	}

	private User createEntity(IDataReader reader)
	{
		int userIdOrdinal = reader.getOrdinal("UserId");
		int loginOrdinal = reader.getOrdinal("Login");
		int passwordOrdinal = reader.getOrdinal("Password");
		int nameOrdinal = reader.getOrdinal("Name");
		int globalAutoincrementOrdinal = reader.getOrdinal("GlobalAutoincrement");

		User user = new User(reader.getInt32(userIdOrdinal),
				reader.isDBNull(loginOrdinal) ? null : reader.getString(loginOrdinal),
				reader.isDBNull(passwordOrdinal) ? null : reader.getString(passwordOrdinal),
				reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal),
				reader.isDBNull(globalAutoincrementOrdinal) ? null : reader.getInt32(globalAutoincrementOrdinal));
		user.setState(EntityState.Unchanged);
		return user;
	}

	private List<User> select(String sql, List<DbParameter> parameterList)
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(sql);
		if (parameterList != null)
			query.setParameterList(parameterList);

		List<User> users = new ArrayList<User>();
		IDataReader reader = _connector.executeReader(query);
		try
		{
			while (reader.nextResult())
			{
				users.add(createEntity(reader));
			}
		}
		finally
		{
			reader.close();
		}
		return users;
	}

	public User find(String login, String encodedPassword) throws Exception
	{
		List<DbParameter> parameterList = new ArrayList<DbParameter>();
		parameterList.add(createParameter("@Login", DbType.Text, login));
		parameterList.add(createParameter("@Password", DbType.Text, encodedPassword));
		List<User> users = select(SelectByLoginQuery, parameterList);
		return users.isEmpty() ? null : users.get(0);
	}

	public User findFirst() throws Exception
	{
		List<User> users = select(SelectFirstQuery, null);
		return users.isEmpty() ? null : users.get(0);
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		List<DbParameter> parameterList = new ArrayList<DbParameter>();
		String sql = bindParameters(SelectQuery, entityIdentity, parameterList);
		List<User> users = select(sql, parameterList);
		return users.isEmpty() ? null : users.get(0);
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		return new ArrayList<IEntityElement>(select(SelectQuery, null));
	}

	/**
	 * Keyed by UserId.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		SparseArray<IEntityElement> users = new SparseArray<IEntityElement>();
		for (User user : select(SelectQuery, null))
		{
			users.put(user.getUserId(), user);
		}
		return users;
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		// Users are read-only on the device
		return null;
	}
}
