/*
 * Builds a vertical content layout holding the message label, then a Dialog with the yes text on a
 * blue action button and the no text on a grey cancel button. The layout and the dialog stay in
 * fields: setCheckBox adds to that layout, and isShowing and close work on that dialog.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A yes/no question. The yes button runs the yes listener, the no button the no listener; either
 * closes the dialog unless its listener returns false. setCheckBox, called after showDialog, adds
 * a check box under the question.
 */
public class QuestionDialog
{
	private static final String YesText = Dictionary.getInstance().translate("60a73f09-a0f9-4e50-8619-4693e94f14e6", "Tak", ContextType.UserMessage);
	private static final String NoText = Dictionary.getInstance().translate("ef830081-e784-4667-bc15-ba8a878d6974", "Nie", ContextType.UserMessage);
	private static final int MessagePadding = DisplayMeasure.getInstance().scalePixelLength(15);
	private static final float MessageTextSize = 16f;

	/**
	 * Button texts are fixed at construction; the no-argument constructor uses the translated
	 * defaults.
	 */
	private final String _yesText;
	private final String _noText;
	private Dialog _dialog = null;
	/**
	 * The layout of the latest showDialog; null until the first one, so an early setCheckBox adds
	 * nothing.
	 */
	private LinearLayout _content = null;

	public QuestionDialog()
	{
		this(YesText, NoText);
	}

	public QuestionDialog(String yesText, String noText)
	{
		_yesText = yesText;
		_noText = noText;
	}

	public void showDialog(Context context, String title, CharSequence message, OnClickListener yesClickListener,
			OnClickListener noClickListener) throws Exception
	{
		// A new layout per call, so check boxes from an earlier showing do not carry over.
		_content = new LinearLayout(context);
		_content.setOrientation(LinearLayout.VERTICAL);
		_content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Label messageLabel = new Label(context);
		messageLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		messageLabel.setPadding(MessagePadding, MessagePadding, MessagePadding, MessagePadding);
		messageLabel.setTextSize(MessageTextSize);
		messageLabel.setTextColor(Color.BLACK);
		messageLabel.setText(message);
		_content.addView(messageLabel);

		Dialog.Builder builder = new Dialog.Builder(context);
		builder.setTitle(title);
		builder.setContentView(_content);
		builder.setActionButtonText(_yesText);
		builder.setActionButtonStyle(ButtonStyle.Blue);
		builder.setActionButtonListener(yesClickListener);
		builder.setCancelButtonText(_noText);
		builder.setCancelButtonStyle(ButtonStyle.Grey);
		builder.setCancelButtonListener(noClickListener);

		_dialog = builder.create();
		_dialog.show();
	}

	/**
	 * Adds a check box with the given text below the question of the dialog being shown.
	 */
	public void setCheckBox(String text, CompoundButton.OnCheckedChangeListener listener)
	{
		// Before any showDialog there is nowhere to add the box, so the call is dropped.
		if (_content == null)
			return;
		CheckBox checkBox = new CheckBox(_content.getContext());
		checkBox.setText(text);
		// No top padding: the message label above already ends with MessagePadding below it.
		checkBox.setPadding(MessagePadding, 0, MessagePadding, MessagePadding);
		checkBox.setOnCheckedChangeListener(listener);
		// Each call adds another box, below those added before.
		_content.addView(checkBox);
	}

	public boolean isShowing()
	{
		// false before showDialog and after close, as well as when the dialog was dismissed in
		// another way.
		return _dialog != null && _dialog.isShowing();
	}

	public void close()
	{
		if (_dialog != null)
		{
			_dialog.dismiss();
			// Cleared so a repeated close does nothing; _content is kept.
			_dialog = null;
		}
	}
}
