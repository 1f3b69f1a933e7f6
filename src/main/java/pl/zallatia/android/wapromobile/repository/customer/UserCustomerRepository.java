/*
 * Maps dbo_UserCustomer rows to UserCustomer entities and back through the base class helpers.
 * find narrows the select by every value of the identity and builds an entity marked Unchanged.
 * modify picks insert, update or delete from the entity's state, binds all three columns inside
 * one transaction, then hands the entity to afterModify.
 */
package pl.zallatia.android.wapromobile.repository.customer;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameter;

import java.util.ArrayList;
import java.util.List;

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

	public UserCustomerRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		return findFirst(SelectQuery, identity, reader ->
		{
			// A NULL IsHided becomes 0, so the entity always carries a number.
			Integer isHided = readInteger(reader, "IsHided");
			UserCustomer result = new UserCustomer(readInteger(reader, "UserId"), readInteger(reader, "CustomerId"),
					isHided == null ? 0 : isHided);
			// Marked Unchanged so that passing it straight back to modify runs no statement.
			result.setState(EntityState.Unchanged);
			return result;
		});
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		UserCustomer userCustomer = (UserCustomer) entity;
		String statement = getStatementFor(userCustomer.getState(), InsertQuery, UpdateQuery, DeleteQuery);
		// Unchanged yields no statement, so the entity is returned as it is, with no transaction
		// and no afterModify.
		if (statement == null)
			return userCustomer;

		executeInTransaction("UserCustomerRepository/modify", () ->
		{
			// The same three parameters are bound whatever statement was chosen; the delete text
			// only uses the two key ones.
			List<DbParameter> params = new ArrayList<DbParameter>();
			params.add(createParameter("@UserId", DbType.Integer, userCustomer.getUserId()));
			params.add(createParameter("@CustomerId", DbType.Integer, userCustomer.getCustomerId()));
			params.add(createParameter("@IsHided", DbType.Integer, userCustomer.getIsHided()));
			executeNonQuery(statement, params);
		});
		return afterModify(userCustomer);
	}
}
