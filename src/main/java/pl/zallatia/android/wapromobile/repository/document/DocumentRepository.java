/*
 * Stores and loads document headers in the dbo_Document table through one shared SQL connector.
 * Each row is mapped into a Document object built by DocumentFactory, and saves cascade to detail
 * lines, taxes, linked warehouse, order and trade documents, bills, financial documents,
 * producer-order links and signature records. modify is the write entry point: it takes a document
 * id from the user pool when none is set, then dispatches on entity state to insertEntity,
 * updateEntity or deleteEntity, and each of those opens its own named transaction inside the outer
 * one. find reads one header and, unless the context is NoContext, loads related records chosen by
 * the DocumentContextType and the document's class. The remaining public methods are
 * single-purpose queries: counts, unpaid worth sums, print counting and numbering of continuation
 * offers.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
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
import android.util.Pair;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValueBinarySignature;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.BillType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderProducer;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.priceHistory.PriceHistory;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.priceHistory.PriceHistoryRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class DocumentRepository extends BaseDbEntityRepository<EntityElement> {

    private final static String CountDocsByStatusQuery = "select count(*) from dbo_Document where Status = @Status";
    /**
     * Counts every header row with no filter; used by countDocuments.
     */
    private final static String CountDocsQuery = "select count(*) from dbo_Document";
    /**
     * Has no WHERE clause of its own: find passes it with an EntityIdentity to bindParameters,
     * which produces the final template. Every column named here is looked up by name in
     * createEntity, so a column added to the table must be added both here and there.
     */
    private final static String SelectQuery =
            "SELECT DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, IssueDate, SellDate, IssuePlace, CreateDate, CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, SourceDocId, SourceDocNumber, SourceDocDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross, WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, DocStatusExtId, DocStatusExtRemarks, NumberValue, TargetWarehouseId, PrevDocumentId, Version, CurrencyWorthNet, CurrencyWorthGross, CurrencyWorthPayments, CurrencySymbol, CurrencyConverter, KsefId, KsefRequestDate, TechRemarks, ChildDocId, ChildDocNumber, DeliveryAddressId, DeliveryNumber, ShippingCompanyId, AttributeValueBinarySignatureCustomerId, AttributeValueBinarySignatureUserId FROM  dbo_Document";
    private final static String InsertQuery =
            "INSERT INTO  dbo_Document" +
                    " ( " +
                    "DocumentId, "+
                    "Type, "+
                    "SubType, "+
                    "Status, "+
                    "WarehouseId, "+
                    "CustomerId, "+
                    "PayerId, "+
                    "UserId, "+
                    "Number, "+
                    "IssueDate, "+
                    "SellDate, "+
                    "IssuePlace, "+
                    "CreateDate, "+
                    "CompletionDate, "+
                    "PriceForm, "+
                    "AutoReservation, "+
                    "Priority, "+
                    "PaymentFormId, "+
                    "PaymentTerm, "+
                    "PaymentDate, "+
                    "SourceDocId, "+
                    "SourceDocNumber, "+
                    "SourceDocDate, "+
                    "Discount, "+
                    "DiscountMode, "+
                    "DiscountWorthNet, "+
                    "DiscountWorthGross, "+
                    "WorthNet, "+
                    "WorthGross, "+
                    "WorthPayments, "+
                    "Paid, "+
                    "Remarks, "+
                    "ContactId, "+
                    "RemoteDelFlag, "+
                    "PrintCount, "+
                    "DocStatusExtId, "+
                    "DocStatusExtRemarks, "+
                    "NumberValue, "+
                    "TargetWarehouseId, "+
                    "PrevDocumentId, "+
                    "Version, "+
                    "CurrencyWorthNet, "+
                    "CurrencyWorthGross, "+
                    "CurrencyWorthPayments, "+
                    "CurrencySymbol, "+
                    "CurrencyConverter, "+
                    "KsefId, "+
                    "KsefRequestDate, "+
                    "TechRemarks, "+
                    "ChildDocId, " +
                    "ChildDocNumber, " +
                    "DeliveryAddressId, " +
                    "DeliveryNumber, " +
                    "ShippingCompanyId, " +
                    "AttributeValueBinarySignatureCustomerId, " +
                    "AttributeValueBinarySignatureUserId " +
                    ") " +
                    "VALUES " +
                    "( " +
                    "@DocumentId, "+
                    "@Type, "+
                    "@SubType, "+
                    "@Status, "+
                    "@WarehouseId, "+
                    "@CustomerId, "+
                    "@PayerId, "+
                    "@UserId, "+
                    "@Number, "+
                    "@IssueDate, "+
                    "@SellDate, "+
                    "@IssuePlace, "+
                    "@CreateDate, "+
                    "@CompletionDate, "+
                    "@PriceForm, "+
                    "@AutoReservation, "+
                    "@Priority, "+
                    "@PaymentFormId, "+
                    "@PaymentTerm, "+
                    "@PaymentDate, "+
                    "@SourceDocId, "+
                    "@SourceDocNumber, "+
                    "@SourceDocDate, "+
                    "@Discount, "+
                    "@DiscountMode, "+
                    "@DiscountWorthNet, "+
                    "@DiscountWorthGross, "+
                    "@WorthNet, "+
                    "@WorthGross, "+
                    "@WorthPayments, "+
                    "@Paid, "+
                    "@Remarks, "+
                    "@ContactId, "+
                    "@RemoteDelFlag, "+
                    "@PrintCount, "+
                    "@DocStatusExtId, "+
                    "@DocStatusExtRemarks, "+
                    "@NumberValue, "+
                    "@TargetWarehouseId, "+
                    "@PrevDocumentId, "+
                    "@Version, "+
                    "@CurrencyWorthNet, "+
                    "@CurrencyWorthGross, "+
                    "@CurrencyWorthPayments, "+
                    "@CurrencySymbol, "+
                    "@CurrencyConverter, "+
                    "@KsefId, "+
                    "@KsefRequestDate, "+
                    "@TechRemarks, "+
                    "@ChildDocId, " +
                    "@ChildDocNumber, " +
                    "@DeliveryAddressId, " +
                    "@DeliveryNumber, " +
                    "@ShippingCompanyId, " +
                    "@AttributeValueBinarySignatureCustomerId, " +
                    "@AttributeValueBinarySignatureUserId " +
                    ") ";
    /**
     * Overwrites every column of the row from the in-memory document, including CreateDate and
     * PrintCount. A stale object saved after NextPrintCount would therefore write back its older
     * PrintCount. DocumentId appears only in the WHERE clause.
     */
    private final static String UpdateQuery =
            "UPDATE dbo_Document SET "+
                    "Type = @Type, "+
                    "SubType = @SubType, "+
                    "Status = @Status, "+
                    "WarehouseId = @WarehouseId, "+
                    "CustomerId = @CustomerId, "+
                    "PayerId = @PayerId, "+
                    "UserId = @UserId, "+
                    "Number = @Number, "+
                    "IssueDate = @IssueDate, "+
                    "SellDate = @SellDate, "+
                    "IssuePlace = @IssuePlace, "+
                    "CreateDate = @CreateDate, "+
                    "CompletionDate = @CompletionDate, "+
                    "PriceForm = @PriceForm, "+
                    "AutoReservation = @AutoReservation, "+
                    "Priority = @Priority, "+
                    "PaymentFormId = @PaymentFormId, "+
                    "PaymentTerm = @PaymentTerm, "+
                    "PaymentDate = @PaymentDate, "+
                    "SourceDocId = @SourceDocId, "+
                    "SourceDocNumber = @SourceDocNumber, "+
                    "SourceDocDate = @SourceDocDate, "+
                    "Discount = @Discount, "+
                    "DiscountMode = @DiscountMode, "+
                    "DiscountWorthNet = @DiscountWorthNet, "+
                    "DiscountWorthGross = @DiscountWorthGross, "+
                    "WorthNet = @WorthNet, "+
                    "WorthGross = @WorthGross, "+
                    "WorthPayments = @WorthPayments, "+
                    "Paid = @Paid, "+
                    "Remarks = @Remarks, "+
                    "ContactId = @ContactId, "+
                    "RemoteDelFlag = @RemoteDelFlag, "+
                    "PrintCount = @PrintCount, "+
                    "DocStatusExtId = @DocStatusExtId, "+
                    "DocStatusExtRemarks = @DocStatusExtRemarks, "+
                    "NumberValue = @NumberValue, "+
                    "TargetWarehouseId = @TargetWarehouseId, "+
                    "PrevDocumentId = @PrevDocumentId, "+
                    "Version = @Version, "+
                    "CurrencyWorthNet = @CurrencyWorthNet, "+
                    "CurrencyWorthGross = @CurrencyWorthGross, "+
                    "CurrencyWorthPayments = @CurrencyWorthPayments, "+
                    "CurrencySymbol = @CurrencySymbol, "+
                    "CurrencyConverter = @CurrencyConverter, "+
                    "KsefId = @KsefId, "+
                    "KsefRequestDate = @KsefRequestDate, "+
                    "TechRemarks = @TechRemarks, "+
                    "ChildDocId = @ChildDocId, " +
                    "ChildDocNumber = @ChildDocNumber, " +
                    "DeliveryAddressId = @DeliveryAddressId, " +
                    "DeliveryNumber = @DeliveryNumber, " +
                    "ShippingCompanyId = @ShippingCompanyId, " +
                    "AttributeValueBinarySignatureCustomerId = @AttributeValueBinarySignatureCustomerId, " +
                    "AttributeValueBinarySignatureUserId = @AttributeValueBinarySignatureUserId " +
                    "WHERE DocumentId = @DocumentId";
    /**
     * Removes only the header row. deleteEntity handles the dependent detail, tax, bill and link
     * records through the modify* calls it makes before running this.
     */
    private final static String DeleteQuery =
            "DELETE from dbo_Document where DocumentId = @DocumentId";
    /**
     * Finds the order documents whose detail lines point at the given trade document. DISTINCT
     * collapses several lines from the same order into one id.
     */
    private final static String SelectOrderDocumentQuery =
            "select distinct dd.OrderDocumentId from dbo_DocumentDetail dd where dd.OrderDocumentId is not null and dd.TradeDocumentId = @DocumentId ";
    /**
     * Used only as an existence test: any detail line of the given order that already carries a
     * trade document id makes ifExistsTradeDocument return true.
     */
    private final static String SelectIfExistsTradeDocumentQuery =
            "select distinct dd.TradeDocumentId from dbo_DocumentDetail dd where dd.TradeDocumentId is not null and dd.OrderDocumentId = @DocumentId ";
    /**
     * Same existence test as the trade variant, but for warehouse documents created from the given
     * order.
     */
    private final static String SelectIfExistsWarehouseDocumentQuery =
            "select distinct dd.WarehouseDocumentId from dbo_DocumentDetail dd where dd.WarehouseDocumentId is not null and dd.OrderDocumentId = @DocumentId ";
    /**
     * Collects the warehouse documents linked to a trade document through its detail lines, one id
     * per document.
     */
    private final static String SelectWarehouseDocumentQuery =
            "select distinct dd.WarehouseDocumentId from dbo_DocumentDetail dd where dd.WarehouseDocumentId is not null and dd.TradeDocumentId = @DocumentId ";
    /**
     * Looks up financial documents through their detail rows. loadFinancialDocument keeps only the
     * last id read if there are several.
     */
    private final static String SelectFinancialDocumentQuery =
            "select distinct f.FinDocId from dbo_FinancialDocDetail f where f.DocumentId = @DocumentId ";
    /**
     * Counts offers sharing one NumberValue. offerHaveContinueCopy reports a continuation when the
     * count is above one, that is, when the original offer has at least one copy.
     */
    private final static String OfferCopyContinueCountQuery =
            "select count(*) from dbo_Document"
           + " where Type = @Type and NumberValue = @NumberValue ";
    /**
     * The increment happens in SQL, so no prior read is needed. coalesce turns a NULL PrintCount
     * into 1 on the first print instead of leaving it NULL, because NULL+1 is NULL.
     */
    private final static String UpdatePrintCountQuery =
            "UPDATE dbo_Document SET "
            + "PrintCount = coalesce(PrintCount+1,1) WHERE DocumentId=@DocumentId";
    /**
     * Reads a single column by position; getDocCurrencySymbol returns null when the id has no row.
     */
    private final static String SelectCurrencySymbolQuery = "select currencySymbol from "
            + "dbo_Document where DocumentId = @DocumentId";
    /**
     * Takes the Mw document with the highest DocumentId as the most recent one. select * is used
     * so that createEntity can map the row by column name.
     */
    private final static String SelectLastSelectedWarehouseQuery = "select * from "
            + "dbo_Document where Type = @Type order by DocumentId desc limit 1";
    /**
     * Sums what is still owed on unpaid bills of one type for either the customer id or the payer
     * id, excluding the current document's bill. For a bill with WorthGross 100 and WorthPayments
     * 40, the bill adds 60; a NULL worth counts as 0.
     */
    private final static String SelectOverdueWorthQuery=
            "select sum( coalesce( b.WorthGross, 0 ) - coalesce( b.WorthPayments, 0 ) ) from "
                    + "dbo_Bill b where b.Type = @Type and b.Paid = 0 and ( b.PayerId = @CustomerId or b.PayerId = @PayerId ) and b.DocumentId <> @DocumentId ";
    private final static String SelectWarehouseDocumentsWorthQuery =
            "select sum( d.WorthGross ) from dbo_Document d where d.Type in (@TypeCollection) and d.SourceDocId is null and d.PayerId in ( @CustomerId, @PayerId ) and d.DocumentId not in ( @DocumentIdCollection ) and d.Paid = 0 ";
    /**
     * Returns the greatest Number string among offers with the given NumberValue. The ordering is
     * textual, so "9" sorts above "10" unless numbers are zero-padded to the same width.
     */
    private final static String SelectAllCopyContinueOfferDocumentQuery = "select Number from "
            + "dbo_Document where Type = @Type and NumberValue = @NumberValue order by Number desc limit 1";
    /**
     * Resolves a child document's id from its number within one warehouse; getChildDocId takes
     * only the first match.
     */
    private final static String GetChildDocIdQuery = "select DocumentId from dbo_Document" +
            " where Number = @ChildDocNumber and WarehouseId = @WarehouseId";
    /**
     * Any matching row means the delivery address is in use by at least one document.
     */
    private final static String SelectExistsDeliveryAddressForDocument =
            "select 1 from dbo_Document where DeliveryAddressId = @DeliveryAddressId";

    /**
     * Has no WHERE clause; deleteDocOrderProducer_Order appends the filter on DocOrderProducerId.
     */
    private final static String DeleteDocOrderProducerOrder = "DELETE FROM dbo_DocOrderProducer_Order";

    /**
     * One connector shared by every query and transaction in this repository. It is fetched once,
     * in the constructor, for the configured database name.
     */
    private final IDbConnector _connector;
    /**
     * Sub-repositories used for cascaded loading and saving of lines, signatures and taxes. Each
     * is created with a null repository identity.
     */
    private final DocumentDetailRepository _detailRepository;
    private final AttributeValueBinarySignatureRepository _attributeValueBinarySignatureRepository;
    private final DocumentTaxRepository _taxRepository;


    public DocumentRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager
                .getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
        // Each sub-repository is created once per DocumentRepository, so it lives as long as this
        // object does.
        _detailRepository = new DocumentDetailRepository(null);
        _attributeValueBinarySignatureRepository = new AttributeValueBinarySignatureRepository(null);
        _taxRepository = new DocumentTaxRepository(null);
    }

    /**
     * Fetches all detail lines of the document through the detail repository and appends them to
     * the document's own list.
     */
    private void loadDocumentDetail(Document document)
            throws Exception {
        List<DocumentDetail> documentDetailList =
                _detailRepository.loadDocumentDetailCollection(document);
        document.addAllDetails(documentDetailList);
    }

    /**
     * Same pattern as loadDocumentDetail, for the document's tax rows.
     */
    private void loadDocumentTax(Document document)
            throws Exception {
        List<DocumentTax> taxes =
                _taxRepository.loadDocumentTaxCollection(document);
        document.addAllTaxes(taxes);
    }

    /**
     * Links the document to the trade document built from it. The detail-line column to match
     * depends on the context: OrderDocument matches on OrderDocumentId, and any other context
     * matches on WarehouseDocumentId. The trade document is loaded with Document.find in the same
     * context, so its own relations are loaded recursively.
     */
    private void loadTradeDocument(Document document, DocumentContextType type)
            throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        Integer documentId = document.getDocumentId();
        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
        // For example, a find in OrderDocument context for order 12 matches "dd.OrderDocumentId =
        // 12". In WarehouseDocument context the same id is matched against WarehouseDocumentId
        // instead.
        String documentIdField =
                type == DocumentContextType.OrderDocument
                ? "dd.OrderDocumentId" : "dd.WarehouseDocumentId";
        String query
                = "select distinct dd.TradeDocumentId from dbo_DocumentDetail dd "
                + "where dd.TradeDocumentId is not null and " + documentIdField + " = @DocumentId ";

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(query);
        dbExecuteSingleQuery.setParameterList(parameters);

        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        Document tradeDocument = null;
        // Each non-null id overwrites tradeDocument, so if the lines point at several trade
        // documents only the last row read is attached.
        while (dataReader.nextResult()){
            int fieldNumber = dataReader.getOrdinal("TradeDocumentId");
            Integer tradeDocumentId = null;
            if (!dataReader.isDBNull(fieldNumber)) {
                tradeDocumentId = dataReader.getInt32(fieldNumber);
            }
            if (tradeDocumentId != null) {
                tradeDocument = Document.find(tradeDocumentId, type);
            }
        }
        dataReader.close();
        // Called even when nothing was found, in which case null is passed to the document.
        document.addTradeDocument(tradeDocument);
    }

    /**
     * Loads every order document referenced by this trade document's lines, each through
     * Document.find with the same context, and hands them to the document as one list.
     */
    private void loadOrderDocumentsCollection(Document document, DocumentContextType type)
            throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        Integer documentId = document.getDocumentId();
        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(SelectOrderDocumentQuery);
        dbExecuteSingleQuery.setParameterList(parameters);

        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        List<Document> orderDocuments = new ArrayList<>();
        while (dataReader.nextResult()){
            int fieldNumber = dataReader.getOrdinal("OrderDocumentId");
            Integer orderDocumentId = null;
            if (!dataReader.isDBNull(fieldNumber)) {
                orderDocumentId = dataReader.getInt32(fieldNumber);
            }
            if (orderDocumentId != null) {
                orderDocuments.add(Document.find(orderDocumentId, type));
            }
        }
        dataReader.close();
        document.addAllOrderDocuments(orderDocuments);
    }

    /**
     * Returns true when at least one line of the given order already points at a trade document.
     * The ids themselves are not read.
     */
    public boolean ifExistsTradeDocument(Integer documentId) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(SelectIfExistsTradeDocumentQuery);
        dbExecuteSingleQuery.setParameterList(parameters);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        // The first call to nextResult moves to the first row, so its result alone tells whether
        // the query matched anything.
        boolean ifExists = dataReader.nextResult();
        dataReader.close();
        return ifExists;
    }

    /**
     * Same as ifExistsTradeDocument, but checks whether warehouse documents were issued from the
     * order.
     */
    public boolean ifExistsWarehouseDocument(Integer documentId) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(SelectIfExistsWarehouseDocumentQuery);
        dbExecuteSingleQuery.setParameterList(parameters);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        boolean ifExists = dataReader.nextResult();
        dataReader.close();
        return ifExists;
    }

    /**
     * Collects every warehouse document referenced by this trade document's lines, loading each
     * with Document.find in the same context.
     */
    private void loadWarehouseDocumentsCollection(Document document, DocumentContextType type)
            throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        Integer documentId = document.getDocumentId();
        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(SelectWarehouseDocumentQuery);
        dbExecuteSingleQuery.setParameterList(parameters);

        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        List<Document> warehouseDocuments = new ArrayList<>();
        while (dataReader.nextResult()){
            int fieldNumber = dataReader.getOrdinal("WarehouseDocumentId");
            Integer warehouseDocumentId = null;
            if (!dataReader.isDBNull(fieldNumber)) {
                warehouseDocumentId = dataReader.getInt32(fieldNumber);
            }
            if (warehouseDocumentId != null) {
                warehouseDocuments.add(Document.find(warehouseDocumentId, type));
            }
        }
        dataReader.close();
        document.addAllWarehouseDocuments(warehouseDocuments);
    }

    /**
     * Bill.getBillId resolves the bill belonging to this document. With no bill, the document's
     * bill field is left as it was.
     */
    private void loadBill(Document document, DocumentContextType type)
            throws Exception {
        Integer billId = Bill.getBillId(document.getDocumentId());
        if (billId != null) {
            document.setBill(Bill.find(billId, type));
        }
    }

    /**
     * Loads the financial document that refers to this document. If several do, only the last one
     * read is kept, and the document is given null when none exist.
     */
    private void loadFinancialDocument(Document document, DocumentContextType type) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        Integer documentId = document.getDocumentId();
        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(SelectFinancialDocumentQuery);
        dbExecuteSingleQuery.setParameterList(parameters);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        FinancialDocument financialDocument = null;
        while (dataReader.nextResult()){
            int fieldNumber = dataReader.getOrdinal("FinDocId");
            Integer financialDocumentId = null;
            if (!dataReader.isDBNull(fieldNumber)) {
                financialDocumentId = dataReader.getInt32(fieldNumber);
            }
            if (financialDocumentId != null) {
                financialDocument = FinancialDocument.find(financialDocumentId, type);
            }
        }
        dataReader.close();
        document.setFinancialDocument(financialDocument);
    }

    /**
     * Maps the reader's current row to a Document. Column ordinals are resolved by name first,
     * then each value is read. Columns read without an isDBNull check (DocumentId, Type, Status,
     * CustomerId, PayerId, UserId, Number, IssueDate, CreateDate, PriceForm, DiscountMode, Paid,
     * RemoteDelFlag, PrintCount and the worth and currency amounts) are expected to hold a value.
     */
    private Document createEntity(IDataReader dataReader) throws Exception {
        int documentId = dataReader.getOrdinal("DocumentId");
        int typeId = dataReader.getOrdinal("Type");
        int subTypeId = dataReader.getOrdinal("SubType");
        int status = dataReader.getOrdinal("Status");
        int warehouseId = dataReader.getOrdinal("WarehouseId");
        int customerId = dataReader.getOrdinal("CustomerId");
        int payerId = dataReader.getOrdinal("PayerId");
        int userId = dataReader.getOrdinal("UserId");
        int number = dataReader.getOrdinal("Number");
        int issueDate = dataReader.getOrdinal("IssueDate");
        int sellDate = dataReader.getOrdinal("SellDate");
        int issuePlace = dataReader.getOrdinal("IssuePlace");
        int createDate = dataReader.getOrdinal("CreateDate");
        int completionDate = dataReader.getOrdinal("CompletionDate");
        int priceForm = dataReader.getOrdinal("PriceForm");
        int autoReservation = dataReader.getOrdinal("AutoReservation");
        int priority = dataReader.getOrdinal("Priority");
        int paymentFormId = dataReader.getOrdinal("PaymentFormId");
        int paymentTerm = dataReader.getOrdinal("PaymentTerm");
        int paymentDate = dataReader.getOrdinal("PaymentDate");
        int sourceDocId = dataReader.getOrdinal("SourceDocId");
        int sourceDocNumber = dataReader.getOrdinal("SourceDocNumber");
        int sourceDocDate = dataReader.getOrdinal("SourceDocDate");
        int discount = dataReader.getOrdinal("Discount");
        int discountMode = dataReader.getOrdinal("DiscountMode");
        int discountWorthNet = dataReader.getOrdinal("DiscountWorthNet");
        int discountWorthGross = dataReader.getOrdinal("DiscountWorthGross");
        int worthNet = dataReader.getOrdinal("WorthNet");
        int worthGross = dataReader.getOrdinal("WorthGross");
        int worthPayments = dataReader.getOrdinal("WorthPayments");
        int paid = dataReader.getOrdinal("Paid");
        int remarks = dataReader.getOrdinal("Remarks");
        int contactId = dataReader.getOrdinal("ContactId");
        int remoteDelFlag = dataReader.getOrdinal("RemoteDelFlag");
        int printCount = dataReader.getOrdinal("PrintCount");
        int docStatusExtId = dataReader.getOrdinal("DocStatusExtId");
        int docStatusExtRemarks = dataReader.getOrdinal("DocStatusExtRemarks");
        int numberValue = dataReader.getOrdinal("NumberValue");
        int targetWarehouseId = dataReader.getOrdinal("TargetWarehouseId");
        int prevDocumentId = dataReader.getOrdinal("PrevDocumentId");
        int version = dataReader.getOrdinal("Version");
        int currencySymbol = dataReader.getOrdinal("CurrencySymbol");
        int currencyWorthNet = dataReader.getOrdinal("CurrencyWorthNet");
        int currencyWorthGross = dataReader.getOrdinal("CurrencyWorthGross");
        int currencyConverter = dataReader.getOrdinal("CurrencyConverter");
        int currencyWorthPayments = dataReader.getOrdinal("CurrencyWorthPayments");
        int ksefId = dataReader.getOrdinal("KsefId");
        int ksefRequestDate = dataReader.getOrdinal("KsefRequestDate");
        int techRemarks = dataReader.getOrdinal("TechRemarks");
        int childDocId = dataReader.getOrdinal("ChildDocId");
        int childDocNumber = dataReader.getOrdinal("ChildDocNumber");
        int deliveryAddressId = dataReader.getOrdinal("DeliveryAddressId");
        int deliveryNumber = dataReader.getOrdinal("DeliveryNumber");
        int shippingCompanyId = dataReader.getOrdinal("ShippingCompanyId");
        int attributeValueBinarySignatureCustomerId = dataReader.getOrdinal("AttributeValueBinarySignatureCustomerId");
        int attributeValueBinarySignatureUserId = dataReader.getOrdinal("AttributeValueBinarySignatureUserId");

        // From here each value is read in turn; nullable columns are guarded so a NULL becomes a
        // Java null rather than a default number or date.
        Integer documentIdValue = dataReader.getInt32(documentId);
        Integer typeIdValue = dataReader.getInt32(typeId);
        Integer subTypeIdValue = null;
        if (!dataReader.isDBNull(subTypeId)) {
            subTypeIdValue = dataReader.getInt32(subTypeId);
        }
        Integer statusValue = dataReader.getInt32(status);
        Integer warehouseIdValue = null;
        if (!dataReader.isDBNull(warehouseId)) {
            warehouseIdValue = dataReader.getInt32(warehouseId);
        }
        Integer customerIdValue = dataReader.getInt32(customerId);
        Integer payerIdValue = dataReader.getInt32(payerId);
        Integer userIdValue = dataReader.getInt32(userId);
        String numberValue_ = dataReader.getString(number);
        Date issueDateValue = dataReader.getDateTime(issueDate);
        Date sellDateValue = null;
        if(!dataReader.isDBNull(sellDate)){
            sellDateValue = dataReader.getDateTime(sellDate);
        }
        String issuePlaceValue = null;
        if (!dataReader.isDBNull(issuePlace)) {
            issuePlaceValue = dataReader.getString(issuePlace);
        }
        Date createDateValue = dataReader.getDateTime(createDate);
        Date completionDateValue = null;
        if(!dataReader.isDBNull(completionDate)){
            completionDateValue = dataReader.getDateTime(completionDate);
        }
        Integer priceFormValue = dataReader.getInt32(priceForm);
        Integer autoReservationValue = null;
        if(!dataReader.isDBNull(autoReservation)){
            autoReservationValue = dataReader.getInt32(autoReservation);
        }
        Integer priorityValue = null;
        if (!dataReader.isDBNull(priority)) {
            priorityValue = dataReader.getInt32(priority);
        }
        Integer paymentFormIdValue = null;
        if (!dataReader.isDBNull(paymentFormId)) {
            paymentFormIdValue = dataReader.getInt32(paymentFormId);
        }
        Integer paymentTermValue = null;
        if (!dataReader.isDBNull(paymentTerm)) {
            paymentTermValue = dataReader.getInt32(paymentTerm);
        }
        Date paymentDateValue = null;
        if (!dataReader.isDBNull(paymentDate)) {
            paymentDateValue = dataReader.getDateTime(paymentDate);
        }
        Integer sourceDocIdValue = null;
        if (!dataReader.isDBNull(sourceDocId)) {
            sourceDocIdValue = dataReader.getInt32(sourceDocId);
        }
        String sourceDocNumberValue = null;
        if (!dataReader.isDBNull(sourceDocNumber)) {
            sourceDocNumberValue = dataReader.getString(sourceDocNumber);
        }
        Date sourceDocDateValue = null;
        if (!dataReader.isDBNull(sourceDocDate)) {
            sourceDocDateValue = dataReader.getDateTime(sourceDocDate);
        }
        BigDecimal discountValue = dataReader.getReal(discount);
        Integer discountModeValue = dataReader.getInt32(discountMode);
        BigDecimal discountWorthNetValue = dataReader.getReal(discountWorthNet);
        BigDecimal discountWorthGrossValue = dataReader.getReal(discountWorthGross);
        BigDecimal worthNetValue = dataReader.getReal(worthNet);
        BigDecimal worthGrossValue = dataReader.getReal(worthGross);
        BigDecimal worthPaymentsValue = dataReader.getReal(worthPayments);
        Integer paidValue = dataReader.getInt32(paid);
        String remarksValue = null;
        if (!dataReader.isDBNull(remarks)) {
            remarksValue = dataReader.getString(remarks);
        }
        Integer contactIdValue = null;
        if (!dataReader.isDBNull(contactId)) {
            contactIdValue = dataReader.getInt32(contactId);
        }
        Integer remoteDelFlagValue = dataReader.getInt32(remoteDelFlag);
        Integer printCountValue = dataReader.getInt32(printCount);
        Integer docStatusExtIdValue = null;
        if (!dataReader.isDBNull(docStatusExtId)) {
            docStatusExtIdValue = dataReader.getInt32(docStatusExtId);
        }
        String docStatusExtRemarksValue = null;
        if (!dataReader.isDBNull(docStatusExtRemarks)) {
            docStatusExtRemarksValue = dataReader.getString(docStatusExtRemarks);
        }
        Integer numberValueValue = null;
        if (!dataReader.isDBNull(numberValue)) {
            numberValueValue = dataReader.getInt32(numberValue);
        }
        Integer targetWarehouseIdValue = null;
        if (!dataReader.isDBNull(targetWarehouseId)) {
            targetWarehouseIdValue = dataReader.getInt32(targetWarehouseId);
        }
        Integer prevDocumentIdValue = null;
        if (!dataReader.isDBNull(prevDocumentId)) {
            prevDocumentIdValue = dataReader.getInt32(prevDocumentId);
        }
        Integer versionValue = null;
        if (!dataReader.isDBNull(version)) {
            versionValue = dataReader.getInt32(version);
        }
        // A NULL CurrencySymbol falls back to "PLN", so a loaded document always carries a
        // currency symbol.
        String currencySymbolValue = "PLN";
        if (!dataReader.isDBNull(currencySymbol)) {
            currencySymbolValue = dataReader.getString(currencySymbol);
        }
        // The currency amounts and converter are read without null guards, unlike the optional ids
        // and texts around them.
        BigDecimal currencyWorthNetValue = dataReader.getReal(currencyWorthNet);
        BigDecimal currencyWorthGrossValue = dataReader.getReal(currencyWorthGross);
        BigDecimal currencyConverterValue = dataReader.getReal(currencyConverter);
        String techRemarksValue = null;
        if (!dataReader.isDBNull(techRemarks)) {
            techRemarksValue = dataReader.getString(techRemarks);
        }

        Integer childDocIdValue = null;
        if (!dataReader.isDBNull(childDocId)) {
            childDocIdValue = dataReader.getInt32(childDocId);
        }
        String childDocNumberValue = null;
        if (!dataReader.isDBNull(childDocNumber)) {
            childDocNumberValue = dataReader.getString(childDocNumber);
        }
        Integer deliveryAddressIdValue = null;
        if (!dataReader.isDBNull(deliveryAddressId)) {
            deliveryAddressIdValue = dataReader.getInt32(deliveryAddressId);
        }
        String deliveryNumberValue = null;
        if (!dataReader.isDBNull(deliveryNumber)) {
            deliveryNumberValue = dataReader.getString(deliveryNumber);
        }
        Integer shippingCompanyIdValue = null;
        if(!dataReader.isDBNull(shippingCompanyId)){
            shippingCompanyIdValue = dataReader.getInt32(shippingCompanyId);
        }
        Integer attributeValueBinarySignatureCustomerIdValue = null;
        if(!dataReader.isDBNull(attributeValueBinarySignatureCustomerId)) {
            attributeValueBinarySignatureCustomerIdValue = dataReader.getInt32(attributeValueBinarySignatureCustomerId);
        }
        Integer attributeValueBinarySignatureUserIdValue = null;
        if(!dataReader.isDBNull(attributeValueBinarySignatureUserId)) {
            attributeValueBinarySignatureUserIdValue = dataReader.getInt32(attributeValueBinarySignatureUserId);
        }

        // The argument list is positional and follows the factory's signature, not the SELECT
        // column order: techRemarksValue comes right after remarksValue here. The class of the
        // returned object is what find later tests with instanceof.
        Document document = new DocumentFactory().CreateDocument(
                documentIdValue,
                typeIdValue,
                subTypeIdValue,
                statusValue,
                warehouseIdValue,
                customerIdValue,
                payerIdValue,
                userIdValue,
                numberValue_,
                issueDateValue,
                sellDateValue,
                issuePlaceValue,
                createDateValue,
                completionDateValue,
                priceFormValue,
                autoReservationValue,
                priorityValue,
                paymentFormIdValue,
                paymentTermValue,
                paymentDateValue,
                sourceDocIdValue,
                sourceDocNumberValue,
                sourceDocDateValue,
                discountValue,
                discountModeValue,
                discountWorthNetValue,
                discountWorthGrossValue,
                worthNetValue,
                worthGrossValue,
                worthPaymentsValue,
                paidValue,
                remarksValue,
                techRemarksValue,
                contactIdValue,
                remoteDelFlagValue,
                printCountValue,
                docStatusExtIdValue,
                docStatusExtRemarksValue,
                numberValueValue,
                targetWarehouseIdValue,
                prevDocumentIdValue,
                versionValue,
                currencySymbolValue,
                currencyWorthNetValue,
                currencyWorthGrossValue,
                currencyConverterValue,
                childDocIdValue,
                childDocNumberValue,
                deliveryAddressIdValue,
                deliveryNumberValue,
                shippingCompanyIdValue,
                attributeValueBinarySignatureCustomerIdValue,
                attributeValueBinarySignatureUserIdValue
        );

        // These three values are set after construction because the factory call does not take
        // them. The KSeF fields stay unset when their columns are NULL.
        document.setCurrencyWorthPayments(dataReader.getReal(currencyWorthPayments));
        if (!dataReader.isDBNull(ksefId)) {
            document.setKsefId(dataReader.getString(ksefId));
        }
        if (!dataReader.isDBNull(ksefRequestDate)) {
            document.setKsefRequestDate(dataReader.getDateTime(ksefRequestDate));
        }

        // A freshly loaded document is marked Unchanged, so a later modify call skips it until
        // something changes it.
        document.setState(EntityState.Unchanged);
        return document;
    }

    /**
     * Builds one parameter per column for both InsertQuery and UpdateQuery. Money totals are
     * rounded and passed as text through DocumentMath.roundToText; Discount, Paid and
     * CurrencyConverter are also sent as Text, but without rounding.
     */
    private List<DbParameter> createParams(Document document)
    {
        List<DbParameter> parameters = new ArrayList<>();

        parameters.add(
                createParameter(
                        "@DocumentId",
                        DbType.Integer,
                        document.getDocumentId()));
        parameters.add(
                createParameter(
                        "@Type",
                        DbType.Integer,
                        document.getType()));
        parameters.add(
                createParameter(
                        "@SubType",
                        DbType.Integer,
                        document.getSubType()));
        parameters.add(
                createParameter(
                        "@Status",
                        DbType.Integer,
                        document.getStatus()));
        parameters.add(
                createParameter(
                        "@WarehouseId",
                        DbType.Integer,
                        document.getWarehouseId()));
        parameters.add(
                createParameter(
                        "@CustomerId",
                        DbType.Integer,
                        document.getCustomerId()));
        parameters.add(
                createParameter(
                        "@PayerId",
                        DbType.Integer,
                        document.getPayerId()));
        parameters.add(
                createParameter(
                        "@UserId",
                        DbType.Integer,
                        document.getUserId()));
        parameters.add(
                createParameter(
                        "@Number",
                        DbType.Text,
                        document.getNumber()));
        parameters.add(
                createParameter(
                        "@IssueDate",
                        DbType.DateTime,
                        document.getIssueDate()));
        parameters.add(
                createParameter(
                        "@SellDate",
                        DbType.DateTime,
                        document.getSellDate()));
        parameters.add(
                createParameter(
                        "@IssuePlace",
                        DbType.Text,
                        document.getIssuePlace()));
        parameters.add(
                createParameter(
                        "@CreateDate",
                        DbType.DateTime,
                        document.getCreateDate()));
        parameters.add(
                createParameter(
                        "@CompletionDate",
                        DbType.DateTime,
                        document.getCompletionDate()));
        parameters.add(
                createParameter(
                        "@PriceForm",
                        DbType.Integer,
                        document.getPriceForm()));
        parameters.add(
                createParameter(
                        "@AutoReservation",
                        DbType.Integer,
                        document.getAutoReservation()));
        parameters.add(
                createParameter(
                        "@Priority",
                        DbType.Integer,
                        document.getPriority()));
        parameters.add(
                createParameter(
                        "@PaymentFormId",
                        DbType.Integer,
                        document.getPaymentFormId()));
        parameters.add(
                createParameter(
                        "@PaymentTerm",
                        DbType.Integer,
                        document.getPaymentTerm()));
        parameters.add(
                createParameter(
                        "@PaymentDate",
                        DbType.DateTime,
                        document.getPaymentDate()));
        parameters.add(
                createParameter(
                        "@SourceDocId",
                        DbType.Integer,
                        document.getSourceDocId()));
        parameters.add(
                createParameter(
                        "@SourceDocNumber",
                        DbType.Text,
                        document.getSourceDocNumber()));
        parameters.add(
                createParameter(
                        "@SourceDocDate",
                        DbType.DateTime,
                        document.getSourceDocDate()));
        // Discount is passed as text unrounded, unlike the DiscountWorth amounts below.
        parameters.add(
                createParameter(
                        "@Discount",
                        DbType.Text,
                        document.getDiscount()));
        parameters.add(
                createParameter(
                        "@DiscountMode",
                        DbType.Integer,
                        document.getDiscountMode()));
        // The rounded text form is what gets stored, so the stored total can differ from the
        // in-memory BigDecimal in its last decimal places.
        parameters.add(
                createParameter(
                        "@DiscountWorthNet",
                        DbType.Text,
                        DocumentMath.roundToText(document.getDiscountWorthNet())));
        parameters.add(
                createParameter(
                        "@DiscountWorthGross",
                        DbType.Text,
                        DocumentMath.roundToText(document.getDiscountWorthGross())));
        parameters.add(
                createParameter(
                        "@WorthNet",
                        DbType.Text,
                        DocumentMath.roundToText(document.getWorthNet())));
        parameters.add(
                createParameter(
                        "@WorthGross",
                        DbType.Text,
                        DocumentMath.roundToText(document.getWorthGross())));
        parameters.add(
                createParameter(
                        "@WorthPayments",
                        DbType.Text,
                        DocumentMath.roundToText(document.getWorthPayments())));
        // Paid is bound as Text even though createEntity reads it back as an Int32.
        parameters.add(
                createParameter(
                        "@Paid",
                        DbType.Text,
                        document.getPaid()));
        parameters.add(
                createParameter(
                        "@Remarks",
                        DbType.Text,
                        document.getRemarks()));
        parameters.add(
                createParameter(
                        "@ContactId",
                        DbType.Integer,
                        document.getContactId()));
        parameters.add(
                createParameter(
                        "@RemoteDelFlag",
                        DbType.Integer,
                        document.getRemoteDelFlag()));
        parameters.add(
                createParameter(
                        "@PrintCount",
                        DbType.Integer,
                        document.getPrintCount()));
        parameters.add(
                createParameter(
                        "@DocStatusExtId",
                        DbType.Integer,
                        document.getDocStatusExtId()));
        parameters.add(
                createParameter(
                        "@DocStatusExtRemarks",
                        DbType.Text,
                        document.getDocStatusExtRemarks()));
        parameters.add(
                createParameter(
                        "@NumberValue",
                        DbType.Integer,
                        document.getNumberValue()));
        parameters.add(
                createParameter(
                        "@TargetWarehouseId",
                        DbType.Integer,
                        document.getTargetWarehouseId()));
        parameters.add(
                createParameter(
                        "@PrevDocumentId",
                        DbType.Integer,
                        document.getPrevDocumentId()));
        parameters.add(
                createParameter(
                        "@Version",
                        DbType.Integer,
                        document.getVersion()));
        parameters.add(
                createParameter(
                        "@CurrencyWorthNet",
                        DbType.Text,
                        DocumentMath.roundToText(document.getCurrencyWorthNet())));
        parameters.add(
                createParameter(
                        "@CurrencyWorthGross",
                        DbType.Text,
                        DocumentMath.roundToText(document.getCurrencyWorthGross())));
        parameters.add(
                createParameter(
                        "@CurrencyWorthPayments",
                        DbType.Text,
                        DocumentMath.roundToText(document.getCurrencyWorthPayments())));
        parameters.add(
                createParameter(
                        "@CurrencySymbol",
                        DbType.Text,
                        document.getCurrencySymbol()));
        // The converter is passed without rounding, so its full scale reaches the database.
        parameters.add(
                createParameter(
                        "@CurrencyConverter",
                        DbType.Text,
                        document.getCurrencyConverter()));
        parameters.add(
                createParameter(
                        "@KsefId",
                        DbType.Text,
                        document.getKsefId()));
        parameters.add(
                createParameter(
                        "@KsefRequestDate",
                        DbType.DateTime,
                        document.getKsefRequestDate()));
        parameters.add(
                createParameter(
                        "@TechRemarks",
                        DbType.Text,
                        document.getTechRemarks()));
        // Added before ChildDocId here, although the column lists in InsertQuery and UpdateQuery
        // have ChildDocId first.
        parameters.add(
                createParameter(
                        "@DeliveryAddressId",
                        DbType.Integer,
                        document.getDeliveryAddressId()));
        parameters.add(
                createParameter(
                        "@ChildDocId",
                        DbType.Integer,
                        document.getChildDocId()));
        parameters.add(
                createParameter(
                        "@ChildDocNumber",
                        DbType.Text,
                        document.getChildDocNumber()));
        parameters.add(
                createParameter(
                        "@DeliveryNumber",
                        DbType.Text,
                        document.getDeliveryNumber()));
        parameters.add(
                createParameter(
                        "@ShippingCompanyId",
                        DbType.Integer,
                        document.getShippingCompanyId()));
        parameters.add(
                createParameter(
                        "@AttributeValueBinarySignatureCustomerId",
                        DbType.Integer,
                        document.getAttributeValueBinarySignatureCustomerId()));
        parameters.add(
                createParameter(
                        "@AttributeValueBinarySignatureUserId",
                        DbType.Integer,
                        document.getAttributeValueBinarySignatureUserId()));

        return parameters;
    }

    /**
     * Inserts a new header and its dependents in one transaction. Signature ids are reserved
     * first, then the header row is inserted, then details, taxes, linked documents, bill,
     * financial document, producer-order link and signatures are persisted, and the numbering
     * counter is committed last. On failure the transaction is rolled back and the exception goes
     * to ExceptionHandler instead of being thrown, and the document keeps its non-Unchanged state.
     */
    protected Document insertEntity(Document document) throws Exception {
        try
        {
            // getPaymentDate is dereferenced without a null check, so a document reaching insert
            // is expected to have a payment date.
            Date d = document.getPaymentDate();
            // a REM payment date without a time of day gets a random offset of up to 2000000 ms
            if (d.getHours() == 0 && d.getMinutes() == 0 && d.getSeconds() == 0 &&
                    DocumentType.REM.getValue() == document.getType())
            {
                Random r = new Random();
                int microsec = r.nextInt( 2000000 );
                document.setPaymentDate(new Date( d.getTime()+microsec ));
            }
            // The payment-date change above happens before the transaction begins. It stays on the
            // object even if the insert is rolled back.
            _connector.beginTransaction("DocumentRepository/insertEntity");
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            dbExecuteSingleQuery.setQueryTemplate(InsertQuery);

            // Signature ids come from the user pool before the header insert so that the header
            // row already carries them. Each reservation advances the pool by one: if both
            // customer and user signatures are present, two ids are taken, for example 40 and 41,
            // leaving the pool at 42.
            UserPoolRepository poolRepository = new UserPoolRepository(null);
            if((document.getSignatureCustomerFile() != null
                    && document.getSignatureAssignmentCustomerId() != null) || document.getLackReasonCustomer() != null){
                Integer signatureCustomerId = poolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
                poolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, signatureCustomerId + 1);
                document.setAttributeValueBinarySignatureCustomerId(signatureCustomerId);
            }
            if((document.getSignatureUserFile() !=null
                    && document.getSignatureAssignmentUserId() != null) || document.getLackReasonUser() != null){
                Integer signatureUserId = poolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
                poolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, signatureUserId + 1);
                document.setAttributeValueBinarySignatureUserId(signatureUserId);
            }

            // For a New document, SourceDocId is taken from the linked warehouse documents. With
            // several of them, each overwrites the previous, so the last one in the list wins.
            List<Document> warehouseDocuments = document.getWarehouseDocuments();
            Integer warehouseDocumentsSize = warehouseDocuments.size();
            if (warehouseDocumentsSize > 0) {
                for (Document  warehouseDocument : warehouseDocuments) {
                    if (document.getState() == EntityState.New) {
                        document.setSourceDocId(warehouseDocument.getDocumentId());
                    }
                }
            }

            // The header row is written before any dependents, so rows that refer to this
            // DocumentId are inserted after it exists.
            dbExecuteSingleQuery.setParameterList(createParams(document));
            _connector.executeNonQuery(dbExecuteSingleQuery);

            // Dependents are persisted in a fixed order. Detail lines come first, and
            // modifyDocumentDetail reads the trade document's positions when it numbers lines.
            modifyDocumentDetail(document);
            modifyDocumentTax(document);
            modifyWarehouseDocuments(document);
            modifyOrderDocuments(document);
            modifyTradeDocument(document);
            modifyBill(document);
            modifyFinancialDocument(document);
            // The producer-order link is written only on insert; updateEntity does not call this.
            modifyDocOrderProducer(document);
            // A signature record is written when there is a file or a lack reason. A file without
            // an assignment id got no reserved id above, so in that case the record is built with
            // a null id.
            if((document.getSignatureCustomerFile() != null) || (document.getLackReasonCustomer() != null)){
                modifyAttributeValueBinarySignature(document.getSignatureCustomerFile(), document, document.getSignatureAssignmentCustomerId(),
                        true);
            }
            if((document.getSignatureUserFile() != null) || (document.getLackReasonUser() != null)){
                modifyAttributeValueBinarySignature(document.getSignatureUserFile(), document, document.getSignatureAssignmentUserId(),
                        false);
            }

            // Runs after every dependent has been stored and before commit; it is skipped for
            // continuation offers (see pushDocumentNumeration).
            pushDocumentNumeration(document);

            _connector.commitTransaction();
            document.setState(EntityState.Unchanged);
        }
        catch (Exception ex)
        {
            // The exception is not rethrown. Callers see the returned document, whose state is
            // still New because the Unchanged step was not reached.
            _connector.rollbackTransaction();
            ExceptionHandler.handleException(ex);
        }
        return document;
    }

    /**
     * Returns the DocumentId of the first document with the given number in the given warehouse,
     * or null when there is none.
     */
    private Integer getChildDocId(String childDocNumber, Integer warehouseId) throws LibraryException {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(GetChildDocIdQuery);
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@ChildDocNumber", DbType.Text, childDocNumber));
        parameters.add(createParameter("@WarehouseId", DbType.Integer, warehouseId));
        dbExecuteSingleQuery.setParameterList(parameters);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        Integer documentId = null;
        if(dataReader.nextResult()) {
            documentId = dataReader.getInt32(0);
        }
        dataReader.close();
        return documentId;
    }

    /**
     * Rewrites an existing header and re-persists its dependents in one transaction. Signature ids
     * are reserved only when the document has none yet, so repeated updates reuse the same ids.
     * Unlike insert, this neither commits numbering nor writes the producer-order link. Failures
     * are rolled back and passed to ExceptionHandler.
     */
    protected Document updateEntity(Document document) throws Exception {
        try
        {
            _connector.beginTransaction("DocumentRepository/updateEntity");
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            dbExecuteSingleQuery.setQueryTemplate(UpdateQuery);

            UserPoolRepository poolRepository = new UserPoolRepository(null);
            // Checking for an existing id first keeps each signature bound to one pool id for the
            // document's whole life.
            if(document.getAttributeValueBinarySignatureCustomerId() == null) {
                if((document.getSignatureCustomerFile() != null && document.getSignatureAssignmentCustomerId() != null)|| document.getLackReasonCustomer() != null){
                    Integer signatureCustomerId = poolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
                    poolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, signatureCustomerId + 1);
                    document.setAttributeValueBinarySignatureCustomerId(signatureCustomerId);
                }
            }
            if(document.getAttributeValueBinarySignatureUserId() == null) {
                if((document.getSignatureUserFile() !=null && document.getSignatureAssignmentUserId() != null) || document.getLackReasonUser() != null){
                    Integer signatureUserId = poolRepository.getNextId(UserPoolType.AttributeBinaryValueSignature);
                    poolRepository.setNextId(UserPoolType.AttributeBinaryValueSignature, signatureUserId + 1);
                    document.setAttributeValueBinarySignatureUserId(signatureUserId);
                }
            }
            // ChildDocId is refreshed from the child number on each update. With no child number,
            // the stored ChildDocId is left as the object holds it, and a number with no match
            // sets it to null.
            if (document.getChildDocNumber() != null){
                Integer childDocId = getChildDocId(document.getChildDocNumber(), document.getWarehouseId());
                document.setChildDocId(childDocId);
            }

            dbExecuteSingleQuery.setParameterList(createParams(document));
            _connector.executeNonQuery(dbExecuteSingleQuery);

            modifyDocumentDetail(document);

            modifyDocumentTax(document);
            modifyWarehouseDocuments(document);
            modifyOrderDocuments(document);
            modifyTradeDocument(document);
            modifyBill(document);
            modifyFinancialDocument(document);

            if((document.getSignatureCustomerFile() != null) || (document.getLackReasonCustomer() != null)){
                modifyAttributeValueBinarySignature(document.getSignatureCustomerFile(), document, document.getSignatureAssignmentCustomerId(),
                        true);
            }
            if((document.getSignatureUserFile() != null) || (document.getLackReasonUser() != null)){
                modifyAttributeValueBinarySignature(document.getSignatureUserFile(), document, document.getSignatureAssignmentUserId(),
                        false);
            }

            _connector.commitTransaction();
            document.setState(EntityState.Unchanged);
        }
        catch (Exception ex)
        {
            _connector.rollbackTransaction();
            ExceptionHandler.handleException(ex);
        }
        return document;
    }

    /**
     * Deletes a document and its dependents in one transaction. The modify* helpers run while the
     * document's state is Deleted, which makes them mark existing dependents Deleted and drop
     * never-saved ones. Then the producer-order links go, numbering is rolled back, and the header
     * row is removed. Unlike insert and update, a failure is rethrown after rollback. The method
     * returns null, so modify yields null for deletions.
     */
    protected Document deleteEntity(Document document) throws Exception {
        try
        {
            _connector.beginTransaction("DocumentRepository/deleteEntity");
            modifyDocumentDetail(document);
            modifyDocumentTax(document);
            modifyWarehouseDocuments(document);
            modifyOrderDocuments(document);
            modifyTradeDocument(document);
            modifyBill(document);
            modifyFinancialDocument(document);
            deleteDocOrderProducer_Order(document);

            List<DbParameter> parameters = new ArrayList<>();
            parameters.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            dbExecuteSingleQuery.setParameterList(parameters);
            dbExecuteSingleQuery.setQueryTemplate(DeleteQuery);
            // Numbering is rolled back before the header row is deleted, while the document's
            // NumberValue is still available on the object and inside the same transaction.
            rollbackDocumentNumeration(document);
            _connector.executeNonQuery(dbExecuteSingleQuery);
            _connector.commitTransaction();
        }
        catch (Exception ex)
        {
            _connector.rollbackTransaction();
            throw ex;
        }
        return null;
    }

    /**
     * Persists the document's bill, if any. When the document is being deleted, a bill that was
     * never saved (New) is set Unchanged and skipped, and any other bill is marked Deleted so that
     * persist removes it. A bill without a DocumentId is tied to this document before persist.
     */
    private void modifyBill(Document document) throws Exception {
        Bill bill = document.getBill();
        if (bill != null) {
            boolean save_bill = true;
            if (document.getState() == EntityState.Deleted) {
                if (bill.getState() == EntityState.New) {
                    bill.setState(EntityState.Unchanged);
                    save_bill = false;
                }
                else {
                    bill.setState(EntityState.Deleted);
                }
            }
            if (save_bill) {
                if (bill.getDocumentId() == null) {
                    bill.setDocumentId(document.getDocumentId());
                }
                bill.persist();
            }
        }
    }

    /**
     * Same delete rule as modifyBill, applied to the financial document. A New financial document
     * also has every detail row pointed at this document's id before it is persisted.
     */
    private void modifyFinancialDocument(Document document) throws Exception {
        FinancialDocument financialDocument = document.getFinancialDocument();
        if (financialDocument != null) {
            boolean save_financial_doc = true;
            if (document.getState() == EntityState.Deleted) {
                if (financialDocument.getState() == EntityState.New) {
                    financialDocument.setState(EntityState.Unchanged);
                    save_financial_doc = false;
                }
                else {
                    financialDocument.setState(EntityState.Deleted);
                }
            }
            if (save_financial_doc) {
                if (financialDocument.getState() == EntityState.New) {
                    for (FinancialDocumentDetail detail : financialDocument.getDocumentDetailsList()) {
                        detail.setDocumentId(document.getDocumentId());
                    }
                }
                financialDocument.persist();
            }
        }
    }

    /**
     * Commits the numbering counter for the document's type, warehouse and creation date.
     * Continuation offers are skipped, because they share the NumberValue of an existing offer
     * rather than taking a new one.
     */
    private void pushDocumentNumeration(Document document) throws Exception {
        boolean isContinueOffer = document.isOfferContinue();
        if (!isContinueOffer) {
            DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);
            docNumerationRepository.commit(
                    DocumentType.getType(document.getType()),
                    document.getType(),
                    document.getWarehouseId(),
                    document.getCreateDate());
        }
    }

    /**
     * Returns the highest non-null DocumentPos in the list, or 0 when the list is empty or no line
     * has a position. For positions 1, 3 and null it returns 3.
     */
    private int GetMaxPos(List<DocumentDetail> details) {
        int max = 0;
        DocumentDetail orderedDetail;
        for (DocumentDetail detail : details) {
            if (detail.getDocumentPos() != null) {
                orderedDetail = detail;
                max = Math.max(max, orderedDetail.getDocumentPos());
            }
        }
        return max;
    }

    /**
     * Persists every detail line. A switch on the document type sets flags for: which document id
     * a line is stamped with, whether positions are renumbered, how stock-change flags are set,
     * and whether price history is kept. Each line then goes through the delete and zero-quantity
     * rules, gets its position and owner id, and is persisted, with price history updated for
     * invoices and receipts when enabled.
     */
    private void modifyDocumentDetail(Document document) throws Exception {
        List<DocumentDetail> detailsList = document.getDocumentDetailsList();
            Integer tradeDocumentId = null;
        Integer warehouseDocumentId = null;
        boolean renumberDocumentPositions = false;
        boolean storeDocumentPriceHistory = false;
        boolean resetIsStockChange = false;
        boolean tryRestoreIsStockChange = false;
        boolean updateDocumentPos = true;
        boolean setStockChangeFlag = false;
        SparseArray<PriceHistory> priceHistories = new SparseArray<>();
        // Types not listed here keep the defaults: no owner id is stamped, positions are only
        // filled where missing, and stock flags are untouched.
        switch (DocumentType.getType(document.getType())) {
            // For these warehouse types, lines are stamped with the warehouse document id and
            // flagged as stock changes. Positions are renumbered only for documents not created
            // from a source document.
            case PW:
            case PZ:
            case Mw:
                updateDocumentPos = true;
                warehouseDocumentId = document.getDocumentId();
                setStockChangeFlag = true;
                if (document.getSourceDocId() == null) {
                    renumberDocumentPositions = true;
                }
                break;
            // Offers and orders always renumber from 1 and stamp lines with the document id as a
            // trade document id.
            case Offer:
            case ZamowienieDost:
            case ZamowienieOdb:
                tradeDocumentId = document.getDocumentId();
                updateDocumentPos = true;
                resetIsStockChange = false;

                renumberDocumentPositions = true;
                break;
            // For invoices and receipts, stock-change flags are cleared before saving and
            // positions are renumbered. Price history is tracked only when the application version
            // is Start, using the existing entries for this document keyed by product unique id.
            case Faktura:
            case Paragon:
                tradeDocumentId = document.getDocumentId();
                storeDocumentPriceHistory = (Version.getVersion() == ApplicationVersion.Start);
                if (storeDocumentPriceHistory) {
                    PriceHistoryRepository priceHistoryRepository = new PriceHistoryRepository(null);
                    priceHistories = priceHistoryRepository.findPriceHistoryCollection(tradeDocumentId);
                }
                resetIsStockChange = true;
                renumberDocumentPositions = true;
                updateDocumentPos = true;
                break;
            // REM behaves like the warehouse types, and also sets tryRestoreIsStockChange, which
            // the zero-quantity rule below consults.
            case REM:
                warehouseDocumentId = document.getDocumentId();
                if (document.getSourceDocId() == null) {
                    renumberDocumentPositions = true;
                }
                tryRestoreIsStockChange = true;
                updateDocumentPos = true;
                setStockChangeFlag = true;
                break;
            case RW:
                warehouseDocumentId = document.getDocumentId();
                if (document.getSourceDocId() == null) {
                    renumberDocumentPositions = true;
                }
                setStockChangeFlag = true;
                updateDocumentPos = true;
                break;
            // Wz is the only case that sets updateDocumentPos to false, so trade-linked lines are
            // told not to update their position.
            case Wz:
                warehouseDocumentId = document.getDocumentId();
                if (document.getSourceDocId() == null) {
                    renumberDocumentPositions = true;
                }
                setStockChangeFlag = true;
                updateDocumentPos = false;
                break;
            // Su stamps the warehouse id and handles positions, but does not set the stock-change
            // flag.
            case Su:
                warehouseDocumentId = document.getDocumentId();
                if (document.getSourceDocId() == null) {
                    renumberDocumentPositions = true;
                }
                updateDocumentPos = true;
                break;
        }
        int max;
        // Numbering starts at 0 when renumbering or when there is no trade document. Otherwise new
        // positions continue after the trade document's highest one: if its lines hold positions 1
        // to 4, a line here without a position gets 5.
        if (renumberDocumentPositions || document.getTradeDocument() == null) {
            max = 0;
        }
        else {
            max = GetMaxPos(document.getTradeDocument().getDocumentDetailsList());
        }

        // One timestamp is shared by every price-history entry written during this save.
        Date now = new Date();
        for (DocumentDetail detail : detailsList) {
            boolean modify_detail = true;
            if (resetIsStockChange) {
                detail.setisStockChange(false);
            }
            // In a postponed document, lines whose own document type is PW or PZ keep their flag.
            // All other lines, or every line of a non-postponed document, are flagged as stock
            // changes.
            if (setStockChangeFlag) {
                if (!document.getIsPostponeDocument() ||
                        (detail.getDocumentType() != DocumentType.PW.getValue() && detail.getDocumentType() != DocumentType.PZ.getValue())) {
                    detail.setisStockChange(true);
                }
            }

            // When the document is deleted, saved lines are marked Deleted, and lines never saved
            // are set Unchanged and not persisted at all.
            if (document.getState() == EntityState.Deleted) {
                if (detail.getState() != EntityState.New) {
                    detail.setState(EntityState.Deleted);
                }
                else {
                    detail.setState(EntityState.Unchanged);
                    modify_detail = false;
                }
            }
            else {
                // Zero-quantity lines are handled case by case. Lines with attribute values on a
                // document without details, and lines on REM documents, are kept with their
                // discounts zeroed. Changed lines are deleted except on REM, ZamowienieOdb or
                // ZamowienieDost documents or in the MobileStorekeeper variant. New lines are
                // dropped without being saved.
                if (detail.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                    boolean waselectLicenses = document.WithoutDetails() && detail.hasAttributeValue();
                    if (waselectLicenses || document.getType() == DocumentType.REM.getValue()) {
                        detail.setGrossPriceDiscount(BigDecimal.ZERO);
                        detail.setNetPriceDiscount(BigDecimal.ZERO);
                    }
                    else if (detail.getState() == EntityState.Changed) {
                        if (!tryRestoreIsStockChange &&
                                ((document.getType() != DocumentType.ZamowienieOdb.getValue()) &&
                                        (document.getType() != DocumentType.ZamowienieDost.getValue())) &&
                                Variant.getVariant() != ApplicationVariant.MobileStorekeeper
                                ) {
                            detail.setState(EntityState.Deleted);
                        }
                    }
                    else if (detail.getState() == EntityState.New) {
                        detail.setState(EntityState.Unchanged);
                        modify_detail = false;
                    }
                }
            }
            // Only lines that survived the rules above are persisted. Deleted lines are persisted
            // too, so that persist can remove them.
            if (modify_detail) {
                if (detail.getState() != EntityState.Deleted) {
                    // When renumbering, each kept line gets the next number in list order. Three
                    // kept lines get 1, 2 and 3, and a Deleted line in between takes no number.
                    // Without renumbering, only lines lacking a position are numbered.
                    if (renumberDocumentPositions) {
                        max++;
                        detail.setDocumentPos(max);
                    } else if (detail.getDocumentPos() == null) {
                        max++;
                        detail.setDocumentPos(max);
                    }
                    // A trade document id takes precedence: the warehouse id is stamped only when
                    // this document is not a trade document. An id already set on a line is never
                    // overwritten.
                    if (tradeDocumentId != null) {
                        if (detail.getTradeDocumentId() == null) {
                            detail.setTradeDocumentId(tradeDocumentId);
                        }
                    }
                    else if (warehouseDocumentId != null) {
                        if (detail.getWarehouseDocumentId() == null) {
                            detail.setWarehouseDocumentId(warehouseDocumentId);
                        }
                    }

                    // The updateDocumentPos setting from the switch applies only to lines that
                    // belong to a trade document.
                    if (detail.getTradeDocumentId() != null) {
                        detail.setUpdateDocumentPos(updateDocumentPos);
                    }
                    detail.persist();
                    // Invoice and receipt lines that are not yet tied to a warehouse document are
                    // set back to Changed after persist, whatever state persist left them in.
                    if (resetIsStockChange) {
                        if (detail.getWarehouseDocumentId() == null) {
                            detail.setState(EntityState.Changed);
                        }
                    }
                }
                else {
                    detail.persist();
                }
                // Price history is kept per product unique id. A missing entry is created for a
                // kept line. An existing entry is marked Deleted when its line is deleted, and has
                // its price and date updated when the net price differs. An entry with an
                // unchanged price is still persisted in whatever state it holds.
                if (storeDocumentPriceHistory) {
                    int prodUID = detail.getProductUniqueId();
                    PriceHistory priceHistory = priceHistories.get(prodUID);
                    BigDecimal netPrice = detail.getNetPrice();
                    if (priceHistory == null) {
                        if (detail.getState() != EntityState.Deleted) {
                            priceHistory = new PriceHistory(null,
                                    tradeDocumentId,
                                    prodUID,
                                    netPrice,
                                    now);
                            priceHistory.setState(EntityState.New);
                        }
                    }
                    else {
                        if (detail.getState() == EntityState.Deleted) {
                            priceHistory.setState(EntityState.Deleted);
                        }
                        else if (!netPrice.equals(priceHistory.getPrice())) {
                            priceHistory.setPrice(netPrice);
                            priceHistory.setDate(now);
                        }
                    }
                    if (priceHistory != null) {
                        priceHistory.persist();
                    }
                }
            }
        }
    }

    /**
     * Persists the tax rows. When the document is deleted, unsaved taxes are skipped and saved
     * ones are marked Deleted. Any tax without a DocumentId is tied to this document before
     * persist.
     */
    private void modifyDocumentTax(Document document) throws Exception {
        List<DocumentTax> taxList = document.getDocumentTaxList();
        for (DocumentTax tax : taxList) {
            boolean modify_tax = true;
            if (document.getState() == EntityState.Deleted) {
                if (tax.getState() == EntityState.New) {
                    tax.setState(EntityState.Unchanged);
                    modify_tax = false;
                }
                else {
                    tax.setState(EntityState.Deleted);
                }
            }
            if (modify_tax) {
                if (tax.getDocumentId() == null) {
                    tax.setDocumentId(document.getDocumentId());
                }
                tax.persist();
            }
        }
    }

    /**
     * Persists the warehouse documents linked to this one. When this document is deleted, unsaved
     * ones are skipped, and saved ones are marked Deleted only if they have a SourceDocId; others
     * are persisted in their current state. A New document writes its own id into each linked
     * document's SourceDocId.
     */
    private void modifyWarehouseDocuments(Document document) throws Exception {
        List<Document> warehouseDocuments = document.getWarehouseDocuments();
        int warehouseDocumentsSize = warehouseDocuments.size();
        if (warehouseDocumentsSize > 0) {
            for (Document  warehouseDocument  : warehouseDocuments) {
                boolean modify_warehouse_document = true;
                if (document.getState() == EntityState.Deleted) {
                    if (warehouseDocument.getState() == EntityState.New) {
                        warehouseDocument.setState(EntityState.Unchanged);
                        modify_warehouse_document = false;
                    }
                    else {
                        if (warehouseDocument.getSourceDocId() != null) {
                            warehouseDocument.setState(EntityState.Deleted);
                        }
                    }
                }
                else {
                    if (document.getState() == EntityState.New) {
                        warehouseDocument.setSourceDocId(document.getDocumentId());
                    }
                }

                // The warehouse document whose number equals this document's ChildDocNumber is
                // never persisted from here. Objects.equals also matches when both numbers are
                // null, so a document without a child number skips any linked document without a
                // number.
                if (Objects.equals(document.getChildDocNumber(),
                        warehouseDocument.getNumber())){
                    modify_warehouse_document = false;
                }

                if (modify_warehouse_document) {
                    warehouseDocument.persist();
                }
            }
        }
    }

    /**
     * Every linked order document is persisted. When this document is deleted, each order is first
     * given the unrealized external status and marked Changed, so the update is written.
     */
    private void modifyOrderDocuments(Document document) throws Exception {
        List<Document> orderDocuments = document.getOrderDocuments();
        int orderDocumentsSize = orderDocuments.size();
        if (orderDocumentsSize > 0) {
            for (Document  orderDocument  : orderDocuments) {
                if (document.getState() == EntityState.Deleted) {
                    orderDocument.setDocStatusExtId(Document.UnrealizedExtStatus);
                    orderDocument.setState(EntityState.Changed);
                }
                orderDocument.persist();
            }
        }
    }

    /**
     * The trade document is cast to DocumentTradeBL, so a linked trade document of another class
     * throws ClassCastException. rozrachunkiUpdate runs before persist so that its changes are
     * saved.
     */
    private void modifyTradeDocument(Document document) throws Exception {
        Document tradeDocument = document.getTradeDocument();
        if (tradeDocument != null)
        {
            DocumentTradeBL trade = (DocumentTradeBL)tradeDocument;
            trade.rozrachunkiUpdate();
            tradeDocument.persist();
        }
    }

    /**
     * Closes the visit tied to a newly created document: its status is set to Finished and its end
     * hour to the visit date cut down to whole minutes, for example 10:42:37.512 becomes
     * 10:42:00.000. The date is cloned first so that the document's own visit date is not changed.
     */
    private void modifyVisit(Document document) throws Exception {
        if (document.isCreateVisit())
        {
            RouteDetail visit = document.getVisit();
            if (( visit != null ) && ( document.getState() == EntityState.New ))
            {
                visit.setStatus(RouteDetailStatus.Finished.getValue());

                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime((Date)document.getVisitDate().clone());
                calendar.set(Calendar.MILLISECOND, 0 );
                calendar.set(Calendar.SECOND, 0 );

                visit.setHourEnd(calendar.getTime());
                visit.persist();
            }
        }
    }

    /**
     * Hands the number back to the numbering store for the document's type, warehouse and creation
     * date. NumberValue is passed as both bounds of the range, and both bounds are null when the
     * document never got one.
     */
    private void rollbackDocumentNumeration(Document document) throws Exception {
        DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);
        if(document.getNumberValue() != null) {
            docNumerationRepository.rollback(document.getType(), document.getWarehouseId(), document.getCreateDate(),
                    document.getNumberValue(), document.getNumberValue());
        } else {
            docNumerationRepository.rollback(document.getType(), document.getWarehouseId(), document.getCreateDate(), null, null);
        }
    }

    /**
     * Looks a document up by SourceDocNumber using the one-argument find, so only the header is
     * loaded.
     */
    public EntityElement findBySourceDocNumber(String sourceDocNumber) throws Exception {
        return this.find(new EntityIdentity("SourceDocNumber",sourceDocNumber ));
    }

    /**
     * The default context is NoContext, so only the header row is mapped and no related records
     * are loaded.
     */
    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        return find(entityIdentity, DocumentContextType.NoContext);
    }

    /**
     * Reads the first row matching the identity and loads related records according to the context
     * and the document's class. For example, with context OrderDocument and a DocumentTradeBL
     * document: taxes and details are loaded, warehouse documents and the bill are loaded, order
     * documents are not, and the financial document is loaded only if the object is also a
     * DocumentOrderBL.
     */
    public EntityElement find(EntityIdentity entityIdentity, DocumentContextType type)
            throws Exception {
        ArrayList<DbParameter> parameters = new ArrayList<>();

        // bindParameters turns SelectQuery and the identity into the final template and fills the
        // parameter list.
        String bindParameters = bindParameters(SelectQuery, entityIdentity, parameters);

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(bindParameters);
        dbExecuteSingleQuery.setParameterList(parameters);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);

        Document document = null;
        // Only the first matching row is mapped; any further matches are ignored.
        if(dataReader.nextResult()){
            document = createEntity(dataReader);
        }
        dataReader.close();
        if (document != null) {
            boolean scanContext = type != DocumentContextType.NoContext;
            // Warehouse-class documents load their trade document in any context except
            // TradeDocument. Trade-class documents load their orders only in TradeDocument
            // context, and load warehouse documents and bills unless the context is
            // WarehouseDocument, FinancialDocument or BillDocument.
            boolean bl1 = scanContext && (document instanceof DocumentWarehouseBL) && type != DocumentContextType.TradeDocument;
            boolean findTradeDocuments = scanContext && (document instanceof DocumentTradeBL) && type == DocumentContextType.TradeDocument;
            boolean bl2 = scanContext && (document instanceof DocumentTradeBL);
            boolean findWarehouseDocuments = bl2 && type != DocumentContextType.WarehouseDocument
                    && type != DocumentContextType.FinancialDocument;
            boolean findBills = bl2 && type != DocumentContextType.BillDocument
                    && type != DocumentContextType.FinancialDocument;
            boolean findFinancialDocuments = scanContext && (document instanceof DocumentOrderBL) && type == DocumentContextType.OrderDocument;

            if (scanContext) {
                loadDocumentTax(document);
                loadDocumentDetail(document);
            }
            if (bl1) {
                loadTradeDocument(document, type);
            }
            if (findWarehouseDocuments) {
                loadWarehouseDocumentsCollection(document, type);
            }
            if (findTradeDocuments) {
                loadOrderDocumentsCollection(document, type);
            }
            if (findBills) {
                loadBill(document, type);
            }
            if (findFinancialDocuments) {
                loadFinancialDocument(document, type);
            }
            // The loaders above add collections and links to the document, so its state is reset
            // to Unchanged once they are done.
            document.setState(EntityState.Unchanged);
        }
        return document;
    }


    /**
     * Write entry point, wrapped in its own transaction around the state-specific methods. A
     * document without an id gets the next Document id from the user pool whatever its state, so a
     * Deleted or Unchanged element without an id still uses up an id. The visit is closed before
     * dispatching on the state. Failures are rolled back and passed to ExceptionHandler, and the
     * element as held at that point is returned.
     */
    @Override
    public EntityElement modify(EntityElement element) throws Exception
    {
        try
        {
            _connector.beginTransaction("DocumentRepository/modify");
            Document document= (Document) element;
            if (document.getDocumentId() == null)
            {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                Integer nextId = userPoolRepository.getNextId(UserPoolType.Document);
                userPoolRepository.setNextId(UserPoolType.Document, nextId+1);
                ((Document)element).setDocumentId(nextId);
            }
            // modifyVisit acts only for New documents, but it runs before insertEntity, inside the
            // same outer transaction.
            modifyVisit(document);

            switch (element.getState())
            {
                case New:
                    // A New document still marked KDocumentNotExists is saved as KNew. Any other
                    // status is kept.
                    if(document.getStatus().intValue() == DocumentStatus.KDocumentNotExists.getValue()){
                        document.setStatus(DocumentStatus.KNew.getValue());
                    }
                    element = this.insertEntity((Document)element);
                    break;
                case Changed:
                    // Saving a KIncorrect document resets it to KNew; other statuses pass through.
                    if(document.getStatus().intValue() == DocumentStatus.KIncorrect.getValue()){
                        document.setStatus(DocumentStatus.KNew.getValue());
                    }
                    element = this.updateEntity((Document)element);
                    break;
                case Deleted:
                    // deleteEntity returns null, so modify returns null after a successful delete.
                    element = this.deleteEntity((Document)element);
                    break;
                case Unchanged:
                    break;
                // Any other state throws a LibraryException with a translated message, which the
                // catch below rolls back and hands to ExceptionHandler.
                default:
                    throw new LibraryException(
                            Dictionary.getInstance().translate(
                                    "dc955ec5-c701-496c-83c2-6c669dd84658",
                                    "Nieobsługiwany stan encji.",
                                    ContextType.Error
                            )
                    );
            }
            _connector.commitTransaction();
        }
        catch (Exception ex)
        {
            _connector.rollbackTransaction();
            ExceptionHandler.handleException(ex);
        }
        return element;
    }

    /**
     * Persists the producer order attached to the document. When its status is 1, a link row with
     * its id and this document's id is added to dbo_DocOrderProducer_Order, but only if that pair
     * is not already there. Runs in its own nested transaction and rethrows after rollback.
     */
    private void modifyDocOrderProducer(Document document) throws Exception {
        try {
            _connector.beginTransaction("DocumentRepository/modifyDocOrderProducer");
            DocumentOrderProducer docOrderProducer = document.getDocOrderProducer();
            if (docOrderProducer != null) {
                docOrderProducer.persist();
                if (docOrderProducer.getStatus().compareTo(1) == 0) {
                    Integer count = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT count(1) FROM dbo_DocOrderProducer_Order" +
                            " WHERE DocOrderProducerId = " + docOrderProducer.getDocumentId() + " AND OrderId = " + document.getDocumentId());
                    // A null count result is treated as unknown and no row is inserted; only an
                    // explicit 0 adds the link.
                    if (count != null && count == 0) {
                        _connector.executeNonQuery("INSERT INTO dbo_DocOrderProducer_Order" + "(DocOrderProducerId, OrderId) VALUES (" +
                                docOrderProducer.getDocumentId() + ", " + document.getDocumentId() + ")");
                    }
                }
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Builds a signature record from an optional file and saves it through the signature
     * repository. signatureOwner true means the customer signature and false the user signature,
     * and it selects which lack reason and reserved id are used. Without a file, the record has no
     * images, file type "null", size -1 and state New.
     */
    private void modifyAttributeValueBinarySignature(SignatureFile file, Document document, Integer signatureAssignmentId,
                                                     boolean signatureOwner) throws Exception {
        Bitmap fileThumbnail = file != null ? file.getThumbnail() : null;
        Bitmap fileValue = file != null ? file.getValue() : null;
        String fileType = file != null && file.getFileType() != null ? file.getFileType() : "null";
        // The file size is narrowed from long to int with a plain cast.
        Integer fileSize = file != null ? (int)file.getFileSize() : -1;
        String filePath = file != null ? file.getPath() : null;
        Date paymentDate = document.getPaymentDate();
        // The record's state follows the file's state, so a file loaded earlier and left Unchanged
        // makes the repository skip the record.
        EntityState state = file != null ? file.getState() : EntityState.New;
        String lackReason = null;
        Integer id = null;
        if (signatureOwner){
            lackReason = document.getLackReasonCustomer();
        } else {
            lackReason = document.getLackReasonUser();
        }
        if (lackReason != null) {
            // A lack reason replaces the assignment id with -1, whatever id was passed in.
            signatureAssignmentId = -1;
        }
        if(signatureOwner) {
            if (document.getAttributeValueBinarySignatureCustomerId() != null) {
                id = document.getAttributeValueBinarySignatureCustomerId();
            }
        } else {
            if (document.getAttributeValueBinarySignatureUserId() != null) {
                id = document.getAttributeValueBinarySignatureUserId();
            }
        }
        // The record is tied to the document id and reuses the document's payment date as its
        // date. The images are stored with PNG compression.
        AttributeValueBinarySignature attributeValueBinarySignature = new AttributeValueBinarySignature(id, document.getDocumentId(), 0, signatureAssignmentId,
                1, "null", null, fileType, fileSize, fileThumbnail, fileValue, paymentDate, filePath, Bitmap.CompressFormat.PNG, lackReason, signatureOwner);
        attributeValueBinarySignature.setState(state);
        _attributeValueBinarySignatureRepository.modify(attributeValueBinarySignature);
    }

    /**
     * Only DocumentOrderBL documents act as producer orders here; their link rows in
     * dbo_DocOrderProducer_Order are removed by matching this document's id as DocOrderProducerId.
     */
    private void deleteDocOrderProducer_Order(Document document) throws Exception {
        if (document instanceof DocumentOrderBL) {
            _connector.executeNonQuery(DeleteDocOrderProducerOrder + " WHERE DocOrderProducerId = " + document.getDocumentId());
        }
    }

    /**
     * Sums the gross worth of unpaid warehouse documents (Wz, RW, PW, PZ, Su, Mw) that have no
     * SourceDocId and belong to the document customer's customer or payer id. documentIdCollection
     * is pasted into the NOT IN list as text, so it must be a comma-separated id list such as
     * "5,8". Returns zero when there is no customer or the sum is NULL.
     */
    public BigDecimal calcWarhehouseDocumentsWorth( Document doc, String documentIdCollection ) throws LibraryException
    {
        BigDecimal worthCorrection = BigDecimal.ZERO;
        Customer customer = doc.getCustomer();

        if ( customer != null )
        {
            String query =
                    SelectWarehouseDocumentsWorthQuery
                            .replace( "@TypeCollection", "" +
                                    DocumentType.Wz.getValue() + "," + DocumentType.RW.getValue() + "," + DocumentType.PW.getValue() + "," + DocumentType.PZ.getValue() + "," + DocumentType.Su.getValue() + "," + DocumentType.Mw.getValue() )
                            .replace( "@DocumentIdCollection", documentIdCollection );
            List<DbParameter> parameters = new ArrayList<>();
            parameters.add(createParameter("@CustomerId", DbType.Integer, customer.getCustomerId()));
            parameters.add(createParameter("@PayerId", DbType.Integer, customer.getPayerId()));

            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            dbExecuteSingleQuery.setQueryTemplate(query);
            dbExecuteSingleQuery.setParameterList(parameters);
            Object scalar = _connector.executeScalar(dbExecuteSingleQuery);
            if (scalar != null) {
                // The scalar is cast to double, which assumes the connector returns the SQL sum as
                // a Double.
                worthCorrection = BigDecimal.valueOf((double) scalar);
            }
        }
        return worthCorrection;
    }

    /**
     * Returns the unpaid remainder of income bills for the document customer's customer or payer
     * id, excluding bills tied to this document. Returns zero when there is no customer or no such
     * bills.
     */
    public BigDecimal calcOverdueWorth( Document doc ) throws LibraryException
    {
        BigDecimal overdue = BigDecimal.ZERO;
        String query;
        Customer customer = doc.getCustomer();
        if ( customer != null )
        {
            int documentId;
            if (doc.getDocumentId() != null) {
                documentId = doc.getDocumentId();
            }
            else {
                // An unsaved document uses -1, so no bill is excluded unless one is tied to
                // DocumentId -1.
                documentId = -1;
            }
            List<DbParameter> parameters = new ArrayList<>();
            parameters.add(createParameter("@Type", DbType.Integer, BillType.KBillTypeIncome.getValue()));
            parameters.add(createParameter("@CustomerId", DbType.Integer, customer.getCustomerId()));
            parameters.add(createParameter("@PayerId", DbType.Integer, customer.getPayerId()));
            parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
            query = SelectOverdueWorthQuery;

            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            dbExecuteSingleQuery.setQueryTemplate(query);
            dbExecuteSingleQuery.setParameterList(parameters);
            Object scalar = _connector.executeScalar(dbExecuteSingleQuery);
            if (scalar != null) {
                overdue = BigDecimal.valueOf((double) scalar);
            }
        }
        return overdue;
    }

    /**
     * Increments PrintCount in the database by one in its own transaction and rethrows on failure.
     * The in-memory document is not updated.
     */
    public void NextPrintCount(int doc_id) throws Exception {
        try
        {
            _connector.beginTransaction("DocumentRepository/NextPrintCount");
            List<DbParameter> parameters = new ArrayList<>();
            parameters.add(createParameter("@DocumentId", DbType.Integer, doc_id));
            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
            dbExecuteSingleQuery.setParameterList(parameters);
            dbExecuteSingleQuery.setQueryTemplate(UpdatePrintCountQuery);
            _connector.executeNonQuery(dbExecuteSingleQuery);
            _connector.commitTransaction();
        }
        catch (Exception ex)
        {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Returns the source and target warehouse ids of the most recent Mw document, as element 0 and
     * element 1. With no Mw document, both elements stay null.
     */
    public Integer[] loadLastSelectedWarehouse() throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@Type", DbType.Integer, DocumentType.Mw.getValue()));
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setParameterList(parameters);
        dbExecuteSingleQuery.setQueryTemplate(SelectLastSelectedWarehouseQuery);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);

        Integer[] warehouseId = new Integer[2];
        if(dataReader.nextResult()){
            Document doc = createEntity(dataReader);
            warehouseId[0] = doc.getWarehouseId();
            warehouseId[1] = doc.getTargetWarehouseId();
        }
        dataReader.close();

        return warehouseId;
    }

    /**
     * Returns the textually greatest Number among documents of the given type and NumberValue, or
     * null when none exist.
     */
    public String getDocNumber(Integer numberValue, DocumentType documentType) throws Exception {

        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@Type", DbType.Integer, documentType.getValue()));
        parameters.add(createParameter("@NumberValue", DbType.Integer, numberValue));
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setParameterList(parameters);
        dbExecuteSingleQuery.setQueryTemplate(SelectAllCopyContinueOfferDocumentQuery);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);

        String number = null;
        if(dataReader.nextResult()){
            number = dataReader.getString(0);
        }
        dataReader.close();
        return number;
    }

    public String getDocCurrencySymbol(Integer documentId) throws Exception {

        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setParameterList(parameters);
        dbExecuteSingleQuery.setQueryTemplate(SelectCurrencySymbolQuery);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        String currencySymbol = null;
        if(dataReader.nextResult()) {
            currencySymbol = dataReader.getString(0);
        }
        dataReader.close();
        return currencySymbol;
    }

    /**
     * Derives the next continuation number for an offer from its latest number. The numbering
     * template marks the counter digits with '&', and the same span of the last number is
     * incremented and zero-padded back into place. For the mask "OF/&&&&/X" and last number
     * "OF/0007/X", the span 3 to 7 is "0007", so the result is ("OF/0008/X", 8). With no prior
     * offer, the result is (null, null); with no '&' in the mask, the number is returned unchanged
     * with a null value.
     */
    public Pair<String, Integer> getNewContinueOfferDocumentNumber(Integer nrValue, Integer warehouseId, Integer numerationId) throws Exception {
        String lastDocNumber = getDocNumber(nrValue, DocumentType.Offer);
        Integer numberValue = null;

        if (lastDocNumber != null) {
            DocNumerationDefRepository defRepository = new DocNumerationDefRepository(null);
            String template = defRepository.getNumerationDef(DocumentCategory.Order, warehouseId, numerationId).templateMask;
            int skipFirstSign = template.indexOf("&");
            int skipLastSign = template.lastIndexOf("&") + 1;

            if (skipFirstSign != -1 && skipLastSign != -1) {
                // The mask and the stored number are expected to line up character for character;
                // a number shorter than the mask span throws, and a non-digit span fails in
                // Integer.valueOf.
                String lastNumber = lastDocNumber.substring(skipFirstSign, skipLastSign);
                numberValue = Integer.valueOf(lastNumber);
                numberValue = Integer.valueOf(numberValue.intValue() + 1);

                StringBuilder documentTemplate = new StringBuilder(lastDocNumber);
                // Builds a format string such as "%04d" from the span length, so the new counter
                // keeps the width of the old one. A counter that outgrows the span, for example
                // 9999 becoming 10000, comes out one character longer.
                String format = String.format("%%0%dd", new Object[]{Integer.valueOf(lastNumber.length())});
                String newNumber = String.format(format, new Object[]{numberValue});

                // The old span is cut out and the padded counter is inserted at the same offset,
                // leaving the rest of the last number as it was.
                documentTemplate.delete(skipFirstSign, skipLastSign);
                documentTemplate.insert(skipFirstSign, newNumber);

                lastDocNumber = documentTemplate.toString();
            }
        }
        return Pair.create(lastDocNumber, numberValue);
    }

    /**
     * Returns true when more than one offer shares the NumberValue. The default of 1 makes a
     * missing result row count as no copy.
     */
    public boolean offerHaveContinueCopy(Integer documentNumberValue) throws Exception {
        int docsCount = 1;
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@Type", DbType.Integer, DocumentType.Offer.getValue()));
        parameters.add(createParameter("@NumberValue", DbType.Integer, documentNumberValue));
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setParameterList(parameters);
        dbExecuteSingleQuery.setQueryTemplate(OfferCopyContinueCountQuery);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        if(dataReader.nextResult()){
            docsCount = dataReader.getInt32(0);
        }
        dataReader.close();

        if(docsCount > 1){
            return true;
        }
        return false;
    }

    /**
     * Returns the number of documents with the given status. The default of 1 is returned only if
     * the count query yields no row at all.
     */
    public Integer countDocumentByStatus(Integer status) throws Exception {
        int documentCount = 1;
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@Status", DbType.Integer, status));
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setParameterList(parameters);
        dbExecuteSingleQuery.setQueryTemplate(CountDocsByStatusQuery);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        if(dataReader.nextResult()){
            documentCount = dataReader.getInt32(0);
        }
        dataReader.close();
        return documentCount;
    }

    /**
     * Returns the total number of documents, with the same fallback of 1 when no row is read.
     */
    public Integer countDocuments() throws Exception {
        int documentCount = 1;
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(CountDocsQuery);
        IDataReader dataReader = _connector.executeReader(dbExecuteSingleQuery);
        if(dataReader.nextResult()){
            documentCount = dataReader.getInt32(0);
        }
        dataReader.close();
        return documentCount;
    }

    /**
     * Returns true when executeOneRow yields a row, meaning at least one document uses the
     * delivery address.
     */
    public boolean existsDeliveryAddressForDocument(int addressId) throws LibraryException {
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@DeliveryAddressId", DbType.Integer, addressId));
        dbExecuteSingleQuery.setParameterList(parameters);
        dbExecuteSingleQuery.setQueryTemplate(SelectExistsDeliveryAddressForDocument);
        return _connector.executeOneRow(dbExecuteSingleQuery) != null;
    }
}
