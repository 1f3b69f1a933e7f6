/*
 * Builds an editor view for one survey answer, choosing the widget once in the constructor from
 * the answer's type id, and keeps the entered value in step with the SurveyAnswer. Every widget
 * listener funnels into changeValue, which stores the value in the field and on the answer, then
 * calls the single registered OnAnswerChanged listener. The value is null whenever nothing is
 * given. hasAnswer reads the binary field instead for Photo answers, whose text value is set only
 * through setBinaryValue and never by a widget.
 */
package pl.zallatia.android.wapromobile.activity.survey.controls;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswer;
import pl.zallatia.android.wapromobile.entity.survey.SurveyAnswerType;

/**
 * The editor of one answer, by its type: a box to tick for a choice (value "1"), "Tak"/"Nie" for
 * YesNo ("1"/"0"), a text or number field, or a picture for Photo (setBinaryValue). The value
 * given is also set on the SurveyAnswer, so the survey can show the questions it leads to.
 */
public class SurveyAnswerControl extends LinearLayout
{
	private static final String YesText = "Tak";
	private static final String NoText = "Nie";
	/**
	 * Stored values: "1" for a ticked choice or for yes, "0" for no; an unticked choice stores
	 * null rather than "0".
	 */
	private static final String ValueOne = "1";
	private static final String ValueZero = "0";

	private final SurveyAnswer _answer;
	private final SurveyAnswerType _type;
	/**
	 * Starts as the answer's stored value and is overwritten by every changeValue call; null means
	 * no answer.
	 */
	private String _value;
	/**
	 * Only set through setBinaryValue and starts null, so a Photo answer loaded with a stored
	 * value still reports hasAnswer false until a picture is given.
	 */
	private byte[] _binaryValue = null;
	/**
	 * Only one listener is kept; setOnAnswerChanged replaces any earlier one.
	 */
	private OnAnswerChanged _onAnswerChanged = null;

	/**
	 * These widgets exist only for the matching type and stay null otherwise; setChecked relies on
	 * _choiceButton being null for non-choice types.
	 */
	private CompoundButton _choiceButton = null;
	private RadioButton _yesButton = null;
	private RadioButton _noButton = null;
	private EditText _editText = null;

	public interface OnAnswerChanged
	{
		void answerChanged(SurveyAnswerControl control);
	}

	public SurveyAnswerControl(Context context, SurveyAnswer answer)
	{
		super(context);
		setOrientation(VERTICAL);
		_answer = answer;
		// Must be set before createEditor, which switches on it.
		_type = SurveyAnswerType.getType(answer.getSurveyAnswerTypeId());
		// Read before createEditor so the widgets start out showing the stored value.
		_value = answer.getValue();
		createEditor(context);
	}

	private void createEditor(Context context)
	{
		switch (_type)
		{
			case OneFromMany:
			case ManyFromMany:
				// A OneFromMany radio button sits alone in this layout, not in a RadioGroup, so
				// only one stays selected because SurveyItemControl unticks the others.
				_choiceButton = _type == SurveyAnswerType.OneFromMany ? new RadioButton(context) : new CheckBox(context);
				_choiceButton.setText(_answer.getName());
				// Set before the listener is attached, so restoring the stored state does not fire
				// changeValue.
				_choiceButton.setChecked(ValueOne.equals(_value));
				_choiceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked)
					{
						// Unticking clears the value to null, so hasAnswer turns false.
						changeValue(isChecked ? ValueOne : null);
					}
				});
				addView(_choiceButton);
				break;
			case YesNo:
				addLabel(context);
				RadioGroup group = new RadioGroup(context);
				group.setOrientation(HORIZONTAL);
				_yesButton = new RadioButton(context);
				_yesButton.setText(YesText);
				_noButton = new RadioButton(context);
				_noButton.setText(NoText);
				group.addView(_yesButton);
				group.addView(_noButton);
				// Ticked before the group listener is attached, so restoring a stored "1" or "0"
				// is not reported as a change; any other stored value leaves both buttons
				// unticked.
				_yesButton.setChecked(ValueOne.equals(_value));
				_noButton.setChecked(ValueZero.equals(_value));
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
					{
						// Reads the buttons themselves rather than checkedId; if neither is
						// checked, the value is left unchanged.
						if (_yesButton.isChecked())
							changeValue(ValueOne);
						else if (_noButton.isChecked())
							changeValue(ValueZero);
					}
				});
				addView(group);
				break;
			// No widget is added; the picture is supplied from outside through setBinaryValue.
			case Photo:
				addLabel(context);
				break;
			// Every remaining type, Number included, gets a text field.
			default:
				addLabel(context);
				_editText = new EditText(context);
				// Number only changes the keyboard to allow decimals and a sign; the text itself
				// is stored unparsed.
				if (_type == SurveyAnswerType.Number)
					_editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				// The text is set before the watcher is added, so the stored value is not reported
				// again.
				if (_value != null)
					_editText.setText(_value);
				_editText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}

					@Override
					public void afterTextChanged(Editable editable)
					{
						// Trimmed so that a blank or spaces-only field counts as no answer (null);
						// for example "  12 " is stored as "12".
						String text = editable.toString().trim();
						changeValue(text.length() > 0 ? text : null);
					}
				});
				addView(_editText);
				break;
		}
	}

	private void addLabel(Context context)
	{
		TextView label = new TextView(context);
		label.setText(_answer.getName());
		addView(label);
	}

	/**
	 * The single path for every value change: the field, then the answer entity, then the
	 * listener. In this order the listener already sees the new value through getValue and on the
	 * answer.
	 */
	private void changeValue(String value)
	{
		_value = value;
		_answer.setValue(value);
		if (_onAnswerChanged != null)
			_onAnswerChanged.answerChanged(this);
	}

	public void setOnAnswerChanged(OnAnswerChanged onAnswerChanged)
	{
		_onAnswerChanged = onAnswerChanged;
	}

	public Integer getAnswerId()
	{
		return _answer.getSurveyAnswerId();
	}

	public SurveyAnswerType getType()
	{
		return _type;
	}

	public String getValue()
	{
		return _value;
	}

	/**
	 * Sets a choice answer as (not) selected.
	 */
	public void setChecked(boolean checked)
	{
		// Ticking or unticking the button fires its own listener when the state actually changes,
		// and so reaches changeValue.
		if (_choiceButton != null)
			_choiceButton.setChecked(checked);
	}

	/**
	 * Whether the answer is given: a selected choice, yes or no chosen, a text typed, a picture
	 * taken.
	 */
	public boolean hasAnswer()
	{
		// A Photo answer is judged by the picture alone, because its text value is only a time
		// stamp.
		if (_type == SurveyAnswerType.Photo)
			return _binaryValue != null;
		return _value != null;
	}

	public byte[] getBinaryValue()
	{
		return _binaryValue;
	}

	/**
	 * The picture of a Photo answer; its value is the time it was taken.
	 */
	public void setBinaryValue(byte[] binaryValue)
	{
		_binaryValue = binaryValue;
		// Set after _binaryValue, so a listener calling hasAnswer already sees the picture;
		// passing null clears both the picture and the value.
		changeValue(binaryValue != null ? String.valueOf(System.currentTimeMillis()) : null);
	}
}
