/*
 * Builds a Dialog around a padded message TextView. createDialog must run first, since every other
 * method except closeDialog uses the dialog it creates. The left button starts hidden and is shown
 * through useActionButton the first time an action text or listener is set. A new createDialog
 * call replaces the dialog and hides that button again.
 */
package ZallaTia.Controls.Dialog;

import ZallaTia.Controls.Buttons.ButtonStyle;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/**
 * Dialog z komunikatem i przyciskami akcji oraz anulowania. Przycisk akcji jest widoczny tylko
 * wtedy, gdy nadano mu tekst lub listener.
 */
public class MessageDialog
{
	/**
	 * Padding is in raw pixels; the text size is in scaled pixels, so it follows the user's font
	 * size.
	 */
	private static final int MessagePadding = 30;
	private static final float MessageTextSize = 18f;

	private Dialog _dialog = null;
	private TextView _messageView = null;
	private boolean _actionButtonUsed = false;

	/**
	 * Tworzy dialog z tytułem i komunikatem.
	 */
	public void createDialog(Context context, String title, CharSequence message) throws Exception
	{
		createDialog(context, title, message, null);
	}

	/**
	 * Tworzy dialog z tytułem, komunikatem i ikoną tytułu.
	 */
	public void createDialog(Context context, String title, CharSequence message, Integer titleIcon) throws Exception
	{
		_messageView = new TextView(context);
		_messageView.setPadding(MessagePadding, MessagePadding, MessagePadding, MessagePadding);
		_messageView.setTextColor(Color.BLACK);
		_messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MessageTextSize);
		_messageView.setText(message);
		_messageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Dialog.Builder builder = new Dialog.Builder(context);
		builder.setTitle(title);
		builder.setContentView(_messageView);
		if (titleIcon != null)
		{
			builder.setTitleIcon(titleIcon);
		}
		_dialog = builder.create();
		_dialog.setLeftButtonVisible(false);
		// Reset with the new dialog, so a button shown on a previous dialog does not count for
		// this one.
		_actionButtonUsed = false;
	}

	public void setDialogTitle(String title) throws Exception
	{
		_dialog.setWindowTitle(title);
	}

	public void setDialogTitleIcon(Integer titleIcon)
	{
		// A null icon leaves the current icon.
		if (titleIcon != null)
		{
			_dialog.setWindowIcon(ResourcesCompat.getDrawable(_dialog.getContext().getResources(), titleIcon, null));
		}
	}

	public void setMessage(CharSequence message)
	{
		_messageView.setText(message);
	}

	public void setActionButtonText(String text)
	{
		_dialog.setActionButtonText(text);
		// Setting the text also reveals the button, even if no listener is set.
		useActionButton();
	}

	public void setActionButtonListener(OnClickListener listener)
	{
		_dialog.setActionButtonListener(listener);
		useActionButton();
	}

	public void setActionButtonStyle(ButtonStyle style)
	{
		_dialog.setActionButtonStyle(style);
	}

	public void setCancelButtonText(String text)
	{
		_dialog.setCancelButtonText(text);
	}

	public void setCancelButtonListener(OnClickListener listener)
	{
		_dialog.setCancelButtonListener(listener);
	}

	public void setCancelButtonStyle(ButtonStyle style)
	{
		_dialog.setCancelButtonStyle(style);
	}

	private void useActionButton()
	{
		// The flag makes the button appear only once, whichever of text or listener comes first.
		if (!_actionButtonUsed)
		{
			_actionButtonUsed = true;
			_dialog.setLeftButtonVisible(true);
		}
	}

	/**
	 * Pokazuje dialog.
	 */
	public void showDialog()
	{
		_dialog.show();
	}

	/**
	 * Zamyka dialog, jeśli jest pokazany.
	 */
	public void closeDialog()
	{
		// Does nothing before createDialog or when the dialog is already closed.
		if (_dialog != null && _dialog.isShowing())
		{
			_dialog.dismiss();
		}
	}
}
