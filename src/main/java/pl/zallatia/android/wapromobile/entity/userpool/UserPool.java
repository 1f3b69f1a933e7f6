/*
 * Holds one pool row for a user and a type, with the date it applies from and the next value. The
 * identity is composite, UserId plus Type, and is built once in the constructor; NextValue has no
 * setter.
 */
package pl.zallatia.android.wapromobile.entity.userpool;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * One dbo_UserPool row: from FromDate on, the next id of the given type (UserPoolType) for the
 * user is NextValue.
 */
public class UserPool extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.UserPool.getValue());

	private Integer _userId;
	private Integer _type;
	private Date _fromDate;
	private Integer _nextValue;

	public UserPool(Integer userId, Integer type, Date fromDate, Integer nextValue)
	{
		super(_entity);
		EntityIdentity identity = new EntityIdentity("UserId", userId);
		identity.addValue("Type", type);
		// setUserId and setType later change only the fields, while the identity keeps the pair
		// given here.
		super.setIdentity(identity);
		this._userId = userId;
		this._type = type;
		this._fromDate = fromDate;
		this._nextValue = nextValue;
	}

	public Integer getUserId()
	{
		return _userId;
	}

	public void setUserId(Integer userId)
	{
		this._userId = userId;
	}

	public Integer getType()
	{
		return _type;
	}

	public void setType(Integer type)
	{
		this._type = type;
	}

	public Date getFromDate()
	{
		return _fromDate;
	}

	public void setFromDate(Date fromDate)
	{
		this._fromDate = fromDate;
	}

	public Integer getNextValue()
	{
		return _nextValue;
	}
}
