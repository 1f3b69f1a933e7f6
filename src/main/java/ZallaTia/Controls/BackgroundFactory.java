/*
 * Builds Drawable backgrounds for controls: state lists that swap two drawables on the enabled
 * state, one fixed look for each BackgroundStyle, and bordered text-box frames coloured by
 * ControlState. The shared sizes come from DisplayMeasure.getInstance() during class
 * initialisation, so they keep the display scale of that moment. Each style case either loads a
 * resource through ResourcesCompat with no theme or assembles shapes and gradients whose vertical
 * extent is the height passed in by the caller.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Theme.Enums.ControlState;
import ZallaTia.Controls.Drawable.CustomRoundDrawable;
import ZallaTia.Controls.Drawable.GradientDrawableWithLines;
import ZallaTia.Controls.Drawable.YellowBackgroundDrawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import androidx.core.content.res.ResourcesCompat;

public class BackgroundFactory {
	
	private static final float RoundValue = DisplayMeasure.getInstance().scaleDipLength(5);
	/**
	 * Eight values because RoundRectShape takes an x and a y radius for each of the four corners,
	 * all set here to the 5 dp radius.
	 */
	private static final float[] Corners = new float[]{RoundValue, RoundValue, RoundValue, RoundValue, RoundValue, RoundValue, RoundValue, RoundValue};
	private static final float Stroke = DisplayMeasure.getInstance().scaleDipLength(2);
	
	/**
	 * Default insets for getCustomBackgroundDrawable: MARGIN for the vertical pair and MARGIN_SIDE
	 * for the horizontal pair when the caller passes null.
	 */
	public static final float MARGIN = DisplayMeasure.getInstance().scalePixelLength(2f);
	public static final float MARGIN_SIDE = DisplayMeasure.getInstance().scalePixelLength(1f);
	
	/**
	 * Tworzy drawable zależny od stanu: pierwszy dla stanu włączonego, drugi dla pozostałych
	 * 
	 * @param background
	 * @param selectedbackground
	 */
	public static Drawable createStateDrawable(Drawable background, Drawable selectedbackground){
		// StateListDrawable picks the first entry whose states match, and the empty set matches
		// everything. It must therefore stay second, or the enabled entry would never be chosen,
		// and selectedbackground shows for any view that is not enabled.
		StateListDrawable ret = new StateListDrawable();
		ret.addState(new int [] {android.R.attr.state_enabled}, background);
		ret.addState(new int [] {}, selectedbackground);
		return ret;
	}
	
	/**
	 * Resolves both resource ids with no theme, then builds the same two-entry list.
	 */
	public static Drawable createStateDrawable(Context context, int background, int selectedbackground){
		Resources res = context.getResources();
		return createStateDrawable(ResourcesCompat.getDrawable(res, background, null), ResourcesCompat.getDrawable(res, selectedbackground, null));
	}

	@SuppressWarnings("deprecation")
	public static Drawable createBackgroundDrawable(Context context, BackgroundStyle style, int height){	
		Resources res = context.getResources();
		Drawable ret = null;
		// Unknown is the only style without a case and yields null; a null style throws
		// NullPointerException from the switch.
		switch(style){
		case Address :
			ret = ResourcesCompat.getDrawable(res, R.drawable.dock, null);
			break;
		case GradientBlueBackground:	
			ret = ResourcesCompat.getDrawable(res, R.drawable.geo_bg, null);
			break;
		case GradientBrightBackground:
			ret = ResourcesCompat.getDrawable(res, R.drawable.quick_filtr_bg, null);
			break;
		case GradientBlueBrightBackgroud:
			// BOTTOM_TOP puts the first colour at the bottom edge.
			ret = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {(int) 0xFFDAECFF, (int)0xFFE9F2FC});
			break;
		case GradientGreyBackground:
			ret = ResourcesCompat.getDrawable(res, R.drawable.lokalne_bg, null);
			break;
		case YellowBackground:
			ret = new YellowBackgroundDrawable();
			break;
		case Button: {
			int[] colors = new int[]{(int)0xFF8B909A, (int)0xFF263041};
			// The gradient spans y from 0 to height in drawable coordinates, and CLAMP repeats the
			// end colours beyond that. Height should match the drawn bounds for the full blend to
			// show.
			LinearGradient linear = new LinearGradient(0,0,0,height, colors, null, Shader.TileMode.CLAMP); 	        
			ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(Corners, null, null));  
			shape.getPaint().setShader(linear);
	        shape.getPaint().setStrokeWidth(Stroke);
	        ret = shape;    
			break;
		}
        case ButtonDefault: {
	        int[] colors = new int[]{(int)0xFF5093CD, (int)0xFF124A88};
			LinearGradient linear = new LinearGradient(0,0,0,height, colors, null, Shader.TileMode.CLAMP); 	        
			ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(Corners, null, null));  
			shape.getPaint().setShader(linear);
	        shape.getPaint().setStrokeWidth(Stroke);
	        ret = shape;    
			break;
		}
        case Dashboard : 
        	ret = ResourcesCompat.getDrawable(res, R.drawable.dash_bg_ns, null);
        	break;
        case WaproGray:{
        	ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(Corners, null, null));
        	shape.getPaint().setColor(ColorManager.BackgroundHeaderColor);
	        shape.getPaint().setStrokeWidth(Stroke);
	        ret = shape;
			break;
        }
        case Error : {
        	int[] colors = new int[]{(int)0xFFE1151E, (int)0xFFA5030A};
			LinearGradient linear = new LinearGradient(0,0,0,height, colors, null, Shader.TileMode.CLAMP); 	        
			// Square corners, unlike the button and toolbar shapes built on Corners.
			ShapeDrawable shape = new ShapeDrawable(new RectShape());
	        shape.getPaint().setShader(linear);
	        ret = shape;      	
	        break;
        }
        case HeaderDark: {
        	int[] colors = new int[]{(int)0xFF687B95, (int)0xFF1D3A62, (int)0xFF0B2A55, (int)0xFF0B2A55};
        	// The doubled 0.5 stop makes a hard edge: the top half blends the first two colours,
        	// and the bottom half is flat because its two colours are equal.
        	float[] position = new float[]{0, 0.5f, 0.5f, 1};
			LinearGradient linear = new LinearGradient(0,0,0,height, colors, position, Shader.TileMode.CLAMP); 	        
			ShapeDrawable shape = new ShapeDrawable(new RectShape());
	        shape.getPaint().setShader(linear);
	        ret = shape;      	
	        break;        	
        }
        case HeaderBright: {
      		int[] colors = new int[]{Color.rgb(102, 153, 207), Color.rgb(71, 131, 194)};
      		int[] colors2 = new int[]{Color.rgb(38, 96, 159), Color.rgb(178, 204, 231)};
      		int[] colors3 = new int[]{Color.rgb(38, 96, 159)};
      		ret = new GradientDrawableWithLines(GradientDrawable.Orientation.TOP_BOTTOM, colors, colors2, colors3);
      		break;
        }
        case HeaderError : {
	        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(Corners, null, null));
	        shape.getPaint().setColor(ColorManager.ColorPrimaryDark);
	        shape.getPaint().setStrokeWidth(Stroke);
	        ret = shape;
	        break;
        }
        case HeaderToolbar : {
	        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(Corners, null, null));
	        shape.getPaint().setColor(ColorManager.ColorPrimary);
	        shape.getPaint().setStrokeWidth(Stroke);
	        ret = shape;
	        break;
        }
        case HeaderFiltered: {
	        int[] colors = new int[]{(int)0xFFFFF9E7, (int)0xFFFFE392, (int)0xFFFDD665, (int)0xFFFDD665};
	        // Same split as HeaderDark: a blended upper half and a flat lower half.
	        float[] position = new float[]{0, 0.5f, 0.5f, 1};
	        LinearGradient linear = new LinearGradient(0,0,0,height, colors, position, Shader.TileMode.CLAMP); 	        
	        ShapeDrawable shape = new ShapeDrawable(new RectShape());
	        shape.getPaint().setShader(linear);
	        ret = shape;      	
	        break;
        }
        case AddressOld:	
		{
			// Uses its own radius instead of Corners; the gradient runs top to bottom from
			// gradColorTop to 0xFFFFFFFF.
			float radius = DisplayMeasure.getInstance().scalePixelLength(10);
			int gradColorTop = 0xFFDEE1E7;
			int gradColorBottom = 0xFFFFFFFF;
			
			int gradientColors[] = new int[] { gradColorTop, gradColorBottom };
			
			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
			drawable.setCornerRadius(radius);
			
			ret = drawable;			
		}
			 break;
			 
        case Frame:
        	ret = ResourcesCompat.getDrawable(res, R.drawable.clear_frame, null);
        	break;
		}
		
		return ret;
	}
	
	public static Drawable getCustomBackgroundDrawable(Context context, ControlState state, Float horizontal, Float vertical) {		
		Resources res = context.getResources();		
		// Start from the normal look. A null state, or one not tested below, keeps it, since the
		// checks are only == comparisons.
		int background = res.getColor(R.color.textBoxBackgroundNormal);
		int border = res.getColor(R.color.textBoxBorderDefault);
		int shadow = Color.BLACK;
		
		// Disabled changes the fill and sets the shadow to the default border colour. Invalid,
		// Selected and Valid keep the normal fill and give border and shadow one shared colour.
		if (state == ControlState.Disabled) {
			background = res.getColor(R.color.textBoxBackgroundDisabled);
			border = res.getColor(R.color.textBoxBorderDefault);
			shadow = res.getColor(R.color.textBoxBorderDefault);
		} else if (state == ControlState.Invalid) {
			border = res.getColor(R.color.textBoxBorderError);
			shadow = res.getColor(R.color.textBoxBorderError);
		} else if (state == ControlState.Selected) {
			border = res.getColor(R.color.textBoxBorderFocused);
			shadow = res.getColor(R.color.textBoxBorderFocused);
		} else if (state == ControlState.Valid) {
			border = res.getColor(R.color.textBoxBorderOK);
			shadow = res.getColor(R.color.textBoxBorderOK);
		}
		
		CustomRoundDrawable d;
		
		// A null horizontal or vertical falls back to MARGIN_SIDE or MARGIN; a given value is used
		// for both arguments of that axis.
		d = new CustomRoundDrawable(border, 2, background, 4, shadow, 
		horizontal != null ? horizontal : MARGIN_SIDE,
		horizontal != null ? horizontal : MARGIN_SIDE,
		vertical != null ? vertical : MARGIN,
		vertical != null ? vertical : MARGIN);
		return d;
	}
}
