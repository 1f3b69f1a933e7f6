/*
 * Stores financial documents in the dbo_FinancialDocument table, together with their detail rows,
 * an optional finished visit and customer and user signature records. find reads one row by
 * identity, builds a FinancialDocumentBL from it and attaches its details. modify opens a
 * transaction, assigns a pool id to a new document, closes the linked visit and then dispatches on
 * entity state to insertEntity, updateEntity, deleteEntity or a signature-only path. Each write
 * path saves details first, then the header row, then signatures, and then commits or rolls back
 * the document numbering. Standalone queries increment the print counter, count details per bill
 * and sum amounts for one day.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Signature.SignatureFile;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.graphics.Bitmap;

import java.math.BigDecimal;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValueBinarySignature;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class FinancialDocumentRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * createEntity looks up every column by name with getOrdinal, so it does not depend on the
     * order of this column list.
     */
    private static final String SelectQuery = "SELECT FinDocId, Type, Status, CustomerId, PayerId, UserId, TillId, Number, IssueDate, CreateDate ,Amount, Remarks, RemoteDelFlag, PrintCount, NumberValue, CurrencyAmount, CurrencySymbol, CurrencyConverter, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId FROM dbo_FinancialDocument";
    private static final String InsertQuery = "INSERT INTO dbo_FinancialDocument(FinDocId,Type,Status,CustomerId,PayerId,UserId,TillId,Number,IssueDate,CreateDate,Amount,Remarks,RemoteDelFlag,PrintCount,NumberValue,CurrencyAmount,CurrencySymbol,CurrencyConverter,AttributeValueBinarySignatureCustomerId,AttributeValueBinarySignatureUserId) VALUES(@FinDocId,@Type,@Status,@CustomerId,@PayerId,@UserId,@TillId,@Number,@IssueDate,@CreateDate,@Amount,@Remarks,@RemoteDelFlag,@PrintCount,@NumberValue,@CurrencyAmount,@CurrencySymbol,@CurrencyConverter,@AttributeValueBinarySignatureCustomerId,@AttributeValueBinarySignatureUserId)";
    /**
     * The two signature id columns are left out here, so an update never overwrites them; they are
     * written only by InsertQuery or by the two single-column statements below.
     */
    private static final String UpdateQuery = "UPDATE dbo_FinancialDocument SET Type=@Type, Status=@Status, CustomerId=@CustomerId, PayerId=@PayerId, UserId=@UserId, TillId=@TillId, Number=@Number, IssueDate=@IssueDate, CreateDate=@CreateDate, Amount=@Amount, Remarks=@Remarks, RemoteDelFlag=@RemoteDelFlag, PrintCount=@PrintCount, NumberValue=@NumberValue, CurrencyAmount=@CurrencyAmount, CurrencySymbol=@CurrencySymbol, CurrencyConverter=@CurrencyConverter  WHERE FinDocId = @FinDocId";
    private static final String DeleteQuery = "DELETE FROM dbo_FinancialDocument WHERE FinDocId=@FinDocId";
    private static final String UpdateSignatureCustomerId = "UPDATE dbo_FinancialDocument SET AttributeValueBinarySignatureCustomerId = @AttributeValueBinarySignatureCustomerId WHERE FinDocId = @DocumentId";
    private static final String UpdateSignatureUserId = "UPDATE dbo_FinancialDocument SET AttributeValueBinarySignatureUserId = @AttributeValueBinarySignatureUserId WHERE FinDocId = @DocumentId";
    /**
     * This one connector runs every statement and owns the transactions that modify and
     * NextPrintCount open.
     */
    private final IDbConnector _connector;

    /**
     * Counts detail rows, not documents, that belong to documents of a given type and point at a
     * given bill.
     */
    private final static String CountQuery = "SELECT count(1) FROM dbo_FinancialDocDetail FDD JOIN dbo_FinancialDocument FD ON FDD.FinDocId=FD.FinDocId WHERE FD.Type=@Type AND FDD.BillId=@BillId";
    /**
     * coalesce turns a NULL counter into 1 instead of leaving it NULL, so NULL becomes 1 and 2
     * becomes 3.
     */
    private final static String UpdatePrintCountQuery = "UPDATE dbo_FinancialDocument SET PrintCount = coalesce(PrintCount+1,1) WHERE FinDocId=@FinDocId";

    /**
     * Created once and reused for every signature record this repository writes.
     */
    private final AttributeValueBinarySignatureRepository _attributeValueBinarySignatureRepository;


    /**
     * The connector is resolved through the application-wide database manager for the configured
     * database name, so construction fails by exception if that lookup fails.
     */
    public FinancialDocumentRepository(RepositoryIdentity identity) throws Exception
    {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
        _attributeValueBinarySignatureRepository = new AttributeValueBinarySignatureRepository(null);
    }


    /**
     * Delegates with DocumentContextType.NoContext, so detail loading runs without a document
     * context.
     */
    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
        return this.find(entityIdentity, DocumentContextType.NoContext);
    }

    /**
     * Returns null when the query yields no row; only the first row is read, and its details are
     * loaded before the result is returned.
     */
    public EntityElement find(EntityIdentity entityIdentity, DocumentContextType documentContextType) throws Exception
    {
        FinancialDocument documentResult = null;
        DbExecuteSingleQuery dbSingleQuery = new DbExecuteSingleQuery();

        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        // bindParameters from the base class turns the identity into the query to run and fills
        // parameterList with the values it binds.
        String query = bindParameters(SelectQuery, entityIdentity, parameterList);

        dbSingleQuery.setQueryTemplate(query);
        dbSingleQuery.setParameterList(parameterList);

        IDataReader reader = _connector.executeReader(dbSingleQuery);

        if (reader.nextResult())
        {
            documentResult = (FinancialDocument) createEntity(reader);
            loadDocumentDetail(documentResult, documentContextType);
            // Marking the loaded document Unchanged means a later modify with no edits takes the
            // signature-only branch instead of inserting or updating the row.
            documentResult.setState(EntityState.Unchanged);
        }

        reader.close();
        return documentResult;
    }

    /**
     * Detail rows come from FinancialDocDetailRepository, keyed by the document's FinDocId and
     * filtered by the given context, and are appended to the document.
     */
    private void loadDocumentDetail(FinancialDocument documentResult, DocumentContextType documentContextType) throws Exception
    {
        FinancialDocDetailRepository financialDocDetailRepository = new FinancialDocDetailRepository(null);
        List<FinancialDocumentDetail> detailList = financialDocDetailRepository.loadDocumentDetailCollection(documentResult.getFinDocId(), documentContextType);
        documentResult.addAllDetails(detailList);
    }

    private FinancialDocument createEntity(IDataReader reader) throws Exception
    {
        int columnFinDocIdPosition = reader.getOrdinal("FinDocId");
        int columnTypePosition = reader.getOrdinal("Type");
        int columnStatusPosition = reader.getOrdinal("Status");
        int columnCustomerIdPosition = reader.getOrdinal("CustomerId");
        int columnPayerIdPosition = reader.getOrdinal("PayerId");
        int columnUserIdPosition = reader.getOrdinal("UserId");
        int columnTillIdPosition = reader.getOrdinal("TillId");
        int columnNumberPosition = reader.getOrdinal("Number");
        int columnIssueDatePosition = reader.getOrdinal("IssueDate");
        int columnCreateDatePosition = reader.getOrdinal("CreateDate");
        int columnAmountPosition = reader.getOrdinal("Amount");
        int columnRemarksPosition = reader.getOrdinal("Remarks");
        int columnRemoteDelFlagPosition = reader.getOrdinal("RemoteDelFlag");
        int columnPrintCountPosition = reader.getOrdinal("PrintCount");
        int numberValuePosition = reader.getOrdinal("NumberValue");
        int currencyAmountPosition = reader.getOrdinal("CurrencyAmount");
        int currencySymbolPosition = reader.getOrdinal("CurrencySymbol");
        int currencyConverterPosition = reader.getOrdinal("CurrencyConverter");
        int attributeValueBinarySignatureCustomerId = reader.getOrdinal("AttributeValueBinarySignatureCustomerId");
        int attributeValueBinarySignatureUserId = reader.getOrdinal("AttributeValueBinarySignatureUserId");

        // These columns are read without an isDBNull check, so the code treats them as always
        // filled; the nullable columns below map NULL to a Java null.
        Integer finDocId = reader.getInt32(columnFinDocIdPosition);
        Integer type = reader.getInt32(columnTypePosition);
        Integer status = reader.getInt32(columnStatusPosition);
        Integer customerId = reader.getInt32(columnCustomerIdPosition);
        Integer payerId = reader.getInt32(columnPayerIdPosition);
        Integer userId = reader.getInt32(columnUserIdPosition);
        Integer tillId = reader.getInt32(columnTillIdPosition);
        String number = reader.getString(columnNumberPosition);
        Date issueDate = reader.isDBNull(columnIssueDatePosition) ? null : reader.getDateTime(columnIssueDatePosition);
        Date createDate = reader.isDBNull(columnCreateDatePosition) ? null : reader.getDateTime(columnCreateDatePosition);
        BigDecimal amount = reader.getReal(columnAmountPosition);
        String remarks = reader.isDBNull(columnRemarksPosition) ? null : reader.getString(columnRemarksPosition);
        Integer remoteDelFlag = reader.getInt32(columnRemoteDelFlagPosition);
        Integer printCount = reader.getInt32(columnPrintCountPosition);
        Integer numberValue = reader.isDBNull(numberValuePosition) ? null : reader.getInt32(numberValuePosition);
        BigDecimal currencyAmount = reader.isDBNull(currencyAmountPosition) ? null : reader.getReal(currencyAmountPosition);
        String currencySymbol = reader.isDBNull(currencySymbolPosition) ? null : reader.getString(currencySymbolPosition);
        BigDecimal currencyConverter = reader.isDBNull(currencyConverterPosition) ? null : reader.getReal(currencyConverterPosition);
        Integer attributeValueBinarySignatureCustomerIdValue = reader.isDBNull(attributeValueBinarySignatureCustomerId) ? null : reader.getInt32(attributeValueBinarySignatureCustomerId);
        Integer attributeValueBinarySignatureUserIdValue = reader.isDBNull(attributeValueBinarySignatureUserId) ? null : reader.getInt32(attributeValueBinarySignatureUserId);

        FinancialDocument financialDocument = new FinancialDocumentBL(   finDocId, 
                                                                            type, 
                                                                            status, 
                                                                            customerId,
                                                                            payerId,
                                                                            userId, 
                                                                            tillId, 
                                                                            number, 
                                                                            issueDate, 
                                                                            createDate, 
                                                                            amount, 
                                                                            remarks, 
                                                                            remoteDelFlag, 
                                                                            printCount, 
                                                                            numberValue,
                                                                            currencyAmount, 
                                                                            currencySymbol, 
                                                                            currencyConverter, 
                                                                            attributeValueBinarySignatureCustomerIdValue, 
                                                                            attributeValueBinarySignatureUserIdValue);

        return financialDocument;
    }

    /**
     * Runs all writes for one document inside a single transaction on _connector. Any exception
     * rolls it back and is rethrown unchanged. Returns the saved document, or null after a delete.
     */
    @Override
    public EntityElement modify(EntityElement element) throws Exception
    {
        try
        {
            // The transaction begins before the id is reserved, so the pool update and every later
            // statement on this connector commit or roll back together.
            _connector.beginTransaction("FinancialDocumentRepository/modify");
            FinancialDocument financialDocument = (FinancialDocument) element;
            // A document without an id takes the next FinDoc pool value and advances the pool by
            // one. For example, a pool at 57 gives the document 57 and leaves the pool at 58. The
            // id must exist before details are written, because modifyFinancialDocDetail copies it
            // into each detail.
            if (financialDocument.getFinDocId() == null)
            {
                UserPoolRepository repository = new UserPoolRepository(null);
                Integer finDocId = repository.getNextId(UserPoolType.FinDoc);
                repository.setNextId(UserPoolType.FinDoc, finDocId + 1);
                ((FinancialDocument) element).setFinDocId(finDocId);
            }

            // modifyVisit only acts on documents in state New, so it runs before the switch can
            // change the state to Unchanged.
            modifyVisit(financialDocument);

            switch (element.getState())
            {
                case New:
                    // A new document whose status is KDocumentNotExists or KIncorrect is stored as
                    // KNew; any other status is inserted as it stands.
                    if (financialDocument.getStatus() == DocumentStatus.KDocumentNotExists.getValue() ||
                            financialDocument.getStatus() == DocumentStatus.KIncorrect.getValue())
                    {
                        financialDocument.setStatus(DocumentStatus.KNew.getValue());
                    }

                    element = insertEntity((FinancialDocument) element);
                    break;
                case Changed:
                    element = updateEntity((FinancialDocument) element);
                    break;
                case Deleted:
                    element = deleteEntity((FinancialDocument) element);
                    break;
                // Even when the header is unchanged, signatures that were added or replaced are
                // still written and given ids.
                case Unchanged:
                    modifyAttributeValueBinarySignatures((FinancialDocument) element);
                    break;
                // Any other state raises a translated error, which the catch below turns into a
                // rollback.
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();
            return element;
        } catch (Exception ex)
        {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Handles each side, customer then user, that has a signature file or a lack reason. A side
     * without an id first reserves one from the AttributeBinaryValueSignature pool and writes it
     * to the document row. Both ids are assigned before any signature record is saved, because
     * modifyAttributeValueBinarySignature reads them from the document. A side with neither a file
     * nor a lack reason is skipped entirely.
     */
    private void modifyAttributeValueBinarySignatures(FinancialDocument document) throws Exception
    {
        UserPoolRepository repository = new UserPoolRepository(null);
        if (document.getSignatureCustomerFile() != null || document.getLackReasonCustomer() != null)
        {
            if (document.getAttributeValueBinarySignatureCustomerId() == null)
            {
                Integer attributeBinarySignatureCustomerId = repository.getNextId(UserPoolType.AttributeBinaryValueSignature);
                repository.setNextId(UserPoolType.AttributeBinaryValueSignature, attributeBinarySignatureCustomerId + 1);
                document.setAttributeValueBinarySignatureCustomerId(attributeBinarySignatureCustomerId);
                updateAttributeValueBinarySignatureCustomerId(attributeBinarySignatureCustomerId, document.getFinDocId());
            }
        }

        if (document.getSignatureUserFile() != null || document.getLackReasonUser() != null)
        {
            if (document.getAttributeValueBinarySignatureUserId() == null)
            {
                Integer attributeBinarySignatureUserId = repository.getNextId(UserPoolType.AttributeBinaryValueSignature);
                repository.setNextId(UserPoolType.AttributeBinaryValueSignature, attributeBinarySignatureUserId + 1);
                document.setAttributeValueBinarySignatureUserId(attributeBinarySignatureUserId);
                updateAttributeValueBinarySignatureUserId(attributeBinarySignatureUserId, document.getFinDocId());
            }
        }
        // These second checks repeat the first ones, so a record is written for exactly the sides
        // that received or already had an id above.
        if (document.getSignatureCustomerFile() != null || document.getLackReasonCustomer() != null)
            modifyAttributeValueBinarySignature(document.getSignatureCustomerFile(), document, document.getSignatureAssignmentCustomerId(), true);
        if (document.getSignatureUserFile() != null || document.getLackReasonUser() != null)
            modifyAttributeValueBinarySignature(document.getSignatureUserFile(), document, document.getSignatureAssignmentUserId(), false);
    }

    /**
     * Writes only the customer signature id column for one document, because UpdateQuery does not
     * touch that column.
     */
    private void updateAttributeValueBinarySignatureCustomerId(Integer attributeBinarySignatureCustomerId, Integer documentId) throws LibraryException
    {
        DbExecuteSingleQuery dbSingleQuery = new DbExecuteSingleQuery();
        dbSingleQuery.setQueryTemplate(FinancialDocumentRepository.UpdateSignatureCustomerId);

        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@AttributeValueBinarySignatureCustomerId", DbType.Integer, attributeBinarySignatureCustomerId));
        parameterList.add(createParameter("@DocumentId", DbType.Integer, documentId));

        dbSingleQuery.setParameterList(parameterList);
        this._connector.executeNonQuery(dbSingleQuery);
    }

    /**
     * Same as the customer variant, but for the user signature id column.
     */
    private void updateAttributeValueBinarySignatureUserId(Integer attributeBinarySignatureUserId, Integer documentId) throws LibraryException
    {
        DbExecuteSingleQuery dbSingleQuery = new DbExecuteSingleQuery();
        dbSingleQuery.setQueryTemplate(FinancialDocumentRepository.UpdateSignatureUserId);

        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@AttributeValueBinarySignatureUserId", DbType.Integer, attributeBinarySignatureUserId));
        parameterList.add(createParameter("@DocumentId", DbType.Integer, documentId));
        dbSingleQuery.setParameterList(parameterList);

        this._connector.executeNonQuery(dbSingleQuery);
    }

    /**
     * Used only by deleteEntity. It hands the document's type, till, creation date and NumberValue
     * to the numbering repository, with NumberValue passed as both of the last two arguments.
     */
    private void rollbackDocumentNumeration(FinancialDocument document) throws Exception
    {
        DocNumerationRepository numerationRepository = new DocNumerationRepository(null);
        Integer documentType = document.getType();
        Integer tillId = document.getTillId();
        Date createDate = document.getCreateDate();
        Integer numberValue = document.getNumberValue();

        numerationRepository.rollback(documentType, tillId, createDate, numberValue, numberValue);
    }

    /**
     * Builds a parameter for every placeholder of InsertQuery; UpdateQuery uses all of them except
     * the two signature ids. Amount and the currency values are bound as DbType.Text.
     */
    private List<DbParameter> createParams(FinancialDocument document)
    {
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@FinDocId", DbType.Integer, document.getFinDocId()));
        parameterList.add(createParameter("@Type", DbType.Integer, document.getType()));
        parameterList.add(createParameter("@Status", DbType.Integer, document.getStatus()));
        parameterList.add(createParameter("@CustomerId", DbType.Integer, document.getCustomerId()));
        parameterList.add(createParameter("@PayerId", DbType.Integer, document.getPayerId()));
        parameterList.add(createParameter("@UserId", DbType.Integer, document.getUserId()));
        parameterList.add(createParameter("@TillId", DbType.Integer, document.getTillId()));
        parameterList.add(createParameter("@Number", DbType.Text, document.getNumber()));
        parameterList.add(createParameter("@IssueDate", DbType.DateTime, document.getIssueDate()));
        parameterList.add(createParameter("@CreateDate", DbType.DateTime, document.getCreateDate()));
        parameterList.add(createParameter("@Amount", DbType.Text, document.getAmount()));
        parameterList.add(createParameter("@Remarks", DbType.Text, document.getRemarks()));
        parameterList.add(createParameter("@RemoteDelFlag", DbType.Integer, document.getRemoteDelFlag()));
        parameterList.add(createParameter("@PrintCount", DbType.Integer, document.getPrintCount()));
        parameterList.add(createParameter("@NumberValue", DbType.Integer, document.getNumberValue()));
        parameterList.add(createParameter("@CurrencyAmount", DbType.Text, document.getCurrencyAmount()));
        parameterList.add(createParameter("@CurrencySymbol", DbType.Text, document.getCurrencySymbol()));
        parameterList.add(createParameter("@CurrencyConverter", DbType.Text, document.getCurrencyConverter()));
        parameterList.add(createParameter("@AttributeValueBinarySignatureCustomerId", DbType.Integer, document.getAttributeValueBinarySignatureCustomerId()));
        parameterList.add(createParameter("@AttributeValueBinarySignatureUserId", DbType.Integer, document.getAttributeValueBinarySignatureUserId()));

        return parameterList;
    }

    /**
     * Saves details, reserves signature ids, inserts the header, saves the signatures and commits
     * the numbering, in that order, then marks the document Unchanged.
     */
    private EntityElement insertEntity(FinancialDocument document) throws Exception
    {
        // Details are written before the header row exists; each one already carries the FinDocId
        // that modify assigned.
        modifyFinancialDocDetail(document);

        DbExecuteSingleQuery dbSingleQuery = new DbExecuteSingleQuery();
        dbSingleQuery.setQueryTemplate(FinancialDocumentRepository.InsertQuery);

        UserPoolRepository repository = new UserPoolRepository(null);

        // A customer id is reserved only for a file that also has an assignment id, or for a lack
        // reason. A file without an assignment id gets no id here, but its record is still written
        // below with the id the document already holds.
        if ((document.getSignatureCustomerFile() != null && document.getSignatureAssignmentCustomerId() != null) ||
                document.getLackReasonCustomer() != null)
        {
            Integer attributeBinarySignatureCustomerId = repository.getNextId(UserPoolType.AttributeBinaryValueSignature);
            repository.setNextId(UserPoolType.AttributeBinaryValueSignature, attributeBinarySignatureCustomerId + 1);
            document.setAttributeValueBinarySignatureCustomerId(attributeBinarySignatureCustomerId);
        }

        if ((document.getSignatureUserFile() != null && document.getSignatureAssignmentUserId() != null) ||
                document.getLackReasonUser() != null)
        {
            Integer attributeBinarySignatureUserId = repository.getNextId(UserPoolType.AttributeBinaryValueSignature);
            repository.setNextId(UserPoolType.AttributeBinaryValueSignature, attributeBinarySignatureUserId + 1);
            document.setAttributeValueBinarySignatureUserId(attributeBinarySignatureUserId);
        }

        // Parameters are built after the ids are reserved, so the inserted row carries the new
        // signature ids directly and needs no follow-up update.
        List<DbParameter> parameterList = createParams(document);
        dbSingleQuery.setParameterList(parameterList);

        _connector.executeNonQuery(dbSingleQuery);

        // Signature records are saved after the insert, so they reference a document row that
        // already exists in the transaction.
        if (document.getSignatureCustomerFile() != null || document.getLackReasonCustomer() != null)
            modifyAttributeValueBinarySignature(document.getSignatureCustomerFile(), document, document.getSignatureAssignmentCustomerId(), true);
        if (document.getSignatureUserFile() != null || document.getLackReasonUser() != null)
            modifyAttributeValueBinarySignature(document.getSignatureUserFile(), document, document.getSignatureAssignmentUserId(), false);

        // Numbering is committed only after the row insert succeeds; an earlier exception skips it
        // and the transaction is rolled back.
        pushDocumentNumeration(document);
        document.setState(EntityState.Unchanged);

        return document;
    }

    /**
     * Saves details, updates the header and then handles signatures through
     * modifyAttributeValueBinarySignatures, which writes any newly reserved ids with separate
     * single-column updates.
     */
    private EntityElement updateEntity(FinancialDocument document) throws Exception
    {
        modifyFinancialDocDetail(document);

        DbExecuteSingleQuery dbSingleQuery = new DbExecuteSingleQuery();
        dbSingleQuery.setQueryTemplate(FinancialDocumentRepository.UpdateQuery);

        List<DbParameter> parameterList = createParams(document);
        dbSingleQuery.setParameterList(parameterList);

        _connector.executeNonQuery(dbSingleQuery);

        modifyAttributeValueBinarySignatures(document);

        document.setState(EntityState.Unchanged);
        return document;
    }

    /**
     * Returns null, which modify passes back to its caller. The details are processed first while
     * the document is in state Deleted, so they are removed or discarded before the header row
     * goes.
     */
    private EntityElement deleteEntity(FinancialDocument document) throws Exception
    {
        modifyFinancialDocDetail(document);
        DbExecuteSingleQuery dbSingleQuery = new DbExecuteSingleQuery();

        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@FinDocId", DbType.Integer, document.getFinDocId()));
        dbSingleQuery.setParameterList(parameterList);

        dbSingleQuery.setQueryTemplate(FinancialDocumentRepository.DeleteQuery);

        // The numbering is rolled back from the document's in-memory values before its row is
        // deleted.
        rollbackDocumentNumeration(document);

        _connector.executeNonQuery(dbSingleQuery);
        return null;
    }

    /**
     * Commits the numbering for the document's type, till and creation date. The type is passed
     * both as a DocumentType and as its raw integer value.
     */
    private void pushDocumentNumeration(FinancialDocument document) throws Exception
    {
        DocNumerationRepository numerationRepository = new DocNumerationRepository(null);
        DocumentType type = DocumentType.getType(document.getType());
        Integer documentType = document.getType();
        Integer tillId = document.getTillId();
        Date createDate = document.getCreateDate();

        numerationRepository.commit(type, documentType, tillId, createDate);
    }

    /**
     * Saves every detail of the document. Details of a deleted document that were never stored
     * (state New) are reset to Unchanged and skipped, and all other details are marked Deleted
     * before they are saved. A new detail without its own document id or bill id takes the
     * document's base document id or bill id. Every saved detail gets the document's FinDocId.
     */
    private void modifyFinancialDocDetail(FinancialDocument document) throws Exception
    {
        List<FinancialDocumentDetail> detailList = document.getDocumentDetailsList();

        for (FinancialDocumentDetail detail : detailList)
        {
            boolean persist = true;

            if (document.getState() == EntityState.Deleted)
            {
                if (detail.getState() == EntityState.New)
                {
                    detail.setState(EntityState.Unchanged);
                    persist = false;
                }
                else
                    detail.setState(EntityState.Deleted);
            }

            if (persist)
            {
                if (detail.getState() == EntityState.New)
                {
                    // The base document id is copied only when the detail has none and the
                    // document has one, so an explicit value on the detail always wins.
                    if (detail.getDocumentId() == null && document.getBaseDocumentId() != null)
                        detail.setDocumentId(document.getBaseDocumentId());

                    if (detail.getBillId() == null)
                        detail.setBillId(document.getBillId());
                }

                detail.setFinDocId(document.getFinDocId());
                detail.persist();
            }
        }
    }

    /**
     * Closes the linked visit only when the document asks for one, a visit object exists and the
     * document is being inserted. The visit is marked Finished, and its end hour is the document's
     * visit date with seconds and milliseconds cleared, so 14:37:52.481 becomes 14:37:00.000.
     */
    private void modifyVisit(FinancialDocument document) throws Exception
    {
        if (document.isCreateVisit())
        {
            RouteDetail visit = document.getVisit();

            if (visit != null)
            {
                if (document.getState() == EntityState.New)
                {
                    visit.setStatus(RouteDetailStatus.Finished.getValue());

                    Calendar endHour = GregorianCalendar.getInstance();
                    endHour.setTime((Date) document.getVisitDate().clone());
                    endHour.set(Calendar.MILLISECOND, 0);
                    endHour.set(Calendar.SECOND, 0);

                    visit.setHourEnd(endHour.getTime());

                    visit.persist();
                }
            }
        }
    }

    /**
     * Builds one signature record for the customer (isCustomer true) or for the user. With no
     * file, which happens when only a lack reason is given, the bitmaps and file name are null,
     * the file type is the string "null", the size is -1 and the state is New. A lack reason
     * forces the assignment to -1 instead of the passed id. The signature date is the document's
     * creation date, and the record id comes from the matching signature id on the document.
     */
    private void modifyAttributeValueBinarySignature(SignatureFile signatureFile, FinancialDocument document, Integer signatureAssignmentCustomerId, boolean isCustomer) throws Exception
    {
        Bitmap thumbnail = (signatureFile != null) ? signatureFile.getThumbnail() : null;
        Bitmap value = (signatureFile != null) ? signatureFile.getValue() : null;
        String fileType = (signatureFile != null) ? signatureFile.getFileType() : "null";
        Integer fileSize = (signatureFile != null) ? (int) signatureFile.getFileSize() : -1;
        String fileName = (signatureFile != null) ? signatureFile.getPath() : null;
        Date signatureDate = document.getCreateDate();
        Integer docId = document.getFinDocId();
        EntityState state = (signatureFile != null) ? signatureFile.getState() : EntityState.New;
        String lackReason = isCustomer ? document.getLackReasonCustomer() : document.getLackReasonUser();
        Integer signatureAssignment = (lackReason != null) ? Integer.valueOf(-1) : signatureAssignmentCustomerId;
        Integer attributeValueBinarySignatureId = null;
        if (isCustomer)
            attributeValueBinarySignatureId = (document.getAttributeValueBinarySignatureCustomerId() != null) ? document.getAttributeValueBinarySignatureCustomerId() : null;
        else
            attributeValueBinarySignatureId = (document.getAttributeValueBinarySignatureUserId() != null) ? document.getAttributeValueBinarySignatureUserId() : null;

        // Images are stored as PNG; the other fixed arguments are passed as they stand.
        AttributeValueBinarySignature attributeValueBinarySignature = new AttributeValueBinarySignature(attributeValueBinarySignatureId, docId, 1, signatureAssignment, 1, "null", null, fileType, fileSize, thumbnail, value, signatureDate, fileName, Bitmap.CompressFormat.PNG, lackReason, isCustomer);

        // The file's own state is copied onto the record, so the signature repository decides
        // between insert, update and delete from it rather than from the document's state.
        attributeValueBinarySignature.setState(state);
        _attributeValueBinarySignatureRepository.modify(attributeValueBinarySignature);
    }

    /**
     * The documentID argument is bound to the detail column BillId, and the result counts detail
     * rows. For example, one matching document with three details on that bill gives 3.
     */
    public int getFinancialDocumentsCount(DocumentType documentType, int documentID) throws LibraryException
    {
        DbExecuteSingleQuery dbSingleQuery = new DbExecuteSingleQuery();

        List<DbParameter> parameterList = new ArrayList<DbParameter>();

        parameterList.add(createParameter("@Type", DbType.Integer, documentType.getValue()));
        parameterList.add(createParameter("@BillId", DbType.Integer, documentID));
        dbSingleQuery.setParameterList(parameterList);

        dbSingleQuery.setQueryTemplate(FinancialDocumentRepository.CountQuery);

        return (int) _connector.executeScalar(dbSingleQuery);
    }

    /**
     * Increments the print counter in its own transaction. An id that matches no row changes
     * nothing and raises no error.
     */
    public void NextPrintCount(int finDocId) throws Exception
    {
        try
        {
            _connector.beginTransaction("FinancialDocumentRepository/NextPrintCount");

            DbExecuteSingleQuery dbSingleQuery = new DbExecuteSingleQuery();
            List<DbParameter> parameterList = new ArrayList<DbParameter>();
            parameterList.add(createParameter("@FinDocId", DbType.Integer, finDocId));

            dbSingleQuery.setParameterList(parameterList);
            dbSingleQuery.setQueryTemplate(UpdatePrintCountQuery);

            _connector.executeNonQuery(dbSingleQuery);

            _connector.commitTransaction();
        } catch (Exception ex)
        {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Type and date are inserted with %d and %s. The right-hand side of the date comparison is
     * appended later, because its strftime pattern contains % signs that String.format would read
     * as format specifiers.
     */
    private static final String SelectQuerySumValue = "SELECT SUM(D.Amount) FROM dbo_FinancialDocument D, dbo_Till T WHERE D.TillId=T.TillId AND D.Type = %d And '%s' = ";

    /**
     * Sums Amount over documents of the given type whose till exists in dbo_Till and whose
     * IssueDate falls on the given calendar day. The day is matched by comparing yyyy-MM-dd text
     * against strftime of IssueDate; for type 5 the query contains "D.Type = 5". When no rows
     * match, SUM yields NULL and the method returns 0.0.
     */
    public double getDocumentSum(int documentType, java.util.Date date) throws LibraryException
    {
        Format format = new SimpleDateFormat("yyyy-MM-dd");
        String query = String.format(SelectQuerySumValue, documentType, format.format(date));
        query += "strftime('%Y-%m-%d', D.IssueDate)";


        Object result = _connector.executeScalar(query);
        return result != null ? (double) (result) : 0.0;
    }

}
