/*
 * Maps stored integer codes to connection types; getType falls back to NONE for any unknown code,
 * e.g. 7 gives NONE.
 */
package pl.zallatia.android.wapromobile.utils.connection;

/**
 * How the app reaches a printer.
 */
public enum ConnectionType {
	NONE(0),
	BLUETOOTH(1),
	WIFI(2);

	public static ConnectionType getType(int value) {
		for (ConnectionType type : values()) {
			if (type.getValue() == value)
				return type;
		}
		return NONE;
	}

	private int _value;

	ConnectionType(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
