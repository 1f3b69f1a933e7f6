/*
 * Builds the address section of a customer card. The region id is resolved to a name through the
 * cached dictionary before any row is added. The e-mail and web page rows are added with
 * addActionRow, which carries an action id, the click action and the value that action works on,
 * apart from the text shown.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataTable;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.CountryRegion;

/**
 * Address section of the customer card: the address, and the e-mail and web page, which open on
 * click.
 */
public class CustomerCardAddressListRepository extends BaseCardListRepository<Customer>
{
	/**
	 * The e-mail action id equals the one in the contact card, so a handler keyed on the id treats
	 * both alike.
	 */
	private static final int EmailActionId = 301;
	private static final int HomepageActionId = 302;

	public CustomerCardAddressListRepository(RepositoryIdentity identity)
	{
		super(identity, EntityType.Customer, "Adres");
	}

	@Override
	protected void fillRows(DataTable dataTable, Customer customer) throws Exception
	{
		String regionName = null;
		if (customer.getRegionId() != null)
		{
			// A region missing from the cache leaves regionName null, and so does a customer
			// without a region. Either way the row is still added, with a null value.
			CountryRegion region = (CountryRegion) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.CountryRegion, customer.getRegionId());
			if (region != null)
				regionName = region.getName();
		}

		addRow(dataTable, "Kod kraju", customer.getCountryCode());
		addRow(dataTable, "Województwo", regionName);
		addRow(dataTable, "Kod pocztowy", customer.getPostalCode());
		addRow(dataTable, "Miejscowość", customer.getCity());
		addRow(dataTable, "Ulica", customer.getStreet());
		addRow(dataTable, "Numer lokalu", customer.getLocumNumber());

		String email = customer.getEmail();
		addActionRow(dataTable, "Email", email, EmailActionId, AttributeListClickAction.SendEmail, email);

		String homepage = customer.getHomepage();
		// The shown text keeps the page as stored, while the URL action gets it trimmed. A null
		// page stays null for both.
		addActionRow(dataTable, "Strona WWW", homepage, HomepageActionId, AttributeListClickAction.ShowUrl, homepage == null ? null : homepage.trim());
	}
}
