/*
 * A LinearLayout set to vertical orientation at construction, so views added later stack from top
 * to bottom.
 */
package pl.zallatia.android.wapromobile.activity.error;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Content of an error window (BaseErrorActivity.createErrorView): a vertical panel its subclass
 * fills with the error.
 */
public class ErrorView extends LinearLayout
{
	public ErrorView(Context context)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}
}
