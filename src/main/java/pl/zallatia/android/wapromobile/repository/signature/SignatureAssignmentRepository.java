/*
 * Stores and looks up rows of dbo_SignatureAssignment, which link a signature to an entity type,
 * an entity element and a document type, with a visibility flag. Writes go through modify, which
 * accepts only new entities and inserts them inside a transaction after taking a fresh id from the
 * user pool. Each read method fills a fixed SQL template with named @ parameters and runs it on
 * the single connector opened in the constructor. The results are id lists, existence flags or a
 * single id. Two queries join dbo_CustomerContact so that a customer's contacts are matched
 * through SignatureEntityElementId.
 */
package pl.zallatia.android.wapromobile.repository.signature;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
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
import pl.zallatia.android.wapromobile.entity.signature.Signature;
import pl.zallatia.android.wapromobile.entity.signature.SignatureAssignment;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Uses EntityElement as the generic type, so modify casts to SignatureAssignment itself before
 * inserting.
 */
public class SignatureAssignmentRepository extends BaseDbEntityRepository<EntityElement>{
    /**
     * Connector for the configured database, resolved once in the constructor and used by every
     * query and by the insert transaction.
     */
    private final IDbConnector _connector;

    /**
     * Placeholder names must match the names produced by createParams. All six columns are written
     * explicitly, including the SignatureAssignmentId taken from the user pool.
     */
    private static final String InsertQuery = "insert into dbo_SignatureAssignment " +
            "(SignatureAssignmentId, SignatureId, SignatureEntityTypeId, SignatureEntityElementId, DocumentTypeId, IsVisible) " +
            "values (@SignatureAssignmentId, @SignatureId, @SignatureEntityTypeId, @SignatureEntityElementId, @DocumentTypeId, @IsVisible)";

    /**
     * Matches one specific element. assignmentsExist picks this template when an element id is
     * given.
     */
    private static final String InvisibleAssignmentExistsQuery = "select 1 from dbo_SignatureAssignment " +
            "where SignatureId = @SignatureId " +
            "and SignatureEntityTypeId = @SignatureEntityTypeId " +
            "and SignatureEntityElementId = @SignatureEntityElementId " +
            "and IsVisible = @IsVisible";

    /**
     * Same check without the element filter, so any element under the signature and entity type
     * matches. It is chosen when the element id is null.
     */
    private static final String VisibleAssignmentExistsQuery = "select 1 from dbo_SignatureAssignment " +
            "where SignatureId = @SignatureId " +
            "and SignatureEntityTypeId = @SignatureEntityTypeId " +
            "and IsVisible = @IsVisible";

    /**
     * Exact match on all five columns, used by getSignatureCustomerAssignmentIds.
     */
    private static final String SelectCustomerAssignmentIdQuery = "select SignatureAssignmentId " +
            "from dbo_SignatureAssignment " +
            "where SignatureId = @SignatureId and SignatureEntityTypeId = @SignatureEntityTypeId " +
            "and SignatureEntityElementId = @SignatureEntityElementId " +
            "and DocumentTypeId = @DocumentTypeId and IsVisible = @IsVisible";

    /**
     * Like the exact-match query but without the element column, so it returns assignments for
     * every element of the given entity type.
     */
    private static final String SelectUserAssignmentIdsQuery = "select SignatureAssignmentId " +
            "from dbo_SignatureAssignment " +
            "where SignatureId = @SignatureId " +
            "and SignatureEntityTypeId = @SignatureEntityTypeId " +
            "and DocumentTypeId = @DocumentTypeId " +
            "and IsVisible = @IsVisible";

    /**
     * max() makes the query yield a single value, which is null when nothing matches. IsVisible is
     * not filtered, so hidden and visible rows both count. Example: if the matching ids are 7 and
     * 12, the result is 12.
     */
    private static final String AssignmentForSignatureExistsQuery = "select max(SignatureAssignmentId) as SignatureAssignmentId " +
            "from dbo_SignatureAssignment " +
            "where SignatureId = @SignatureId " +
            "and SignatureEntityTypeId = @SignatureEntityTypeId " +
            "and SignatureEntityElementId = @SignatureEntityElementId " +
            "and DocumentTypeId = @DocumentTypeId";

