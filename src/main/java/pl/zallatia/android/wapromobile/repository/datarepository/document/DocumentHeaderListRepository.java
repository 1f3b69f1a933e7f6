/*
 * Builds the header-detail view of a single document as a DataTable of labelled values wrapped in
 * Data. getData takes the first Document entity from the request's EntityData and adds rows in a
 * fixed order. Value rows come first in group "Wartość" (id 1), then basic information in group
 * "Informacje podstawowe" (id 2). Which rows appear depends on the document type, the currency
 * symbol and the ShowPriceViewOnDocumentDetail parameter. Names come from lookups in the customer,
 * warehouse, payment-form, contact, delivery-address, shipping-company and signature-thumbnail
 * sources. When no Document is present the call throws LibraryException instead of returning data.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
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
import java.util.Objects;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.ShippingCompany;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.repository.document.ShippingCompanyRepository;

/**
 * Each getData call builds a new table from the passed entity data, so an instance keeps no
 * per-document state between calls; only the identity set in the constructor persists.
 */
public class DocumentHeaderListRepository extends BaseListDbDataRepository {

    /**
     * Row labels shown to the user; most are fixed Polish strings, while the shipping-operator and
     * tracking labels below are passed through Dictionary.translate once, when the class is
     * initialised.
     */
    private final static String ColumnDocumentNumberName = "Numer dokumentu";
    private final static String ColumnStatusName = "Status";
    private final static String ColumnIssueDateName = "Data wystawienia";
    private final static String ColumnDeliveryAddressName = "Adres dostawy";
    private final static String ColumnWarehouseNameName = "Magazyn";
    private final static String ColumnPaymentFormName = "Forma płatności";
    private final static String ColumnPaymentDateName = "Data płatności";
    private final static String ColumnContactName = "Odebrał(a)";
    private final static String ColumnCustomerName = "Kontrahent";
    private final static String ColumnIssuePlaceName = "Miejsce wystawienia";
    private final static String ColumnTradeDocumentName = "Dokument handlowy";
    private final static String ColumnSourceDocNumberName = "Nr zam. kontrahenta";
    private final static String ColumnCompletionDateName = "Termin realizacji";
    private final static String ColumnWorthNetName = "Netto";
    private final static String ColumnWorthGrossName = "Brutto";
    private final static String ColumnDiscountName = "Rabat";
    private final static String ColumnAdditionName = "Narzut";
    private static final String ColumnAdvanceName = "Zaliczka";
    private static final String ColumnCurrentPayAmountName = "Wpłata";
    private final static String ColumnRemarksName = "Uwagi";
    private final static String ColumnCurrencySymbolName = "Waluta";
    private final static String ColumnCurrencyWorthNetName = "Netto w walucie";
    private final static String ColumnCurrencyWorthGrossName = "Brutto w walucie";
    private static final String ColumnDeliveryNumberAndShippingCompanyName =
            Dictionary.getInstance().translate("dc22c2d0-f4df-4552-b92f-ba7b5a650d3e",
                    "Operator i nr przesyłki", ContextType.UserMessage);
    private static final String ColumnUrlName =
            Dictionary.getInstance().translate("cd91cad1-72a0-4bc2-9c87-cf5c0e3e38c7",
                    "Śledzenie przesyłki", ContextType.UserMessage);

    /**
     * Every createRow call passes a group as an id and name pair: worth rows use 1 with "Wartość",
     * all other rows 2 with "Informacje podstawowe", so the two values must change together.
     */
    private final static String WorthGroupName = "Wartość";
    private final static int WorthGroupId = 1;
    private final static String BasicGroupName = "Informacje podstawowe";
    private final static int BasicGroupId = 2;

    /**
     * Only stores the repository identity; nothing is loaded until getData is called.
     */
    public DocumentHeaderListRepository(RepositoryIdentity repoIdentity) {
        setIdentity(repoIdentity);
    }

    /**
     * Delegates to the five-argument version with null sort and filter managers, so both overloads
     * produce the same table.
     */
    @Override
    public IData getData(ClientRequestInfo crInfo, EntityData entityData, DataSpecification specification) throws Exception {
        return getData(crInfo, entityData, specification, null, null);
    }

