/*
 * Keeps one answer of a survey result: the answer id, a text value and an optional byte array.
 * Only setValue and setBinaryValue record a change, through the private modified(); the id setters
 * leave the state as it is.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityState;

import pl.zallatia.android.wapromobile.entity.BaseEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The value given to one answer in a survey result (dbo_SurveyResultDetail row); a photo answer
 * also keeps the picture. Stored with its SurveyResult.
 */
public class SurveyResultDetail extends BaseEntityElement
{
	private final static Entity _entity = new Entity(EntityType.SurveyResultDetail.getValue());

	private Integer _surveyResultId;
	private Integer _surveyAnswerId;
	private String _value;
	private byte[] _binaryValue;

	public SurveyResultDetail()
	{
		super(_entity);
		setState(EntityState.New);
	}

	public Integer getSurveyResultId()
	{
		return _surveyResultId;
	}

	public void setSurveyResultId(Integer surveyResultId)
	{
		_surveyResultId = surveyResultId;
	}

	public Integer getSurveyAnswerId()
	{
		return _surveyAnswerId;
	}

	public void setSurveyAnswerId(Integer surveyAnswerId)
	{
		_surveyAnswerId = surveyAnswerId;
	}

	public String getValue()
	{
		return _value;
	}

	public void setValue(String value)
	{
		_value = value;
		modified();
	}

	public byte[] getBinaryValue()
	{
		return _binaryValue;
	}

	public void setBinaryValue(byte[] binaryValue)
	{
		_binaryValue = binaryValue;
		modified();
	}

	private void modified()
	{
		// Only Unchanged becomes Changed, so a New detail stays New and a Deleted one stays
		// Deleted; editing a value never revives a removed detail or turns an insert into an
		// update.
		if (getState() == EntityState.Unchanged)
			setState(EntityState.Changed);
	}
}
