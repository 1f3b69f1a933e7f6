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

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBlockade;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

/**
 * Lock section of the customer card: the sale lock (in the words of the edit wizard) and the
 * warehouse lock.
 */
public class CustomerCardBlockadeListRepository extends BaseListDbDataRepository
{
	private static final String GroupName = "Blokady";
	private static final int GroupId = 1;

	public CustomerCardBlockadeListRepository(RepositoryIdentity identity)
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

		createRow(dataTable, "Blokada sprzedaży", saleLockText(CustomerBlockade.getCustomerBlockade(customer.getSaleLock())), GroupId, GroupName);
		createRow(dataTable, "Blokada magazynowa", Boolean.TRUE.equals(customer.isWarehouseLock()) ? "Tak" : "Nie", GroupId, GroupName);

		Data data = new Data(dataTable);
		data.setSpecification(dataSpecification);
		return data;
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
			default:
				return "nie blokuj";
		}
	}
}
