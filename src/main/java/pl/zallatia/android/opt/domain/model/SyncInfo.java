/*
 * Record of one replication run. The constructor stores the id, start and end times, uploaded and
 * downloaded byte counts, result code and automatic flag in final fields.
 */
package pl.zallatia.android.opt.domain.model;

import java.util.Date;

/**
 * One SynchInfo row: a replication run with its times, transferred bytes and result.
 */
public class SyncInfo {

    private final int id;
    private final Date dateBegin;
    private final Date dateEnd;
    private final int bytesUpload;
    private final int bytesDownload;
    private final int syncResult;
    private final boolean isAuto;

    /**
     * Arguments are stored as given, with no checks; for example, a null end date is kept as null.
     */
    public SyncInfo(int id, Date dateBegin, Date dateEnd, int bytesUpload, int bytesDownload, int syncResult, boolean isAuto) {
        this.id = id;
        this.dateBegin = dateBegin;
        this.dateEnd = dateEnd;
        this.bytesUpload = bytesUpload;
        this.bytesDownload = bytesDownload;
        this.syncResult = syncResult;
        this.isAuto = isAuto;
    }
}
