/*
 * Contract of a dialog-like window: its title, icon, and the texts and visibility of its buttons;
 * setting the title may throw.
 */
package ZallaTia.Common;

import android.graphics.drawable.Drawable;

/**
 * A window (dialog) hosting content with a title and action buttons.
 */
public interface IContainerWindow
{
	String getWindowTitle();

	void setWindowTitle(String title) throws Exception;

	void setWindowIcon(Drawable drawable);

	void showTitle(boolean showTitle);

	void hideButtons(Boolean hideButtons);

	void setActionButtonText(String text);

	void setCancelButtonText(String text);
}
