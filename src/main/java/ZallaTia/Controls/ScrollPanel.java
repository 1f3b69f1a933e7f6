/*
 * Sets up a ScrollView once, in its constructor, with fill-viewport and a vertical scroll bar; the
 * content goes in as its single child.
 */
package ZallaTia.Controls;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertically scrolling panel holding one child; the child is stretched to fill the viewport
 * when it is shorter than the panel.
 */
public class ScrollPanel extends ScrollView
{
	public ScrollPanel(Context context)
	{
		super(context);

		setFillViewport(true);
		setVerticalScrollBarEnabled(true);
	}
}
