/*
 * Saves customers' bank accounts according to their EntityState and keeps the default flag
 * consistent. modify picks the insert, update or delete and takes a new id from the BankAccount
 * user pool for a new account. For a default account it then clears IsDefault on the customer's
 * other accounts, all inside one transaction. getDefaultBank lets callers check whether some other
 * account already holds the flag.
 */
package pl.zallatia.android.wapromobile.repository.customer;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Reads and writes customers' bank accounts (dbo_CustomerBankAccount). A customer has at most one
 * default account: saving a default account clears the flag on the customer's other accounts.
 */
public class CustomerBankAccountRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description " +
			"from dbo_CustomerBankAccount";

	private static final String SelectDefaultQuery = SelectQuery + " where CustomerId = @CustomerId and IsDefault = 1 " +
			"and AccountId <> coalesce( @AccountId, -1 ) order by AccountId limit 1";

	private static final String InsertQuery = "insert into dbo_CustomerBankAccount( AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description ) " +
			"values( @AccountId, @CustomerId, @BankName, @BankNumber, @AccountNumber, @IsDefault, @Description )";

	/**
	 * CustomerId is part of the where clause, so this statement cannot move an account to another
	 * customer.
	 */
	private static final String UpdateQuery = "update dbo_CustomerBankAccount set BankName = @BankName, BankNumber = @BankNumber, " +
			"AccountNumber = @AccountNumber, IsDefault = @IsDefault, Description = @Description " +
			"where AccountId = @AccountId and CustomerId = @CustomerId";

	/**
	 * Excludes the account being saved, so its own flag survives. For example, if customer 5 has
	 * default account 10 and account 11 is saved as default, account 10 is set to 0 and account 11
	 * stays at 1.
	 */
	private static final String ClearDefaultQuery = "update dbo_CustomerBankAccount set IsDefault = 0 " +
			"where CustomerId = @CustomerId and AccountId <> @AccountId";

	private static final String DeleteQuery = "delete from dbo_CustomerBankAccount where AccountId = @AccountId and CustomerId = @CustomerId";

	public CustomerBankAccountRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	private static CustomerBankAccount createEntity(IDataReader reader)
	{
		int isDefault = reader.getOrdinal("IsDefault");
		// A null IsDefault is read as false.
		CustomerBankAccount account = new CustomerBankAccount(readInteger(reader, "AccountId"), readInteger(reader, "CustomerId"),
				readText(reader, "BankName"), readText(reader, "BankNumber"), readText(reader, "AccountNumber"),
				reader.isDBNull(isDefault) ? false : reader.getBoolean(isDefault),
				readText(reader, "Description"));
		account.setState(EntityState.Unchanged);
		return account;
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		return findFirst(SelectQuery, identity, CustomerBankAccountRepository::createEntity);
	}

	/**
	 * The customer's default account other than accountId, or null.
	 */
	public CustomerBankAccount getDefaultBank(Integer customerId, Integer accountId) throws Exception
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		params.add(createParameter("@AccountId", DbType.Integer, accountId));
		return readFirst(SelectDefaultQuery, params, CustomerBankAccountRepository::createEntity);
	}

	private List<DbParameter> createParams(CustomerBankAccount account, Integer accountId)
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@AccountId", DbType.Integer, accountId));
		params.add(createParameter("@CustomerId", DbType.Integer, account.getCustomerId()));
		params.add(createParameter("@BankName", DbType.Text, account.getBankName()));
		params.add(createParameter("@BankNumber", DbType.Text, account.getBankNumber()));
		params.add(createParameter("@AccountNumber", DbType.Text, account.getAccountNumber()));
		// isDefault is a Boolean that may be null; null is written as false, not as a database
		// null.
		params.add(createParameter("@IsDefault", DbType.Boolean, account.isDefault() != null && account.isDefault()));
		params.add(createParameter("@Description", DbType.Text, account.getDescription()));
		return params;
	}

	/**
	 * A new account takes its id from the BankAccount user pool. Deleted accounts are removed and
	 * null is returned.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		CustomerBankAccount account = (CustomerBankAccount) entity;
		String statement = getStatementFor(account.getState(), InsertQuery, UpdateQuery, DeleteQuery);
		// A null statement means there is nothing to write for this state, so the entity is
		// returned as it is, without a transaction.
		if (statement == null)
			return account;

		executeInTransaction("CustomerBankAccountRepository/modify", () ->
		{
			if (account.getState() == EntityState.New)
			{
				// The id is taken inside the transaction, before the insert that uses it.
				Integer id = takeNextId(UserPoolType.BankAccount);

				executeNonQuery(statement, createParams(account, id));
				// Set on the entity before clearOtherDefaults runs, because that query excludes
				// the account by this id. With a null id, AccountId <> null would match nothing,
				// and no other default would be cleared.
				account.setAccountId(id);
			}
			else
				executeNonQuery(statement, createParams(account, account.getAccountId()));

			// A deleted row needs no flag handling, so clearing is skipped for it.
			if (account.getState() != EntityState.Deleted)
				clearOtherDefaults(account);
		});
		return afterModify(account);
	}

	private void clearOtherDefaults(CustomerBankAccount account)
	{
		// Only a default account clears the others; a false or null flag leaves them untouched.
		if (account.isDefault() == null || !account.isDefault())
			return;

		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, account.getCustomerId()));
		params.add(createParameter("@AccountId", DbType.Integer, account.getAccountId()));
		// Runs after the insert or update in the same transaction, so the old defaults are cleared
		// only together with the write that sets the new one.
		executeNonQuery(ClearDefaultQuery, params);
	}
}
