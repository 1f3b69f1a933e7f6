/*
 * Maps the integer codes of handler messages to constants and back; getType gives null for a code
 * it does not know.
 */
package pl.zallatia.android.wapromobile.utils;

/**
 * Message codes (Message.what) that the printing tasks send to their handler.
 */
public enum HandlerMessage {
	Start(1),
	Progress(2),
	Success(3),
	Error(4);

	public static HandlerMessage getType(int value) {
		for (HandlerMessage type : values()) {
			if (type.getValue() == value)
				return type;
		}
		return null;
	}

	private int _value;

	HandlerMessage(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