    /**
     * Selects assignments whose element id is a contact of the given customer. The inner join
     * drops assignments whose element id matches no contact.
     */
    private static final String SelectCustomerContactAssignmentIdsQuery = "select SignatureAssignmentId " +
        "from dbo_SignatureAssignment sa " +
        "inner join dbo_CustomerContact cc " +
        "on cc.ContactId = sa.SignatureEntityElementId " +
        "where sa.SignatureId = @SignatureId and sa.SignatureEntityTypeId = @SignatureEntityTypeId " +
        "and sa.DocumentTypeId = @DocumentTypeId and sa.IsVisible = @IsVisible " +
        "and cc.CustomerId = @CustomerId";

    /**
     * Entity type and visibility are fixed in the SQL to 5 and 1 rather than passed in, so only
     * the signature and the customer vary.
     */
    private static final String AssignmentExistsForCustomerQuery = "select 1 from dbo_SignatureAssignment sa " +
            "join dbo_CustomerContact cc on cc.ContactId = sa.SignatureEntityElementId " +
            "left outer join dbo_Customer c on c.CustomerId = cc.CustomerId " +
            "where sa.SignatureId = @SignatureId and sa.SignatureEntityTypeId = 5 and sa.IsVisible = 1 and cc.CustomerId = @CustomerId";

    /**
     * Entity type is fixed to 5 here as well; only the contact and the signature are parameters.
     */
    private static final String SignatureAssignmentForCustomerContactId = "select SignatureAssignmentId from dbo_SignatureAssignment sa " +
        "where sa.SignatureEntityElementId = @ContactId and sa.SignatureId = @SignatureId and sa.SignatureEntityTypeId = 5";

