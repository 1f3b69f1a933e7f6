/*
 * Reads signature definitions from dbo_Signature for a given document type, entity type and party
 * role, and turns each row into a Signature. The public lookup builds a parameterised query, runs
 * it on the connector opened in the constructor and maps rows through createEntity. find and
 * modify are overridden but return null, so this repository neither loads by identity nor writes.
 */
package pl.zallatia.android.wapromobile.repository.signature;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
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
import pl.zallatia.android.wapromobile.entity.signature.Signature;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class SignatureRepository extends BaseDbEntityRepository<EntityElement>{
    private final IDbConnector _connector;

    /**
     * All three filter columns must match. The selected column names are the ones createEntity
     * looks up, so the two must change together.
     */
    private static final String SelectByDocumentTypeAndEntityTypeId = "select SignatureId, Name, IsRequired, IsActive, DocumentTypeId, EntityTypeId, PartyRoleId " +
            "from dbo_Signature where DocumentTypeId = @DocumentTypeId and EntityTypeId = @EntityTypeId and PartyRoleId = @PartyRoleId";

    public SignatureRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);

        DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity entityElementId) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        return null;
    }

    /**
     * Resolves each column's ordinal by name on every call. It then passes the values to the
     * Signature constructor in this order: id, name, required, active, document type, entity type,
     * party role.
     */
    private Signature createEntity(IDataReader reader)
    {
        int signatureIdOrdinal = reader.getOrdinal("SignatureId");
        int nameOrdinal = reader.getOrdinal("Name");
        int isRequiredOrdinal = reader.getOrdinal("IsRequired");
        int isActiveOrdinal = reader.getOrdinal("IsActive");
        int documentTypeIdOrdinal = reader.getOrdinal("DocumentTypeId");
        int entityTypeIdOrdinal = reader.getOrdinal("EntityTypeId");
        int partyRoleIdOrdinal = reader.getOrdinal("PartyRoleId");

        Integer signatureId = reader.getInt32(signatureIdOrdinal);
        String name = reader.getString(nameOrdinal);
        // IsRequired and IsActive are read as booleans; the other numeric columns are read as
        // 32-bit integers.
        boolean isRequired = reader.getBoolean(isRequiredOrdinal);
        boolean isActive = reader.getBoolean(isActiveOrdinal);
        Integer documentTypeId = reader.getInt32(documentTypeIdOrdinal);
        Integer entityTypeId = reader.getInt32(entityTypeIdOrdinal);
        Integer partyRoleId = reader.getInt32(partyRoleIdOrdinal);

        Signature signature = new Signature(signatureId, name, isRequired, isActive, documentTypeId, entityTypeId, partyRoleId);
        return signature;
    }

    /**
     * Returns null when no row matches. If several rows match, each one is mapped but only the
     * last one read is returned.
     */
    public Signature getSignatureByDocumentTypeAndEntityType(Integer documentTypeId, Integer entityTypeId, Integer partyRoleId) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(new DbParameterSingleValue("@DocumentTypeId", DbType.Integer, documentTypeId));
        parameters.add(new DbParameterSingleValue("@EntityTypeId", DbType.Integer, entityTypeId));
        parameters.add(new DbParameterSingleValue("@PartyRoleId", DbType.Integer, partyRoleId));

        query.setQueryTemplate(SelectByDocumentTypeAndEntityTypeId);
        query.setParameterList(parameters);

        IDataReader signatureReader = _connector.executeReader(query);
        Signature signature = null;
        while(signatureReader.nextResult())
            signature = createEntity(signatureReader);

        return signature;
    }
}
