/*
 * A Label set up once as a centred, grey placeholder message; it has no behaviour beyond its
 * constructor.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

/**
 * The "no data" message shown in place of an empty list.
 */
public class EmptyView extends Label
{
	/**
	 * Translated once, when the class is first loaded, so every EmptyView shows that same string.
	 */
	private static final String EmptyText = Dictionary.getInstance().translate("1c0e6f21-4b55-4f0e-a1f4-5d0c3a6d9b21", "Brak danych", ContextType.UserMessage);
	private static final float TextSize = 16f;

	public EmptyView(Context context)
	{
		super(context);

		setGravity(Gravity.CENTER);
		// The size is in scaled pixels, so it follows the user's font scale.
		setTextSize(TextSize);
		setTextColor(Color.rgb(140, 146, 156));
		setText(EmptyText);
	}
}
