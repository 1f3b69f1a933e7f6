/*
 * Builds a row of two weighted buttons, with cancel added before action so that it sits on the
 * left, and manages one optional extra view placed according to the chosen
 * AdditionalContentLocation. Changing either the content or its location removes the extra view
 * and inserts it again at index 0 (Left) or at the end (Right), so the two buttons keep their
 * order.
 */
package ZallaTia.Controls.Buttons.Bottom;

import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Button bar with two text buttons of equal width: cancel on the left, action on the right, and
 * an optional additional view (e.g. a clear button) at the left or right end.
 */
public class TextBottomButtons extends BottomButtons
{
	private static final float TextSize = 15f;
	private static final int ButtonMargin = DisplayMeasure.getInstance().scalePixelLength(4);

	private final Button _actionButton;
	private final Button _cancelButton;
	private View _additionalContent;
	/**
	 * Right until setAdditionalContentLocation is called.
	 */
	private AdditionalContentLocation _additionalContentLocation = AdditionalContentLocation.Right;

	public TextBottomButtons(Context context)
	{
		super(context);

		_cancelButton = createButton(context);
		_actionButton = createButton(context);

		addView(_cancelButton);
		addView(_actionButton);
	}

	private Button createButton(Context context)
	{
		Button button = new Button(context);
		// A width of 0 with weight 1 splits the width left over by fixed-size children equally
		// between the two buttons.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		params.setMargins(ButtonMargin, 0, ButtonMargin, 0);
		button.setLayoutParams(params);
		button.setTextSize(TextSize);
		button.setSingleLine();
		return button;
	}

	@Override
	public Button getActionButton()
	{
		return _actionButton;
	}

	@Override
	public Button getCancelButton()
	{
		return _cancelButton;
	}

	@Override
	public void setActionButtonText(String text)
	{
		_actionButton.setText(text);
	}

	@Override
	public void setCancelButtonText(String text)
	{
		_cancelButton.setText(text);
	}

	public void setActionButtonStyle(ButtonStyle style)
	{
		_actionButton.setButtonStyle(style);
	}

	public void setCancelButtonStyle(ButtonStyle style)
	{
		_cancelButton.setButtonStyle(style);
	}

	/**
	 * Replaces the additional view; null removes it.
	 */
	public void setAdditionalContent(View content)
	{
		// The old view is removed first, so at most one extra view is ever in the row.
		if (_additionalContent != null)
			removeView(_additionalContent);

		_additionalContent = content;

		if (content != null)
		{
			// WRAP_CONTENT width with no weight makes the extra view take only its own width; the
			// buttons then share the rest.
			content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			placeAdditionalContent();
		}
	}

	public void setAdditionalContentLocation(AdditionalContentLocation location)
	{
		_additionalContentLocation = location;

		// With no content, only the location is stored; it takes effect when content is set later.
		if (_additionalContent != null)
		{
			removeView(_additionalContent);
			placeAdditionalContent();
		}
	}

	private void placeAdditionalContent()
	{
		// Example: with children [cancel, action], Left gives [content, cancel, action] and Right
		// gives [cancel, action, content].
		if (_additionalContentLocation == AdditionalContentLocation.Left)
			addView(_additionalContent, 0);
		else
			addView(_additionalContent);
	}
}
