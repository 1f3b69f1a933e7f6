/*
 * Lists one customer's bank accounts, binding CustomerId from the CustomerBankAccount entity data
 * through EntityDataListQuery.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Bank accounts of one customer (@CustomerId), the default one first.
 */
public class CustomerBankAccountListQuery extends EntityDataListQuery
{
	/**
	 * IsDefault is coalesced to 0, so accounts with a null flag sort after the default one and
	 * then by bank name.
	 */
	private static final String SelectQuery = "select AccountId, CustomerId, BankName, AccountNumber, Description, coalesce( IsDefault, 0 ) as IsDefault "
			+ "from dbo_CustomerBankAccount "
			+ "where CustomerId = @CustomerId "
			+ "order by IsDefault desc, BankName ";

	public CustomerBankAccountListQuery(EntityData entityData)
	{
		super(SelectQuery,
				entityData,
				EntityType.CustomerBankAccount,
				new QueryParameter("CustomerId", null, DbType.Integer));
	}
}
