/*
 * Holds a payment form's id, name and receivables term, and finds forms by id in the cached
 * dictionary.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;

/**
 * Payment form (dbo_PaymentForm row) with its default receivables term in days.
 */
public class PaymentForm extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.PaymentForm.getValue());

	private Integer _paymentFormId;
	private String _name;
	/**
	 * May be null; getTermReceivables returns it unchanged, so callers must handle null.
	 */
	private Integer _termReceivables;

	public PaymentForm(Integer paymentFormId, String name, Integer termReceivables)
	{
		super(_entity);
		// The identity key PaymentFormId carries the same id that find uses against the cache.
		super.setIdentity(new EntityIdentity("PaymentFormId", paymentFormId));
		this._paymentFormId = paymentFormId;
		this._name = name;
		this._termReceivables = termReceivables;
	}

	public Integer getPaymentFormId()
	{
		return _paymentFormId;
	}

	public String getName()
	{
		return _name;
	}

	public Integer getTermReceivables()
	{
		return _termReceivables;
	}

	/**
	 * The form from the cached dictionary, or null for a null or unknown id.
	 */
	public static PaymentForm find(Integer paymentFormId)
	{
		if (paymentFormId == null)
			return null;
		// The null guard keeps a null id away from the cache; the cast requires that elements
		// stored under EntityType.PaymentForm are PaymentForm objects.
		return (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, paymentFormId);
	}

}
