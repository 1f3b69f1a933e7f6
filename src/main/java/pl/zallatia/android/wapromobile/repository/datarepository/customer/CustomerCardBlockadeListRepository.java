/*
 * Builds the lock section of a customer card. The stored sale-lock value is mapped to a
 * CustomerBlockade and then to fixed Polish text. The warehouse flag is shown through yesNo.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataTable;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBlockade;

/**
 * Lock section of the customer card: the sale lock (in the words of the edit wizard) and the
 * warehouse lock.
 */
public class CustomerCardBlockadeListRepository extends BaseCardListRepository<Customer>
{
	public CustomerCardBlockadeListRepository(RepositoryIdentity identity)
	{
		super(identity, EntityType.Customer, "Blokady");
	}

	@Override
	protected void fillRows(DataTable dataTable, Customer customer)
	{
		// The raw value from getSaleLock is turned into a CustomerBlockade by getCustomerBlockade
		// before it is worded.
		addRow(dataTable, "Blokada sprzedaży", saleLockText(CustomerBlockade.getCustomerBlockade(customer.getSaleLock())));
		addRow(dataTable, "Blokada magazynowa", yesNo(customer.isWarehouseLock()));
	}

	private static String saleLockText(CustomerBlockade blockade)
	{
		switch (blockade)
		{
			case BlockAlways:
				return "blokuj";
			case BlockOverdue:
				return "blokuj dla przeterminowanych należności";
			case BlockOverdueLimit:
				return "blokuj dla przeterminowanych należności powyżej limitu";
			case BlockAllOverLimit:
				return "blokuj dla wszystkich należności powyżej limitu";
			case BlockAllOverLimitOrOverdue:
				return "blokuj dla wszystkich należności powyżej limitu lub przeterminowanych";
			// Every blockade without its own case, including any value added to the enum later,
			// reads as "nie blokuj".
			default:
				return "nie blokuj";
		}
	}
}
