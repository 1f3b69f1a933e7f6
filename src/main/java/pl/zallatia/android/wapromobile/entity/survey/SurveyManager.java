/*
 * Builds the question order of one survey for a route, card and source, decides which follow-up
 * questions are shown, and saves the user's answers as a survey result. setupSurvey must run
 * first. It finds the route for the application's current date, loads or creates the SurveyResult,
 * loads all questions and answers, and derives the top-level questions and a depth-first ordering
 * from each answer's yes and no target ids. getQuestionAnswers and isQuestionVisible then read
 * that shared state. saveSurveyResult turns the answer controls into result details, dropping or
 * marking unanswered ones, and then persists the result.
 */
package pl.zallatia.android.wapromobile.entity.survey;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.activity.survey.controls.SurveyAnswerControl;
import pl.zallatia.android.wapromobile.activity.survey.controls.SurveyItemControl;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultRepository;

public class SurveyManager
{
    /**
     * These are the values compared in isQuestionVisible: "1" opens an answer's yes target, and
     * for YesNo answers "0" opens its no target.
     */
    private final static String STRING_VALUE_ONE = "1";
    private final static String STRING_VALUE_ZERO = "0";

    /**
     * Questions that no answer names as a follow-up target; filled by setupSurvey and checked by
     * isRootQuestion.
     */
    private List<SurveyQuestion> mTopQuestions;

    /**
     * Every question of the survey, in the order getSurveyQuestionList returns them.
     */
    private List<SurveyQuestion> mListQuestion;

    /**
     * Each top question followed depth-first by its follow-ups. The list is created only when the
     * first top question is found, so it stays null if setupSurvey finds none.
     */
    private List<SurveyQuestion> mSortedListQuestion;
    /**
     * All answers of the survey, loaded for the current route, card and source and scanned by
     * every lookup below.
     */
    private List<SurveyAnswer> mAllAnswersList;
    /**
     * The result being edited; loadSurveyResult finds or creates it, and saveSurveyResult persists
     * it.
     */
    private SurveyResult mSurveyResult;
    private SurveyResultRepository mSurveyResultRepository;
    private Route mRoute;

    public SurveyManager() throws LibraryException, Exception
    {
        mTopQuestions = null;
        mListQuestion = null;
        mSortedListQuestion = null;
        mAllAnswersList = null;
        mSurveyResult = null;
        mSurveyResultRepository = null;
        mRoute = null;

        // Only the repository gets a value here. getQuestionAnswers, isQuestionVisible and
        // saveSurveyResult depend on fields that are set only by setupSurvey, so that method must
        // run before them.
        mSurveyResultRepository = new SurveyResultRepository(null);
    }

