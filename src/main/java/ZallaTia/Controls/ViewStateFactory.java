/*
 * Combines two drawables into one background for clickable views: the view draws the pressed
 * drawable while it is pressed and the normal drawable in every other state.
 */
package ZallaTia.Controls;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds state-dependent backgrounds for clickable views.
 */
public class ViewStateFactory
{
	/**
	 * The pressed drawable while pressed, the normal one otherwise. The empty state set matches
	 * everything, so it is added last.
	 */
	public static Drawable createStates(Drawable normal, Drawable pressed)
	{
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_pressed}, pressed);
		states.addState(new int[]{}, normal);
		return states;
	}
}
