/*
 * Lists every delivery address found in the request data as consecutive groups of label/value
 * rows. getData walks the DeliveryAddress elements and gives each one the next group id under a
 * shared group name. Country, postal code, city and street are always written, optional fields
 * only when non-empty, and a default flag comes last. Phone and email rows carry click actions for
 * calling and sending mail, and the table is wrapped in Data with the caller's specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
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

import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class DeliveryAddressListRepository extends BaseListDbDataRepository {

    /**
     * All addresses share one group name; they are told apart only by group id.
     */
    private static final String GroupName = "Szczegóły";
    /**
     * Group id counter, raised before each address is written, so the first address on a fresh
     * repository gets id 1.
     */
    private int _groupId = 0;

    public DeliveryAddressListRepository(RepositoryIdentity identity) {
        setIdentity(identity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData dataToLoad, DataSpecification dataSpecification) throws Exception {
        // Forwards with null sort and filter managers, which the full version does not read.
        return getData(clientRequestInfo, dataToLoad, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData dataToLoad, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {
        // tworzymy tabelę
        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        Entity addressesEntity = new Entity(EntityType.DeliveryAddress.getValue());

        DeliveryAddress deliveryAddress = null;
        boolean defaultStateNo = false;
        String wasDefaultDeliveryAddress = "Tak";

        // Iterates in list order; with no addresses, the table keeps its columns but has no rows.
        for(IEntityElement element : dataToLoad.getEntityElementList(addressesEntity)){
            deliveryAddress = (DeliveryAddress)element;

            // A null element in the list aborts the whole call with a translated error rather than
            // skipping that address.
            if(deliveryAddress == null)
                throw new LibraryException(
                        Dictionary.getInstance().translate(
                                "c3bd0b33-3909-4d4c-bea6-862934925aff",
                                "Nie odnaleziono encji DeliveryAddress w żądanych danych",
                                ContextType.Error));

            _groupId++;
            // isDefault returns an int; only 1 shows Tak, and any other value shows Nie.
            defaultStateNo = deliveryAddress.isDefault() == 1;
            wasDefaultDeliveryAddress = defaultStateNo? "Tak" : "Nie";

            // These four rows are written even when the value is null or empty.
            createRow(dataTable, "Kod kraju: ", deliveryAddress.getCountryCode(), _groupId, GroupName);
            createRow(dataTable, "Kod pocztowy: ", deliveryAddress.getPostalCode(), _groupId, GroupName);
            createRow(dataTable, "Miasto: ", deliveryAddress.getCity(), _groupId, GroupName);
            createRow(dataTable, "Ulica: ", deliveryAddress.getStreet(), _groupId, GroupName);
            // Optional fields are written only when they are non-null and non-empty.
            if (deliveryAddress.getLocumNumber() != null && !Objects.equals(deliveryAddress.getLocumNumber(), ""))
                createRow(dataTable, "Numer lokalu: ", deliveryAddress.getLocumNumber(), _groupId, GroupName);
            if (deliveryAddress.getFirmName() != null && !Objects.equals(deliveryAddress.getFirmName(), ""))
                createRow(dataTable, "Nazwa firmy: ", deliveryAddress.getFirmName(), _groupId, GroupName);
            if (deliveryAddress.getFirstName() != null && !Objects.equals(deliveryAddress.getFirstName(), ""))
                createRow(dataTable, "Imię: ", deliveryAddress.getFirstName(), _groupId, GroupName);
            if (deliveryAddress.getLastName() != null && !Objects.equals(deliveryAddress.getLastName(), ""))
                createRow(dataTable, "Nazwisko", deliveryAddress.getLastName(), _groupId, GroupName);
            if (deliveryAddress.getPhoneNo() != null && !Objects.equals(deliveryAddress.getPhoneNo(), "")) {
                String phone = deliveryAddress.getPhoneNo();
                // Inside this branch the phone is non-empty, so the row gets action id 300 and the
                // Call action, with the number as the action argument.
                int actionId = phone == null ? -1 : 300;
                AttributeListClickAction action = (phone == null) || (phone.length() <= 0) ? AttributeListClickAction.NoAction : AttributeListClickAction.Call;

                createRow(dataTable, "Telefon: ", phone, _groupId, GroupName, actionId, action, phone);
            }

            String email = deliveryAddress.getEmail();
            if (email != null && !email.equals("")) {
                // Likewise, a non-empty email yields action id 301 and SendEmail, with the address
                // as the action argument.
                int epmailActionId = email == null? -1 : 301;
                 AttributeListClickAction action1 = (email == null) || (email.length() <= 0) ? AttributeListClickAction.NoAction : AttributeListClickAction.SendEmail;

                createRow(dataTable, "Email: ", email, _groupId, GroupName, epmailActionId, action1, email);
            }
            if (deliveryAddress.getRemarks() != null && !Objects.equals(deliveryAddress.getRemarks(), ""))
                createRow(dataTable, "Uwagi: ", deliveryAddress.getRemarks(), _groupId, GroupName);
            // The default flag closes each group, so it is the last row of every address.
            createRow(dataTable, "Domyślny: ", wasDefaultDeliveryAddress, _groupId, GroupName);
        }

        // Wraps the table with the caller's specification and returns it.
        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);

        return data;
    }
}