    /**
     * Returns a Data over the built table carrying the given specification, or throws
     * LibraryException when entityData holds no Document.
     */
    @Override
    public IData getData(ClientRequestInfo crInfo, EntityData entityData, DataSpecification dataSpecification,
                         SortManager sortManager, FilterManager filterManager) throws Exception {
        String customerName = null;
        // The lookup key is an Entity built from the Document entity type value, so only the first
        // element of that type is read.
        ZallaTia.Common.Entity.Entity firstEntity = new ZallaTia.Common.Entity.Entity(EntityType.Document.getValue());
        Document document = (Document) entityData.getFirstElement(firstEntity);
        if (document != null) {

            DocumentType documentType = DocumentType.getType(document.getType());
            final DataTable table = new DataTable();
            table.loadColumns(createColumns());
            // Missing amounts are replaced by zero before formatting with "C", so a document
            // without totals shows formatted zeros rather than failing on doubleValue.
            BigDecimal worthNet = document.getWorthNet() != null ? document.getWorthNet() : BigDecimal.ZERO;
            BigDecimal worthGross = document.getWorthGross() != null ? document.getWorthGross() : BigDecimal.ZERO;
            BigDecimal discount = document.getDiscount() != null ? document.getDiscount() : BigDecimal.ZERO;
            BigDecimal advance = document.getCurrentPayAmount() != null ? document.getCurrentPayAmount() : BigDecimal.ZERO;
            BigDecimal netFCurr = null;
            BigDecimal grossFCurr = null;
            String stringNetFCurr = null;
            String stringGrossFCurr = null;
            // The label depends on the sign of the discount: a value of 5 gives "Narzut", while 0
            // or -3 gives "Rabat"; the same number is shown under either label.
            String posColName = discount.compareTo(BigDecimal.ZERO) > 0 ? ColumnAdditionName : ColumnDiscountName ;
            String stringWorthNet = ValueFormatter.formatDoubleValue(worthNet.doubleValue(), "C");
            String stringWorthGross = ValueFormatter.formatDoubleValue(worthGross.doubleValue(), "C");
            // The discount is formatted as currency and then given a "%" suffix, so a value of 5
            // becomes the formatted 5 followed by "%".
            String stringDiscount = ValueFormatter.formatDoubleValue(discount.doubleValue(), "C") + "%";
            String stringAdvance = ValueFormatter.formatDoubleValue(advance.doubleValue(), "C");
            // Foreign-currency strings are built only for a non-null symbol other than "PLN" and
            // stay null otherwise; the rows that use them check the same condition, so they never
            // receive these nulls.
            if(document.getCurrencySymbol() != null && !document.getCurrencySymbol().equals("PLN")) {
                netFCurr = document.getCurrencyWorthNet() != null ? document.getCurrencyWorthNet() : BigDecimal.ZERO;
                grossFCurr = document.getCurrencyWorthGross() != null ? document.getCurrencyWorthGross() : BigDecimal.ZERO;
                stringNetFCurr =  ValueFormatter.formatDoubleValue(netFCurr.doubleValue(), "C");
                stringGrossFCurr =  ValueFormatter.formatDoubleValue(grossFCurr.doubleValue(), "C");
            }
            // Set only when the parameter equals 4; a missing parameter or a read that throws
            // leaves it false, and the exception is only printed.
            boolean isCustomerPriceOnHeader = false;
            try {
                Integer showPriceViewOnDocumentDetail = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);
                if (showPriceViewOnDocumentDetail != null) {
                    if (showPriceViewOnDocumentDetail.equals(4)) {
                        isCustomerPriceOnHeader = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the parameter read threw, and restricts the flag to the two
                // order types; with the parameter at 4 on a Faktura the flag ends false and worth
                // rows are still shown.
                isCustomerPriceOnHeader = isCustomerPriceOnHeader && (documentType == DocumentType.ZamowienieOdb || documentType == DocumentType.ZamowienieDost);
            }

            // The whole worth group is skipped for REM documents and for orders when the parameter
            // moves customer prices onto the header.
            if (documentType != DocumentType.REM && !isCustomerPriceOnHeader) {
                createRow(table, ColumnWorthNetName, stringWorthNet, WorthGroupId, WorthGroupName);
                createRow(table, ColumnWorthGrossName, stringWorthGross, WorthGroupId, WorthGroupName);
                switch (documentType)
                {
                    case ZamowienieOdb:
                    case ZamowienieDost:
                        if(document.getCurrencySymbol() != null && !document.getCurrencySymbol().equals("PLN")) {
                            createRow(table, ColumnCurrencySymbolName, document.getCurrencySymbol(), WorthGroupId, WorthGroupName);
                            createRow(table, ColumnCurrencyWorthNetName, stringNetFCurr, WorthGroupId, WorthGroupName);
                            createRow(table, ColumnCurrencyWorthGrossName, stringGrossFCurr, WorthGroupId, WorthGroupName);
                            // The exchange-rate row uses a literal label and passes the document's
                            // converter value as returned, without formatting.
                            createRow(table, "Kurs waluty", document.getCurrencyConverter(), WorthGroupId, WorthGroupName);
                        }
                        // For orders the current pay amount is labelled as an advance
                        // ("Zaliczka").
                        createRow(table, ColumnAdvanceName, stringAdvance, WorthGroupId, WorthGroupName);
                        break;
                    case Faktura:
                    case Paragon:
                        if(document.getCurrencySymbol() != null && !document.getCurrencySymbol().equals("PLN")) {
                            createRow(table, ColumnCurrencySymbolName, document.getCurrencySymbol(), WorthGroupId, WorthGroupName);
                            createRow(table, ColumnCurrencyWorthNetName, stringNetFCurr, WorthGroupId, WorthGroupName);
                            createRow(table, ColumnCurrencyWorthGrossName, stringGrossFCurr, WorthGroupId, WorthGroupName);
                            createRow(table, "Kurs waluty", document.getCurrencyConverter(), WorthGroupId, WorthGroupName);
                        }
                        // For invoices and receipts the same current pay amount is labelled as a
                        // payment ("Wpłata").
                        createRow(table, ColumnCurrentPayAmountName, stringAdvance, WorthGroupId, WorthGroupName);
                        break;
                    default:
                        break;
                }
                // The discount or markup row closes the worth group for every type that reaches
                // this block, after any type-specific rows.
                createRow(table, posColName, stringDiscount, WorthGroupId, WorthGroupName);
            }
            Integer customerId;

            // The document number row appears only when a number is set.
            if(document.getNumber() != null) {
                createRow(table, ColumnDocumentNumberName, document.getNumber(), BasicGroupId, BasicGroupName);
            }

            // Every type except REM gets a customer row, even when the customer id is null or no
            // customer is found; the value is then null.
            if (documentType != DocumentType.REM) {
                customerId = document.getCustomerId();
                if (customerId != null) {
                    Customer customer = Customer.find(customerId);
                    if (customer != null) {
                        customerName = customer.getName();
                    }
                }
                createRow(table, ColumnCustomerName, customerName, BasicGroupId, BasicGroupName);
            }
            switch (documentType) {
                case Wz:
                case ZamowienieOdb:
                case Su:
                case ZamowienieDost:
                case REM:
                    // A missing warehouse id becomes -1 for the cached lookup; if no warehouse
                    // matches, the name is empty, so these five types always get a warehouse row.
                    // REM falls through into default, which only breaks.
                    int idWarehouse = document.getWarehouseId() != null ? document.getWarehouseId() : -1;
                    Warehouse warehouse = (Warehouse) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Warehouse, idWarehouse);
                    String name = warehouse != null ? warehouse.getName() : "";
                    createRow(table, ColumnWarehouseNameName, name, BasicGroupId, BasicGroupName);
                default:
                    break;
            }
            // The delivery address is shown for every type not listed here.
            if (documentType != DocumentType.ZamowienieDost &&
                    documentType != DocumentType.MP &&
                    documentType != DocumentType.REM &&
                    documentType != DocumentType.Mw &&
                    documentType != DocumentType.Offer &&
                    documentType != DocumentType.PW &&
                    documentType != DocumentType.PZ &&
                    documentType != DocumentType.Kp &&
                    documentType != DocumentType.Kw) {
                Integer deliveryAddressId = document.getDeliveryAddressId();
                DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
                // The lookup uses the document's DeliveryAddressId as is, even when null; the row
                // is added only when an address is found.
                DeliveryAddress deliveryAddress = (DeliveryAddress) deliveryAddressRepository.find(new EntityIdentity("DeliveryAddressId", deliveryAddressId));
                if (deliveryAddress != null) {
                    String deliveryAddressString;
                    // Produces "country, city, street" with the locum number appended after a
                    // space when present, for example "PL, City, Street 5".
                    if (deliveryAddress.getLocumNumber() != null)
                        deliveryAddressString = deliveryAddress.getCountryCode() + ", " + deliveryAddress.getCity() + ", " + deliveryAddress.getStreet() + " " + deliveryAddress.getLocumNumber();
                    else
                        deliveryAddressString = deliveryAddress.getCountryCode() + ", " + deliveryAddress.getCity() + ", " + deliveryAddress.getStreet();
                    createRow(table, ColumnDeliveryAddressName, deliveryAddressString, BasicGroupId, BasicGroupName);
                }
            }

            // Shipping information is built only for the two order types and offers.
            if(documentType == DocumentType.ZamowienieOdb || documentType == DocumentType.ZamowienieDost || documentType == DocumentType.Offer) {
                String trackingNumber = document.getDeliveryNumber();
                EntityIdentity entityIdentity = new EntityIdentity("ShippingCompanyId", document.getShippingCompanyId());
                ShippingCompanyRepository shippingCompanyRepository = new ShippingCompanyRepository(null);
                // The name stays empty when no shipping company matches, so later checks can test
                // for "" instead of null.
                String shippingCompanyName = "";
                String deliveryNumberString = null;
                ShippingCompany shippingCompany = (ShippingCompany)shippingCompanyRepository.find(entityIdentity);
                if(shippingCompany != null) {
                    shippingCompanyName = shippingCompany.getName();
                } else {
                    shippingCompanyName = "";
                }
                // Example: company "A" with tracking "123" gives "A, 123"; company "A" without
                // tracking gives "A"; an empty company name gives just the tracking number, which
                // may be null.
                if (trackingNumber != null || shippingCompanyName != null) {
                    if( shippingCompanyName != null && !shippingCompanyName.equals("")) {
                        if(trackingNumber != null && !trackingNumber.equals("")) {
                            deliveryNumberString = shippingCompanyName + ", " + trackingNumber;
                        } else {
                            deliveryNumberString = shippingCompanyName;
                        }
                    } else {
                        deliveryNumberString = trackingNumber;
                    }
                    createRow(table, ColumnDeliveryNumberAndShippingCompanyName, deliveryNumberString, BasicGroupId, BasicGroupName);
                }
                String url = null;
                if(shippingCompany != null) {
                    url = shippingCompany.getUrlTracking();

                    if(url != null) {
                        // The "{NUMER}" placeholder is replaced by the tracking number; with no
                        // tracking number the template is shown unchanged. The URL row depends
                        // only on the company having a tracking URL.
                        if(url.contains("{NUMER}") && trackingNumber != null) {
                            url = url.replace("{NUMER}", trackingNumber);
                        }

                        createRow(table, ColumnUrlName, url, BasicGroupId, BasicGroupName);
                    }
                }
            }

            Integer stateId = document.getStatus();
            // A null status or the KDocumentNotExists value is replaced by 5 before the name
            // lookup.
            if (stateId == null || stateId.compareTo(DocumentStatus.KDocumentNotExists.getValue()) == 0)
                stateId = 5;
            // The status row is added only when the lookup gives a non-empty name.
            if (DocumentStatus.getStatusName(stateId) != null && !Objects.equals(DocumentStatus.getStatusName(stateId), ""))
                createRow(table, ColumnStatusName, DocumentStatus.getStatusName(stateId), BasicGroupId, BasicGroupName);

            String columnIssueDateName ="";


            // The issue-date label depends on type: "Data wydania" for Wz, "Data wykonania usługi"
            // for Su, and "Data wystawienia" for all others.
            switch (documentType) {

                case Wz:
                    columnIssueDateName = "Data wydania";
                    break;
                case Su:
                    columnIssueDateName = "Data wykonania usługi";
                    break;
                default:
                    columnIssueDateName = "Data wystawienia";
                    break;
            }

            // Every document gets the issue-date row, formatted with the "DSD" pattern.
            createRow(table,columnIssueDateName, ValueFormatter.formatDateValue(document.getIssueDate(), "DSD"), BasicGroupId, BasicGroupName);


            // Invoices and receipts also get the issue place, payment form, payment date and
            // receiving contact; missing ids become -1 and unmatched lookups give empty strings.
            if (documentType == DocumentType.Faktura || documentType == DocumentType.Paragon) {
                createRow(table, ColumnIssuePlaceName, (document.getIssuePlace() == null ? "" : document.getIssuePlace()), BasicGroupId, BasicGroupName);
                int idPaymentForm = document.getPaymentFormId() == null ? -1 : document.getPaymentFormId();
                PaymentForm paymentForm = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, idPaymentForm);
                String paymentFormString = (paymentForm != null) ? paymentForm.getName() : "";
                createRow(table, ColumnPaymentFormName, paymentFormString, BasicGroupId, BasicGroupName);
                createRow(table, ColumnPaymentDateName, ValueFormatter.formatDateValue(document.getPaymentDate(), "DSD"), BasicGroupId, BasicGroupName);
                int idCustomerContact = document.getContactId() == null ? -1 : document.getContactId();
                CustomerContact customerContact = CustomerContact.find(idCustomerContact);
                // The contact is shown as last name, then first name, separated by a space.
                String customerContactString = (customerContact != null) ? customerContact.getLastName() + " " + customerContact.getFirstName() : "";
                createRow(table, ColumnContactName, customerContactString, BasicGroupId, BasicGroupName);
            }

            // A source document number is labelled as a trade document for Wz and Su, and as the
            // customer's order number for the two order types.
            switch (documentType) {
                case Wz:
                case Su:
                    if (document.getSourceDocNumber() != null && !Objects.equals(document.getSourceDocNumber(), "")) {
                        createRow(table, ColumnTradeDocumentName, document.getSourceDocNumber(), BasicGroupId, BasicGroupName);
                    }
                    break;
                case ZamowienieOdb:
                case ZamowienieDost:
                    if (document.getSourceDocNumber() != null && !Objects.equals(document.getSourceDocNumber(), "")) {
                        createRow(table, ColumnSourceDocNumberName, document.getSourceDocNumber(), BasicGroupId, BasicGroupName);
                    }
                    String completionString;
                    // The completion-date row appears only when formatting gives a non-empty
                    // string; the case then falls through into default, which only breaks.
                    completionString = ValueFormatter.formatDateValue(document.getCompletionDate(), "DSD");
                    if ( completionString != null && !Objects.equals(completionString, "")) {
                        createRow(table, ColumnCompletionDateName, completionString, BasicGroupId, BasicGroupName);
                    }
                default:
                    break;
            }

            // Remarks and technical remarks each appear only when non-empty.
            if (document.getRemarks() != null && !Objects.equals(document.getRemarks(), "")) {
                createRow(table, ColumnRemarksName, document.getRemarks(), BasicGroupId, BasicGroupName);
            }
            if (document.getTechRemarks() != null && !Objects.equals(document.getTechRemarks(), "")) {
                createRow(table, "Uwagi techniczne", document.getTechRemarks(), BasicGroupId, BasicGroupName);
            }

            // getThumbnail is called with true for the receiving side and false for the issuing
            // side.
            AttributeValueBinarySignatureRepository attributeValueBinarySignatureRepository = new AttributeValueBinarySignatureRepository(null);
            //Sprawdzanie czy dokument jest podpisany przez stronę odbierającą
            byte[] thumbnailCustomer = attributeValueBinarySignatureRepository.getThumbnail(document.getDocumentId(), true);
            // The signature counts as given when the document's file entity exists and is not
            // Deleted, or when a stored thumbnail exists and the file is absent or not Deleted; a
            // file marked Deleted hides the row even if a thumbnail exists.
            if ((document.getSignatureCustomerFile() != null && document.getSignatureCustomerFile().getState() != EntityState.Deleted) || (thumbnailCustomer != null && (document.getSignatureCustomerFile() == null || document.getSignatureCustomerFile().getState() != EntityState.Deleted))) //Rekord dodany podczas podpisu lub usunięty
                createRow(table, "Podpis strony odbierającej", "Złożony", BasicGroupId, BasicGroupName);

            //Sprawdzanie czy dokument jest podpisany przez stronę wystawiającą
            byte[] thumbnailThisUser = attributeValueBinarySignatureRepository.getThumbnail(document.getDocumentId(), false);
            // The issuing side follows the same rule, using the user signature file and the
            // thumbnail fetched with false.
            if ((document.getSignatureUserFile() != null && document.getSignatureUserFile().getState() != EntityState.Deleted) || (thumbnailThisUser != null && (document.getSignatureUserFile() == null || document.getSignatureUserFile().getState() != EntityState.Deleted)))  //Rekord dodany podczas podpisu lub usunięty
                createRow(table, "Podpis strony wystawiającej", "Złożony", BasicGroupId, BasicGroupName);

            // The caller's specification is attached to the result; the table itself carries only
            // the rows built above.
            Data data = new Data(table);
            data.setSpecification(dataSpecification);

            return data;
        } else {
            // The message is translated through Dictionary with the Error context before being
            // thrown.
            LibraryException libraryException = new LibraryException(
                    Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff",
                            "Nie odnaleziono encji Document w żądanych danych", ContextType.Error));

            throw libraryException;
        }
    }
}
