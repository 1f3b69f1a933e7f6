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
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

/**
 * Details of a customer's bank account for its card.
 */
public class CustomerBankAccountCardListRepository extends BaseListDbDataRepository
{
	private static final String GroupName = "Szczegóły";
	private static final int GroupId = 1;

	public CustomerBankAccountCardListRepository(RepositoryIdentity identity)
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
		CustomerBankAccount account = (CustomerBankAccount) entityData.getFirstElement(new Entity(EntityType.CustomerBankAccount.getValue()));
		if (account == null)
			throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff",
					"Nie odnaleziono encji CustomerBankAccount w żądanych danych", ContextType.Error));

		DataTable dataTable = new DataTable();
		dataTable.loadColumns(createColumns());

		createRow(dataTable, "Nazwa banku", account.getBankName(), GroupId, GroupName);
		createRow(dataTable, "Numer banku", account.getBankNumber(), GroupId, GroupName);
		createRow(dataTable, "Numer rachunku", account.getAccountNumber(), GroupId, GroupName);
		createRow(dataTable, "Opis", account.getDescription(), GroupId, GroupName);
		createRow(dataTable, "Domyślny", Boolean.TRUE.equals(account.isDefault()) ? "Tak" : "Nie", GroupId, GroupName);

		Data data = new Data(dataTable);
		data.setSpecification(dataSpecification);
		return data;
	}
}
