package pl.zallatia.android.wapromobile.repository.survey;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;
import pl.zallatia.android.wapromobile.entity.survey.SurveyResult;
import pl.zallatia.android.wapromobile.entity.survey.SurveyResultDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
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
	private static final String UpdateQuery = "update dbo_SurveyResult set SurveyDate = @SurveyDate, ReadyToSendStatus = @ReadyToSendStatus where SurveyResultId = @SurveyResultId";
	private static final String DeleteQuery = "delete from dbo_SurveyResult where SurveyResultId = @SurveyResultId";

	private static final String SelectDetailsQuery = "select SurveyResultId, SurveyAnswerId, Value, BinaryValue from dbo_SurveyResultDetail where SurveyResultId = @SurveyResultId";
	private static final String InsertDetailQuery = "insert into dbo_SurveyResultDetail (SurveyResultId, SurveyAnswerId, Value, BinaryValue) values (@SurveyResultId, @SurveyAnswerId, @Value, @BinaryValue)";
	private static final String UpdateDetailQuery = "update dbo_SurveyResultDetail set Value = @Value, BinaryValue = @BinaryValue where SurveyResultId = @SurveyResultId and SurveyAnswerId = @SurveyAnswerId";
	private static final String DeleteDetailQuery = "delete from dbo_SurveyResultDetail where SurveyResultId = @SurveyResultId and SurveyAnswerId = @SurveyAnswerId";
	private static final String DeleteDetailsQuery = "delete from dbo_SurveyResultDetail where SurveyResultId = @SurveyResultId";

	private static final String SelectQuestionsQuery = "select SurveyQuestionId, SurveyId, Question, Sequence from dbo_SurveyQuestion where SurveyId = @SurveyId order by Sequence, SurveyQuestionId";
	private static final String SelectAnswersQuery = "select a.SurveyAnswerId, a.SurveyQuestionId, a.Name, a.SurveyAnswerTypeId, a.QuestionYesId, a.QuestionNoId, d.Value "
			+ "from dbo_SurveyAnswer a "
			+ "join dbo_SurveyQuestion q on q.SurveyQuestionId = a.SurveyQuestionId "
			+ "left join dbo_SurveyResult r on r.SurveyId = q.SurveyId and r.RouteId = @RouteId and r.AppCardId = @AppCardId and r.SourceId = @SourceId "
			+ "left join dbo_SurveyResultDetail d on d.SurveyResultId = r.SurveyResultId and d.SurveyAnswerId = a.SurveyAnswerId "
			+ "where q.SurveyId = @SurveyId "
			+ "order by q.Sequence, q.SurveyQuestionId, a.Sequence, a.SurveyAnswerId";

	private final IDbConnector _connector;

	public SurveyResultRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	//<editor-fold desc="SurveyResult">
	@Override
	public EntityElement find(EntityIdentity identity) throws Exception
	{
		return find(identity, false);
	}

	/**
	 * The first result matching the identity, with its details when withDetails is set; null when
	 * there is none.
	 */
	public EntityElement find(EntityIdentity identity, boolean withDetails) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, identity, params) + " order by SurveyResultId");
		query.setParameterList(params);

		SurveyResult result = null;
		IDataReader reader = _connector.executeReader(query);
		try
		{
			if (reader.nextResult())
			{
				result = new SurveyResult();
				result.setSurveyResultId(integer(reader, "SurveyResultId"));
				result.setSurveyId(integer(reader, "SurveyId"));
				result.setRouteId(integer(reader, "RouteId"));
				result.setAppCardId(integer(reader, "AppCardId"));
				result.setSourceId(integer(reader, "SourceId"));
				result.setUserId(integer(reader, "UserId"));
				int surveyDate = reader.getOrdinal("SurveyDate");
				result.setSurveyDate(reader.isDBNull(surveyDate) ? null : reader.getDateTime(surveyDate));
				result.setReadyToSendStatus(integer(reader, "ReadyToSendStatus"));
				result.setState(EntityState.Unchanged);
			}
		}
		finally
		{
			reader.close();
		}

		if (result != null && withDetails)
			loadDetails(result);
		return result;
	}

	private void loadDetails(SurveyResult result)
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@SurveyResultId", DbType.Integer, result.getSurveyResultId()));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectDetailsQuery);
		query.setParameterList(params);

		IDataReader reader = _connector.executeReader(query);
		try
		{
			while (reader.nextResult())
			{
				SurveyResultDetail detail = new SurveyResultDetail();
				detail.setSurveyResultId(integer(reader, "SurveyResultId"));
				detail.setSurveyAnswerId(integer(reader, "SurveyAnswerId"));
				int value = reader.getOrdinal("Value");
				detail.setValue(reader.isDBNull(value) ? null : reader.getString(value));
				int binaryValue = reader.getOrdinal("BinaryValue");
				detail.setBinaryValue(reader.isDBNull(binaryValue) ? null : reader.getBytes(binaryValue));
				detail.setState(EntityState.Unchanged);
				result.addDetail(detail);
			}
		}
		finally
		{
			reader.close();
		}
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

		_connector.beginTransaction("SurveyResultRepository/modify");
		try
		{
			if (state == EntityState.Deleted)
			{
				if (result.getSurveyResultId() != null)
				{
					execute(DeleteDetailsQuery, resultIdParameter(result));
					execute(DeleteQuery, resultIdParameter(result));
				}
			}
			else
			{
				if (state == EntityState.New)
				{
					UserPoolRepository userPoolRepository = new UserPoolRepository(null);
					Integer id = userPoolRepository.getNextId(UserPoolType.SurveyResult);
					userPoolRepository.setNextId(UserPoolType.SurveyResult, id + 1);
					result.setSurveyResultId(id);

					List<DbParameter> params = resultIdParameter(result);
					params.add(createParameter("@SurveyId", DbType.Integer, result.getSurveyId()));
					params.add(createParameter("@RouteId", DbType.Integer, result.getRouteId()));
					params.add(createParameter("@AppCardId", DbType.Integer, result.getAppCardId()));
					params.add(createParameter("@SourceId", DbType.Integer, result.getSourceId()));
					params.add(createParameter("@UserId", DbType.Integer, result.getUserId()));
					params.add(createParameter("@SurveyDate", DbType.DateTime, result.getSurveyDate()));
					params.add(createParameter("@ReadyToSendStatus", DbType.Integer, result.getReadyToSendStatus()));
					execute(InsertQuery, params);
				}
				else if (state == EntityState.Changed)
				{
					List<DbParameter> params = resultIdParameter(result);
					params.add(createParameter("@SurveyDate", DbType.DateTime, result.getSurveyDate()));
					params.add(createParameter("@ReadyToSendStatus", DbType.Integer, result.getReadyToSendStatus()));
					execute(UpdateQuery, params);
				}
				modifyDetails(result);
			}
			_connector.commitTransaction();
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}

		if (state == EntityState.Deleted)
			return null;
		result.setState(EntityState.Unchanged);
		return result;
	}

	private void modifyDetails(SurveyResult result)
	{
		List<SurveyResultDetail> deleted = new ArrayList<SurveyResultDetail>();
		for (SurveyResultDetail detail : result.getDetails())
		{
			detail.setSurveyResultId(result.getSurveyResultId());
			List<DbParameter> params = resultIdParameter(result);
			params.add(createParameter("@SurveyAnswerId", DbType.Integer, detail.getSurveyAnswerId()));
			switch (detail.getState())
			{
				case New:
				case Changed:
					params.add(createParameter("@Value", DbType.Text, detail.getValue()));
					params.add(createParameter("@BinaryValue", DbType.Blob, detail.getBinaryValue()));
					execute(detail.getState() == EntityState.New ? InsertDetailQuery : UpdateDetailQuery, params);
					detail.setState(EntityState.Unchanged);
					break;
				case Deleted:
					execute(DeleteDetailQuery, params);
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
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@SurveyId", DbType.Integer, surveyId));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuestionsQuery);
		query.setParameterList(params);

		List<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();
		IDataReader reader = _connector.executeReader(query);
		try
		{
			while (reader.nextResult())
			{
				int question = reader.getOrdinal("Question");
				questions.add(new SurveyQuestion(integer(reader, "SurveyQuestionId"), integer(reader, "SurveyId"),
						reader.isDBNull(question) ? null : reader.getString(question), integer(reader, "Sequence")));
			}
		}
		finally
		{
			reader.close();
		}
		return questions;
	}

	/**
	 * The answers of the survey's questions, each with the value stored in the result of the
	 * route and card element.
	 */
	public List<SurveyAnswer> getSurveyAnswers(int surveyId, int routeId, int appCardId, int sourceId)
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@SurveyId", DbType.Integer, surveyId));
		params.add(createParameter("@RouteId", DbType.Integer, routeId));
		params.add(createParameter("@AppCardId", DbType.Integer, appCardId));
		params.add(createParameter("@SourceId", DbType.Integer, sourceId));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectAnswersQuery);
		query.setParameterList(params);

		List<SurveyAnswer> answers = new ArrayList<SurveyAnswer>();
		IDataReader reader = _connector.executeReader(query);
		try
		{
			while (reader.nextResult())
			{
				int name = reader.getOrdinal("Name");
				int value = reader.getOrdinal("Value");
				answers.add(new SurveyAnswer(integer(reader, "SurveyAnswerId"), integer(reader, "SurveyQuestionId"),
						reader.isDBNull(name) ? null : reader.getString(name), integer(reader, "SurveyAnswerTypeId"),
						integer(reader, "QuestionYesId"), integer(reader, "QuestionNoId"),
						reader.isDBNull(value) ? null : reader.getString(value)));
			}
		}
		finally
		{
			reader.close();
		}
		return answers;
	}
	//</editor-fold>

	private List<DbParameter> resultIdParameter(SurveyResult result)
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(createParameter("@SurveyResultId", DbType.Integer, result.getSurveyResultId()));
		return params;
	}

	private void execute(String sql, List<DbParameter> params)
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(sql);
		query.setParameterList(params);
		_connector.executeNonQuery(query);
	}

	private static Integer integer(IDataReader reader, String column)
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getInt32(ordinal);
	}
}
