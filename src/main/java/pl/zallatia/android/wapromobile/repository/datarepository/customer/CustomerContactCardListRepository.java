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

import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

/**
 * Details of a contact person for its card; phone numbers dial and the e-mail opens on click.
 */
public class CustomerContactCardListRepository extends BaseListDbDataRepository
{
	private static final String GroupName = "Szczegóły";
	private static final int GroupId = 1;

	private static final int CallActionId = 300;
	private static final int EmailActionId = 301;

	public CustomerContactCardListRepository(RepositoryIdentity identity)
	{
		setIdentity(identity);
	}

	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception
	{
		return getData(clientRequestInfo, entityData, dataSpecification, null, null);
	}

	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification,
			SortManager sortManager, FilterManager filterManager) throws Exception
	{
		CustomerContact contact = (CustomerContact) entityData.getFirstElement(new Entity(EntityType.CustomerContact.getValue()));
		if (contact == null)
			throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff",
					"Nie odnaleziono encji CustomerContact w żądanych danych", ContextType.Error));

		DataTable dataTable = new DataTable();
		dataTable.loadColumns(createColumns());

		createRow(dataTable, "Imię", contact.getFirstName(), GroupId, GroupName);
		createRow(dataTable, "Nazwisko", contact.getLastName(), GroupId, GroupName);
		createRow(dataTable, "Stanowisko", contact.getPosition(), GroupId, GroupName);
		createActionRow(dataTable, "Telefon", contact.getPhoneNo(), CallActionId, AttributeListClickAction.Call);
		createActionRow(dataTable, "Telefon komórkowy", contact.getCellPhoneNo(), CallActionId, AttributeListClickAction.Call);
		createRow(dataTable, "Faks", contact.getFax(), GroupId, GroupName);
		createActionRow(dataTable, "Email", contact.getEmail(), EmailActionId, AttributeListClickAction.SendEmail);
		createRow(dataTable, "Uwagi", contact.getRemarks(), GroupId, GroupName);
		createRow(dataTable, "Domyślny", Boolean.TRUE.equals(contact.isDefault()) ? "Tak" : "Nie", GroupId, GroupName);

		Data data = new Data(dataTable);
		data.setSpecification(dataSpecification);
		return data;
	}

	/**
	 * An empty value gets a plain row.
	 */
	private void createActionRow(DataTable dataTable, String label, String value, int actionId, AttributeListClickAction action)
	{
		if (value != null && value.length() > 0)
			createRow(dataTable, label, value, GroupId, GroupName, actionId, action, value);
		else
			createRow(dataTable, label, value, GroupId, GroupName);
	}
}
