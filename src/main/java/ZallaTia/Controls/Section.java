/*
 * Vertical LinearLayout whose first child is a Header created in the constructor; views added
 * later come after it, and both setters pass the style or text straight to that header.
 */
package ZallaTia.Controls;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A titled group: a header bar followed by the views added to the section.
 */
public class Section extends LinearLayout
{
	private final Header _header;

	public Section(Context context)
	{
		super(context);

		setOrientation(VERTICAL);

		_header = new Header(context, false);
		addView(_header);
	}

	public void setHeaderStyle(BackgroundStyle style)
	{
		_header.setHeaderBackground(style);
	}

	public void setHeaderText(String text)
	{
		_header.setTextValue(text);
	}
}
