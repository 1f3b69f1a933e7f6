package pl.zallatia.android.wapromobile;

/**
 * Steps of the start, run in this order by the splash screen.
 */
public enum InitializeLevel
{
	/** The local database exists and has its schema. */
	Database,
	/** Configuration, connection settings and the application context. */
	Application,
	/** The cached dictionaries (users, parameters, ...). */
	DataCache
}
