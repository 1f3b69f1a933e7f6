/*
 * Holds one survey question with its survey and sequence, and reads the questions of a survey
 * through SurveyResultRepository. All fields are fixed at construction, and the identity key is
 * SurveyQuestionId.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.BaseEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultRepository;

/**
 * A question of a survey (dbo_SurveyQuestion row).
 */
public class SurveyQuestion extends BaseEntityElement
{
	/**
	 * Uses the Survey entity type, the same as SurveyAnswer, shared by all instances.
	 */
	private final static Entity _entity = new Entity(EntityType.Survey.getValue());

	private final Integer _surveyQuestionId;
	private final Integer _surveyId;
	private final String _question;
	private final Integer _sequence;

	public SurveyQuestion(Integer surveyQuestionId, Integer surveyId, String question, Integer sequence)
	{
		super(_entity);
		super.setIdentity(new EntityIdentity("SurveyQuestionId", surveyQuestionId));
		_surveyQuestionId = surveyQuestionId;
		_surveyId = surveyId;
		_question = question;
		_sequence = sequence;
	}

	public Integer getSurveyQuestionId()
	{
		return _surveyQuestionId;
	}

	public Integer getSurveyId()
	{
		return _surveyId;
	}

	public String getQuestion()
	{
		return _question;
	}

	public Integer getSequence()
	{
		return _sequence;
	}

	/**
	 * The survey's questions in their sequence.
	 */
	public static List<SurveyQuestion> getSurveyQuestionList(int surveyId) throws Exception
	{
		// Each call builds a new repository and returns the list exactly as the repository gives
		// it.
		return new SurveyResultRepository(null).getSurveyQuestions(surveyId);
	}
}
