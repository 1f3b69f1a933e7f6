/*
 * Names the two looks that ComboBox.setBackgroundStyle can build, and finds the Activity behind a
 * context.
 */
package ZallaTia.Controls.ComboBox;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Look of a combo box: Normal is an edit-field frame, Button a grey button.
 */
public enum ComboBoxStyle
{
	Normal,
	Button;

	/**
	 * The activity behind a (possibly wrapped) context, which dialogs need; the context itself when
	 * none is found.
	 */
	public static Context getActivity(Context context)
	{
		Context current = context;

		while (current instanceof ContextWrapper)
		{
			if (current instanceof Activity)
				return current;

			// Each step unwraps one layer. A chain with no Activity, such as an application
			// context, ends the loop and gives back the context passed in.
			current = ((ContextWrapper) current).getBaseContext();
		}

		return context;
	}
}
