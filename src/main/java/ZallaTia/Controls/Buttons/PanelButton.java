/*
 * Makes a Panel act as one button. It is clickable and focusable, so it takes presses and gets a
 * pressed state, and its background is built by ViewStateFactory from a transparent drawable and a
 * translucent black one.
 */
package ZallaTia.Controls.Buttons;

import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ViewStateFactory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A panel of controls that works as one button: it is clickable and darkens while touched.
 */
public class PanelButton extends Panel
{
	private static final int PressedColor = Color.argb(60, 0, 0, 0);

	public PanelButton(Context context)
	{
		super(context);

		// Without clickable the view would never enter the pressed state, so the darker background
		// would never show.
		setClickable(true);
		setFocusable(true);
		setBackground(ViewStateFactory.createStates(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(PressedColor)));
	}

	/**
	 * Layout weight of the panel in its LinearLayout parent.
	 */
	public void setWeight(float weight)
	{
		ViewGroup.LayoutParams params = getLayoutParams();
		// Existing LinearLayout params are updated in place; other params are converted, keeping
		// their width and height, and missing params become WRAP_CONTENT both ways. The weight has
		// effect only when the parent is a LinearLayout.
		LinearLayout.LayoutParams linearParams = params instanceof LinearLayout.LayoutParams
				? (LinearLayout.LayoutParams) params
				: new LinearLayout.LayoutParams(params != null ? params.width : LinearLayout.LayoutParams.WRAP_CONTENT,
						params != null ? params.height : LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.weight = weight;
		setLayoutParams(linearParams);
	}
}
