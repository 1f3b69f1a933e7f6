/*
 * Records sync runs in the SynchInfo table and reads that history back. updateReplicationInfo
 * inserts one row per run through the shared database connector and then prunes rows that ended
 * fourteen or more days ago. getLastReplicationInfo reads through the same connector, while
 * getAllReplicationInfo steps through raw statements on the SQLite3 singleton taken in the
 * constructor. When the first insert fails, the insert path tries once to add the IsAuto column
 * and then inserts again.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;
import ZallaTia.SQLite3.SQLite3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.SyncInfo;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class SynchInfoRepository extends GenericDataDbRepository {

    /**
     * SQLite3 singleton used only by getAllReplicationInfo; the other methods go through
     * DbExecuteSingleQuery and IDbConnector instead.
     */
    private final SQLite3 sqLite;

    /**
     * Each @ placeholder is filled from the parameter of the same name built in
     * updateReplicationInfo.
     */
    private static final String InsertReplicationInfoString =
            "INSERT INTO SynchInfo(" +
                    "LastSynchDateBegin, " +
                    "LastSynchDateEnd, " +
                    "LastUploadBytes, " +
                    "LastDownloadBytes, " +
                    "SynchResult, " +
                    "IsAuto" +
            ") VALUES (" +
                    "(@LastSynchDateBegin), " +
                    "(@LastSynchDateEnd), " +
                    "(@LastUploadBytes), " +
                    "(@LastDownloadBytes), " +
                    "(@SynchResult), " +
                    "(@IsAuto)" +
            ")";

    /**
     * SQLite computes the cutoff itself: date('now', '-14 day') gives the calendar date fourteen
     * days back, and every row whose end value is at or before it is removed.
     */
    private static final String DeleteLogsOlderThanTwoWeeks =
            "DELETE FROM SynchInfo where " +
                    "LastSynchDateEnd <= date('now', '-14 day')";

    /**
     * Only rows with SynchResult 0 qualify; they are sorted by end time, newest first, and LIMIT 1
     * keeps one, so a later run with any other result never replaces it.
     */
    private static final String SelectLastReplicationInfoString =
            "SELECT " +
                    "LastSynchDateBegin, " +
                    "LastSynchDateEnd, " +
                    "LastUploadBytes, " +
                    "LastDownloadBytes " +
            "FROM " +
                    "SynchInfo " +
            "WHERE " +
                    "SynchResult = 0 " +
            "ORDER BY " +
                    "LastSynchDateEnd DESC " +
            "LIMIT 1";

    public SynchInfoRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        this.sqLite = SQLite3.getInstance();
    }

    /**
     * Runs a parameterless delete on the connector for the configured database;
     * updateReplicationInfo calls it after every insert attempt, so the table is trimmed each time
     * a run is recorded.
     */
    public void deleteOldReplicationInfo()throws Exception {
        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(DeleteLogsOlderThanTwoWeeks);

        IDbConnector connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();

        connector.executeNonQuery(executeQuery);

    }
    /**
     * Runs the latest-result-0 query with an empty parameter list and returns the one row the
     * connector produces, with begin, end, upload and download in that order.
     */
    public DataRow getLastReplicationInfo() throws Exception {
        List<DbParameterSingleValue> params = new ArrayList<DbParameterSingleValue>();

        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(SelectLastReplicationInfoString);
        executeQuery.addParameterListWithValue(params);

        IDbConnector connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();

        return connector.executeOneRow(executeQuery);
    }

    /**
     * Inserts one history row and then prunes old rows. Insert errors are caught inside the retry
     * loop and are not rethrown, but an exception from pruning still reaches the caller.
     */
    public void updateReplicationInfo(Date lastSyncBegin, Date lastSyncEnd, int bytesUpload, int bytesDownload, int synchResult, boolean isAuto)
        throws Exception {

        List<DbParameterSingleValue> params = new ArrayList<DbParameterSingleValue>();

        DbParameterSingleValue paramLastUploadBytes =
                RepositoryHelper.BuildDbParameter("@LastUploadBytes", bytesUpload, DbType.Integer);

        DbParameterSingleValue paramLastDownloadBytes =
                RepositoryHelper.BuildDbParameter("@LastDownloadBytes", bytesDownload, DbType.Integer);

        DbParameterSingleValue paramLastSynchDateBegin =
                RepositoryHelper.BuildDbParameter("@LastSynchDateBegin", lastSyncBegin, DbType.DateTime);

        DbParameterSingleValue paramLastSynchDateEnd =
                RepositoryHelper.BuildDbParameter("@LastSynchDateEnd", lastSyncEnd, DbType.DateTime);

        DbParameterSingleValue paramSynchResult =
                RepositoryHelper.BuildDbParameter("@SynchResult", synchResult, DbType.Integer);

        DbParameterSingleValue paramIsAuto =
                RepositoryHelper.BuildDbParameter("@IsAuto", isAuto, DbType.Boolean);

        params.add(paramLastUploadBytes);
        params.add(paramLastDownloadBytes);
        params.add(paramLastSynchDateBegin);
        params.add(paramLastSynchDateEnd);
        params.add(paramSynchResult);
        params.add(paramIsAuto);

        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(InsertReplicationInfoString);
        executeQuery.addParameterListWithValue(params);

        IDbConnector connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();

        // Each successful insert raises i and each failure lowers it, while count holds the number
        // of inserts tried. A first insert that succeeds sets i to 1 and ends the loop. If it
        // fails, i becomes -1, so the next pass runs ALTER TABLE and inserts again with count at
        // 2, and the loop ends whatever that insert does. If the ALTER throws, it is logged, i
        // drops to -2 and count stays at 1, so a third pass inserts again without altering.
        int i = 0;
        int count = 0;
        do {
            try {
                // The first insert failed, so the IsAuto column may be missing
                if (i == -1) {
                    Logger.logMessage(Logger.LogType.Debug, "Try add column SynchInfo.IsAuto");
                    ((Integer) DatabaseQueryHelper.ExecuteScalar("alter table SynchInfo add IsAuto INTEGER NOT NULL DEFAULT 0; GO")).intValue();
                }
                // count is raised only after the ALTER, so a failed ALTER does not use up one of
                // the two insert attempts.
                count++;
                connector.executeNonQuery(executeQuery);
                i++;
            }
            catch (Exception e) {
                if (i == -1) {
                    Logger.logMessage(Logger.LogType.Error, "SynchInfoRepository/updateReplicationInfo Błąd w trakcie dodawania kolumny SynchInfo.IsAuto " + e.getMessage());
                }
                i--;
            }
        } while (count < 2 && i < 1);


        // Runs after the loop whether or not any insert succeeded.
        deleteOldReplicationInfo();
    }

    /**
     * Reads every row except SynchInfoId 1, highest id first, and takes columns by their
     * SyncInfoColumn positions. Both date columns are read as text and parsed with the yyyy-MM-dd
     * HH:mm:ss.SSS pattern. If either date fails to parse, the stack trace is printed and null is
     * still added, so the list can contain null entries.
     */
    public List<SyncInfo> getAllReplicationInfo() {

        List<SyncInfo> syncInfoList = new ArrayList<SyncInfo>();

        long st = sqLite.prepareStatement("SELECT " +
                "SynchInfoId, " +
                "LastSynchDateBegin, " +
                "LastSynchDateEnd, " +
                "LastUploadBytes, " +
                "LastDownloadBytes, " +
                "SynchResult, " +
                "IsAuto " +
                "FROM " +
                "SynchInfo " +
                "WHERE " +
                "SynchInfoId <> 1 " +
                "ORDER BY " +
                "SynchInfoId DESC;");

        sqLite.executeStatement(st);
        while (sqLite.nextStep(st)){
            SyncInfo syncInfo = null;
            try {
                syncInfo = new SyncInfo(
                        sqLite.getIntValue(st, SyncInfoColumn.ID),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sqLite.getStringValue(st, SyncInfoColumn.DATE_BEGIN)),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sqLite.getStringValue(st, SyncInfoColumn.DATE_END)),
                        sqLite.getIntValue(st, SyncInfoColumn.BYTES_UPLOAD),
                        sqLite.getIntValue(st, SyncInfoColumn.BYTES_DOWNLOAD),
                        sqLite.getIntValue(st, SyncInfoColumn.SYNC_RESULT),
                        sqLite.getBooleanValue(st, SyncInfoColumn.IS_AUTO));
            }
            catch(ParseException pex) {
                pex.printStackTrace();
            }
            syncInfoList.add(syncInfo);
        }
        return syncInfoList;

    }

    /**
     * Zero-based positions matching the SELECT list in getAllReplicationInfo; reordering that list
     * means changing these indexes.
     */
    private static final class SyncInfoColumn {
        private static final int ID = 0;
        private static final int DATE_BEGIN = 1;
        private static final int DATE_END = 2;
        private static final int BYTES_UPLOAD = 3;
        private static final int BYTES_DOWNLOAD = 4;
        private static final int SYNC_RESULT = 5;
        private static final int IS_AUTO = 6;
    }

}
