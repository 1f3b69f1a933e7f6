/*
 * Replaces an Activity's standard action bar title with a custom horizontal layout. The layout
 * holds one white, single-line TextView showing the activity title, and its height is scaled to
 * the display. The bar's background is a two-band gradient drawable of that same height. An
 * activity without an action bar is left untouched.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Controls.DisplayMeasure;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.R;

/**
 * Builds the title bar of a plain Activity as a custom action bar view: the window title in
 * R.id.actionBarLeftTextView on the application's gradient.
 */
public class ActionBarCreator
{
	/**
	 * Solid colour of the lower half of the bar, written as ARGB with full alpha like the two
	 * gradient colours.
	 */
	private static final int TitleBarColor = 0xFF0B2A55;
	private static final int TitleBarStartGradientColor = 0xFF687B95;
	private static final int TitleBarEndGradientColor = 0xFF1D3A62;
	private static final float TitleTextSize = 14f;

	/**
	 * @param height height of the bar before scaling to the display
	 */
	public static void create(Activity activity, int height)
	{
		ActionBar actionBar = activity.getActionBar();
		if (actionBar == null)
			return;

		// Scaled once and used for both the layout and the gradient, so the shader's bands line up
		// with the bar's real height.
		int barHeight = DisplayMeasure.getInstance().scalePixelLength(height);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

		TextView title = new TextView(activity);
		// A fixed id lets this title view be found again inside the custom view.
		title.setId(R.id.actionBarLeftTextView);
		title.setTextColor(Color.WHITE);
		// With a single argument, setTextSize takes scaled pixels (sp), so the size follows the
		// user's font scale.
		title.setTextSize(TitleTextSize);
		title.setSingleLine();
		title.setText(activity.getTitle());
		layout.addView(title);

		// The built-in title is hidden so the text appears only once, in the custom view.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(layout);
		actionBar.setBackgroundDrawable(getGradient(barHeight));
	}

	/**
	 * The upper half fades from the start to the end colour, the lower half is the solid colour.
	 */
	private static ShapeDrawable getGradient(int height)
	{
		int[] colors = { TitleBarStartGradientColor, TitleBarEndGradientColor, TitleBarColor, TitleBarColor };
		// Positions pair with the colours by index: from 0 to 0.5 the start colour fades to the
		// end colour, then a hard step at 0.5 switches to the solid colour held to 1; with a
		// height of 100 the step falls at y 50.
		float[] positions = { 0f, 0.5f, 0.5f, 1f };
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		// A vertical gradient from y 0 to the height; CLAMP repeats the edge colours beyond it.
		shape.getPaint().setShader(new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP));
		return shape;
	}
}
