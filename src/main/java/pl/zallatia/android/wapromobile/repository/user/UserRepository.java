/*
 * Reads dbo_User rows into User entities through the base repository's read helpers, which all
 * share one row mapper, createEntity. Every query extends the same column list, so the mapper can
 * look up each column by name. Lookup by login and password, the first user by id, lookup by
 * identity, the full list and the UserId-keyed collection differ only in the SQL suffix and the
 * helper called. modify writes nothing and returns null.
 */
package pl.zallatia.android.wapromobile.repository.user;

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

import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Read-only access to dbo_User; users come from replication.
 */
public class UserRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * Column list that every other query extends; createEntity reads these names, so a column
	 * renamed here must be renamed there too.
	 */
	private static final String SelectQuery = "select UserId, Login, Password, Name, GlobalAutoincrement from dbo_User";
	/**
	 * Both values are compared exactly as stored, so find must receive the password already in the
	 * form the table holds it.
	 */
	private static final String SelectByLoginQuery = SelectQuery + " where Login = @Login and Password = @Password";
	/**
	 * Ordering by UserId makes findFirst always pick the lowest id rather than an arbitrary row.
	 */
	private static final String SelectFirstQuery = SelectQuery + " order by UserId limit 1";

	public UserRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	private User createEntity(IDataReader reader)
	{
		int userIdOrdinal = reader.getOrdinal("UserId");

		User user = new User(reader.getInt32(userIdOrdinal),
				readText(reader, "Login"),
				readText(reader, "Password"),
				readText(reader, "Name"),
				readInteger(reader, "GlobalAutoincrement"));
		// Marked Unchanged so that an entity just read is not treated as New or Changed.
		user.setState(EntityState.Unchanged);
		return user;
	}

	public User find(String login, String encodedPassword) throws Exception
	{
		List<DbParameter> parameterList = new ArrayList<DbParameter>();
		parameterList.add(createParameter("@Login", DbType.Text, login));
		parameterList.add(createParameter("@Password", DbType.Text, encodedPassword));
		// The two named parameters bind to @Login and @Password in SelectByLoginQuery; readFirst
		// maps the first returned row with createEntity.
		return readFirst(SelectByLoginQuery, parameterList, this::createEntity);
	}

	public User findFirst() throws Exception
	{
		return readFirst(SelectFirstQuery, null, this::createEntity);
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
	 * Keyed by UserId.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		return readCollection(SelectQuery, null, this::createEntity, User::getUserId);
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		// Users are read-only on the device
		return null;
	}
}
