/*
 * Reads and writes customer contact rows in the dbo_CustomerContact table through one database
 * connector that every method shares. Reads run a select, then turn each row into a
 * CustomerContact marked Unchanged through createEntity. Writes go through modify, which gives a
 * new contact its next id from the user pool and then sends the entity to an insert, update or
 * delete according to its state, all inside a transaction. When a contact is saved as the default,
 * every contact of that customer first has its default flag cleared. This keeps at most one
 * default per customer.
 */
package pl.zallatia.android.wapromobile.repository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class CustomerContactRepository extends BaseDbEntityRepository<EntityElement> {

    private final static String SelectQuery =
            "select ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks " +
            "from dbo_CustomerContact ";

    /**
     * Has no ordering, so when several rows have IsDefault = 1, which of them findDefault gets
     * depends on the database.
     */
    private final static String SelectFirstDefault =
            "select ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks " +
            "from dbo_CustomerContact " +
            "where CustomerId = @CustomerId and IsDefault = 1";

    private static final String  DeleteQuery=
            "delete from dbo_CustomerContact " +
                    "where ContactId = @ContactId and CustomerId = @CustomerId";

    private static final String UpdateQuery=
            "update dbo_CustomerContact set IsDefault = @IsDefault, Position = @Position, FirstName = @FirstName, LastName = @LastName, PhoneNo = @PhoneNo, CellPhoneNo = @CellPhoneNo, Fax = @Fax, Email = @Email, Remarks = @Remarks " +
                    "where ContactId = @ContactId and CustomerId = @CustomerId";

    /**
     * Clears the default flag on every contact of one customer, including the one about to be
     * written. The insert or update that follows then sets IsDefault on that contact alone.
     */
    private static final String UpdateAllCustomerContactQuery=
            "update dbo_CustomerContact set IsDefault = 0 " +
                    "where CustomerId = @CustomerId";

    private final static String InsertQuery =
            "insert into dbo_CustomerContact( ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks ) " +
                    "values( @ContactId, @CustomerId, @IsDefault, @Position, @FirstName, @LastName, @PhoneNo, @CellPhoneNo, @Fax, @Email, @Remarks) ";

    private final static String SelectExistsDefaultContact = "Select 1 from dbo_CustomerContact where IsDefault=1 And CustomerId=@CustomerId And ContactId<>coalesce(@ContactId, -1)";

    private static final String SelectContactsForCustomer =
            "select ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks " +
            "from dbo_CustomerContact " +
            "where CustomerId = @CustomerId";

    /**
     * Set once in the constructor and shared by all reads, writes and transaction calls in this
     * repository.
     */
    private final IDbConnector _connector;

    public CustomerContactRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        // Looks up the connector through the application-wide DatabaseManager for the configured
        // database name, so constructing the repository needs the Application instance to be
        // ready.
        _connector = DataBaseManager.getInstance( Application.getInstance().getApplication().getApplicationContext() ).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Tworzenie encji kontaktu kontrahenta
     */
    private CustomerContact createEntity(IDataReader _reader) {

        CustomerContact customerContact;

        // Columns are found by name, not by position, so the column order in the select statements
        // does not matter. Every select used here must still return all eleven columns.
        int contactId = _reader.getOrdinal("ContactId");
        int customerId = _reader.getOrdinal("CustomerId");
        int isDefault = _reader.getOrdinal("IsDefault");
        int position = _reader.getOrdinal("Position");
        int firstName = _reader.getOrdinal("FirstName");
        int lastName = _reader.getOrdinal("LastName");
        int phoneNo = _reader.getOrdinal("PhoneNo");
        int cellPhoneNo = _reader.getOrdinal("CellPhoneNo");
        int fax = _reader.getOrdinal("Fax");
        int email = _reader.getOrdinal("Email");
        int remarks = _reader.getOrdinal("Remarks");

        // ContactId, CustomerId and IsDefault are read without a null check. The text columns
        // below become null whenever the database value is NULL.
        Integer nContactId = _reader.getInt32(contactId);
        Integer nCustomerId = _reader.getInt32(customerId);
        Boolean nIsDefault = _reader.getBoolean(isDefault);
        String nPosition = _reader.isDBNull(position) ? null : _reader.getString(position);
        String nFirstName = _reader.isDBNull(firstName) ? null : _reader.getString(firstName);
        String nLastName = _reader.isDBNull(lastName) ? null : _reader.getString(lastName);
        String nPhoneNo = _reader.isDBNull(phoneNo) ? null : _reader.getString(phoneNo);
        String nCellPhoneNo = _reader.isDBNull(cellPhoneNo) ? null : _reader.getString(cellPhoneNo);
        String nFax = _reader.isDBNull(fax) ? null : _reader.getString(fax);
        String nEmail = _reader.isDBNull(email) ? null : _reader.getString(email);
        String nRemarks = _reader.isDBNull(remarks) ? null : _reader.getString(remarks);

        customerContact = new CustomerContact(nContactId, nCustomerId, nIsDefault, nPosition, nFirstName, nLastName, nPhoneNo, nCellPhoneNo, nFax, nEmail, nRemarks );
        // Marks a freshly loaded entity as Unchanged, so passing it straight to modify writes
        // nothing.
        customerContact.setState(EntityState.Unchanged);

        return customerContact;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();

        // bindParameters returns the query text to run and fills the parameter list, both taken
        // from the identity and applied to the unfiltered select.
        String sQuery = bindParameters(SelectQuery, entityIdentity, parameters);
        query.setQueryTemplate(sQuery);
        query.setParameterList(parameters);

        IDataReader reader = _connector.executeReader( query );

        CustomerContact customerContact = null;
        // Only the first row is turned into an entity, and null is returned when there are no
        // rows.
        if ( reader.nextResult() ) {
            customerContact = createEntity(reader);
        }
        reader.close();
        return customerContact;

    }

    /**
     * Runs the same query as getCustomerContactList, but returns the list typed as IEntityElement
     * for the base repository contract.
     */
    @Override
    public List<IEntityElement> getEntityList(EntityIdentity entityIdentity) throws Exception {
        List<IEntityElement> resultList = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
        String sQuery = bindParameters(SelectQuery, entityIdentity, parameters);
        query.setQueryTemplate(sQuery);
        query.setParameterList(parameters);

        IDataReader reader = _connector.executeReader( query );

        while ( reader.nextResult() ) {
            resultList.add(createEntity(reader));
        }
        reader.close();
        return resultList;
    }

    public List<CustomerContact> getCustomerContactList(EntityIdentity entityIdentity) throws Exception {
        List<CustomerContact> resultList = new ArrayList<CustomerContact>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
        String sQuery = bindParameters(SelectQuery, entityIdentity, parameters);
        query.setQueryTemplate(sQuery);
        query.setParameterList(parameters);

        IDataReader reader = _connector.executeReader( query );

        while ( reader.nextResult() ) {
            resultList.add(createEntity(reader));
        }
        reader.close();
        return resultList;
    }

    /**
     * The contact id is passed in on its own instead of read from the entity, because a new
     * contact has no id until modify allocates one. The same list serves both InsertQuery and
     * UpdateQuery, since both name the same eleven parameters.
     */
    private List<DbParameter> createParams(CustomerContact customerContact, int nContactId) {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add( createParameter("@ContactId", DbType.Integer,nContactId ) );
        params.add( createParameter("@CustomerId", DbType.Integer, customerContact.getCustomerId() ));
        params.add( createParameter("@IsDefault", DbType.Boolean, customerContact.isDefault()));
        params.add( createParameter("@Position", DbType.Text, customerContact.getPosition() ));
        params.add( createParameter("@FirstName", DbType.Text, customerContact.getFirstName()));
        params.add( createParameter("@LastName", DbType.Text, customerContact.getLastName()));
        params.add( createParameter("@PhoneNo", DbType.Text, customerContact.getPhoneNo()));
        params.add( createParameter("@CellPhoneNo", DbType.Text, customerContact.getCellPhoneNo()));
        params.add( createParameter("@Fax", DbType.Text, customerContact.getFax()));
        params.add( createParameter("@Email", DbType.Text, customerContact.getEmail()));
        params.add( createParameter("@Remarks", DbType.Text, customerContact.getRemarks()));
        return params;
    }

    /**
     * Does nothing for a non-default contact. For a default one, it clears the flag on all of the
     * customer's contacts before the row is written; run after the write, it would also clear the
     * flag just saved.
     */
    private void updateCustomerContact(CustomerContact customerContact) throws LibraryException {
        if(customerContact.isDefault()){
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();

            List<DbParameter> params = new ArrayList<DbParameter>();
            params.add( createParameter("@CustomerId", DbType.Integer, customerContact.getCustomerId() ));

            query.setParameterList(params);
            query.setQueryTemplate(UpdateAllCustomerContactQuery);
            _connector.executeNonQuery(query);
        }
    }

    /**
     * Clears the defaults, inserts the row and stores the new id on the entity before commit. On
     * any exception it rolls back and rethrows, so a failed insert does not leave the customer's
     * defaults cleared.
     */
    protected CustomerContact insertEntity(CustomerContact customerContact, int nContactId ) throws Exception {
        try{
            _connector.beginTransaction("CustomerContactRepository/insertEntity");
            updateCustomerContact(customerContact);
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);

            query.setParameterList(createParams(customerContact, nContactId));
            _connector.executeNonQuery( query );
            customerContact.setContactId(nContactId);
            // Logs the new contact id at Warning level.
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(nContactId));
            _connector.commitTransaction();
            customerContact.setState(EntityState.Unchanged);
        } catch (Exception ex) {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }

        return customerContact;
    }

    /**
     * Uses the id already on the entity, not the one modify may have allocated, so the WHERE
     * clause matches the row as it is stored.
     */
    protected CustomerContact updateEntity(CustomerContact customerContact) throws Exception {
        try {
            _connector.beginTransaction("CustomerContactRepository/updateEntity");

            int nContactId = customerContact.getContactId();
            updateCustomerContact(customerContact);
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(customerContact, nContactId));
            _connector.executeNonQuery(query);
            customerContact.setState(EntityState.Unchanged);

            _connector.commitTransaction();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }

        return customerContact;
    }

    /**
     * Runs outside any transaction of its own. It returns null, which modify then passes back to
     * its caller for a Deleted entity.
     */
    protected CustomerContact deleteEntity(CustomerContact customerContact) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@ContactId", DbType.Integer, customerContact.getContactId()));
        parameterList.add(createParameter("@CustomerId", DbType.Integer, customerContact.getCustomerId()));

        query.setParameterList(parameterList);
        query.setQueryTemplate(DeleteQuery);

        // The delete matches both ContactId and CustomerId, so a contact id paired with the wrong
        // customer deletes nothing.
        _connector.executeNonQuery(query);
        return null;
    }

    /**
     * Single entry point for saving: it begins a transaction, picks the operation from the entity
     * state, then commits, or rolls back and rethrows on any exception. The entity is expected to
     * be a CustomerContact, because each branch casts it.
     */
    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        try {

            _connector.beginTransaction("CustomerContactRepository/modify");
            Integer nContactId = ((CustomerContact) entityElement).getContactId();

            // A null id draws the next value from the contact pool and moves the pool on by one.
            // Example: the pool returns 41, it is set to 42, and an insert uses 41. This happens
            // before the state is checked, so it also runs for entities that are not New.
            if (nContactId == null) {
                UserPoolRepository repository = new UserPoolRepository(null);
                nContactId = repository.getNextId(UserPoolType.Contact);
                repository.setNextId(UserPoolType.Contact, nContactId + 1);
            }

            // Unchanged does nothing and returns the entity as given. Any other state not listed
            // throws a translated LibraryException, which the catch below rolls back and rethrows.
            switch (entityElement.getState()) {
                case New:
                    entityElement = insertEntity((CustomerContact) entityElement, nContactId);
                    break;
                case Changed:
                    entityElement = updateEntity((CustomerContact) entityElement);
                    break;
                case Deleted:
                    entityElement = deleteEntity((CustomerContact) entityElement);

                    break;

                case Unchanged:
                    break;
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658" ,"Nieobsługiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
            return entityElement;
        } catch (Exception exception) {
            _connector.rollbackTransaction();
            throw exception;
        }
    }

    /**
     * Returns the customer's default contact, or null when none of its contacts has IsDefault set.
     */
    public CustomerContact findDefault(int nCustomerId) throws Exception {

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add( createParameter("@CustomerId", DbType.Integer, nCustomerId ));
        query.setParameterList(params);
        query.setQueryTemplate(SelectFirstDefault);

        IDataReader reader = _connector.executeReader( query );
        CustomerContact foundContact = null;

        // Reads only one row even if several match.
        if (reader.nextResult()) {
            foundContact = createEntity(reader);
        }
        reader.close();
        return foundContact;
    }

    /**
     * Tells whether the customer has a default contact other than the given one. A null contactId
     * checks for any default at all, as SelectExistsDefaultContact shows.
     */
    public boolean existsDefaultContact(int customerId, Integer contactId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add( createParameter("@CustomerId", DbType.Integer, customerId));
        params.add( createParameter("@ContactId", DbType.Integer, contactId));
        query.setParameterList(params);
        query.setQueryTemplate(SelectExistsDefaultContact);

        // Only checks whether a row came back. The selected value itself is never read.
        return _connector.executeOneRow( query ) != null;
    }

    /**
     * Filters by customer directly with SelectContactsForCustomer instead of going through
     * bindParameters. An empty list means the customer has no contacts.
     */
    public List<CustomerContact> getCustomerContactsForCustomer(Integer nCustomerId)  throws Exception {
        List<CustomerContact> contacts = new ArrayList<CustomerContact>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        List<DbParameter> parameters = new ArrayList<DbParameter>();
        query.setQueryTemplate( SelectContactsForCustomer );
        // Builds the parameter with DbParameterSingleValue directly, while the other methods call
        // createParameter.
        parameters.add( new DbParameterSingleValue( "@CustomerId", DbType.Integer, nCustomerId ) );
        query.setParameterList(parameters);

        IDataReader reader = _connector.executeReader( query );

        while ( reader.nextResult() ) {
            contacts.add(createEntity(reader));
        }
        reader.close();

        return contacts;
    }

}
