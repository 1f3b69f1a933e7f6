/*
 * Shows a full-screen splash image while the app initializes on a background thread, then opens
 * the Login window. onCreate checks whether the application is already initialized; if so it
 * finishes at once without drawing anything. On a fresh start, initializeFreshApp picks the image
 * from the orientation and version, then starts the thread. The thread runs the three
 * initialization levels in order, loads the last open-day report, starts Login and finishes the
 * splash. Later rotations swap the image through _onOrientationChanged.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Panel;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;

public class SplashScreenActivity extends Activity
{
	private ImageView _image = null;
	/**
	 * Seeded in onCreate from the current configuration, so the rotation listener fires only on a
	 * real orientation change.
	 */
	protected int _lastOrientation = 0;
	
	/**
	 * A Java Thread can be started only once, so this field relies on initializeFreshApp running
	 * once per activity instance.
	 */
	private final Thread _splashThread = new Thread()
	{
		// Set only in the finally block, so the guard below skips the work only if run is entered
		// again after completion.
		private volatile boolean stopped = false;
		
		@Override
		public void run()
		{
			synchronized (this)
			{
				try
				{
					if (!stopped)
					{
						// The order matters: Database first, then Application, then DataCache,
						// then the report load and the Login start.
						Initializer.getInstance().initializeElements(InitializeLevel.Database);
						Initializer.getInstance().initializeElements(InitializeLevel.Application);
						Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
						WaproMobileApplication app = (WaproMobileApplication)getApplication();
						app.getLastOpenDayReport();
						app.startActivity(WindowType.Login);
					}						
				}
				catch (Exception exc)
				{
					ExceptionHandler.handleException(exc);
				}
				finally
				{
					// Runs after both success and failure, so the splash never stays on screen
					// once the thread ends.
					stopped = true;					
					finish();					
				}
			}			
		}
	};

	private final OnOrientationChanged _onOrientationChanged = new OnOrientationChanged()
	{		
		@Override
		public void orientationChanged(int orientation)
		{
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (Version.getVersion() == ApplicationVersion.Start)
					_image.setImageResource(R.drawable.splashscreen_wide_start);
				else
					_image.setImageResource(R.drawable.splashscreen_grey_wide);
			}
			else
			{
				if (Version.getVersion() == ApplicationVersion.Start)
					_image.setImageResource(R.drawable.splashscreen_start);
				else
					_image.setImageResource(R.drawable.splashscreen_grey);
			}
		}
	};	

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// The listener is called only when the orientation value differs from the stored one; the
		// stored value is updated either way.
		if (newConfig.orientation != _lastOrientation)
		{
			_lastOrientation = newConfig.orientation;
			if (_onOrientationChanged != null)
				_onOrientationChanged.orientationChanged(_lastOrientation);
		}
		else
			_lastOrientation = newConfig.orientation;
	}

	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		_lastOrientation = getResources().getConfiguration().orientation;

		// An already initialized application means the splash is not needed, so the activity
		// closes without a layout.
		if (freshStart())
			initializeFreshApp();
		else
			finish();
	}

	private void initializeFreshApp()
	{
		Panel panel = new Panel(this);
		panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_image = new ImageView(this);
        _image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        _image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (_lastOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (Version.getVersion() == ApplicationVersion.Start)
				_image.setImageResource(R.drawable.splashscreen_wide_start);
			else
				_image.setImageResource(R.drawable.splashscreen_wide);
		}
		else
		{
			if (Version.getVersion() == ApplicationVersion.Start)
				_image.setImageResource(R.drawable.splashscreen_start);
			else
				_image.setImageResource(R.drawable.splashscreen_grey);
		}

		panel.addView(_image);
		setContentView(panel);
		_splashThread.start();
	}

	private boolean freshStart()
	{
		return !((WaproMobileApplication)getApplication()).isInitialized();
	}
}
