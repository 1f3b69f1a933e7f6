/*
 * Maps stored status integers to constants and their display names. It also builds SQL fragments,
 * so a query can turn the Status column into a label and a colour on its own.
 */
package pl.zallatia.android.wapromobile.entity.document;

/**
 * Statuses of a document, with the texts and colours that the document lists show through SQL.
 */
public enum DocumentStatus
{
	KDocumentNotExists(0, ""),
	KApproved(1, "Zatwierdzony"),
	KWaiting(2, "Oczekujący"),
	KIncorrect(3, "Błędny"),
	KReceivedForEdit(4, "Pobrany do edycji"),
	KNew(5, "Nowy"),
	KPostponed(6, "Odłożony"),
	KRVerified(7, "Zweryfikowany");

	private final int _value;
	private final String _name;

	DocumentStatus(int value, String name)
	{
		_value = value;
		_name = name;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * The status of the stored value; KDocumentNotExists for a value no status has.
	 */
	public static DocumentStatus getType(Integer value)
	{
		// A null value goes straight to KDocumentNotExists, so getStatusName(null) gives the empty
		// name.
		if (value != null)
		{
			for (DocumentStatus status : values())
			{
				// The Integer is unboxed for the comparison; for example, 5 matches KNew and 9
				// matches no constant.
				if (status._value == value)
				{
					return status;
				}
			}
		}
		return KDocumentNotExists;
	}

	public static String getStatusName(Integer value)
	{
		return getType(value)._name;
	}

	/**
	 * The WHEN branches of "CASE Status", closed as the column StatusOpis and followed by a comma.
	 */
	public static String getSqlCaseItems()
	{
		StringBuilder sql = new StringBuilder();
		for (DocumentStatus status : values())
		{
			// The not-exists constant is left out, so a value of 0 reaches the ELSE branch, which
			// gives the same empty text.
			if (status != KDocumentNotExists)
			{
				sql.append("WHEN ").append(status._value).append(" THEN '").append(status._name).append("' ");
			}
		}
		// The trailing comma lets the caller add further select columns; "CASE Status" must come
		// before this text.
		return sql.append("ELSE '' END as StatusOpis, ").toString();
	}

	/**
	 * The WHEN branches of "CASE Status" giving the colour of the status, closed as the column Color.
	 */
	public static String getSqlCaseItemsForColors()
	{
		// Each Color value is an Android ARGB int and goes into the SQL as a signed decimal.
		// Statuses without a branch, such as KApproved and KWaiting, get black.
		return "WHEN " + KNew._value + " THEN " + android.graphics.Color.rgb(0, 128, 0)
				+ " WHEN " + KIncorrect._value + " THEN " + android.graphics.Color.RED
				+ " WHEN " + KPostponed._value + " THEN " + android.graphics.Color.rgb(255, 140, 0)
				+ " WHEN " + KReceivedForEdit._value + " THEN " + android.graphics.Color.BLUE
				+ " WHEN " + KRVerified._value + " THEN " + android.graphics.Color.rgb(0, 128, 128)
				+ " ELSE " + android.graphics.Color.BLACK + " END as Color ";
	}
}
