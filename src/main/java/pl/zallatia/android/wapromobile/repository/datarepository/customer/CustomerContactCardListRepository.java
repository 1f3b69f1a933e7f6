/*
 * Builds the details card of one contact person. Plain fields become ordinary rows. The two phone
 * numbers and the e-mail become action rows whose click argument is the same value that is shown.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataTable;

import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;

/**
 * Details of a contact person for its card; phone numbers dial and the e-mail opens on click.
 */
public class CustomerContactCardListRepository extends BaseCardListRepository<CustomerContact>
{
	/**
	 * The office phone and the mobile share one call action id. The handler tells them apart only
	 * by the number it is given.
	 */
	private static final int CallActionId = 300;
	private static final int EmailActionId = 301;

	public CustomerContactCardListRepository(RepositoryIdentity identity)
	{
		super(identity, EntityType.CustomerContact, "Szczegóły");
	}

	@Override
	protected void fillRows(DataTable dataTable, CustomerContact contact)
	{
		addRow(dataTable, "Imię", contact.getFirstName());
		addRow(dataTable, "Nazwisko", contact.getLastName());
		addRow(dataTable, "Stanowisko", contact.getPosition());
		// getPhoneNo is passed twice, once as the shown text and once as the number the Call
		// action dials.
		addActionRow(dataTable, "Telefon", contact.getPhoneNo(), CallActionId, AttributeListClickAction.Call, contact.getPhoneNo());
		addActionRow(dataTable, "Telefon komórkowy", contact.getCellPhoneNo(), CallActionId, AttributeListClickAction.Call, contact.getCellPhoneNo());
		addRow(dataTable, "Faks", contact.getFax());
		addActionRow(dataTable, "Email", contact.getEmail(), EmailActionId, AttributeListClickAction.SendEmail, contact.getEmail());
		addRow(dataTable, "Uwagi", contact.getRemarks());
		addRow(dataTable, "Domyślny", yesNo(contact.isDefault()));
	}
}
