/*
 * Eagerly created singleton holding one WaproMobileApplication reference; setApplication is
 * package-private, and getApplication returns null until it is called.
 */
package pl.zallatia.android.wapromobile;

/**
 * Access to the running application object from code that has no context.
 */
public class Application
{
	private static final Application _instance = new Application();
	private WaproMobileApplication _application = null;

	private Application()
	{
	}

	public static Application getInstance()
	{
		return _instance;
	}

	public WaproMobileApplication getApplication()
	{
		return _application;
	}

	void setApplication(WaproMobileApplication application)
	{
		_application = application;
	}
}
