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
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads and writes delivery addresses (dbo_DeliveryAddress). Addresses entered for a customer not
 * saved yet are stored with CustomerId -1; pinNewDAsToCustomer hands them to the customer once it
 * has an id, deleteZeroDAs drops them when the customer is not saved.
 */
public class DeliveryAddressRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final int NoCustomerId = -1;

	private static final String SelectQuery = "select DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, " +
			"Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized from dbo_DeliveryAddress";

	private static final String SelectDefaultQuery = SelectQuery + " where CustomerId = @CustomerId and IsDefault = 1 order by DeliveryAddressId limit 1";

	private static final String SelectExistsDefaultQuery = "select 1 from dbo_DeliveryAddress where IsDefault = 1 and CustomerId = @CustomerId " +
			"and DeliveryAddressId <> coalesce( @DeliveryAddressId, -1 )";

	private static final String SelectExistsForCustomerQuery = "select 1 from dbo_DeliveryAddress where CustomerId = @CustomerId";

	/**
	 * The same customer must not have a second address with the same name and place (case and
	 * missing values ignored).
	 */
	private static final String SelectSameAddressQuery = "select 1 from dbo_DeliveryAddress where CustomerId = @CustomerId " +
			"and DeliveryAddressId <> coalesce( @DeliveryAddressId, -1 ) " +
			"and upper( coalesce( FirmName, '' ) ) = upper( coalesce( @FirmName, '' ) ) " +
			"and upper( coalesce( FirstName, '' ) ) = upper( coalesce( @FirstName, '' ) ) " +
			"and upper( coalesce( LastName, '' ) ) = upper( coalesce( @LastName, '' ) ) " +
			"and upper( coalesce( Street, '' ) ) = upper( coalesce( @Street, '' ) ) " +
			"and upper( coalesce( LocumNumber, '' ) ) = upper( coalesce( @LocumNumber, '' ) ) " +
			"and upper( coalesce( PostalCode, '' ) ) = upper( coalesce( @PostalCode, '' ) ) " +
			"and upper( coalesce( City, '' ) ) = upper( coalesce( @City, '' ) ) " +
			"and upper( coalesce( CountryCode, '' ) ) = upper( coalesce( @CountryCode, '' ) )";

	private static final String SelectNextIdQuery = "select coalesce( max( DeliveryAddressId ), 0 ) + 1 from dbo_DeliveryAddress";

	private static final String InsertQuery = "insert into dbo_DeliveryAddress( DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, " +
			"FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized ) " +
			"values( @DeliveryAddressId, @CustomerId, @IsDefault, @FirstName, @LastName, @FirmName, @PhoneNo, @Street, @LocumNumber, " +
			"@PostalCode, @City, @CountryCode, @Email, @Remarks, @RODOanonimized )";

	private static final String UpdateQuery = "update dbo_DeliveryAddress set CustomerId = @CustomerId, IsDefault = @IsDefault, " +
			"FirstName = @FirstName, LastName = @LastName, FirmName = @FirmName, PhoneNo = @PhoneNo, Street = @Street, " +
			"LocumNumber = @LocumNumber, PostalCode = @PostalCode, City = @City, CountryCode = @CountryCode, Email = @Email, " +
			"Remarks = @Remarks, RODOanonimized = @RODOanonimized where DeliveryAddressId = @DeliveryAddressId";

	private static final String DeleteQuery = "delete from dbo_DeliveryAddress where DeliveryAddressId = @DeliveryAddressId";

	private static final String ClearDefaultQuery = "update dbo_DeliveryAddress set IsDefault = 0 where CustomerId = @CustomerId";

	private static final String PinNewQuery = "update dbo_DeliveryAddress set CustomerId = @CustomerId where CustomerId = @NoCustomerId";

	private static final String DeleteNewQuery = "delete from dbo_DeliveryAddress where CustomerId = @NoCustomerId";

	private final IDbConnector _connector;

	public DeliveryAddressRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	private DeliveryAddress createEntity(IDataReader reader) throws Exception
	{
		int deliveryAddressId = reader.getOrdinal("DeliveryAddressId");
		int customerId = reader.getOrdinal("CustomerId");
		int isDefault = reader.getOrdinal("IsDefault");
		int firstName = reader.getOrdinal("FirstName");
		int lastName = reader.getOrdinal("LastName");
		int firmName = reader.getOrdinal("FirmName");
		int phoneNo = reader.getOrdinal("PhoneNo");
		int street = reader.getOrdinal("Street");
		int locumNumber = reader.getOrdinal("LocumNumber");
		int postalCode = reader.getOrdinal("PostalCode");
		int city = reader.getOrdinal("City");
		int countryCode = reader.getOrdinal("CountryCode");
		int email = reader.getOrdinal("Email");
		int remarks = reader.getOrdinal("Remarks");
		int rodoAnonimized = reader.getOrdinal("RODOanonimized");

		DeliveryAddress deliveryAddress = new DeliveryAddress(reader.getInt32(deliveryAddressId),
				reader.getInt32(customerId),
				reader.isDBNull(isDefault) ? 0 : reader.getInt32(isDefault),
				reader.isDBNull(firstName) ? null : reader.getString(firstName),
				reader.isDBNull(lastName) ? null : reader.getString(lastName),
				reader.isDBNull(firmName) ? null : reader.getString(firmName),
				reader.isDBNull(phoneNo) ? null : reader.getString(phoneNo),
				reader.isDBNull(street) ? null : reader.getString(street),
				reader.isDBNull(locumNumber) ? null : reader.getString(locumNumber),
				reader.isDBNull(postalCode) ? null : reader.getString(postalCode),
				reader.isDBNull(city) ? null : reader.getString(city),
				reader.isDBNull(countryCode) ? null : reader.getString(countryCode),
				reader.isDBNull(email) ? null : reader.getString(email),
				reader.isDBNull(remarks) ? null : reader.getString(remarks),
				reader.isDBNull(rodoAnonimized) ? 0 : reader.getInt32(rodoAnonimized));
		deliveryAddress.setState(EntityState.Unchanged);
		return deliveryAddress;
	}

	private List<DeliveryAddress> readList(DbExecuteSingleQuery query) throws Exception
	{
		List<DeliveryAddress> result = new ArrayList<DeliveryAddress>();
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
			result.add(createEntity(reader));
		reader.close();
		return result;
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		List<DeliveryAddress> list = getDeliveryAddressList(identity);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<DeliveryAddress> getDeliveryAddressList(EntityIdentity identity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, identity, params));
		query.setParameterList(params);
		return readList(query);
	}

	/**
	 * The customer's default address, or null.
	 */
	public DeliveryAddress findDefault(Integer customerId) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		query.setQueryTemplate(SelectDefaultQuery);
		query.setParameterList(params);

		List<DeliveryAddress> list = readList(query);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * True when another address than the given one is the customer's default.
	 */
	public boolean existsDefaultDeliveryAddress(Integer customerId, Integer deliveryAddressId) throws LibraryException
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		params.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddressId));
		query.setQueryTemplate(SelectExistsDefaultQuery);
		query.setParameterList(params);
		return _connector.executeOneRow(query) != null;
	}

	public boolean existsDeliveryAddressForCustomer(Integer customerId) throws LibraryException
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		query.setQueryTemplate(SelectExistsForCustomerQuery);
		query.setParameterList(params);
		return _connector.executeOneRow(query) != null;
	}

	/**
	 * False when the customer already has another address with the same names and place.
	 */
	public boolean isUnique(DeliveryAddress deliveryAddress) throws LibraryException
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, deliveryAddress.getCustomerId()));
		params.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddress.getDeliveryAddressId()));
		params.add(createParameter("@FirmName", DbType.Text, deliveryAddress.getFirmName()));
		params.add(createParameter("@FirstName", DbType.Text, deliveryAddress.getFirstName()));
		params.add(createParameter("@LastName", DbType.Text, deliveryAddress.getLastName()));
		params.add(createParameter("@Street", DbType.Text, deliveryAddress.getStreet()));
		params.add(createParameter("@LocumNumber", DbType.Text, deliveryAddress.getLocumNumber()));
		params.add(createParameter("@PostalCode", DbType.Text, deliveryAddress.getPostalCode()));
		params.add(createParameter("@City", DbType.Text, deliveryAddress.getCity()));
		params.add(createParameter("@CountryCode", DbType.Text, deliveryAddress.getCountryCode()));
		query.setQueryTemplate(SelectSameAddressQuery);
		query.setParameterList(params);
		return _connector.executeOneRow(query) == null;
	}

	/**
	 * Gives the addresses entered before the customer was saved to the customer.
	 */
	public void pinNewDAsToCustomer(int customerId) throws Exception
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		params.add(createParameter("@NoCustomerId", DbType.Integer, NoCustomerId));
		executeInTransaction("DeliveryAddressRepository/pinNewDAsToCustomer", PinNewQuery, params);
	}

	/**
	 * Drops the addresses entered for a customer that was not saved.
	 */
	public void deleteZeroDAs() throws Exception
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@NoCustomerId", DbType.Integer, NoCustomerId));
		executeInTransaction("DeliveryAddressRepository/deleteZeroDAs", DeleteNewQuery, params);
	}

	private void executeInTransaction(String tag, String template, List<DbParameter> params) throws Exception
	{
		try
		{
			_connector.beginTransaction(tag);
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
	}

	/**
	 * A default address takes the flag from the customer's other addresses (as CustomerContactRepository
	 * does for contacts), so the customer keeps one default. Runs before the insert or update.
	 */
	private void clearDefault(DeliveryAddress deliveryAddress) throws LibraryException
	{
		if (deliveryAddress.isDefault() == null || deliveryAddress.isDefault() != 1)
			return;
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, deliveryAddress.getCustomerId()));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(ClearDefaultQuery);
		query.setParameterList(params);
		_connector.executeNonQuery(query);
	}

	private List<DbParameter> createParams(DeliveryAddress deliveryAddress, Integer deliveryAddressId)
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddressId));
		params.add(createParameter("@CustomerId", DbType.Integer, deliveryAddress.getCustomerId()));
		params.add(createParameter("@IsDefault", DbType.Integer, deliveryAddress.isDefault() == null ? 0 : deliveryAddress.isDefault()));
		params.add(createParameter("@FirstName", DbType.Text, deliveryAddress.getFirstName()));
		params.add(createParameter("@LastName", DbType.Text, deliveryAddress.getLastName()));
		params.add(createParameter("@FirmName", DbType.Text, deliveryAddress.getFirmName()));
		params.add(createParameter("@PhoneNo", DbType.Text, deliveryAddress.getPhoneNo()));
		params.add(createParameter("@Street", DbType.Text, deliveryAddress.getStreet()));
		params.add(createParameter("@LocumNumber", DbType.Text, deliveryAddress.getLocumNumber()));
		params.add(createParameter("@PostalCode", DbType.Text, deliveryAddress.getPostalCode()));
		params.add(createParameter("@City", DbType.Text, deliveryAddress.getCity()));
		params.add(createParameter("@CountryCode", DbType.Text, deliveryAddress.getCountryCode()));
		params.add(createParameter("@Email", DbType.Text, deliveryAddress.getEmail()));
		params.add(createParameter("@Remarks", DbType.Text, deliveryAddress.getRemarks()));
		params.add(createParameter("@RODOanonimized", DbType.Integer, deliveryAddress.getRODOanonimized() == null ? 0 : deliveryAddress.getRODOanonimized()));
		return params;
	}

	/**
	 * New addresses take the next free id; Deleted ones are removed and null is returned.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		DeliveryAddress deliveryAddress = (DeliveryAddress) entity;
		try
		{
			_connector.beginTransaction("DeliveryAddressRepository/modify");

			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			switch (entity.getState())
			{
				case New:
				{
					DbExecuteSingleQuery idQuery = new DbExecuteSingleQuery();
					idQuery.setQueryTemplate(SelectNextIdQuery);
					Integer id = (Integer) _connector.executeScalar(idQuery);
					clearDefault(deliveryAddress);
					query.setQueryTemplate(InsertQuery);
					query.setParameterList(createParams(deliveryAddress, id));
					_connector.executeNonQuery(query);
					deliveryAddress.setDeliveryAddressId(id);
					deliveryAddress.setState(EntityState.Unchanged);
					break;
				}
				case Changed:
					clearDefault(deliveryAddress);
					query.setQueryTemplate(UpdateQuery);
					query.setParameterList(createParams(deliveryAddress, deliveryAddress.getDeliveryAddressId()));
					_connector.executeNonQuery(query);
					deliveryAddress.setState(EntityState.Unchanged);
					break;
				case Deleted:
				{
					List<DbParameter> params = new ArrayList<DbParameter>();
					params.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddress.getDeliveryAddressId()));
					query.setQueryTemplate(DeleteQuery);
					query.setParameterList(params);
					_connector.executeNonQuery(query);
					deliveryAddress = null;
					break;
				}
				case Unchanged:
					break;
				default:
					throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
			}

			_connector.commitTransaction();
			return deliveryAddress;
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}
	}
}
