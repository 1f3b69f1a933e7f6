/*
 * Builds a label/value table of a customer's tax-registration checks for a card view. getData
 * reads the Customer from the request data and fills a first group with the EU VAT (VIES) status,
 * VAT number and query date. When the RegonCustomerIntegration parameter equals 1, it adds a
 * second group with the GUS active-VAT status, the action taken and the related dates. Status
 * codes and action letters are turned into fixed Polish text, and most optional values drop their
 * row when empty.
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

import java.util.Objects;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

/**
 * Repozytorium sprawdzeń kontrahenta (VAT UE, czynny VAT w GUS).
 */

public class CustomerCardVerificationsListRepository extends BaseListDbDataRepository {
    /**
     * Group 1 id, name and row labels for the EU VAT section.
     */
    private final String _vatGroupName = "Kontrahent UE";
    private final int _vatGroupId = 1;
    private final String _columnStatusVIESName = "Status";
    private final String _columnNumberVATName = "Numer VAT";
    private final String _columnAskDateName = "Data zapytania";

    /**
     * Group 2 id, name and row labels for the GUS section; the group id decides which section each
     * row lands in.
     */
    private final String _gusGroupName = "VAT czynny w GUS";
    private final int _gusGroupId = 2;
    private final String _gusStatus = "Status";
    private final String _gusAction = "Działanie";
    private final String _gusInfoUpdated = "Data pobrania";
    private final String _gusDateBegin = "Data rozp. dział.";
    private final String _gusDateEnd = "Data zak. dział.";

    public CustomerCardVerificationsListRepository(RepositoryIdentity identity)
    {
        setIdentity(identity);
    }

    /**
     * Pobiera dane.
     *
     * @param clientRequestInfo Identyfikator.
     * @param entityData        Reprezentacja danych.
     * @param dataSpecification Specyfikacja danych.
     * @return Odpowiedź metody repozytorium.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        // Forwards with null sort and filter managers, which the full version does not use.
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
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
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        Customer customer = (Customer) entityData.getFirstElement(customerEntity);

        // Raises the same translated error for a missing customer, since every row depends on it.
        if (customer == null)
            throw new LibraryException(
                    Dictionary.getInstance().translate(
                            "c3bd0b33-3909-4d4c-bea6-862934925aff",
                            "Nie odnaleziono encji Customer w żądanych danych",
                            ContextType.Error));

        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        //VAT UE
        String active = "Nie aktywny";
        // Only VIES status 1 shows as active; any other code keeps the inactive default. The
        // status row is written in every case.
        if(customer.getViesStatus() == 1)
            active = "Aktywny";

        createRow(dataTable, _columnStatusVIESName, active, _vatGroupId, _vatGroupName);

        // The VAT number row needs both the country code and the NIP to be non-null and non-empty;
        // its text is the country code, a space, then getNipl().
        if (customer.getCountryCode() != null && !Objects.equals(customer.getCountryCode(), "") && customer.getNip() != null && !Objects.equals(customer.getNip(), ""))
            createRow(dataTable, _columnNumberVATName, (customer.getCountryCode() + " " + customer.getNipl()), _vatGroupId, _vatGroupName);

        // Without a stored check date, the row shows a fixed no-data text instead of being
        // dropped.
        String data = "Brak danych z systemu VIES";
        if(customer.getViesCheckDate() != null && !Objects.equals(customer.getViesCheckDate(), ""))
            data = customer.getViesCheckDate();

        createRow(dataTable, _columnAskDateName, data, _vatGroupId, _vatGroupName);

        //VAT GUS
        boolean isActiveVATGUSIntegration = ParameterManager.getInteger(ParameterType.RegonCustomerIntegration, 1) == 1;

        // The GUS group appears only when the integration parameter reads 1; otherwise the table
        // holds just the VIES group.
        if(isActiveVATGUSIntegration) {

            String gusStatus = "Brak danych";

            // Status 1 and status 2 get their own text; 0 or any other code keeps the no-data
            // default.
            if (customer.getGusStatus() == 1)
                gusStatus = "Aktywny";

            if (customer.getGusStatus() == 2)
                gusStatus = "Wpis wykreślony";

            createRow(dataTable, _gusStatus, gusStatus, _gusGroupId, _gusGroupName);

            // Status 0 stops after the status row. Any non-zero code, including an unknown one
            // such as 3, also adds the action row and the date rows.
            if (customer.getGusStatus() != 0) {
                String gusAction = "Brak danych";

                // Action letters U and A map to text; null or any other letter shows the no-data
                // default.
                if (customer.getGusAction() != null && Objects.equals(customer.getGusAction(), "U"))
                    gusAction = "Ustawiono";

                if (customer.getGusAction() != null && Objects.equals(customer.getGusAction(), "A"))
                    gusAction = "Anulowano przez użytkownika";

                createRow(dataTable, _gusAction, gusAction, _gusGroupId, _gusGroupName);

                // Each date row is added only when its value is non-null and non-empty, so the
                // group may end right after the action row.
                if (customer.getGusCheckDate() != null && !Objects.equals(customer.getGusCheckDate(), ""))
                    createRow(dataTable, _gusInfoUpdated, customer.getGusCheckDate(), _gusGroupId, _gusGroupName);

                if (customer.getGusDateBegin() != null && !Objects.equals(customer.getGusDateBegin(), ""))
                    createRow(dataTable, _gusDateBegin, customer.getGusDateBegin(), _gusGroupId, _gusGroupName);

                if (customer.getGusDateEnd() != null && !Objects.equals(customer.getGusDateEnd(), ""))
                    createRow(dataTable, _gusDateEnd, customer.getGusDateEnd(), _gusGroupId, _gusGroupName);
            }
        }

        // Named wrappedData because the local variable data already holds the query date text.
        Data wrappedData = new Data(dataTable);
        wrappedData.setSpecification(dataSpecification);

        return wrappedData;
    }
}
