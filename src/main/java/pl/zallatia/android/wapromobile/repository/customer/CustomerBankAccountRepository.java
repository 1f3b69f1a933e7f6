package pl.zallatia.android.wapromobile.repository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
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
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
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

	private static final String UpdateQuery = "update dbo_CustomerBankAccount set BankName = @BankName, BankNumber = @BankNumber, " +
			"AccountNumber = @AccountNumber, IsDefault = @IsDefault, Description = @Description " +
			"where AccountId = @AccountId and CustomerId = @CustomerId";

	private static final String ClearDefaultQuery = "update dbo_CustomerBankAccount set IsDefault = 0 " +
			"where CustomerId = @CustomerId and AccountId <> @AccountId";

	private static final String DeleteQuery = "delete from dbo_CustomerBankAccount where AccountId = @AccountId and CustomerId = @CustomerId";

	private final IDbConnector _connector;

	public CustomerBankAccountRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	private CustomerBankAccount createEntity(IDataReader reader) throws Exception
	{
		int accountId = reader.getOrdinal("AccountId");
		int customerId = reader.getOrdinal("CustomerId");
		int bankName = reader.getOrdinal("BankName");
		int bankNumber = reader.getOrdinal("BankNumber");
		int accountNumber = reader.getOrdinal("AccountNumber");
		int isDefault = reader.getOrdinal("IsDefault");
		int description = reader.getOrdinal("Description");

		CustomerBankAccount account = new CustomerBankAccount(reader.getInt32(accountId), reader.getInt32(customerId),
				reader.isDBNull(bankName) ? null : reader.getString(bankName),
				reader.isDBNull(bankNumber) ? null : reader.getString(bankNumber),
				reader.isDBNull(accountNumber) ? null : reader.getString(accountNumber),
				reader.isDBNull(isDefault) ? false : reader.getBoolean(isDefault),
				reader.isDBNull(description) ? null : reader.getString(description));
		account.setState(EntityState.Unchanged);
		return account;
	}

	private CustomerBankAccount readFirst(DbExecuteSingleQuery query) throws Exception
	{
		IDataReader reader = _connector.executeReader(query);
		CustomerBankAccount result = null;
		if (reader.nextResult())
			result = createEntity(reader);
		reader.close();
		return result;
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, identity, params));
		query.setParameterList(params);
		return readFirst(query);
	}

	/**
	 * The customer's default account other than accountId, or null.
	 */
	public CustomerBankAccount getDefaultBank(Integer customerId, Integer accountId) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		params.add(createParameter("@AccountId", DbType.Integer, accountId));
		query.setQueryTemplate(SelectDefaultQuery);
		query.setParameterList(params);
		return readFirst(query);
	}

	private List<DbParameter> createParams(CustomerBankAccount account, Integer accountId)
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@AccountId", DbType.Integer, accountId));
		params.add(createParameter("@CustomerId", DbType.Integer, account.getCustomerId()));
		params.add(createParameter("@BankName", DbType.Text, account.getBankName()));
		params.add(createParameter("@BankNumber", DbType.Text, account.getBankNumber()));
		params.add(createParameter("@AccountNumber", DbType.Text, account.getAccountNumber()));
		params.add(createParameter("@IsDefault", DbType.Boolean, account.isDefault() != null && account.isDefault()));
		params.add(createParameter("@Description", DbType.Text, account.getDescription()));
		return params;
	}

	private void execute(String template, List<DbParameter> params) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(template);
		query.setParameterList(params);
		_connector.executeNonQuery(query);
	}

	/**
	 * A new account takes its id from the BankAccount user pool. Deleted accounts are removed and
	 * null is returned.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		CustomerBankAccount account = (CustomerBankAccount) entity;
		try
		{
			_connector.beginTransaction("CustomerBankAccountRepository/modify");

			switch (entity.getState())
			{
				case New:
				{
					UserPoolRepository userPoolRepository = new UserPoolRepository(null);
					Integer id = userPoolRepository.getNextId(UserPoolType.BankAccount);
					userPoolRepository.setNextId(UserPoolType.BankAccount, id + 1);

					execute(InsertQuery, createParams(account, id));
					account.setAccountId(id);
					clearOtherDefaults(account);
					account.setState(EntityState.Unchanged);
					break;
				}
				case Changed:
					execute(UpdateQuery, createParams(account, account.getAccountId()));
					clearOtherDefaults(account);
					account.setState(EntityState.Unchanged);
					break;
				case Deleted:
					execute(DeleteQuery, createParams(account, account.getAccountId()));
					account = null;
					break;
				case Unchanged:
					break;
				default:
					throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
			}

			_connector.commitTransaction();
			return account;
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}
	}

	private void clearOtherDefaults(CustomerBankAccount account) throws Exception
	{
		if (account.isDefault() == null || !account.isDefault())
			return;

		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, account.getCustomerId()));
		params.add(createParameter("@AccountId", DbType.Integer, account.getAccountId()));
		execute(ClearDefaultQuery, params);
	}
}
