/*
 * Builds a two-group key/value table describing the header of one financial document for display
 * as a list. getData takes the first FinancialDocument from the request's entity data and fails if
 * there is none. It then appends rows through the inherited createRow into a DataTable whose
 * columns come from createColumns. Amount and currency rows go to the worth group, while type,
 * number, customer, status, issue date, remarks and optional signature markers go to the basic
 * group. The customer name comes from Customer.find, and signature presence comes from both the
 * document's file fields and stored thumbnails.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.financialDocument;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class FinancialDocumentHeaderListRepository extends BaseListDbDataRepository {

    /**
     * Group ids and captions are passed with every row: the worth group has id 1 and the basic
     * group has id 2, regardless of the order in which rows are added.
     */
    private static final int _basicGroupId = 2;
    private static final String _basicGroupName = "Informacje podstawowe";
    private static final int _worthGroupId = 1;
    private static final String _worthGroupName = "Wartość";
    private static final String ColumnTypeName = "Typ dokumentu";
    private static final String ColumnAmountName = "Kwota";
    private static final String ColumnStatusName = "Status";
    private static final String ColumnIssueDateName = "Data wystawienia";
    private static final String ColumnCustomerName = "Kontrahent";
    private static final String ColumnDocumentNumberName = "Numer";
    private static final String ColumnRemarksName = "Uwagi";

    /**
     * Labels for the document type row: DocTypeKw is used for KW documents and DocTypeKp for every
     * other type.
     */
    private final String DocTypeKw;
    private final String DocTypeKp;

    public FinancialDocumentHeaderListRepository(RepositoryIdentity repositoryIdentity) {
        DocTypeKw ="Kasa wyda";
        DocTypeKp="Kasa przyjmie";
        setIdentity(repositoryIdentity);
    }

    /**
     * Delegates with no sort or filter managers, so both overloads produce the same table.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    /**
     * The sort and filter managers are accepted but not read, so rows come out in the fixed order
     * in which they are created below.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {


          FinancialDocument financialDocument = (FinancialDocument)entityData.getFirstElement(new Entity(EntityType.FinancialDocument.getValue()));

        // Without a document there is nothing to describe, so a LibraryException with a translated
        // message is thrown instead of returning an empty table.
        if (financialDocument == null) {
            throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Document w żądanych danych", ContextType.Error));
        }

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

//*** SEKCJA I


        BigDecimal amount = financialDocument.getAmount() != null ? financialDocument.getAmount(): BigDecimal.ZERO ;
        // The amount text is formatted by the document itself with " / " as the separator; the
        // null-checked amount above is not used for the row.
        String amountText =
                financialDocument.getAmountInformation(true," / ");

        createRow(dataTable
                , ColumnAmountName
                , amountText
                , _worthGroupId
                , _worthGroupName);

        //waluta dokumentu

        createRow(dataTable,
                "Waluta",
                financialDocument.getCurrencySymbol(),
                _worthGroupId,
                _worthGroupName );

//***** SEKCJA II

        //pobranie obiektu kantrahenta
        String customerName = null;
        Integer customerId = financialDocument.getCustomerId();

        // customerName stays null when the document has no customer id or Customer.find returns
        // nothing, and the customer row is still created with that null value.
        if(customerId != null) {
            Customer customer = Customer.find(customerId);
            if(customer != null) {
                customerName =customer.getName();
            }
        }

        //pobranie statusu

        Integer status = financialDocument.getStatus();
        // A missing status, or one equal to KDocumentNotExists, is replaced with 5 before its name
        // is looked up, so getStatusName never receives null.
        if(status == null || status.compareTo(DocumentStatus.KDocumentNotExists.getValue()) == 0 ) {
            status = 5;
        }

        //typ dokumentu
        String documentType = financialDocument.getType().compareTo(DocumentType.Kw.getValue()) == 0 ?
                DocTypeKw
                : DocTypeKp;

        // The type is a two-way choice: only a type equal to DocumentType.Kw gives DocTypeKw, and
        // any other value gives DocTypeKp. getType() must not return null, or the compareTo call
        // above fails.
        createRow(dataTable,
                ColumnTypeName,
                documentType,
                _basicGroupId,
                _basicGroupName);

        //numer dokumentu
        createRow(dataTable,
                ColumnDocumentNumberName,
                financialDocument.getNumber(),
                _basicGroupId,
                _basicGroupName);

        //kontrahent

        createRow(dataTable,
                ColumnCustomerName,
                customerName,
                _basicGroupId,
                _basicGroupName);

        //status
        createRow(dataTable,
                ColumnStatusName,
                DocumentStatus.getStatusName(status),
                _basicGroupId,
                _basicGroupName);

        //data wystawienia
        createRow(dataTable,
                ColumnIssueDateName,
                ValueFormatter.formatDateValue(financialDocument.getIssueDate(), "DSD"),
                _basicGroupId,
                _basicGroupName);

        //uwagi

        createRow(dataTable,
                ColumnRemarksName,
                financialDocument.getRemarks(),
                _basicGroupId,
                _basicGroupName);

        // The repository is built with a null identity and is used only to read signature
        // thumbnails by document id; true selects the customer signature and false the user
        // signature.
        AttributeValueBinarySignatureRepository attributeRepository = new AttributeValueBinarySignatureRepository(null);

        boolean isCustomerSignature = false;

        byte[] customerSignatureData = attributeRepository.getThumbnail(financialDocument.getFinDocId(), true);

        // A signature counts as present if the document holds a signature file or a thumbnail is
        // stored; either one alone is enough.
        if(financialDocument.getSignatureCustomerFile() != null || customerSignatureData != null) {
            isCustomerSignature = true;
        }

        boolean isUserSignature = false;

        byte[] userSignatureData = attributeRepository.getThumbnail(financialDocument.getFinDocId(), false);

        if(financialDocument.getSignatureUserFile() != null || userSignatureData != null) {
            isUserSignature = true;
        }

        // Signature rows are added only when present, so the table holds 8 to 10 rows.
        if(isCustomerSignature) {
            createRow(dataTable,
                    "Podpis strony odbierającej",
                    "Złożony",
                    _basicGroupId,
                    _basicGroupName);
        }

        if(isUserSignature) {
            createRow(dataTable,
                    "Podpis strony wystawiającej",
                    "Złożony",
                    _basicGroupId,
                    _basicGroupName);
        }

        // The returned data carries the caller's DataSpecification unchanged.
        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);
        return data;
    }
}
