/*
 * Maps each edition to a fixed integer code and back by scanning values().
 */
package pl.zallatia.android.wapromobile;

/**
 * Edition of the application. Start is the starter edition (its own splash images); Bussines is
 * the full edition.
 */
public enum ApplicationVersion
{
	Start(1),
	Bussines(2);

	private final int _value;

	ApplicationVersion(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * Unknown values give Bussines.
	 */
	public static ApplicationVersion getVersion(int value)
	{
		for (ApplicationVersion version : values())
		{
			// Example: getVersion(1) gives Start; getVersion(5) finds no match and falls back to
			// Bussines.
			if (version._value == value)
				return version;
		}
		return Bussines;
	}
}
