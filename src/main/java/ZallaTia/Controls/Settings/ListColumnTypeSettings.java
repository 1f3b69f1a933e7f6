/*
 * Fixed RGB colour constants for list name columns, built once with Color.rgb as packed int
 * colours.
 */
package ZallaTia.Controls.Settings;

import android.graphics.Color;

/**
 * Colours of the list column types.
 */
public class ListColumnTypeSettings
{
	/**
	 * Background and text colour of a name column.
	 */
	public static final int NameColumnBackgroundColor = Color.rgb(242, 243, 244);
	public static final int NameColumnTextColor = Color.rgb(18, 29, 48);
}
