/*
 * Holds one survey result in memory: its keys, the survey date, the send status and the answer
 * details. It saves itself through SurveyResultRepository.modify. A new instance starts in the New
 * state; callers fill the fields, add SurveyResultDetail objects and then call persist.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultRepository;

/**
 * The answers a user gave to a survey for one card element (AppCardId, SourceId) within a
 * route (dbo_SurveyResult row and its details). ReadyToSendStatus 1 marks a result the next
 * synchronisation sends.
 */
public class SurveyResult extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.SurveyResult.getValue());

	private Integer _surveyResultId;
	private Integer _surveyId;
	private Integer _routeId;
	private Integer _appCardId;
	private Integer _sourceId;
	private Integer _userId;
	private Date _surveyDate;
	private Integer _readyToSendStatus;
	private final List<SurveyResultDetail> _details = new ArrayList<SurveyResultDetail>();

	public SurveyResult()
	{
		super(_entity);
		// Every instance starts as New, including one built for a row that is already stored; any
		// other state has to be set after construction.
		setState(EntityState.New);
	}

	//<editor-fold desc="Properties">
	public Integer getSurveyResultId()
	{
		return _surveyResultId;
	}

	/**
	 * Like the other id setters, this changes only the field and does not call modified(); only
	 * the date and send-status setters do.
	 */
	public void setSurveyResultId(Integer surveyResultId)
	{
		_surveyResultId = surveyResultId;
	}

	public Integer getSurveyId()
	{
		return _surveyId;
	}

	public void setSurveyId(Integer surveyId)
	{
		_surveyId = surveyId;
	}

	public Integer getRouteId()
	{
		return _routeId;
	}

	public void setRouteId(Integer routeId)
	{
		_routeId = routeId;
	}

	public Integer getAppCardId()
	{
		return _appCardId;
	}

	public void setAppCardId(Integer appCardId)
	{
		_appCardId = appCardId;
	}

	public Integer getSourceId()
	{
		return _sourceId;
	}

	public void setSourceId(Integer sourceId)
	{
		_sourceId = sourceId;
	}

	public Integer getUserId()
	{
		return _userId;
	}

	public void setUserId(Integer userId)
	{
		_userId = userId;
	}

	public Date getSurveyDate()
	{
		return _surveyDate;
	}

	public void setSurveyDate(Date surveyDate) throws Exception
	{
		_surveyDate = surveyDate;
		modified();
	}

	public Integer getReadyToSendStatus()
	{
		return _readyToSendStatus;
	}

	public void setReadyToSendStatus(Integer readyToSendStatus) throws Exception
	{
		_readyToSendStatus = readyToSendStatus;
		modified();
	}
	//</editor-fold>

	public List<SurveyResultDetail> getDetails()
	{
		// Returns the list itself, not a copy, so adding or removing through it changes this
		// result's details and what hasDetails sees.
		return _details;
	}

	public void addDetail(SurveyResultDetail detail)
	{
		// Appends the detail as given: a detail already in the list is added again, and its
		// SurveyResultId is not set here.
		_details.add(detail);
	}

	/**
	 * Whether any detail is left that is not marked Deleted.
	 */
	public boolean hasDetails()
	{
		// An empty list gives false, and so does a list holding only Deleted details; a single New
		// or Changed detail among them gives true.
		for (SurveyResultDetail detail : _details)
		{
			if (detail.getState() != EntityState.Deleted)
				return true;
		}
		return false;
	}

	@Override
	public void persist() throws Exception
	{
		new SurveyResultRepository(null).modify(this);
	}
}
