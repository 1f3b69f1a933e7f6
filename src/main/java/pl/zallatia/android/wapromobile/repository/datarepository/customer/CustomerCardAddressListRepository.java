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
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.CountryRegion;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

/**
 * Address section of the customer card: the address, and the e-mail and web page, which open on
 * click.
 */
public class CustomerCardAddressListRepository extends BaseListDbDataRepository
{
	private static final String GroupName = "Adres";
	private static final int GroupId = 1;

	private static final int EmailActionId = 301;
	private static final int HomepageActionId = 302;

	public CustomerCardAddressListRepository(RepositoryIdentity identity)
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
		Customer customer = (Customer) entityData.getFirstElement(new Entity(EntityType.Customer.getValue()));
		if (customer == null)
			throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff",
					"Nie odnaleziono encji Customer w żądanych danych", ContextType.Error));

		DataTable dataTable = new DataTable();
		dataTable.loadColumns(createColumns());

		String regionName = null;
		if (customer.getRegionId() != null)
		{
			CountryRegion region = (CountryRegion) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.CountryRegion, customer.getRegionId());
			if (region != null)
				regionName = region.getName();
		}

		createRow(dataTable, "Kod kraju", customer.getCountryCode(), GroupId, GroupName);
		createRow(dataTable, "Województwo", regionName, GroupId, GroupName);
		createRow(dataTable, "Kod pocztowy", customer.getPostalCode(), GroupId, GroupName);
		createRow(dataTable, "Miejscowość", customer.getCity(), GroupId, GroupName);
		createRow(dataTable, "Ulica", customer.getStreet(), GroupId, GroupName);
		createRow(dataTable, "Numer lokalu", customer.getLocumNumber(), GroupId, GroupName);

		String email = customer.getEmail();
		if (email != null && email.length() > 0)
			createRow(dataTable, "Email", email, GroupId, GroupName, EmailActionId, AttributeListClickAction.SendEmail, email);
		else
			createRow(dataTable, "Email", email, GroupId, GroupName);

		String homepage = customer.getHomepage();
		if (homepage != null && homepage.length() > 0)
			createRow(dataTable, "Strona WWW", homepage, GroupId, GroupName, HomepageActionId, AttributeListClickAction.ShowUrl, homepage.trim());
		else
			createRow(dataTable, "Strona WWW", homepage, GroupId, GroupName);

		Data data = new Data(dataTable);
		data.setSpecification(dataSpecification);
		return data;
	}
}
