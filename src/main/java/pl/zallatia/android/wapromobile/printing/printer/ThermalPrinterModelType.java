/*
 * Lists the thermal models, each with a value stored in settings, a display name and the line
 * length that serves as the page size. getModel selects by declaration position, and getType maps
 * a stored value back.
 */
package pl.zallatia.android.wapromobile.printing.printer;

/**
 * Thermal (ESC/POS) printer models offered in the settings; the model gives the paper width and
 * so the line length in characters at the layouts' base density.
 */
public enum ThermalPrinterModelType {
	Paper4Inch(0, "Termiczna 4\" (80 znaków)", 80),
	Paper3Inch(1, "Termiczna 3\" (59 znaków)", 59);

	private final int _value;
	private final String _name;
	private final int _lineLength;

	ThermalPrinterModelType(int value, String name, int lineLength) {
		_value = value;
		_name = name;
		_lineLength = lineLength;
	}

	public static int getCount() {
		return values().length;
	}

	public static ThermalPrinterModelType getModel(int index) {
		// Throws for an index outside 0..getCount()-1.
		return values()[index];
	}

	public static ThermalPrinterModelType getType(int value) {
		for (ThermalPrinterModelType type : values()) {
			if (type._value == value)
				return type;
		}
		// Any stored value that matches no model is read as Paper4Inch.
		return Paper4Inch;
	}

	public int getValue() {
		return _value;
	}

	public String getName() {
		return _name;
	}

	public int getLineLength() {
		// ThermalPrinter.getPageSize returns this value, so layouts are sized to 80 or 59
		// characters.
		return _lineLength;
	}
}
