package pl.zallatia.android.wapromobile.repository.customer;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.customer.UserCustomer;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads and writes the per-user customer flags (dbo_UserCustomer, one row per UserId and
 * CustomerId); IsHided = 1 hides the customer from that user's list.
 */
public class UserCustomerRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select UserId, CustomerId, IsHided from dbo_UserCustomer";

	private static final String InsertQuery = "insert into dbo_UserCustomer( UserId, CustomerId, IsHided ) values( @UserId, @CustomerId, @IsHided )";

	private static final String UpdateQuery = "update dbo_UserCustomer set IsHided = @IsHided where UserId = @UserId and CustomerId = @CustomerId";

	private static final String DeleteQuery = "delete from dbo_UserCustomer where UserId = @UserId and CustomerId = @CustomerId";

	private final IDbConnector _connector;

	public UserCustomerRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, identity, params));
		query.setParameterList(params);

		IDataReader reader = _connector.executeReader(query);
		UserCustomer result = null;
		if (reader.nextResult())
		{
			int isHided = reader.getOrdinal("IsHided");
			result = new UserCustomer(reader.getInt32(reader.getOrdinal("UserId")), reader.getInt32(reader.getOrdinal("CustomerId")),
					reader.isDBNull(isHided) ? 0 : reader.getInt32(isHided));
			result.setState(EntityState.Unchanged);
		}
		reader.close();
		return result;
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		UserCustomer userCustomer = (UserCustomer) entity;
		String template;
		switch (entity.getState())
		{
			case New:
				template = InsertQuery;
				break;
			case Changed:
				template = UpdateQuery;
				break;
			case Deleted:
				template = DeleteQuery;
				break;
			default:
				return userCustomer;
		}

		try
		{
			_connector.beginTransaction("UserCustomerRepository/modify");
			List<DbParameter> params = new ArrayList<DbParameter>();
			params.add(createParameter("@UserId", DbType.Integer, userCustomer.getUserId()));
			params.add(createParameter("@CustomerId", DbType.Integer, userCustomer.getCustomerId()));
			params.add(createParameter("@IsHided", DbType.Integer, userCustomer.getIsHided()));

			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			query.setQueryTemplate(template);
			query.setParameterList(params);
			_connector.executeNonQuery(query);
			_connector.commitTransaction();
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}

		if (userCustomer.getState() == EntityState.Deleted)
			return null;
		userCustomer.setState(EntityState.Unchanged);
		return userCustomer;
	}
}
