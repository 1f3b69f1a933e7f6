/*
 * Maps stored ints to fiscal printer protocols.
 */
package pl.zallatia.android.wapromobile.printing;

/**
 * Fiscal printer protocol: THERMAL (1, the older ESC P sequences) or POSNET (2, framed commands).
 */
public enum PrinterProtocol {
	None(0),
	THERMAL(1),
	POSNET(2);

	/**
	 * An unknown value, such as 3, gives None, whereas read() defaults to POSNET when nothing is
	 * stored.
	 */
	public static PrinterProtocol getType(int value) {
		for (PrinterProtocol type : values()) {
			if (type.getValue() == value)
				return type;
		}
		return None;
	}

	private int _value;

	PrinterProtocol(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