    public SignatureAssignmentRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);

        // The database name comes from Configuration; SignatureRepository resolves its connector
        // the same way.
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity entityElementId) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        // Only New entities are handled. Any other state raises a LibraryException with a
        // translated message, so this repository never updates or deletes. The same instance is
        // returned, marked Unchanged after a successful insert.
        switch (entityElement.getState())
        {
            case New:
                insertEntity((SignatureAssignment)entityElement);
                break;
            default:
                String sMessage = Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error);
                throw new LibraryException(sMessage);
        }

        return entityElement;
    }

    private void insertEntity(SignatureAssignment signatureAssignment) throws Exception {
        // Begins a transaction named after the class and method. The id lookup, the pool advance
        // and the insert all run between begin and commit.
        _connector.beginTransaction(SignatureAssignmentRepository.class.getSimpleName() + "/insertEntity");
        try {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(InsertQuery);

        // The new id is taken from the user pool, which is then advanced
        int nextId;
        UserPoolRepository userPoolRepository = new UserPoolRepository(null);
        // Example: if the pool returns 41, the assignment is stored with id 41 and the pool is set
        // to 42, so the next insert gets 42.
        nextId = userPoolRepository.getNextId(UserPoolType.SignatureAssignment);
        userPoolRepository.setNextId(UserPoolType.SignatureAssignment,nextId + 1);

        // The id must be set before createParams runs, because the parameter list reads it from
        // the entity.
        signatureAssignment.setSignatureAssignmentId(nextId);
        query.setParameterList(createParams(signatureAssignment));

        _connector.executeNonQuery( query );
        // The state changes only after executeNonQuery returns, so a failed insert leaves the
        // entity in state New.
        signatureAssignment.setState(EntityState.Unchanged);
        _connector.commitTransaction();
        } catch (Exception e) {
            // A failure in either the pool calls or the insert rolls back and rethrows the
            // original exception, so no commit happens and the caller sees the error.
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Exact lookup of assignments matching all five values. isVisible is bound as an Integer here,
     * unlike assignmentsExist, which takes a boolean and converts it to 1 or 0. Returns an empty
     * list when nothing matches.
     */
    public List<Integer> getSignatureCustomerAssignmentIds(Integer signatureId, Integer signatureEntityTypeId, Integer signatureEntityElementId, Integer documentTypeId ,Integer isVisible) throws LibraryException {
        List<Integer> signatureAssignmentIds = new ArrayList<Integer>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParams = new ArrayList<DbParameter>();
        queryParams.add(createParameter("@SignatureId", DbType.Integer, signatureId));
        queryParams.add(createParameter("@SignatureEntityTypeId", DbType.Integer, signatureEntityTypeId));
        queryParams.add(createParameter("@SignatureEntityElementId", DbType.Integer, signatureEntityElementId));
        queryParams.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId));
        queryParams.add(createParameter("@IsVisible", DbType.Integer, isVisible));

        query.setQueryTemplate(SelectCustomerAssignmentIdQuery);
        query.setParameterList(queryParams);

        IDataReader reader = _connector.executeReader(query);
        // Each pass of the loop reads SignatureAssignmentId from the current row, while nextResult
        // returns true.
        while(reader.nextResult()){
            int ordinal = reader.getOrdinal("SignatureAssignmentId");
            int signatureAssignmentId = reader.getInt32(ordinal);
            signatureAssignmentIds.add(signatureAssignmentId);
        }
        reader.close();
        return signatureAssignmentIds;
    }

    /**
     * Collects the assignments of every contact belonging to customerId rather than of a single
     * element. The list can hold several ids, one per matching assignment row.
     */
    public List<Integer> getSignatureCustomerContactAssignmentIds(Integer signatureId, Integer signatureEntityTypeId,
                                                                  Integer customerId, Integer documentTypeId , Integer isVisible) throws LibraryException {
        List<Integer> signatureAssignmentIds = new ArrayList<Integer>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParams = new ArrayList<DbParameter>();
        queryParams.add(createParameter("@SignatureId", DbType.Integer, signatureId));
        queryParams.add(createParameter("@SignatureEntityTypeId", DbType.Integer, signatureEntityTypeId));
        queryParams.add(createParameter("@CustomerId", DbType.Integer, customerId));
        queryParams.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId));
        queryParams.add(createParameter("@IsVisible", DbType.Integer, isVisible));

        query.setQueryTemplate(SelectCustomerContactAssignmentIdsQuery);
        query.setParameterList(queryParams);

        IDataReader reader = _connector.executeReader(query);
        while(reader.nextResult()){
            int ordinal = reader.getOrdinal("SignatureAssignmentId");
            int signatureAssignmentId = reader.getInt32(ordinal);
            signatureAssignmentIds.add(signatureAssignmentId);
        }
        reader.close();
        return signatureAssignmentIds;
    }

    /**
     * Ignores the element id, so it collects assignments for all elements of the entity type under
     * this signature and document type.
     */
    public List<Integer> getSignatureUserAssignmentIds(Integer signatureId, Integer signatureEntityTypeId, Integer documentTypeId ,Integer isVisible) throws LibraryException {
        List<Integer> signatureAssignmentIds = new ArrayList<Integer>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> queryParams = new ArrayList<DbParameter>();
        queryParams.add(createParameter("@SignatureId", DbType.Integer, signatureId));
        queryParams.add(createParameter("@SignatureEntityTypeId", DbType.Integer, signatureEntityTypeId));
        queryParams.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId));
        queryParams.add(createParameter("@IsVisible", DbType.Integer, isVisible));

        query.setQueryTemplate(SelectUserAssignmentIdsQuery);
        query.setParameterList(queryParams);

        IDataReader reader = _connector.executeReader(query);
        while(reader.nextResult()){
            int ordinal = reader.getOrdinal("SignatureAssignmentId");
            int signatureAssignmentId = reader.getInt32(ordinal);
            signatureAssignmentIds.add(signatureAssignmentId);
        }
        reader.close();
        return signatureAssignmentIds;
    }

    public boolean assignmentsExist(Integer signatureId, Integer signatureEntityTypeId, Integer signatureEntityElementId, boolean isVisible) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();

        if (signatureEntityElementId != null){
            query.setQueryTemplate(InvisibleAssignmentExistsQuery);
        } else {
            query.setQueryTemplate(VisibleAssignmentExistsQuery);
        }

        parameters.add(new DbParameterSingleValue("@SignatureId", DbType.Integer, signatureId));
        parameters.add(new DbParameterSingleValue("@SignatureEntityTypeId", DbType.Integer, signatureEntityTypeId));
        if (signatureEntityElementId != null){
            parameters.add(new DbParameterSingleValue("@SignatureEntityElementId", DbType.Integer, signatureEntityElementId));
        }
        parameters.add(new DbParameterSingleValue("@IsVisible", DbType.Integer, isVisible ? 1 : 0));

        query.setParameterList(parameters);

        DataRow row = _connector.executeOneRow(query);

        // Any returned row means at least one match; the selected value itself is not read.
        return row != null;
    }

    /**
     * True when any contact of the customer has a visible assignment of entity type 5 for this
     * signature.
     */
    public boolean assignmentsExistForCustomer(Integer signatureId, Integer customerId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();

        query.setQueryTemplate(AssignmentExistsForCustomerQuery);

        parameters.add(new DbParameterSingleValue("@SignatureId", DbType.Integer, signatureId));
        parameters.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));


        query.setParameterList(parameters);

        DataRow row = _connector.executeOneRow(query);

        return row != null;
    }

    /**
     * signature must be non-null, since its id is read directly. Returns the highest matching
     * assignment id, or null when none matches.
     */
    public Integer getAssignmentIdForSignature(Signature signature, Integer signatureEntityTypeId, Integer signatureEntityElementId, Integer documentTypeId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(AssignmentForSignatureExistsQuery);

        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@SignatureId", DbType.Integer, signature.getSignatureId()));
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, signatureEntityTypeId));
        parameters.add(createParameter("@SignatureEntityElementId", DbType.Integer, signatureEntityElementId));
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, documentTypeId));

        query.setParameterList(parameters);

        Integer signatureAssignmentId = (Integer)_connector.executeScalar(query);

        // The cast passes a null scalar through, so no match yields null.
        if(signatureAssignmentId == null)
            return null;

        return signatureAssignmentId;
    }

    /**
     * Binds every insert column from the entity's getters, each typed as an integer.
     */
    private List<DbParameter> createParams(SignatureAssignment signatureAssignment){
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@SignatureAssignmentId", DbType.Integer, signatureAssignment.getSignatureAssignmentId()));
        parameters.add(createParameter("@SignatureId", DbType.Integer, signatureAssignment.getSignatureId()));
        parameters.add(createParameter("@SignatureEntityTypeId", DbType.Integer, signatureAssignment.getSignatureEntityTypeId()));
        parameters.add(createParameter("@SignatureEntityElementId", DbType.Integer, signatureAssignment.getSignatureEntityElementId()));
        parameters.add(createParameter("@DocumentTypeId", DbType.Integer, signatureAssignment.getDocumentTypeId()));
        parameters.add(createParameter("@IsVisible", DbType.Integer, signatureAssignment.getIsVisible()));
        return parameters;
    }

    /**
     * Returns 0 when no row matches; otherwise returns the SignatureAssignmentId of the row
     * returned by executeOneRow.
     */
    public int getSignatureAssignmentForCustomerContactId(Integer contactId, Integer signatureId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SignatureAssignmentForCustomerContactId);

        List<DbParameter> list = new ArrayList<>();
        list.add(new DbParameterSingleValue("@ContactId", DbType.Integer, contactId));
        list.add(new DbParameterSingleValue("@SignatureId", DbType.Integer, signatureId));
        query.setParameterList(list);

        DataRow row = _connector.executeOneRow(query);
        return row != null ? row.getValueAsInt("SignatureAssignmentId") : 0;
    }
}
