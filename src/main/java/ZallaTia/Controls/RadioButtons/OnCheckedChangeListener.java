/*
 * Implementations may throw, so callers must catch or declare Exception.
 */
package ZallaTia.Controls.RadioButtons;

import android.view.View;

/**
 * Called when a three-state button changes; the value is true, false or null (unknown).
 */
public interface OnCheckedChangeListener
{
	void onCheckedChanged(View view, Boolean checked) throws Exception;
}
