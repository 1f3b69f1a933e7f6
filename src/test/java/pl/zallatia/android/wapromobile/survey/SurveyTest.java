/*
 * Each test starts from a database prepared in setUp: user 1, a route dated today, and survey 3
 * with two questions and their answer definitions, with earlier results deleted. The test drives a
 * SurveyManager through the controls a screen would build, one SurveyItemControl per question,
 * kept in a SparseArray keyed by question id that is then handed to saveSurveyResult. It checks
 * the written rows with SQL and reads them back through a second SurveyManager, so the steps run
 * in the order setup, fill controls, save, query, reopen.
 */
package pl.zallatia.android.wapromobile.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ZallaTia.Common.ApplicationContext;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.activity.survey.controls.SurveyItemControl;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.survey.SurveyManager;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * A survey for a customer: the questions in order, a follow-up question shown by a yes answer,
 * and the answers saved as a survey result the next synchronisation sends.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest
{
	@Before
	public void setUp() throws Exception
	{
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		ApplicationContext.getInstance().getApplicationInfo().setUserId(1);
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_User (UserId, Login, Name, GlobalAutoincrement) values (1, 'jan', 'Jan', 3)");
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
		// Result tables are emptied so the counts and single-value queries in the test see only
		// what this run saves.
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_SurveyResult");
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_SurveyResultDetail");
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_Route");
		// The saved result is expected to carry RouteId 7, so this route is dated today at local
		// midnight, in the text form the table uses.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Route (RouteId, RouteDate) values (7, strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime'))");
		// Question 2 is inserted before question 1, so finding id 1 at index 0 of the list shows
		// the list was sorted rather than read in insertion order.
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_SurveyQuestion values (2, 3, 'Ile opakowań na półce?', 2), (1, 3, 'Czy jest ekspozytor?', 1)");
		// yes (3) to question 1 leads to question 2; question 2 takes a number (2)
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_SurveyAnswer values (11, 1, 'Ekspozytor', 3, 2, null, 1), (21, 2, 'Liczba', 2, null, null, 1)");
	}

	@Test
	public void answersAreSavedAsASurveyResult() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();
		SurveyManager manager = new SurveyManager();
		// These arguments come back below as SurveyId 3 and SourceId 5, and the Customer card
		// comes back as AppCardId 1.
		manager.setupSurvey(3, AppCardIdentifier.Customer, 5);

		List<SurveyQuestion> questions = manager.getSortedListQuestion();
		assertEquals(2, questions.size());
		assertEquals(Integer.valueOf(1), questions.get(0).getSurveyQuestionId());
		// The follow-up stays hidden while question 1 has no yes answer.
		assertFalse(manager.isQuestionVisible(questions.get(1)));

		SparseArray<SurveyItemControl> controls = new SparseArray<SurveyItemControl>();
		for (SurveyQuestion question : questions)
			controls.put(question.getSurveyQuestionId(), new SurveyItemControl(context, question, manager.getQuestionAnswers(question.getSurveyQuestionId())));

		// Child 1 of the first answer control is taken to be the yes/no RadioGroup, and its first
		// button to be the yes choice.
		RadioGroup yesNo = (RadioGroup) controls.get(1).getAnswerControls().get(0).getChildAt(1);
		((RadioButton) yesNo.getChildAt(0)).setChecked(true);
		// Nothing calls the manager between checking the button and this assert, so the control
		// itself must pass the answer on.
		assertTrue(manager.isQuestionVisible(questions.get(1)));
		((EditText) controls.get(2).getAnswerControls().get(0).getChildAt(1)).setText("12");

		manager.saveSurveyResult(controls);

		assertEquals(1, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(1) from dbo_SurveyResult where SurveyId = 3 and RouteId = 7 "
				+ "and AppCardId = 1 and SourceId = 5 and ReadyToSendStatus = 1 and SurveyResultId > 3000000")).intValue());
		assertEquals("1", DatabaseQueryHelper.ExecuteScalar("select Value from dbo_SurveyResultDetail where SurveyAnswerId = 11"));
		assertEquals("12", DatabaseQueryHelper.ExecuteScalar("select Value from dbo_SurveyResultDetail where SurveyAnswerId = 21"));

		// opened again, the survey shows the saved answers
		SurveyManager reopened = new SurveyManager();
		reopened.setupSurvey(3, AppCardIdentifier.Customer, 5);
		assertEquals("12", reopened.getQuestionAnswers(2).get(0).getValue());
	}
}
