/*
 * A horizontal bar that pairs a single-line text field with a clear button. Every text change,
 * typed or set in code, runs the OnSearch hook through one text watcher. Clearing sets the text to
 * empty and so runs the hook again. Exceptions from the hook go to the common handler instead of
 * reaching the text field's listener. The bar colour follows a drawer style.
 */
package ZallaTia.Controls.MultiRowList.Filter;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Pole szybkiego wyszukiwania listy: każda zmiana tekstu wywołuje zdarzenie wyszukiwania,
 * przycisk "X" czyści tekst.
 */
public class QuickSearchView extends LinearLayout
{
	private static final int BlueBackground = Color.rgb(0, 114, 198);
	private static final int YellowBackground = Color.rgb(255, 204, 0);
	private static final int RedBackground = Color.rgb(204, 0, 0);

	private final EditText _editText;
	private final Button _clearButton;
	private OnValueChanged _onSearch;

	public QuickSearchView(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		_editText = new EditText(context);
		_editText.setSingleLine(true);
		_editText.setBackgroundColor(Color.WHITE);
		// afterTextChanged fires once per edit, after the text is final, so the hook sees the new
		// text through getText.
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
				// This also runs for setText and clear, so setting text in code starts a search
				// too. If no hook is set yet, as during construction, nothing happens.
				fireSearch();
			}
		});
		// Zero width with weight 1 makes the field take all the room the button leaves.
		addView(_editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		_clearButton = new Button(context);
		_clearButton.setText("X");
		_clearButton.setOnClickListener(view -> clear());
		addView(_clearButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Blue is also the fallback for every style other than Yellow and Red.
		setBackgroundStyle(SlidingDrawerStyle.Blue);
	}

	private void fireSearch()
	{
		if (_onSearch != null)
		{
			try
			{
				_onSearch.valueChanged();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	public void setBackgroundStyle(SlidingDrawerStyle style)
	{
		switch (style)
		{
			case Yellow:
				setBackgroundColor(YellowBackground);
				break;
			case Red:
				setBackgroundColor(RedBackground);
				break;
			default:
				setBackgroundColor(BlueBackground);
				break;
		}
	}

	public String getText()
	{
		// Returned untrimmed; MultiRowList trims and lower-cases it itself.
		return _editText.getText().toString();
	}

	public void setText(String text)
	{
		_editText.setText(text);
	}

	public void clear()
	{
		// Setting an empty string fires the watcher even when the field is already empty, so
		// clearing always triggers one search.
		_editText.setText("");
	}

	public void setOnSearch(OnValueChanged onSearch)
	{
		_onSearch = onSearch;
	}

	public void setEditTextOnFocusChangeListener(View.OnFocusChangeListener listener)
	{
		// Attached to the inner field, which is the part that takes focus while typing.
		_editText.setOnFocusChangeListener(listener);
	}
}
