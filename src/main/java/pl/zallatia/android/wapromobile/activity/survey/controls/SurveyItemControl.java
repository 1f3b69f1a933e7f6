/*
 * Lays out a bold question title followed by one SurveyAnswerControl per answer, in the order
 * given, and routes every answer change through one shared handler. That handler unticks the other
 * OneFromMany controls when one becomes selected, then passes the change on to the listener set
 * from outside.
 */
package pl.zallatia.android.wapromobile.activity.survey.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;

/**
 * One question of a survey with the editors of its answers. Of the OneFromMany answers only one
 * stays selected.
 */
public class SurveyItemControl extends LinearLayout
{
	private final SurveyQuestion _question;
	/**
	 * Kept in display order; the handler scans it to untick sibling choices.
	 */
	private final List<SurveyAnswerControl> _answerControls = new ArrayList<SurveyAnswerControl>();
	private SurveyAnswerControl.OnAnswerChanged _onAnswerChanged = null;

	public SurveyItemControl(Context context, SurveyQuestion question, List<SurveyAnswer> answers)
	{
		super(context);
		setOrientation(VERTICAL);
		_question = question;

		TextView questionLabel = new TextView(context);
		questionLabel.setText(question.getQuestion());
		questionLabel.setTypeface(null, Typeface.BOLD);
		addView(questionLabel);

		for (SurveyAnswer answer : answers)
		{
			SurveyAnswerControl control = new SurveyAnswerControl(context, answer);
			// _answerChanged is a field initializer placed later in the source, but Java runs
			// field initializers before the constructor body, so it is already set here.
			control.setOnAnswerChanged(_answerChanged);
			_answerControls.add(control);
			addView(control);
		}
	}

	private final SurveyAnswerControl.OnAnswerChanged _answerChanged = new SurveyAnswerControl.OnAnswerChanged()
	{
		@Override
		public void answerChanged(SurveyAnswerControl control)
		{
			// Only a selection cascades: unticking sets the value to null, so hasAnswer is false
			// and the siblings are left alone.
			if (control.getType() == SurveyAnswerType.OneFromMany && control.hasAnswer())
			{
				for (SurveyAnswerControl other : _answerControls)
				{
					// Unticking a ticked sibling fires that sibling's change, which re-enters this
					// handler with a null value. The outer listener therefore hears the sibling
					// first and then the selected control.
					if (other != control && other.getType() == SurveyAnswerType.OneFromMany)
						other.setChecked(false);
				}
			}
			// Called for every change, selections and clearings alike.
			if (_onAnswerChanged != null)
				_onAnswerChanged.answerChanged(control);
		}
	};

	/**
	 * Told of every change of an answer (the survey then shows or hides the questions it leads
	 * to).
	 */
	public void setOnAnswerChanged(SurveyAnswerControl.OnAnswerChanged onAnswerChanged)
	{
		_onAnswerChanged = onAnswerChanged;
	}

	public SurveyQuestion getQuestion()
	{
		return _question;
	}

	public List<SurveyAnswerControl> getAnswerControls()
	{
		return _answerControls;
	}
}
