/*
 * Decides whether an application right is granted for a range by reading the Allow value from
 * dbo_AccessDefinition. Both public CheckAccessDefinition overloads rely on the private
 * CheckAccess, and the document-type overload first turns the type into an AccessCode. On a
 * denial, either overload can append a fixed message to a buffer the caller supplies. CheckAccess
 * runs up to two lookups, RightLevel 0 and then RightLevel 1, on a connector resolved once in the
 * constructor.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AccessDefinitionRepository extends BaseDbEntityRepository<EntityElement>  {

    /**
     * Yields one Allow value for an (AppRightId, RightLevel, Range) triple; CheckAccess treats a
     * null scalar as no decision and 0 as denied.
     */
    private static final String SelectQuery =
            "SELECT " +
            "Allow " +
            "FROM " +
            "dbo_AccessDefinition " +
            "WHERE " +
            "AppRightId=@AppRightId " +
            "AND RightLevel=@RightLevel " +
            "AND Range=@Range";

    private WaproMobileApplication application;

    /**
     * Text appended to the caller's buffer on a denial when messages are to be shown.
     */
    private static String _Message = "Nie masz przyznanych uprawnień do wykonania tej operacji";
    /**
     * Resolved once in the constructor and reused by every CheckAccess call.
     */
    private IDbConnector _connector;

    public AccessDefinitionRepository(RepositoryIdentity identity) throws Exception {
        super(identity);
        application = Application.getInstance().getApplication();
        _connector = DataBaseManager.getInstance(Application.getInstance().
                getApplication().
                getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector(Configuration.getDatabaseName());
    }

    /**
     * A null accessMsg counts as KAccessMsgShow. The message is appended rather than set, so a
     * buffer reused across calls gains one copy per denial; a null buffer or any other AccessMsg
     * suppresses it.
     */
    public boolean CheckAccessDefinition(AccessCode accessCode, AccessRange accessRange,
                                         AccessMsg accessMsg, StringBuffer message){
        if (accessMsg == null){
            accessMsg = AccessMsg.KAccessMsgShow;
        }

        boolean allow = false;
        allow = CheckAccess(accessCode, accessRange);

        if(allow == false &&
                accessMsg == AccessMsg.KAccessMsgShow &&
                    message != null){
            message.append(_Message);
        }
        return allow;
    }

    /**
     * Maps the document type to its access code, then applies the same message rules as the other
     * overload. A type not in the switch leaves accessCode null, so no query runs and the result
     * is false, with the message appended when shown. A null documentType makes the switch throw
     * NullPointerException.
     */
    public boolean CheckAccessDefinition(DocumentType documentType, AccessRange accessRange,
                                         AccessMsg accessMsg, StringBuffer message){

        if (accessMsg == null){
            accessMsg = AccessMsg.KAccessMsgShow;
        }

        AccessCode accessCode = null;
        switch(documentType){
            case Faktura:
                accessCode = AccessCode.KAccFaktury;
                break;
            case Paragon:
                accessCode = AccessCode.KAccParagony;
                break;
            case ZamowienieOdb:
                accessCode = AccessCode.KAccZamOdb;
                break;
            case ZamowienieDost:
                accessCode = AccessCode.KAccZamDost;
                break;
            case Wz:
                accessCode = AccessCode.KAccMagWZ;
                break;
            case Su:
                accessCode = AccessCode.KAccMagSU;
                break;
            case Mw:
                accessCode = AccessCode.KAccMagMW;
                break;
            case RW:
                accessCode = AccessCode.KAccMagRW;
                break;
            case PW:
                accessCode = AccessCode.KAccMagPW;
                break;
            case PZ:
                accessCode = AccessCode.KAccMagPZ;
                break;
            case REM:
                accessCode = AccessCode.KAccMagREM;
                break;
            case Kp:
                accessCode = AccessCode.KAccFinKP;
                break;
            case Kw:
                accessCode = AccessCode.KAccFinKW;
                break;
            case Offer:
                accessCode = AccessCode.KAccOffer;
                break;
        }

        boolean allow = false;
        if (accessCode != null) {
            allow = CheckAccess(accessCode, accessRange);
        }

        if(allow == false &&
                accessMsg == AccessMsg.KAccessMsgShow &&
                message != null){
            message.append(_Message);
        }

        return allow;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }

    /**
     * A level-0 row with Allow 0 denies at once; otherwise a level-1 row decides if one is found,
     * and if none is, the level-0 result stands. Level 0 = 1 with level 1 missing gives true;
     * level 0 missing with level 1 = 1 gives true; level 0 = 1 with level 1 = 0 gives false; both
     * missing gives false.
     */
    private boolean CheckAccess(AccessCode accessCode, AccessRange accessRange){
        ArrayList<DbParameterSingleValue> parameters = new ArrayList<>();

        parameters.add(createParameter("@AppRightId", DbType.Integer, accessCode.getValue()));
        parameters.add(createParameter("@RightLevel", DbType.Integer, 0));
        parameters.add(createParameter("@Range", DbType.Integer, accessRange.getValue()));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectQuery);
        query.addParameterListWithValue(parameters);

        boolean allow = false;
        try{
            // The replication block flag is read once, before either lookup, and decides below
            // whether the begin and commit calls run.
            boolean replicationLock = (Boolean) WaproMobileApplication.isReplicationBlocked().getValue();
            Integer value = (Integer) _connector.executeScalar(query);
            if (value != null) {
                allow = value == 0 ? false : true;
                if (!allow) {
                    return allow;
                }
            }

            // Check the granted rights (RightLevel 1)
            parameters.clear();

            if (!replicationLock)
                _connector.beginTransaction("AccessDefinitionRepository/CheckAccess");


            // The shared list was cleared above, so the level-1 query carries only these three
            // parameters.
            parameters.add(createParameter("@AppRightId", DbType.Integer, accessCode.getValue()));
            parameters.add(createParameter("@RightLevel", DbType.Integer, 1));
            parameters.add(createParameter("@Range", DbType.Integer, accessRange.getValue()));

            if (!replicationLock)
                _connector.commitTransaction();

            DbExecuteSingleQuery query2 = new DbExecuteSingleQuery();
            query2.setQueryTemplate(SelectQuery);
            query2.addParameterListWithValue(parameters);


            value = (Integer) _connector.executeScalar(query2);
            if (value != null) {
                allow = value == 0 ? false : true;
            }
        }
        catch(Exception ex){
            // The exception goes to ExceptionHandler and is not rethrown, and the method returns
            // allow as already set. A failure after a nonzero level-0 value therefore still yields
            // true.
            ExceptionHandler.handleException(ex);
        }

        return allow;
    }

}
