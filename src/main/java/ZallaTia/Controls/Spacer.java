/*
 * Factory for blank views used as fixed gaps. The returned view has LinearLayout params, so its
 * width and full height take effect inside a LinearLayout parent.
 */
package ZallaTia.Controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Empty gaps between controls.
 */
public class Spacer
{
	/**
	 * An empty view of the given width in pixels and the full height of its row.
	 */
	public static View getHSpacer(Context context, int width)
	{
		View spacer = new View(context);
		spacer.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		return spacer;
	}
}
