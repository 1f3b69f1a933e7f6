package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import android.util.SparseArray;

import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads payment forms (dbo_PaymentForm).
 */
public class PaymentFormRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select PaymentFormId, Name, TermReceivables from dbo_PaymentForm";

	public PaymentFormRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	private PaymentForm createEntity(IDataReader reader) throws Exception
	{
		PaymentForm entity = new PaymentForm(reader.getInt32(reader.getOrdinal("PaymentFormId")),
				readText(reader, "Name"),
				readInteger(reader, "TermReceivables"));
		entity.setState(EntityState.Unchanged);
		return entity;
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		return findFirst(SelectQuery, identity, this::createEntity);
	}

	/**
	 * Dictionary rows come from the central system; nothing is written here.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	/**
	 * Every row keyed by its id, for the cached dictionary.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		return readCollection(SelectQuery + " order by Name", null, this::createEntity, PaymentForm::getPaymentFormId);
	}
}