    /**
     * Any exception is passed to ExceptionHandler rather than thrown, so the fields keep whatever
     * values they had reached when the failure happened.
     */
    public void setupSurvey(int surveyId, AppCardIdentifier appCardIdentifier, int sourceId)
    {
        try
        {
            // The route id read from this route keys both the result lookup and the answer load,
            // so both refer to the same route.
            mRoute = Route.find(Application.getInstance().getApplication().getCurrentDate(), RouteContext.NoContext);

            loadSurveyResult(surveyId, mRoute.getRouteId(), appCardIdentifier.getValue(), sourceId);

            mListQuestion = SurveyQuestion.getSurveyQuestionList(surveyId);
            mAllAnswersList = SurveyAnswer.getAllAnswers(surveyId, mRoute.getRouteId(), appCardIdentifier, sourceId);
            mTopQuestions = new ArrayList<>();

            // Example: answer A of question 1 has yes target 2 and no target 3. That makes
            // questions 2 and 3 follow-ups. If no answer names question 1, it is top-level and the
            // sorted list becomes 1, then 2 with its subtree, then 3.
            for (SurveyQuestion surveyQuestion : mListQuestion)
            {
                boolean isExist = false;

                for (SurveyAnswer surveyAnswer : mAllAnswersList)
                {
                    boolean isCorrectSurveyQuestionId;
                    isCorrectSurveyQuestionId = false;

                    Integer questionIdYes = surveyAnswer.getQuestionYesId();
                    Integer questionIdNo = surveyAnswer.getQuestionNoId();

                    // A question that is the yes target of one of its own answers is not
                    // top-level. A question that is only the no target of its own answer can still
                    // be top-level.
                    if ((questionIdYes != null && (questionIdYes.compareTo(surveyQuestion
                            .getSurveyQuestionId()) == 0))
                            || ((questionIdNo != null) && ((questionIdNo
                            .compareTo(surveyQuestion.getSurveyQuestionId()) == 0))
                            && ((surveyQuestion.getSurveyQuestionId().compareTo(
                            surveyAnswer.getSurveyQuestionId()) != 0))))
                        isCorrectSurveyQuestionId = true;

                    //Pytanie jest poziomem głównym, jeżeli nie istnieje żadne pytanie docelowe
                    if (isCorrectSurveyQuestionId)
                    {
                        isExist = true;
                        break;
                    }
                }

                //Pytanie jest poziomem głównym
                if (!isExist)
                {
                    mTopQuestions.add(surveyQuestion);

                    if (mSortedListQuestion == null)
                        mSortedListQuestion = new ArrayList<>();

                    mSortedListQuestion.add(surveyQuestion);
                    // Appending the subtree right after its root keeps each follow-up chain next
                    // to the question that opens it.
                    addSubQuestions(surveyQuestion);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * For each answer of the given question, in answer-list order, appends the yes target and its
     * subtree, then the no target and its subtree. Together with checkAnswerForSubquestion this
     * builds the depth-first order.
     */
    private void addSubQuestions(SurveyQuestion surveyQuestion)
    {
        for (SurveyAnswer surveyAnswer : mAllAnswersList)
        {
            if (surveyAnswer.getSurveyQuestionId().compareTo(surveyQuestion.getSurveyQuestionId()) == 0)
            {
                checkAnswerForSubquestion(surveyAnswer, true);
                checkAnswerForSubquestion(surveyAnswer, false);
            }
        }
    }

    /**
     * Finds the question whose id equals the answer's yes or no target, appends it and recurses
     * into that question's answers; the break stops the scan at the first match. A no target equal
     * to the answer's own question is skipped, which matches the top-level test in setupSurvey. A
     * question reached from several answers is appended once for each of them.
     */
    private void checkAnswerForSubquestion(SurveyAnswer surveyAnswer, boolean checkYes)
    {
        for (SurveyQuestion subQuestion : mListQuestion)
        {
            Integer destinationQuestionId;

            if (checkYes)
                destinationQuestionId = surveyAnswer.getQuestionYesId();
            else
                destinationQuestionId = surveyAnswer.getQuestionNoId();

            if (destinationQuestionId != null && subQuestion.getSurveyQuestionId().compareTo(destinationQuestionId) == 0
                    && (checkYes || destinationQuestionId.compareTo(surveyAnswer.getSurveyQuestionId()) != 0))
            {
                mSortedListQuestion.add(subQuestion);
                addSubQuestions(subQuestion);
                break;
            }
        }
    }

    public List<SurveyQuestion> getSortedListQuestion()
    {
        return mSortedListQuestion;
    }

    public List<SurveyQuestion> getTopQuestions()
    {
        return mTopQuestions;
    }

    /**
     * Returns a new list on each call, holding the given question's answers in load order; the
     * list is empty when none match. surveyQuestionId must not be null, because Integer.compareTo
     * throws on null.
     */
    public List<SurveyAnswer> getQuestionAnswers(Integer surveyQuestionId) throws Exception
    {
        List<SurveyAnswer> questionAnswersList = new ArrayList<>();

        for (SurveyAnswer surveyAnswer : mAllAnswersList)
        {
            if (surveyAnswer.getSurveyQuestionId().compareTo(surveyQuestionId) == 0)
                questionAnswersList.add(surveyAnswer);
        }

        return questionAnswersList;
    }

    /**
     * Matches by question id, not object identity. Returns false until setupSurvey has built
     * mTopQuestions.
     */
    public boolean isRootQuestion(SurveyQuestion surveyQuestion)
    {
        if (mTopQuestions != null)
        {
            for (SurveyQuestion topQuestion : mTopQuestions)
            {
                if (topQuestion.getSurveyQuestionId().compareTo(surveyQuestion.getSurveyQuestionId()) == 0)
                    return true;
            }
        }

        return false;
    }

    /**
     * Looks the result up by survey, route, card and source. When none is found, a new result is
     * built for the current user with ready-to-send status 0. Within this class it is persisted
     * only in saveSurveyResult.
     */
    private void loadSurveyResult(int surveyId, int routeId, int appCardId, int sourceId) throws Exception
    {
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("SurveyId", surveyId);
        identity.addValue("RouteId", routeId);
        identity.addValue("AppCardId", appCardId);
        identity.addValue("SourceId", sourceId);

        mSurveyResult = (SurveyResult) mSurveyResultRepository.find(identity, true);

        if (mSurveyResult == null)
        {

            final ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();

            mSurveyResult = new SurveyResult();
            mSurveyResult.setUserId(applicationInfo.getUserId());
            mSurveyResult.setRouteId(routeId);
            mSurveyResult.setSurveyId(surveyId);
            mSurveyResult.setAppCardId(appCardId);
            mSurveyResult.setSourceId(sourceId);
            mSurveyResult.setReadyToSendStatus(0);
        }
    }

    /**
     * Walks the controls by index, which follows the SparseArray's key order, and updates one
     * result detail for each answer control.
     */
    public void saveSurveyResult(SparseArray<SurveyItemControl> surveyControlsList) throws Exception
    {
        SurveyResultDetail surveyResultDetail;

        Log.d("SAVE", "----");

        int surveysCount = surveyControlsList.size();
        List<SurveyAnswerControl> questionAnswerControls;

        for (int surveyNumber = 0; surveyNumber < surveysCount; surveyNumber++)
        {
            SurveyItemControl surveyItemControl = surveyControlsList.valueAt(surveyNumber);

            questionAnswerControls = surveyItemControl.getAnswerControls();

            for (SurveyAnswerControl surveyAnswerControl : questionAnswerControls)
            {
                // hasAnswer is passed as createNewIfNull. An answered control therefore always
                // gets a detail, existing or new, while an unanswered one finds only an existing
                // detail and may get null.
                surveyResultDetail = getSurveyResultDetail(surveyAnswerControl.getAnswerId(), surveyAnswerControl.hasAnswer(), surveyAnswerControl.getValue());

                if (surveyAnswerControl.hasAnswer())
                {
                    // A newly created detail already got this value on creation; setting it again
                    // updates a detail that already existed.
                    surveyResultDetail.setValue(surveyAnswerControl.getValue());

                    if (surveyAnswerControl.getType().compareTo(SurveyAnswerType.Photo) == 0)
                    {

                        // Photo answers carry binary content in addition to the text value.
                        surveyResultDetail.setBinaryValue(surveyAnswerControl.getBinaryValue());
                        Log.d("SAVE", "AnswerId: " + surveyAnswerControl.getAnswerId() + " Value binary: ? ");
                    }

                    Log.d("SAVE", "AnswerId: " + surveyAnswerControl.getAnswerId() + " Value: " + surveyAnswerControl.getValue());
                }
                else if (surveyResultDetail != null)
                {
                    // A detail still in the New state was never stored, so dropping it from the
                    // list is enough. A stored detail stays in the list but is marked Deleted
                    // instead.
                    if (surveyResultDetail.getState() == EntityState.New)
                    {
                        Log.d("REMOVE", "AnswerId: " + surveyAnswerControl.getAnswerId() + " Value: " + surveyAnswerControl.getValue());
                        removeDetail(surveyResultDetail);
                    }
                    else
                    {
                        surveyResultDetail.setState(EntityState.Deleted);
                        Log.d("DELETE", "AnswerId: " + surveyAnswerControl.getAnswerId() + " Value: " + surveyAnswerControl.getValue());
                    }
                } else {
                    Log.d("NOT_EXISTS", "AnswerId: " + surveyAnswerControl.getAnswerId() + " Value: " + surveyAnswerControl.getValue());
                }
            }
        }

        // If details remain, the result is stamped with the current date and ready-to-send status
        // 1. Otherwise the whole result is marked Deleted before persist.
        if (mSurveyResult.hasDetails())
        {
            mSurveyResult.setSurveyDate(new Date());
            mSurveyResult.setReadyToSendStatus(1);
        }
        else
        {
            mSurveyResult.setState(EntityState.Deleted);
        }

        mSurveyResult.persist();
    }

    /**
     * Root questions are always visible. Other questions become visible when any answer that
     * targets them holds the expected value. The local flag named isRootQuestion holds this
     * result, and once it is true it stays true for the remaining answers.
     */
    public boolean isQuestionVisible(SurveyQuestion surveyQuestion)
    {
        boolean isRootQuestion = false;

        if (isRootQuestion(surveyQuestion))
            isRootQuestion = true;

        if (!isRootQuestion)
        {
            isRootQuestion = false;

            // Visible once any answer pointing to this question is selected
            for (SurveyAnswer surveyAnswer : mAllAnswersList)
            {
                Integer questionYesId = surveyAnswer.getQuestionYesId();
                Integer questionNoId = surveyAnswer.getQuestionNoId();
                SurveyAnswerType surveyAnswerType = SurveyAnswerType
                        .getType(surveyAnswer.getSurveyAnswerTypeId());

                // Example: a YesNo answer of question 1 has yes target 2, no target 3 and value
                // "0". Question 2 stays hidden because the value is not "1", and question 3 is
                // shown.
                switch (surveyAnswerType)
                {
                    case OneFromMany:
                    case ManyFromMany:
                        if ((questionYesId != null && questionYesId.compareTo(surveyQuestion
                                .getSurveyQuestionId()) == 0) && (surveyAnswer.getValue() != null &&
                                surveyAnswer.getValue().compareTo(STRING_VALUE_ONE) == 0))
                            isRootQuestion = true;
                        break;

                    case YesNo:
                        if (questionYesId != null && questionYesId.compareTo(surveyQuestion
                                .getSurveyQuestionId()) == 0)
                        {
                            if (surveyAnswer.getValue() != null &&
                                    surveyAnswer.getValue().compareTo(STRING_VALUE_ONE) == 0)
                                isRootQuestion = true;
                        }
                        else if (questionNoId != null && questionNoId.compareTo(surveyQuestion.getSurveyQuestionId()) == 0
                                && surveyAnswer.getValue() != null && surveyAnswer.getValue()
                                .compareTo(STRING_VALUE_ZERO) == 0)
                            isRootQuestion = true;
                        break;

                    // Other answer types open their yes target as soon as they hold any non-null
                    // value; their no target is not checked.
                    default:
                        if (questionYesId != null && questionYesId.compareTo(surveyQuestion.getSurveyQuestionId()) == 0
                                && surveyAnswer.getValue() != null)
                            isRootQuestion = true;
                        break;
                }
            }
        }

        return isRootQuestion;
    }

    /**
     * Searches the result's details in order and returns the first one whose answer id matches.
     * With createNewIfNull, a missing detail is created with the given value and added to the
     * result; otherwise null is returned.
     */
    private SurveyResultDetail getSurveyResultDetail(Integer answerId, boolean createNewIfNull, String value) throws Exception
    {
        SurveyResultDetail surveyResultDetail = null;

        for (SurveyResultDetail detail : mSurveyResult.getDetails())
        {
            if (detail.getSurveyAnswerId().compareTo(answerId) == 0)
            {
                surveyResultDetail = detail;
                break;
            }
        }

        if (surveyResultDetail == null && createNewIfNull)
        {
            surveyResultDetail = addSurveyResultDetail(answerId, value);
        }

        return surveyResultDetail;
    }

    /**
     * Takes the detail out of the list that getDetails returns.
     */
    private void removeDetail(SurveyResultDetail detail)
    {
        mSurveyResult.getDetails().remove(detail);
    }

    /**
     * The new detail copies whatever id the result holds at this moment, then is added to the
     * result's details.
     */
    private SurveyResultDetail addSurveyResultDetail(Integer answerId, String value) throws Exception
    {
        SurveyResultDetail surveyResultDetail = new SurveyResultDetail();
        surveyResultDetail.setSurveyResultId(mSurveyResult.getSurveyResultId());
        surveyResultDetail.setSurveyAnswerId(answerId);
        surveyResultDetail.setValue(value);

        mSurveyResult.addDetail(surveyResultDetail);

        return surveyResultDetail;
    }
}
