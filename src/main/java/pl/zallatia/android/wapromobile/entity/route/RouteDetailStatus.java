/*
 * Maps visit states to the numbers stored in the row and back; getType returns null for a null or
 * unknown number.
 */
package pl.zallatia.android.wapromobile.entity.route;

/**
 * State of a visit (dbo_RouteDetail.Status).
 */
public enum RouteDetailStatus
{
	/** Zaplanowana */
	Planned(0),
	/** Rozpoczęta */
	Started(1),
	/** Wykonana */
	Finished(2),
	/** Niewykonana */
	NotFinished(3);

	private final int _value;

	RouteDetailStatus(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	public static RouteDetailStatus getType(Integer value)
	{
		for (RouteDetailStatus status : values())
		{
			// The null check comes first, so a null value is never unboxed.
			if (value != null && status._value == value)
				return status;
		}
		return null;
	}
}
