/*
 * Read-only currency row. The constructor sets the id, symbol and rate and registers CurrencyId as
 * the identity, and only getters follow.
 */
package pl.zallatia.android.wapromobile.entity.currency;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Currency (dbo_Currency row): its symbol and the rate converting one unit into PLN.
 */
public class Currency extends BasePersistanceEntityElement
{
	/**
	 * Shared Entity for every Currency, tagged with the Currency entity type.
	 */
	private final static Entity _entity = new Entity(EntityType.Currency.getValue());

	private Integer _currencyId;
	private String _symbol;
	private BigDecimal _rate;

	public Currency(Integer currencyId, String symbol, BigDecimal rate)
	{
		super(_entity);
		super.setIdentity(new EntityIdentity("CurrencyId", currencyId));
		this._currencyId = currencyId;
		this._symbol = symbol;
		// The rate is stored as given; a null is not replaced.
		this._rate = rate;
	}

	public Integer getCurrencyId()
	{
		return _currencyId;
	}

	public String getSymbol()
	{
		return _symbol;
	}

	public BigDecimal getRate()
	{
		return _rate;
	}
}
