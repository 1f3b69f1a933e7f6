/*
 * Maps the stored integer status of a report request to an enum value and back.
 */
package pl.zallatia.android.wapromobile.repository.report;

/**
 * State of a report request (dbo_ReportRequest.Status): the user orders a report (KRequested),
 * the next synchronisation sends the order and brings the rows the server computed (KReady).
 */
public enum RepRequestStatus
{
	KNotRequested(0),
	KRequested(1),
	KReady(2);

	private final int _value;

	RepRequestStatus(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * Finds the value by a linear scan over values(); an unknown value such as 5 becomes
	 * KNotRequested instead of failing.
	 */
	public static RepRequestStatus getType(int value)
	{
		for (RepRequestStatus status : values())
		{
			if (status._value == value)
				return status;
		}
		return KNotRequested;
	}
}
