/*
 * Holds one answer of a survey question with the value recorded for it, and reads all answers of a
 * survey for a route, a card identifier and a source. getAllAnswers delegates to
 * SurveyResultRepository, which fills each answer's value. setValue changes only the value kept in
 * memory; the other fields are fixed at construction.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.BaseEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultRepository;

/**
 * An answer of a survey question (dbo_SurveyAnswer row) with the value already given to it in
 * the survey result of the route and card element (null when not answered). QuestionYesId and
 * QuestionNoId lead to the question asked after a yes (or selected) and a no answer.
 */
public class SurveyAnswer extends BaseEntityElement
{
	/**
	 * The same Survey-type Entity is shared by every instance and given to the base class.
	 */
	private final static Entity _entity = new Entity(EntityType.Survey.getValue());

	private final Integer _surveyAnswerId;
	private final Integer _surveyQuestionId;
	private final String _name;
	private final Integer _surveyAnswerTypeId;
	private final Integer _questionYesId;
	private final Integer _questionNoId;
	/**
	 * The only mutable field; null when the answer has no recorded value.
	 */
	private String _value;

	public SurveyAnswer(Integer surveyAnswerId, Integer surveyQuestionId, String name, Integer surveyAnswerTypeId,
			Integer questionYesId, Integer questionNoId, String value)
	{
		super(_entity);
		super.setIdentity(new EntityIdentity("SurveyAnswerId", surveyAnswerId));
		_surveyAnswerId = surveyAnswerId;
		_surveyQuestionId = surveyQuestionId;
		_name = name;
		_surveyAnswerTypeId = surveyAnswerTypeId;
		_questionYesId = questionYesId;
		_questionNoId = questionNoId;
		_value = value;
	}

	public Integer getSurveyAnswerId()
	{
		return _surveyAnswerId;
	}

	public Integer getSurveyQuestionId()
	{
		return _surveyQuestionId;
	}

	public String getName()
	{
		return _name;
	}

	public Integer getSurveyAnswerTypeId()
	{
		return _surveyAnswerTypeId;
	}

	public Integer getQuestionYesId()
	{
		return _questionYesId;
	}

	public Integer getQuestionNoId()
	{
		return _questionNoId;
	}

	public String getValue()
	{
		return _value;
	}

	/**
	 * The value the user gives while filling in the survey (it decides which questions show).
	 */
	public void setValue(String value)
	{
		_value = value;
	}

	/**
	 * Every answer of the survey's questions, with the values of the stored result.
	 */
	public static List<SurveyAnswer> getAllAnswers(int surveyId, int routeId, AppCardIdentifier appCardIdentifier, int sourceId) throws Exception
	{
		// appCardIdentifier must not be null, because its value is read before the query. Each
		// call builds a new repository.
		return new SurveyResultRepository(null).getSurveyAnswers(surveyId, routeId, appCardIdentifier.getValue(), sourceId);
	}
}
