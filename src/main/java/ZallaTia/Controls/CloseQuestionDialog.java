/*
 * Builds a Dialog whose content is a padded black message label, with the translated yes text on a
 * Blue action button and the no text on a Grey cancel button, and shows it at once. The given
 * listeners are attached unchanged: confirm to the action button, reject to the cancel button.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Asks whether a window may be closed: "Tak" runs the confirm listener, "Nie" the reject
 * listener; either button closes the dialog unless its listener returns false.
 */
public class CloseQuestionDialog
{
	/**
	 * Both texts are looked up in the Dictionary once, when the class is first used, and are then
	 * kept for all dialogs.
	 */
	private static final String YesText = Dictionary.getInstance().translate("60a73f09-a0f9-4e50-8619-4693e94f14e6", "Tak", ContextType.UserMessage);
	private static final String NoText = Dictionary.getInstance().translate("ef830081-e784-4667-bc15-ba8a878d6974", "Nie", ContextType.UserMessage);
	private static final int MessagePadding = DisplayMeasure.getInstance().scalePixelLength(15);
	private static final float MessageTextSize = 16f;

	public void showDialog(Context context, String title, String message, OnClickListener confirmListener, OnClickListener rejectListener) throws Exception
	{
		Label messageLabel = new Label(context);
		// Full width, so the padding and the text wrapping follow the dialog's width.
		messageLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		messageLabel.setPadding(MessagePadding, MessagePadding, MessagePadding, MessagePadding);
		messageLabel.setTextSize(MessageTextSize);
		messageLabel.setTextColor(Color.BLACK);
		messageLabel.setText(message);

		Dialog.Builder builder = new Dialog.Builder(context);
		builder.setTitle(title);
		builder.setContentView(messageLabel);
		builder.setActionButtonText(YesText);
		builder.setActionButtonStyle(ButtonStyle.Blue);
		builder.setActionButtonListener(confirmListener);
		builder.setCancelButtonText(NoText);
		builder.setCancelButtonStyle(ButtonStyle.Grey);
		builder.setCancelButtonListener(rejectListener);

		// create builds the dialog from all the settings above, so every builder call must come
		// before it.
		Dialog dialog = builder.create();
		dialog.show();
	}
}
