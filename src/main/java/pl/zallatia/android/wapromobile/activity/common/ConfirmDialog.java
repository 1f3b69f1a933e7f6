/*
 * Builds a padded black message label, puts it in a Dialog with one blue OK button and hides the
 * cancel button. The dialog is kept so close can dismiss it later.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A message with a single OK button, which runs the listener (when given) and closes the dialog.
 */
public class ConfirmDialog
{
	/**
	 * Looked up once, when the class loads; every dialog reuses that text.
	 */
	private static final String OkText = Dictionary.getInstance().translate("0b1e0a4f-3b0f-4c63-9f43-7f1c4b8a7e21", "OK", ContextType.UserMessage);
	/**
	 * Scaled once at class load and used on all four sides of the message.
	 */
	private static final int MessagePadding = DisplayMeasure.getInstance().scalePixelLength(15);
	private static final float MessageTextSize = 16f;

	private Dialog _dialog = null;

	public void showDialog(Context context, String title, CharSequence message, OnClickListener okClickListener) throws Exception
	{
		Label messageLabel = new Label(context);
		messageLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		messageLabel.setPadding(MessagePadding, MessagePadding, MessagePadding, MessagePadding);
		messageLabel.setTextSize(MessageTextSize);
		messageLabel.setTextColor(Color.BLACK);
		messageLabel.setText(message);

		Dialog.Builder builder = new Dialog.Builder(context);
		builder.setTitle(title);
		builder.setContentView(messageLabel);
		builder.setActionButtonText(OkText);
		builder.setActionButtonStyle(ButtonStyle.Blue);
		builder.setActionButtonListener(okClickListener);

		// A second showDialog replaces the stored dialog, so close then dismisses only the newest
		// one.
		_dialog = builder.create();
		_dialog.setCancelButtonVisible(false);
		_dialog.show();
	}

	public void close()
	{
		if (_dialog != null)
		{
			_dialog.dismiss();
			// Cleared so a repeated close does nothing.
			_dialog = null;
		}
	}
}
