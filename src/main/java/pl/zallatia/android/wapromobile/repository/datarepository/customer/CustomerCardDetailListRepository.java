/*
 * Builds a grouped label/value table that describes one customer on a detail card. getData takes
 * the Customer from the request data and resolves classification and price-group names through
 * CachedDictionaryManager. It turns flags and codes into display text and adds rows in three
 * groups: basic data, remarks, and extra attribute fields. canShowItem filters the attribute rows
 * by checking a read access definition for each attribute sequence. The finished table is wrapped
 * in Data together with the caller's specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerAttributes;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerClassification;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroup;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class CustomerCardDetailListRepository  extends BaseListDbDataRepository {

    /**
     * Group ids and names passed to createRow; ids 1, 2 and 3 keep basic data, remarks and extra
     * fields in separate groups.
     */
    private static final String _basicGroupName = "Dane podstawowe";
    private static final int _basicGroupId = 1;

    private static final String _remarksGroupName = "Uwagi";
    private static final int _remarksGroupId = 2;

    private static final String _attributesGroupName = "Pola dodatkowe";
    private static final int _attributesGroupId = 3;

    /**
     * Row labels shown next to each value; each is passed as the label argument of createRow.
     */
    private static final String ColumnFullNameName = "Pełna nazwa";
    private static final String ColumnClassificationNameName = "Klasyfikacja";
    private static final String ColumnPriceGroupName = "Grupa cenowa";
    private static final String ColumnNipName = "NIP";
    private static final String ColumnPeselName = "PESEL";
    private static final String ColumnRegonName = "REGON";
    private static final String ColumnTaxPayerName = "Podlega ewidencji";
    private static final String ColumnCountryCodeName = "Kod kraju";
    private static final String ColumnRecipientSupplierName="Typ";
    private static final String ColumnSystemName = "Numer kontrahenta";
    private static final String ColumnInPromotion = "Czy uczestniczy w promocji";

    private static final String ColumnDistinguishFeatName = "Wyróżnik";
    private static final String ColumnRemarksName = "Uwagi";
    private static final String ColumnShowWarningName = "Pokazuj ostrzeżenie przy wyborze";
    private static final String ColumnWarningName = "Tekst ostrzeżenia";


    /**
     * Fixed display texts written into rows; they are shown to the user, not matched against
     * stored data.
     */
    private static final String TaxPayerPeselValue = "PESEL";
    private static final String TaxPayerNipValue = "NIP";
    private static final String RecipientValue = "Odbiorca";
    private static final String SupplierValue = "Dostawca";



    public CustomerCardDetailListRepository(RepositoryIdentity identity){
        setIdentity(identity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData data, DataSpecification dataSpecification) throws Exception {
        // Forwards with null sort and filter managers; the five-argument version builds the table
        // without reading either.
        return getData(clientRequestInfo, data,dataSpecification,null,null);
    }


    /**
     * Pobiera dane.
     *
     * @param clientRequestInfo      Identyfikator.
     * @param entityData             Reprezentacja danych.
     * @param dataSpecification      Specyfikacja danych.
     * @param sortManager            Menegdżer do sortowania danych.
     * @param filterManager          Menegdżer do filtrowania danych.
     * @return Odpowiedź metody repozytorium.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {

        // Entity descriptors used as keys to pick the customer, and later its attribute set, out
        // of the request data.
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        Entity attributeEntity = new Entity(EntityType.CustomerAttributes.getValue());
        Customer customer=(Customer)entityData.getFirstElement(customerEntity);

        // A missing customer is an error because every row below reads from it; the message is
        // translated through Dictionary with a fixed key and Polish fallback text.
        if(customer == null)
            throw new LibraryException(
                Dictionary.getInstance().translate(
                    "c3bd0b33-3909-4d4c-bea6-862934925aff",
                            "Nie odnaleziono encji Customer w żądanych danych",
                            ContextType.Error));

        DataTable dataTable = new DataTable();
        // createColumns from the base class sets the column layout that every createRow call below
        // fills.
        dataTable.loadColumns(createColumns());

        String classificationName = null;
        String groupName = null;



        // Classification is optional: with no id, or no cached entry for it, its row is still
        // created with a null value.
        if(customer.getClassificationId() != null){
            CustomerClassification classification =
                    (CustomerClassification)CachedDictionaryManager.getInstance().getDictionaryElement
                            (EntityType.CustomerClassification, customer.getClassificationId());

            if(classification != null)
                classificationName = classification.getName();
        }


        // The price group lookup runs even when the group id is null; a null result only leaves
        // groupName null.
        CustomerGroup group = (CustomerGroup) CachedDictionaryManager.getInstance().getDictionaryElement
                (EntityType.CustomerGroup,customer.getGroupId());

        if(group != null)
            groupName = group.getName();

        String recipientText = customer.isRecipient() ? RecipientValue : "";

        // Joins the two flags: both set gives "Odbiorca, Dostawca", only supplier gives "Dostawca"
        // with no leading comma, and neither gives an empty string.
        String recipientSupplierText = recipientText + (customer.isSupplier() ?
                ((recipientText.length() > 0 ? ", " : "") + SupplierValue) : "");

        Integer tempTaxPayer = customer.getTaxPayer();

        // A null tax payer is treated as 0, so only the value 1 shows NIP; 0, 2 or null all show
        // PESEL.
        String taxPayerText = (((tempTaxPayer == null ? 0 : customer.getTaxPayer()) == 1) ? TaxPayerNipValue : TaxPayerPeselValue);

        // Boolean flags become Tak or Nie text for display.
        String showFlashText = (customer.isShowWarning().booleanValue()?"Tak":"Nie");

        String inPromotion = (customer.isInPromotion().booleanValue()?"Tak":"Nie");



        // Rows are appended in display order; the NIP, PESEL and REGON rows are added even when
        // those values are null.
        createRow(dataTable, ColumnFullNameName, customer.getFullName(), _basicGroupId, _basicGroupName);
        createRow(dataTable, ColumnClassificationNameName, classificationName, _basicGroupId, _basicGroupName);
        createRow(dataTable, ColumnPriceGroupName, groupName, _basicGroupId, _basicGroupName);
        createRow(dataTable, ColumnNipName, customer.getNip(), _basicGroupId, _basicGroupName);
        createRow(dataTable, ColumnPeselName, customer.getPesel(), _basicGroupId, _basicGroupName);
        createRow(dataTable,ColumnRegonName,customer.getRegon(),_basicGroupId,_basicGroupName);
        // The country code row is skipped only for null; an empty string still produces a row.
        if(customer.getCountryCode()!=null) {

            createRow(dataTable, ColumnCountryCodeName,
                    customer.getCountryCode(),
                    _basicGroupId,
                    _basicGroupName);
        }
        createRow(dataTable,
                ColumnRecipientSupplierName,
                recipientSupplierText,
                _basicGroupId,
                _basicGroupName);

            createRow(dataTable,
                    ColumnTaxPayerName,
                    taxPayerText,
                    _basicGroupId,
                    _basicGroupName);
            createRow(dataTable,
                    ColumnSystemName,
                    customer.getSystemId(),
                    _basicGroupId,
                    _basicGroupName);

            createRow(dataTable,
                    ColumnInPromotion,
                    inPromotion,
                    _basicGroupId,
                    _basicGroupName);

        // Remarks group: distinguishing feature, remarks, the warning flag and the warning text,
        // the last of which is added whatever the flag says.
        createRow(dataTable,
                ColumnDistinguishFeatName,
                customer.getDistinguishFeat(),
                _remarksGroupId,
                _remarksGroupName);

        createRow(dataTable,
                ColumnRemarksName,
                customer.getRemarks(),
                _remarksGroupId,
                _remarksGroupName);

        createRow(dataTable,
                ColumnShowWarningName,
                showFlashText,
                _remarksGroupId,
                _remarksGroupName);

            createRow(dataTable,
                    ColumnWarningName,
                    customer.getWarning(),
                    _remarksGroupId,
                    _remarksGroupName);




        // Attributes already present in the request data take priority. Only when they are absent,
        // and the customer has an id, are they loaded with CustomerAttributes.find, so a customer
        // without an id gets no attribute rows.
        CustomerAttributes attributes = (CustomerAttributes)entityData.getFirstElement(attributeEntity);

        if(attributes == null){
            if ( customer.getCustomerId() != null )
                attributes = CustomerAttributes.find(customer.getCustomerId());
        }

        if(attributes != null){
            for(int i = 0; i < attributes.getSize(); i++){

                // Visibility is checked by the attribute's sequence, not its loop index, so hidden
                // fields drop out without shifting the labels of the rest.
                if ( canShowItem( attributes.getSequence(i) ) ) {

                    // Unnamed attributes get a generated label; for example, sequence 4 becomes
                    // Pole4.
                    String labelName = attributes.getName(i) != null? attributes.getName(i) : "Pole" + attributes.getSequence(i);

                    String attrVal = attributes.getValue(i);
                    // Only a non-empty Hyperlink value gets a clickable row, with action id -1 and
                    // the value itself as the URL argument. Empty links and all other types become
                    // a plain row.
                    if ( attrVal != null && attrVal.length() > 0 && attributes.getAttributeType(i) == AttributeType.Hyperlink )
                        createRow(dataTable,
                            labelName,
                            attrVal,
                            _attributesGroupId, _attributesGroupName ,
                            -1, AttributeListClickAction.ShowUrlWithoutCheck, attrVal);
                    else
                        createRow(dataTable,
                            labelName,
                            attrVal,
                            _attributesGroupId,
                            _attributesGroupName);
                }
            }
        }

        // Wraps the table with the caller's specification, which is returned unchanged alongside
        // the rows.
        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);

        return data;

    }

    /**
     * Sequences 1 to 10 map to access codes 101 to 110; for example, sequence 3 checks
     * AccessCode.getType(103). Any sequence outside that range is hidden without a lookup.
     */
    private boolean canShowItem(int sequence) throws Exception {
        if ( sequence < 1 || sequence > 10 )
            return false;

        AccessCode access = AccessCode.getType( 100 + sequence );
        // A new AccessDefinitionRepository is created for every attribute checked, and the check
        // asks for the KOdczyt range with null for the last two arguments.
        AccessDefinitionRepository repository = new AccessDefinitionRepository( null );

        return repository.CheckAccessDefinition( access, AccessRange.KOdczyt, null, null );
    }
}
