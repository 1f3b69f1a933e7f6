/*
 * A DialogFragment configured through setters before it is shown. onCreateDialog builds a plain
 * Dialog from the stored context and message, and onCancel forwards cancellation to the stored
 * listener after the fragment's own handling.
 */
package pl.zallatia.android.opt.presentation.shared;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * The dialog DataTask shows while its work runs: a spinning indicator with the task's message.
 */
public class ProgressDialog extends DialogFragment
{
	private Context _context;
	private String _message;
	private DialogInterface.OnCancelListener _onCancelListener;

	public void setContext(Context context)
	{
		_context = context;
	}

	public void setMessage(String message)
	{
		_message = message;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
	{
		_onCancelListener = onCancelListener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Falls back to the fragment's host context when setContext was never called;
		// requireContext throws if the fragment is not attached.
		Context context = _context != null ? _context : requireContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp in pixels, e.g. 16 * 2.0 = 32 px on a density-2.0 screen, used for the outer
		// padding and the gap before the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView messageView = new TextView(context);
		// A null message shows an empty text.
		messageView.setText(_message);
		messageView.setPadding(padding, 0, 0, 0);
		layout.addView(messageView);

		Dialog dialog = new Dialog(context);
		dialog.setContentView(layout);
		return dialog;
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog)
	{
		// DialogFragment's own cancel handling runs first, then the listener; with no listener
		// set, nothing more happens.
		super.onCancel(dialog);
		if (_onCancelListener != null)
		{
			_onCancelListener.onCancel(dialog);
		}
	}
}
