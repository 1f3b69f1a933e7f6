/*
 * Gives every caller one shared session object. getInstance creates the context on its first call,
 * under a lock, and the context creates its single ApplicationInfo once, so every
 * getApplicationInfo call returns that same mutable object for the whole process.
 */
package ZallaTia.Common;

/**
 * Holds the state of the running application session (the logged-in user).
 */
public class ApplicationContext
{
	private static ApplicationContext _instance;

	private final ApplicationInfo _applicationInfo = new ApplicationInfo();

	private ApplicationContext()
	{
	}

	public static synchronized ApplicationContext getInstance()
	{
		if (_instance == null)
		{
			_instance = new ApplicationContext();
		}
		return _instance;
	}

	public ApplicationInfo getApplicationInfo()
	{
		return _applicationInfo;
	}
}
