/*
 * Maps rows of dbo_PaymentForm to PaymentForm entities: the base repository gets the select, the "
 * order by Name" text and PaymentForm::getPaymentFormId as the key, and createEntity builds one
 * form per reader row.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.repository.datarepository.ReadOnlyDbEntityRepository;

/**
 * Reads payment forms (dbo_PaymentForm).
 */
public class PaymentFormRepository extends ReadOnlyDbEntityRepository<PaymentForm>
{
	/**
	 * createEntity reads these three columns by name, so each must stay in the select.
	 */
	private static final String SelectQuery = "select PaymentFormId, Name, TermReceivables from dbo_PaymentForm";

	public PaymentFormRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, SelectQuery, " order by Name", PaymentForm::getPaymentFormId);
	}

	@Override
	protected PaymentForm createEntity(IDataReader reader) throws Exception
	{
		PaymentForm entity = new PaymentForm(reader.getInt32(reader.getOrdinal("PaymentFormId")),
				readText(reader, "Name"),
				readInteger(reader, "TermReceivables"));
		// Marks the form as matching its stored row, so saving it does nothing.
		entity.setState(EntityState.Unchanged);
		return entity;
	}
}
