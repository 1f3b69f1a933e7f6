/*
 * Read-only view of a target row: the constructor sets every field and an identity keyed by
 * TargetId, and nothing changes them afterwards. The static find looks a target up by that same
 * key through TargetRepository.
 */
package pl.zallatia.android.wapromobile.entity.target;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.report.TargetRepository;

/**
 * A sales target of the user for a period (dbo_Target row): the value to reach and the value
 * reached so far.
 */
public class Target extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.Target.getValue());

	private Integer _targetId;
	private String _name;
	private BigDecimal _targetValue;
	private BigDecimal _currentValue;
	private Date _dateFrom;
	private Date _dateTo;

	public Target(Integer targetId, String name, BigDecimal targetValue, BigDecimal currentValue, Date dateFrom, Date dateTo)
	{
		super(_entity);
		super.setIdentity(new EntityIdentity("TargetId", targetId));
		_targetId = targetId;
		_name = name;
		_targetValue = targetValue;
		_currentValue = currentValue;
		_dateFrom = dateFrom;
		_dateTo = dateTo;
	}

	public String getName()
	{
		return _name;
	}

	public Date getDateFrom()
	{
		return _dateFrom;
	}

	public Date getDateTo()
	{
		return _dateTo;
	}

	public static Target find(Integer targetId) throws Exception
	{
		// The identity built here uses the same key name, TargetId, as the constructor; the cast
		// passes a null result through as null and fails on any other type.
		return (Target) new TargetRepository(null).find(new EntityIdentity("TargetId", targetId));
	}
}
