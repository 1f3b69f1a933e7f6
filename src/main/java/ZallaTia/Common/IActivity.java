/*
 * Contract a screen implements so that framework code can reach its views and container ids, set
 * its title and subtitle, show toasts and register listeners for keys, results, orientation and
 * state.
 */
package ZallaTia.Common;

import android.view.KeyEvent;
import android.view.View;

/**
 * A screen of the framework: its content and container ids, title, toasts, and the listeners of
 * the keys, results, orientation and state changes.
 */
public interface IActivity
{
	int getContainerId();

	int getContainerBaseViewId();

	int getUniqueContainerId();

	int getUniqueCommandContainerId();

	int getCommandContainerId();

	View getContentView();

	int getOrientation();

	void setWindowTitle(String title);

	void setSubtitle(String title);

	void showToast(String message);

	void setIgnoreBackKey(boolean value);

	void setHideHomeMenuItem(boolean value);

	void setSuccess(boolean value);

	/**
	 * Has the same signature as Activity.onKeyDown, so an Activity subclass meets it with its
	 * usual override.
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	void setOnOrientationChanged(OnOrientationChanged onOrientationChanged);

	void setOnActivityResult(OnActivityResult activityResult);

	void setOnBackButtonPressed(OnBackButtonPressed backButtonPressed);

	void setOnSearchButtonPressed(OnSearchButtonPressed searchButtonPressed);

	void setOnActivityStateChanged(OnActivityStateChanged activityStateChanged);
}
