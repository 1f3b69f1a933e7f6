/*
 * Shows a radio button drawn as one segment of a segmented control. The constructor picks a left,
 * middle, right or standalone background from a style id, then hides the radio circle and sets
 * centred, ellipsized text whose colour follows the checked state. Each background is a
 * StateListDrawable built from five drawable resources, which are loaded on first use into one
 * array per shape and mapped onto combinations of focused, checked and pressed. The style is fixed
 * once the button is built, since setStyle is private and only the constructor calls it.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Common.FontManager;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.core.content.res.ResourcesCompat;

public class SegmentedButton extends android.widget.RadioButton
{
	/**
	 * Passed to setTextSize(float), which reads it as scaled pixels, so the label follows the
	 * user's font scale.
	 */
	private static final float ButtonTextSize = 12f;
	
	/**
	 * Style ids the constructor accepts. setStyle maps 1 to the left, 2 to the middle, 3 to the
	 * right and 4 to the standalone background; any other value leaves the button with no
	 * background.
	 */
	public static final int LeftButton = 1;
	public static final int MiddleButton = 2;
	public static final int RightButton = 3;
	public static final int SingleOneButton = 4;
	
	/**
	 * Per-shape drawable caches in the order normal, active, selected, normal pressed, active
	 * pressed. They are filled lazily, so each instance loads at most one of the four sets.
	 */
	private Drawable[] _buttonMid = null;
	private Drawable[] _buttonRound = null;
	private Drawable[] _buttonRoundLeft = null;
	private Drawable[] _buttonRoundRight = null;
	
	private final Context _context;
	
	public SegmentedButton(Context context, int style) 
	{
		super(context);
		// Must be assigned before setStyle, because the create methods read resources through it.
		_context = context;
		setStyle(style);
		initialize();
	}

	private void initialize() 
	{
		setGravity(Gravity.CENTER);
        // An empty shape with a transparent fill replaces the radio indicator, so only the
        // background and the text are drawn.
        ShapeDrawable shape = new ShapeDrawable(null);
        Paint paint = shape.getPaint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        setButtonDrawable(shape);
        // Replaced a few lines below by the state-dependent colour list.
        setTextColor(Color.BLACK);
        
        //ColorStateList
        int[][] states = new int[][]{
                new int[]{ android.R.attr.state_checked},
                new int[] { }
            };
        // Checked text is dark blue and everything else is black. The empty state set matches any
        // state, so it must stay last or the checked colour would never be picked.
        int[] colors = new int[] {
        		Color.rgb(22, 77, 138),
        		Color.BLACK
       	};
        ColorStateList colorList = new ColorStateList(states, colors);
        setTextColor(colorList);
        setTextSize(ButtonTextSize);
        setTypeface(FontManager.getInstance().getFont(1));
        // Text that does not fit is cut at the end with an ellipsis.
        setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * Creates the background of a middle button, with drawables for
	 * the focused, checked and pressed states.
	 * @return Background depend on button state. 
	 */
	private StateListDrawable createToggleButtonBackgroundDrawable() 
	{
		// Resources load once per instance, and later calls reuse the same Drawable objects.
		if( _buttonMid == null )
		{
			Resources resources = _context.getResources();
			_buttonMid = new Drawable[] { 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_mid_normal_s, null), 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_mid_active_s, null), 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_mid_selected_s, null),
					ResourcesCompat.getDrawable(resources, R.drawable.segm_mid_normal_pressed_s, null),
					ResourcesCompat.getDrawable(resources, R.drawable.segm_mid_active_pressed_s, null)
			};
		}
		
		// StateListDrawable uses the first entry whose spec matches, so the order of entries
		// matters. The first four require not pressed and together cover every focused/checked
		// combination. Focus outranks checked, so a focused checked button shows the selected
		// image (index 2) as well. Pressed states fall through to the last two whatever the focus:
		// for example, checked and pressed fails entries one to five and picks index 4.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(
				new int[]{ -android.R.attr.state_focused, -android.R.attr.state_checked, -android.R.attr.state_pressed}, 
				_buttonMid[0]);
		stateListDrawable.addState(
				new int[] { -android.R.attr.state_focused, android.R.attr.state_checked, -android.R.attr.state_pressed },
				_buttonMid[1]);
		stateListDrawable.addState(
				new int[] { android.R.attr.state_focused, -android.R.attr.state_checked, -android.R.attr.state_pressed }, 
				_buttonMid[2]);
		
		// Reuses the selected drawable, so focus hides the checked look until the button is
		// pressed.
		stateListDrawable.addState(
				new int[] {android.R.attr.state_focused, android.R.attr.state_checked, -android.R.attr.state_pressed }, 
				_buttonMid[2]);
		stateListDrawable.addState(
				new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed},
				_buttonMid[3]);
		stateListDrawable.addState(
				new int[] {android.R.attr.state_checked, android.R.attr.state_pressed }, 
				_buttonMid[4]);

		return stateListDrawable;
	}

	/**
	 * Builds the background for SingleOneButton from its own five resources, with the same state
	 * order as the middle button.
	 */
	private StateListDrawable createToggleButtonRoundBackgroundDrawable() 
	{
		// Same lazy, once-per-instance loading as the middle set.
		if( _buttonRound == null )
		{
			Resources resources = _context.getResources();
			_buttonRound = new Drawable[] { 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_one_normal_s, null), 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_one_active_s, null), 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_one_selected_s, null),
					ResourcesCompat.getDrawable(resources, R.drawable.segm_one_normal_pressed_s, null),
					ResourcesCompat.getDrawable(resources, R.drawable.segm_one_active_pressed_s, null)
			};
		}
		
		// Same first-match order as the middle button: four non-pressed entries, then the pressed
		// ones split only by checked.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(
				new int[]{ -android.R.attr.state_focused, -android.R.attr.state_checked, -android.R.attr.state_pressed}, 
				_buttonRound[0]);
		stateListDrawable.addState(
				new int[] { -android.R.attr.state_focused, android.R.attr.state_checked, -android.R.attr.state_pressed },
				_buttonRound[1]);
		stateListDrawable.addState(
				new int[] { android.R.attr.state_focused, -android.R.attr.state_checked, -android.R.attr.state_pressed }, 
				_buttonRound[2]);
		
		stateListDrawable.addState(
				new int[] {android.R.attr.state_focused, android.R.attr.state_checked, -android.R.attr.state_pressed }, 
				_buttonRound[2]);
		stateListDrawable.addState(
				new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed},
				_buttonRound[3]);
		stateListDrawable.addState(
				new int[] {android.R.attr.state_checked, android.R.attr.state_pressed }, 
				_buttonRound[4]);

		return stateListDrawable;
	}
	
	/**
	 * Creates the background of a left button, with drawables for
	 * the focused, checked and pressed states.
	 * @return Background depend on button state.
	 */
	private StateListDrawable createToggleButtonRoundLeftBackgroundDrawable() 
	{
		// Left-segment resources load only when the style is LeftButton.
		if( _buttonRoundLeft == null )
		{
			Resources resources = _context.getResources();
			_buttonRoundLeft = new Drawable[] { 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_left_normal_s, null), 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_left_active_s, null), 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_left_selected_s, null),
					ResourcesCompat.getDrawable(resources, R.drawable.segm_left_normal_pressed_s, null),
					ResourcesCompat.getDrawable(resources, R.drawable.segm_left_active_pressed_s, null)
			};
		}
		
		// Entries follow the middle button's order, so changing one shape's mapping means changing
		// all four methods alike.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(
				new int[]{ -android.R.attr.state_focused, -android.R.attr.state_checked, -android.R.attr.state_pressed}, 
				_buttonRoundLeft[0]);
		stateListDrawable.addState(
				new int[] { -android.R.attr.state_focused, android.R.attr.state_checked, -android.R.attr.state_pressed },
				_buttonRoundLeft[1]);
		stateListDrawable.addState(
				new int[] { android.R.attr.state_focused, -android.R.attr.state_checked, -android.R.attr.state_pressed }, 
				_buttonRoundLeft[2]);
		
		stateListDrawable.addState(
				new int[] {android.R.attr.state_focused, android.R.attr.state_checked, -android.R.attr.state_pressed }, 
				_buttonRoundLeft[2]);
		stateListDrawable.addState(
				new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed},
				_buttonRoundLeft[3]);
		stateListDrawable.addState(
				new int[] {android.R.attr.state_checked, android.R.attr.state_pressed }, 
				_buttonRoundLeft[4]);

		return stateListDrawable;
	}
	
	/**
	 * Creates the background of a right button, with drawables for
	 * the focused, checked and pressed states.
	 * @return Background depend on button state.
	 */
	private StateListDrawable createToggleButtonRoundRightBackgroundDrawable() 
	{
		// Right-segment resources load only when the style is RightButton.
		if( _buttonRoundRight == null )
		{
			Resources resources = _context.getResources();
			_buttonRoundRight = new Drawable[] { 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_right_normal_s, null), 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_right_active_s, null), 
					ResourcesCompat.getDrawable(resources, R.drawable.segm_right_selected_s, null),
					ResourcesCompat.getDrawable(resources, R.drawable.segm_right_normal_pressed_s, null),
					ResourcesCompat.getDrawable(resources, R.drawable.segm_right_active_pressed_s, null)
			};
		}
		
		// Same mapping again: index 2 for any focused, non-pressed state, and indices 3 and 4 for
		// pressed unchecked and pressed checked.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(
				new int[]{ -android.R.attr.state_focused, -android.R.attr.state_checked, -android.R.attr.state_pressed}, 
				_buttonRoundRight[0]);
		stateListDrawable.addState(
				new int[] { -android.R.attr.state_focused, android.R.attr.state_checked, -android.R.attr.state_pressed },
				_buttonRoundRight[1]);
		stateListDrawable.addState(
				new int[] { android.R.attr.state_focused, -android.R.attr.state_checked, -android.R.attr.state_pressed }, 
				_buttonRoundRight[2]);
		
		stateListDrawable.addState(
				new int[] {android.R.attr.state_focused, android.R.attr.state_checked, -android.R.attr.state_pressed }, 
				_buttonRoundRight[2]);
		stateListDrawable.addState(
				new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed},
				_buttonRoundRight[3]);
		stateListDrawable.addState(
				new int[] {android.R.attr.state_checked, android.R.attr.state_pressed }, 
				_buttonRoundRight[4]);

		return stateListDrawable;
	}
	
	/**
	 * Sets button style.
	 * @param style Id of button style.
	 */
	private void setStyle(int style) 
	{
		// An unmatched style leaves this null, and passing null clears any background.
		Drawable drawable = null;
		switch (style) 
		{
		case LeftButton:  drawable = createToggleButtonRoundLeftBackgroundDrawable(); break;
		case RightButton: drawable = createToggleButtonRoundRightBackgroundDrawable(); break;
		case MiddleButton: drawable = createToggleButtonBackgroundDrawable(); break;
		case SingleOneButton: drawable = createToggleButtonRoundBackgroundDrawable(); break;
		}
		// A new StateListDrawable is built on each call, even though the drawables inside it are
		// shared through the cache.
		setBackgroundDrawable(drawable);
	}
	
	/**
	 * Sets text value for :class:`SegmentedButton` class.
	 * @param text The text that will be displayed for this class.
	 */
	public void setTextValue(String text)
	{
		// Goes straight to the inherited setText, so the label keeps the centring, colours and
		// ellipsizing set in initialize.
		super.setText(text);
	}
}
