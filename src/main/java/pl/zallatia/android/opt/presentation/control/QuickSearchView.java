/*
 * Wraps an EditText and a Button in a horizontal bar; every edit of the text, including clear,
 * reaches the OnSearchListener through searchAgain with the whole current text. The cancel button
 * and focus changes have no behaviour of their own here; the owner supplies them through the
 * setter methods.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The quick search panel: a text box that searches as it is typed, and a cancel button.
 */
public class QuickSearchView extends LinearLayout
{
	private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(6);
	private static final int BlueBackground = Color.rgb(11, 42, 85);

	private final EditText _editText;
	private final Button _cancelButton;
	private OnSearchListener _onSearchListener;

	public QuickSearchView(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(Padding, Padding, Padding, Padding);
		setBackgroundColor(BlueBackground);

		_editText = new EditText(context);
		_editText.setSingleLine(true);
		_editText.setInputType(InputType.TYPE_CLASS_TEXT);
		_editText.setBackgroundColor(Color.WHITE);
		// Width 0 with weight 1 lets the text box take all the width the cancel button leaves.
		_editText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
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
			public void afterTextChanged(Editable s)
			{
				searchAgain();
			}
		});
		addView(_editText);

		_cancelButton = new Button(context);
		_cancelButton.setText("X");
		_cancelButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(_cancelButton);
	}

	public void setOnSearchListener(OnSearchListener listener)
	{
		_onSearchListener = listener;
	}

	public void setCancelButtonOnClickListener(View.OnClickListener listener)
	{
		_cancelButton.setOnClickListener(listener);
	}

	public void setEditTextOnFocusChangeListener(View.OnFocusChangeListener listener)
	{
		_editText.setOnFocusChangeListener(listener);
	}

	public String getText()
	{
		return _editText.getText().toString();
	}

	public void clear()
	{
		// Setting empty text fires the text watcher, so clearing also runs a search with empty
		// text when a listener is set.
		_editText.setText("");
	}

	/**
	 * Runs the search with the current text.
	 */
	public void searchAgain()
	{
		// Without a listener the search is skipped.
		if (_onSearchListener != null)
			_onSearchListener.onSearch(getText());
	}

	/**
	 * Shows the system keyboard for the text box, or hides it.
	 */
	public void showKeyboard(boolean show)
	{
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager == null)
			return;
		if (show)
		{
			// The box takes focus first because the input method is shown for the focused view.
			_editText.requestFocus();
			manager.showSoftInput(_editText, InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			// Hiding uses the window token of the text box, closing the keyboard for that window
			// whichever view holds focus.
			manager.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
		}
	}
}
