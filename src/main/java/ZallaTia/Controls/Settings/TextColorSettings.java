package ZallaTia.Controls.Settings;

import android.graphics.Color;

/**
 * Text colours shared by the controls.
 */
public class TextColorSettings
{
	/**
	 * Text colour of a disabled control.
	 */
	public static final int DisabledTextColor = Color.rgb(140, 146, 156);
}
