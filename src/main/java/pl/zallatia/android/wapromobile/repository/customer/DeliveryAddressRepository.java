/*
 * Saves delivery addresses according to their EntityState and keeps at most one default per
 * customer. For a new or changed address, clearDefault resets every address of the customer before
 * the row is written with its own flag. A new id is the table's highest id plus one, read in the
 * same transaction as the insert. Query helpers report whether a customer has any address, a
 * default other than a given one, or an address with the same names and place. The rows marked
 * with NoCustomerId are moved or deleted in bulk.
 */
package pl.zallatia.android.wapromobile.repository.customer;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads and writes delivery addresses (dbo_DeliveryAddress). Addresses entered for a customer not
 * saved yet are stored with CustomerId -1; pinNewDAsToCustomer hands them to the customer once it
 * has an id, deleteZeroDAs drops them when the customer is not saved.
 */
public class DeliveryAddressRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * Value stored in CustomerId for addresses whose customer has no id yet; PinNewQuery and
	 * DeleteNewQuery select rows by it.
	 */
	private static final int NoCustomerId = -1;

	private static final String SelectQuery = "select DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, FirmName, PhoneNo, " +
			"Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized from dbo_DeliveryAddress";

	/**
	 * When several rows are flagged, the order with limit 1 returns the lowest DeliveryAddressId.
	 */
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

	/**
	 * coalesce gives 1 for an empty table; with ids 3 and 8 present the next id is 9. Gaps left by
	 * deleted rows are not reused.
	 */
	private static final String SelectNextIdQuery = "select coalesce( max( DeliveryAddressId ), 0 ) + 1 from dbo_DeliveryAddress";

	private static final String InsertQuery = "insert into dbo_DeliveryAddress( DeliveryAddressId, CustomerId, IsDefault, FirstName, LastName, " +
			"FirmName, PhoneNo, Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized ) " +
			"values( @DeliveryAddressId, @CustomerId, @IsDefault, @FirstName, @LastName, @FirmName, @PhoneNo, @Street, @LocumNumber, " +
			"@PostalCode, @City, @CountryCode, @Email, @Remarks, @RODOanonimized )";

	/**
	 * Keyed only by DeliveryAddressId and also writes CustomerId, so an update can move an address
	 * to another customer, including away from -1.
	 */
	private static final String UpdateQuery = "update dbo_DeliveryAddress set CustomerId = @CustomerId, IsDefault = @IsDefault, " +
			"FirstName = @FirstName, LastName = @LastName, FirmName = @FirmName, PhoneNo = @PhoneNo, Street = @Street, " +
			"LocumNumber = @LocumNumber, PostalCode = @PostalCode, City = @City, CountryCode = @CountryCode, Email = @Email, " +
			"Remarks = @Remarks, RODOanonimized = @RODOanonimized where DeliveryAddressId = @DeliveryAddressId";

	private static final String DeleteQuery = "delete from dbo_DeliveryAddress where DeliveryAddressId = @DeliveryAddressId";

	/**
	 * Clears every row of the customer, including the address about to be saved; the insert or
	 * update that follows writes that address's own IsDefault back.
	 */
	private static final String ClearDefaultQuery = "update dbo_DeliveryAddress set IsDefault = 0 where CustomerId = @CustomerId";

	/**
	 * Moves every row still marked -1 to the given customer. There is no per-customer marker, so
	 * all pending addresses go to this one customer.
	 */
	private static final String PinNewQuery = "update dbo_DeliveryAddress set CustomerId = @CustomerId where CustomerId = @NoCustomerId";

	/**
	 * Removes every row still marked -1, whichever screen added it.
	 */
	private static final String DeleteNewQuery = "delete from dbo_DeliveryAddress where CustomerId = @NoCustomerId";

	public DeliveryAddressRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	private static DeliveryAddress createEntity(IDataReader reader)
	{
		// A null IsDefault or RODOanonimized is read as 0.
		DeliveryAddress deliveryAddress = new DeliveryAddress(readInteger(reader, "DeliveryAddressId"), readInteger(reader, "CustomerId"),
				readIntegerOrZero(reader, "IsDefault"), readText(reader, "FirstName"), readText(reader, "LastName"),
				readText(reader, "FirmName"), readText(reader, "PhoneNo"), readText(reader, "Street"), readText(reader, "LocumNumber"),
				readText(reader, "PostalCode"), readText(reader, "City"), readText(reader, "CountryCode"), readText(reader, "Email"),
				readText(reader, "Remarks"), readIntegerOrZero(reader, "RODOanonimized"));
		deliveryAddress.setState(EntityState.Unchanged);
		return deliveryAddress;
	}

	private static Integer readIntegerOrZero(IDataReader reader, String column)
	{
		// A null from readInteger becomes 0 here. For example, a null IsDefault reads as 0 and a
		// stored 1 stays 1.
		Integer value = readInteger(reader, column);
		return value == null ? 0 : value;
	}

	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		// Loads the whole list and takes its first element; an empty result gives null.
		List<DeliveryAddress> list = getDeliveryAddressList(identity);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<DeliveryAddress> getDeliveryAddressList(EntityIdentity identity) throws Exception
	{
		// An empty order suffix leaves the row order to the database.
		return findList(SelectQuery, identity, "", DeliveryAddressRepository::createEntity);
	}

	/**
	 * The customer's default address, or null.
	 */
	public DeliveryAddress findDefault(Integer customerId) throws Exception
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		return readFirst(SelectDefaultQuery, params, DeliveryAddressRepository::createEntity);
	}

	/**
	 * True when another address than the given one is the customer's default.
	 */
	public boolean existsDefaultDeliveryAddress(Integer customerId, Integer deliveryAddressId) throws LibraryException
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		// With deliveryAddressId 12, the query asks for a default other than address 12; with
		// null, it asks for any default of the customer.
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		params.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddressId));
		return exists(SelectExistsDefaultQuery, params);
	}

	public boolean existsDeliveryAddressForCustomer(Integer customerId) throws LibraryException
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		return exists(SelectExistsForCustomerQuery, params);
	}

	/**
	 * False when the customer already has another address with the same names and place.
	 */
	public boolean isUnique(DeliveryAddress deliveryAddress) throws LibraryException
	{
		// Every compared text goes through coalesce and upper on both sides. For example, Street
		// "Main" and "MAIN" are equal, and a null City equals an empty one, so two such addresses
		// count as the same.
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, deliveryAddress.getCustomerId()));
		// The address's own id is excluded, so re-saving an address does not find itself. A new
		// address with a null id is compared against all of the customer's addresses.
		params.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddress.getDeliveryAddressId()));
		params.add(createParameter("@FirmName", DbType.Text, deliveryAddress.getFirmName()));
		params.add(createParameter("@FirstName", DbType.Text, deliveryAddress.getFirstName()));
		params.add(createParameter("@LastName", DbType.Text, deliveryAddress.getLastName()));
		params.add(createParameter("@Street", DbType.Text, deliveryAddress.getStreet()));
		params.add(createParameter("@LocumNumber", DbType.Text, deliveryAddress.getLocumNumber()));
		params.add(createParameter("@PostalCode", DbType.Text, deliveryAddress.getPostalCode()));
		params.add(createParameter("@City", DbType.Text, deliveryAddress.getCity()));
		params.add(createParameter("@CountryCode", DbType.Text, deliveryAddress.getCountryCode()));
		return !exists(SelectSameAddressQuery, params);
	}

	private boolean exists(String sql, List<DbParameter> params)
	{
		// The select 1 row is mapped to TRUE without reading any column, so existence means
		// readFirst gave back something non-null.
		return readFirst(sql, params, reader -> Boolean.TRUE) != null;
	}

	/**
	 * Gives the addresses entered before the customer was saved to the customer.
	 */
	public void pinNewDAsToCustomer(int customerId) throws Exception
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, customerId));
		params.add(createParameter("@NoCustomerId", DbType.Integer, NoCustomerId));
		// Runs in a transaction of its own, separate from the save of the customer.
		executeInTransaction("DeliveryAddressRepository/pinNewDAsToCustomer", () -> executeNonQuery(PinNewQuery, params));
	}

	/**
	 * Drops the addresses entered for a customer that was not saved.
	 */
	public void deleteZeroDAs() throws Exception
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@NoCustomerId", DbType.Integer, NoCustomerId));
		executeInTransaction("DeliveryAddressRepository/deleteZeroDAs", () -> executeNonQuery(DeleteNewQuery, params));
	}

	/**
	 * A default address takes the flag from the customer's other addresses (as CustomerContactRepository
	 * does for contacts), so the customer keeps one default. Runs before the insert or update.
	 */
	private void clearDefault(DeliveryAddress deliveryAddress)
	{
		// isDefault is an Integer flag. Only exactly 1 clears the others, so null, 0 or any other
		// number leaves them untouched.
		if (deliveryAddress.isDefault() == null || deliveryAddress.isDefault() != 1)
			return;
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@CustomerId", DbType.Integer, deliveryAddress.getCustomerId()));
		// For an address still marked -1, this clears the flag on all pending addresses, because
		// they share that CustomerId.
		executeNonQuery(ClearDefaultQuery, params);
	}

	private List<DbParameter> createParams(DeliveryAddress deliveryAddress, Integer deliveryAddressId)
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddressId));
		params.add(createParameter("@CustomerId", DbType.Integer, deliveryAddress.getCustomerId()));
		// A null flag is written as 0, as is a null RODOanonimized below, matching what
		// createEntity reads back for a database null.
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
		String statement = getStatementFor(deliveryAddress.getState(), InsertQuery, UpdateQuery, DeleteQuery);
		// No statement for this state means nothing is written, and the entity is returned as it
		// is.
		if (statement == null)
			return deliveryAddress;

		executeInTransaction("DeliveryAddressRepository/modify", () ->
		{
			switch (deliveryAddress.getState())
			{
				case New:
				{
					// The next id is read inside the transaction, just before the insert that uses
					// it.
					Integer id = (Integer) getConnector().executeScalar(SelectNextIdQuery);
					// Must run before the insert; clearing after it would also reset the new
					// address's own flag.
					clearDefault(deliveryAddress);
					executeNonQuery(statement, createParams(deliveryAddress, id));
					// The id is put on the entity only after the insert has run.
					deliveryAddress.setDeliveryAddressId(id);
					break;
				}
				case Changed:
					// Same order as for a new address: clear first, then the update writes this
					// row's flag back.
					clearDefault(deliveryAddress);
					executeNonQuery(statement, createParams(deliveryAddress, deliveryAddress.getDeliveryAddressId()));
					break;
				// Any other state runs its statement with the id as the only parameter, which is
				// all DeleteQuery uses.
				default:
				{
					List<DbParameter> params = new ArrayList<DbParameter>();
					params.add(createParameter("@DeliveryAddressId", DbType.Integer, deliveryAddress.getDeliveryAddressId()));
					executeNonQuery(statement, params);
					break;
				}
			}
		});
		return afterModify(deliveryAddress);
	}
}
