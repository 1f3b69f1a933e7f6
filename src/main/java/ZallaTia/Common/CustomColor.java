package ZallaTia.Common;

import android.graphics.Color;

/**
 * Colors of particular controls.
 */
public class CustomColor
{
	/**
	 * Bottom bar of a list shown for review only.
	 */
	public static final int BottomBarImageReviewColor = Color.rgb(0x37, 0x47, 0x4F);

	/**
	 * Bottom bar showing a warning.
	 */
	public static final int WarningBottomBarBackground = Color.rgb(0xC6, 0x28, 0x28);
}
