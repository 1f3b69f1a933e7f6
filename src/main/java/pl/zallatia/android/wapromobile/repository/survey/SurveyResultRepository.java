/*
 * Stores survey results with their answer details, and reads a survey's questions and answers.
 * modify writes the result row and then each detail by its own state within one transaction. A
 * deleted result is instead removed together with all its details by result id. find loads a
 * result and, on request, its details. resultIdParameter starts each parameter list with
 * @SurveyResultId, and callers append their own parameters.
 */
package pl.zallatia.android.wapromobile.repository.survey;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;
import pl.zallatia.android.wapromobile.entity.survey.SurveyResult;
import pl.zallatia.android.wapromobile.entity.survey.SurveyResultDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Survey results (dbo_SurveyResult, ids from the user's SurveyResult pool) with their details
 * (dbo_SurveyResultDetail), and the survey's questions and answers they are given for.
 */
public class SurveyResultRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select SurveyResultId, SurveyId, RouteId, AppCardId, SourceId, UserId, SurveyDate, ReadyToSendStatus from dbo_SurveyResult";
	private static final String InsertQuery = "insert into dbo_SurveyResult (SurveyResultId, SurveyId, RouteId, AppCardId, SourceId, UserId, SurveyDate, ReadyToSendStatus) "
			+ "values (@SurveyResultId, @SurveyId, @RouteId, @AppCardId, @SourceId, @UserId, @SurveyDate, @ReadyToSendStatus)";
	/**
	 * Only SurveyDate and ReadyToSendStatus can change after insert; survey, route, card, source
	 * and user stay as first written.
	 */
	private static final String UpdateQuery = "update dbo_SurveyResult set SurveyDate = @SurveyDate, ReadyToSendStatus = @ReadyToSendStatus where SurveyResultId = @SurveyResultId";
	private static final String DeleteQuery = "delete from dbo_SurveyResult where SurveyResultId = @SurveyResultId";

	private static final String SelectDetailsQuery = "select SurveyResultId, SurveyAnswerId, Value, BinaryValue from dbo_SurveyResultDetail where SurveyResultId = @SurveyResultId";
	private static final String InsertDetailQuery = "insert into dbo_SurveyResultDetail (SurveyResultId, SurveyAnswerId, Value, BinaryValue) values (@SurveyResultId, @SurveyAnswerId, @Value, @BinaryValue)";
	/**
	 * Single details are addressed by the pair SurveyResultId and SurveyAnswerId, while
	 * DeleteDetailsQuery removes all of a result's details at once.
	 */
	private static final String UpdateDetailQuery = "update dbo_SurveyResultDetail set Value = @Value, BinaryValue = @BinaryValue where SurveyResultId = @SurveyResultId and SurveyAnswerId = @SurveyAnswerId";
	private static final String DeleteDetailQuery = "delete from dbo_SurveyResultDetail where SurveyResultId = @SurveyResultId and SurveyAnswerId = @SurveyAnswerId";
	private static final String DeleteDetailsQuery = "delete from dbo_SurveyResultDetail where SurveyResultId = @SurveyResultId";

	private static final String SelectQuestionsQuery = "select SurveyQuestionId, SurveyId, Question, Sequence from dbo_SurveyQuestion where SurveyId = @SurveyId order by Sequence, SurveyQuestionId";
	/**
	 * Left joins keep every answer of the survey even when the route, card and source have no
	 * result or no stored value; in that case Value is null. Rows come in question order and then
	 * answer order, with ids breaking ties.
	 */
	private static final String SelectAnswersQuery = "select a.SurveyAnswerId, a.SurveyQuestionId, a.Name, a.SurveyAnswerTypeId, a.QuestionYesId, a.QuestionNoId, d.Value "
			+ "from dbo_SurveyAnswer a "
			+ "join dbo_SurveyQuestion q on q.SurveyQuestionId = a.SurveyQuestionId "
			+ "left join dbo_SurveyResult r on r.SurveyId = q.SurveyId and r.RouteId = @RouteId and r.AppCardId = @AppCardId and r.SourceId = @SourceId "
			+ "left join dbo_SurveyResultDetail d on d.SurveyResultId = r.SurveyResultId and d.SurveyAnswerId = a.SurveyAnswerId "
			+ "where q.SurveyId = @SurveyId "
			+ "order by q.Sequence, q.SurveyQuestionId, a.Sequence, a.SurveyAnswerId";

	public SurveyResultRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, openDbConnector());
	}

	//<editor-fold desc="SurveyResult">
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		// Details are not loaded by this overload.
		return find(identity, false);
	}

	/**
	 * The first result matching the identity, with its details when withDetails is set; null when
	 * there is none.
	 */
	public EntityElement find(EntityIdentity identity, boolean withDetails) throws Exception
	{
		// The order by clause makes the first result the one with the lowest id, and details are
		// read only once a result is found.
		SurveyResult result = findFirst(SelectQuery, identity, " order by SurveyResultId", this::createResult);
		if (result != null && withDetails)
			loadDetails(result);
		return result;
	}

	/**
	 * Every column is read with readInteger or readDate, and the result starts Unchanged, so it is
	 * written again only after its state changes.
	 */
	private SurveyResult createResult(IDataReader reader) throws Exception
	{
		SurveyResult result = new SurveyResult();
		result.setSurveyResultId(readInteger(reader, "SurveyResultId"));
		result.setSurveyId(readInteger(reader, "SurveyId"));
		result.setRouteId(readInteger(reader, "RouteId"));
		result.setAppCardId(readInteger(reader, "AppCardId"));
		result.setSourceId(readInteger(reader, "SourceId"));
		result.setUserId(readInteger(reader, "UserId"));
		result.setSurveyDate(readDate(reader, "SurveyDate"));
		result.setReadyToSendStatus(readInteger(reader, "ReadyToSendStatus"));
		result.setState(EntityState.Unchanged);
		return result;
	}

	private void loadDetails(SurveyResult result)
	{
		// Details are added one by one through addDetail, in the order the query returns them;
		// that query has no order by clause.
		List<SurveyResultDetail> details = readList(SelectDetailsQuery, resultIdParameter(result), this::createDetail);
		for (SurveyResultDetail detail : details)
			result.addDetail(detail);
	}

	private SurveyResultDetail createDetail(IDataReader reader)
	{
		SurveyResultDetail detail = new SurveyResultDetail();
		detail.setSurveyResultId(readInteger(reader, "SurveyResultId"));
		detail.setSurveyAnswerId(readInteger(reader, "SurveyAnswerId"));
		detail.setValue(readText(reader, "Value"));
		int binaryValue = reader.getOrdinal("BinaryValue");
		// A null BinaryValue stays null instead of being read with getBytes.
		detail.setBinaryValue(reader.isDBNull(binaryValue) ? null : reader.getBytes(binaryValue));
		detail.setState(EntityState.Unchanged);
		return detail;
	}

	/**
	 * Writes the result and its details by their states in one transaction: a new result takes
	 * the next id of the SurveyResult pool, a deleted one is removed with all its details.
	 * Returns the result, or null after a delete.
	 */
	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		SurveyResult result = (SurveyResult) element;
		EntityState state = result.getState();

		executeInTransaction("SurveyResultRepository/modify", () ->
		{
			if (state == EntityState.Deleted)
			{
				// A result that never got an id has no rows to remove. Otherwise the details are
				// deleted first, then the result row.
				if (result.getSurveyResultId() != null)
				{
					executeNonQuery(DeleteDetailsQuery, resultIdParameter(result));
					executeNonQuery(DeleteQuery, resultIdParameter(result));
				}
			}
			else
			{
				if (state == EntityState.New)
				{
					// A new result always takes a fresh id from the pool, replacing any id it had,
					// before the insert binds it.
					result.setSurveyResultId(takeNextId(UserPoolType.SurveyResult));

					List<DbParameter> params = resultIdParameter(result);
					params.add(createParameter("@SurveyId", DbType.Integer, result.getSurveyId()));
					params.add(createParameter("@RouteId", DbType.Integer, result.getRouteId()));
					params.add(createParameter("@AppCardId", DbType.Integer, result.getAppCardId()));
					params.add(createParameter("@SourceId", DbType.Integer, result.getSourceId()));
					params.add(createParameter("@UserId", DbType.Integer, result.getUserId()));
					params.add(createParameter("@SurveyDate", DbType.DateTime, result.getSurveyDate()));
					params.add(createParameter("@ReadyToSendStatus", DbType.Integer, result.getReadyToSendStatus()));
					executeNonQuery(InsertQuery, params);
				}
				else if (state == EntityState.Changed)
				{
					List<DbParameter> params = resultIdParameter(result);
					params.add(createParameter("@SurveyDate", DbType.DateTime, result.getSurveyDate()));
					params.add(createParameter("@ReadyToSendStatus", DbType.Integer, result.getReadyToSendStatus()));
					executeNonQuery(UpdateQuery, params);
				}
				// Details are written for every result that is not deleted, including an Unchanged
				// one, so edited answers of a stored result still reach the database.
				modifyDetails(result);
			}
		});
		return afterModify(result);
	}

	private void modifyDetails(SurveyResult result)
	{
		List<SurveyResultDetail> deleted = new ArrayList<SurveyResultDetail>();
		for (SurveyResultDetail detail : result.getDetails())
		{
			// Each detail gets the result's id first, which carries a newly taken id onto new
			// details.
			detail.setSurveyResultId(result.getSurveyResultId());
			List<DbParameter> params = resultIdParameter(result);
			params.add(createParameter("@SurveyAnswerId", DbType.Integer, detail.getSurveyAnswerId()));
			switch (detail.getState())
			{
				case New:
				case Changed:
					params.add(createParameter("@Value", DbType.Text, detail.getValue()));
					params.add(createParameter("@BinaryValue", DbType.Blob, detail.getBinaryValue()));
					// A New detail is inserted and a Changed one updated, then both become
					// Unchanged so a later modify does not write them again.
					executeNonQuery(detail.getState() == EntityState.New ? InsertDetailQuery : UpdateDetailQuery, params);
					detail.setState(EntityState.Unchanged);
					break;
				case Deleted:
					executeNonQuery(DeleteDetailQuery, params);
					// Deleted details are collected and removed after the loop, since the loop is
					// iterating over the same details collection.
					deleted.add(detail);
					break;
				default:
					break;
			}
		}
		result.getDetails().removeAll(deleted);
	}
	//</editor-fold>

	//<editor-fold desc="Survey definition">
	public List<SurveyQuestion> getSurveyQuestions(int surveyId)
	{
		// Questions come ordered by Sequence, with SurveyQuestionId breaking ties.
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@SurveyId", DbType.Integer, surveyId));
		return readList(SelectQuestionsQuery, params, reader -> new SurveyQuestion(readInteger(reader, "SurveyQuestionId"),
				readInteger(reader, "SurveyId"), readText(reader, "Question"), readInteger(reader, "Sequence")));
	}

	/**
	 * The answers of the survey's questions, each with the value stored in the result of the
	 * route and card element.
	 */
	public List<SurveyAnswer> getSurveyAnswers(int surveyId, int routeId, int appCardId, int sourceId)
	{
		// All four ids are plain ints, so the stored values are always looked up for one concrete
		// route, card and source.
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@SurveyId", DbType.Integer, surveyId));
		params.add(createParameter("@RouteId", DbType.Integer, routeId));
		params.add(createParameter("@AppCardId", DbType.Integer, appCardId));
		params.add(createParameter("@SourceId", DbType.Integer, sourceId));
		return readList(SelectAnswersQuery, params, reader -> new SurveyAnswer(readInteger(reader, "SurveyAnswerId"),
				readInteger(reader, "SurveyQuestionId"), readText(reader, "Name"), readInteger(reader, "SurveyAnswerTypeId"),
				readInteger(reader, "QuestionYesId"), readInteger(reader, "QuestionNoId"), readText(reader, "Value")));
	}
	//</editor-fold>

	private List<DbParameter> resultIdParameter(SurveyResult result)
	{
		// Returns a new list on each call, so callers can append their own parameters without
		// affecting other statements.
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@SurveyResultId", DbType.Integer, result.getSurveyResultId()));
		return params;
	}
}
