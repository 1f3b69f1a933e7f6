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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

/**
 * Trade section of the customer card: payer, payment form and terms, discount, trade credit and
 * the overdue amount of the customer's unpaid bills.
 */
public class CustomerCardSaleListRepository extends BaseListDbDataRepository
{
	private static final String GroupName = "Dane handlowe";
	private static final int GroupId = 1;

	public CustomerCardSaleListRepository(RepositoryIdentity identity)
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

		// A customer paying for itself shows its own name.
		String payerName = customer.getName();
		if (customer.getPayerId() != null && !customer.getPayerId().equals(customer.getCustomerId()))
		{
			Customer payer = Customer.find(customer.getPayerId());
			payerName = payer != null ? payer.getName() : null;
		}

		String paymentFormName = null;
		if (customer.getDefPaymentFormId() != null)
		{
			PaymentForm paymentForm = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, customer.getDefPaymentFormId());
			if (paymentForm != null)
				paymentFormName = paymentForm.getName();
		}

		BigDecimal overdue = customer.getCustomerId() == null ? BigDecimal.ZERO : customer.calcOverdueWorth(new Date());

		createRow(dataTable, "Płatnik", payerName, GroupId, GroupName);
		createRow(dataTable, "Forma płatności", paymentFormName, GroupId, GroupName);
		createRow(dataTable, "Termin płatności należności (dni)", customer.getTermReceivables(), GroupId, GroupName);
		createRow(dataTable, "Termin płatności zobowiązań (dni)", customer.getTermLiabilities(), GroupId, GroupName);
		createRow(dataTable, "Rabat domyślny (%)", amount(customer.getDefDiscount()), GroupId, GroupName);
		createRow(dataTable, "Limit kupiecki", amount(customer.getTradeCredit()), GroupId, GroupName);
		createRow(dataTable, "Dopuszczalne opóźnienie (dni)", customer.getDaysDelay(), GroupId, GroupName);
		createRow(dataTable, "Należności przeterminowane", amount(overdue), GroupId, GroupName);

		Data data = new Data(dataTable);
		data.setSpecification(dataSpecification);
		return data;
	}

	private static String amount(BigDecimal value)
	{
		return (value == null ? BigDecimal.ZERO : value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
