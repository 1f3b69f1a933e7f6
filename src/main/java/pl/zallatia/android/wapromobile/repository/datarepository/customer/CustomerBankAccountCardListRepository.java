/*
 * Builds the rows of one customer bank account's details card. The constructor hands the base
 * class the entity type and the section caption, and fillRows adds one caption/value row per
 * field.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataTable;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;

/**
 * Details of a customer's bank account for its card.
 */
public class CustomerBankAccountCardListRepository extends BaseCardListRepository<CustomerBankAccount>
{
	public CustomerBankAccountCardListRepository(RepositoryIdentity identity)
	{
		// Rows are added in display order. The default flag goes through yesNo instead of showing
		// the raw boolean.
		super(identity, EntityType.CustomerBankAccount, "Szczegóły");
	}

	@Override
	protected void fillRows(DataTable dataTable, CustomerBankAccount account)
	{
		addRow(dataTable, "Nazwa banku", account.getBankName());
		addRow(dataTable, "Numer banku", account.getBankNumber());
		addRow(dataTable, "Numer rachunku", account.getAccountNumber());
		addRow(dataTable, "Opis", account.getDescription());
		addRow(dataTable, "Domyślny", yesNo(account.isDefault()));
	}
}
