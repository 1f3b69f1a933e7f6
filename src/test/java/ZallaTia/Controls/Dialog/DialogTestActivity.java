/*
 * Provides a minimal AppCompat activity that implements IActivity, so controls and dialogs that
 * need such a host can run in tests. onCreate applies the AppCompat theme, and every IActivity
 * member returns zero or null or does nothing. Tests build it through Robolectric's activity
 * controller and pass it to controls as both context and window owner.
 */
package ZallaTia.Controls.Dialog;

import ZallaTia.Common.IActivity;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Common.OnSearchButtonPressed;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The window that the app's dialogs need: an activity with the IActivity services.
 */
public class DialogTestActivity extends AppCompatActivity implements IActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate, so that the AppCompat delegate sees it
		// when it sets up the window; AppCompat throws for a theme that is not its own.
		setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Every container id is zero and getContentView is null, so code that looks views up through
	 * these finds nothing. The tests use the activity only as a window and context.
	 */
	public int getContainerId() { return 0; }
	public int getContainerBaseViewId() { return 0; }
	public int getUniqueContainerId() { return 0; }
	public int getUniqueCommandContainerId() { return 0; }
	public int getCommandContainerId() { return 0; }
	public View getContentView() { return null; }
	public int getOrientation() { return 0; }
	public void setWindowTitle(String title) { }
	public void setSubtitle(String title) { }
	public void showToast(String message) { }
	public void setIgnoreBackKey(boolean value) { }
	public void setHideHomeMenuItem(boolean value) { }
	public void setSuccess(boolean value) { }
	public void setOnOrientationChanged(OnOrientationChanged onOrientationChanged) { }
	public void setOnActivityResult(OnActivityResult activityResult) { }
	public void setOnBackButtonPressed(OnBackButtonPressed backButtonPressed) { }
	public void setOnSearchButtonPressed(OnSearchButtonPressed searchButtonPressed) { }
	public void setOnActivityStateChanged(OnActivityStateChanged activityStateChanged) { }
}
