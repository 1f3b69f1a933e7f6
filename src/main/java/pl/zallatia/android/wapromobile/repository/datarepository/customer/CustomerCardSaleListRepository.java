/*
 * Builds the trade section of a customer card. It resolves the payer through Customer.find and the
 * default payment form through the cached dictionary. It computes the overdue amount as of now,
 * then adds the rows in display order. Money values pass through amount so they always show two
 * decimals.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataTable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;

/**
 * Trade section of the customer card: payer, payment form and terms, discount, trade credit and
 * the overdue amount of the customer's unpaid bills.
 */
public class CustomerCardSaleListRepository extends BaseCardListRepository<Customer>
{
	public CustomerCardSaleListRepository(RepositoryIdentity identity)
	{
		super(identity, EntityType.Customer, "Dane handlowe");
	}

	@Override
	protected void fillRows(DataTable dataTable, Customer customer) throws Exception
	{
		// A customer paying for itself shows its own name.
		String payerName = customer.getName();
		// A payer id pointing at a customer that Customer.find cannot load gives a null payer
		// name, not the customer's own.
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

		// A customer without an id, such as one not yet saved, shows zero overdue instead of being
		// queried.
		BigDecimal overdue = customer.getCustomerId() == null ? BigDecimal.ZERO : customer.calcOverdueWorth(new Date());

		addRow(dataTable, "Płatnik", payerName);
		addRow(dataTable, "Forma płatności", paymentFormName);
		addRow(dataTable, "Termin płatności należności (dni)", customer.getTermReceivables());
		addRow(dataTable, "Termin płatności zobowiązań (dni)", customer.getTermLiabilities());
		addRow(dataTable, "Rabat domyślny (%)", amount(customer.getDefDiscount()));
		addRow(dataTable, "Limit kupiecki", amount(customer.getTradeCredit()));
		addRow(dataTable, "Dopuszczalne opóźnienie (dni)", customer.getDaysDelay());
		addRow(dataTable, "Należności przeterminowane", amount(overdue));
	}

	/**
	 * A null amount reads as zero, and the value is rounded half up to two places. For example,
	 * 12.345 becomes "12.35" and null becomes "0.00". toPlainString keeps large or small values
	 * out of exponent notation.
	 */
	private static String amount(BigDecimal value)
	{
		return (value == null ? BigDecimal.ZERO : value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
