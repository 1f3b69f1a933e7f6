/*
 * Lists graphic printer languages, each with a numeric value stored in settings and a display
 * name. getModel picks by declaration position, while getType maps a stored value back.
 */
package pl.zallatia.android.wapromobile.printing.printer;

/**
 * Page description language of a graphic A4 printer offered in the settings.
 */
public enum GraphicPrinterModelType {
	Pcl(0, "HP PCL"),
	EscP2(1, "Epson ESC/P2");

	private final int _value;
	private final String _name;

	GraphicPrinterModelType(int value, String name) {
		_value = value;
		_name = name;
	}

	public static int getCount() {
		return values().length;
	}

	/**
	 * The index is the position in declaration order; an index outside 0..getCount()-1 throws.
	 */
	public static GraphicPrinterModelType getModel(int index) {
		return values()[index];
	}

	public static GraphicPrinterModelType getType(int value) {
		for (GraphicPrinterModelType type : values()) {
			if (type._value == value)
				return type;
		}
		// Any stored value that matches no constant is read as Pcl.
		return Pcl;
	}

	public int getValue() {
		return _value;
	}

	public String getName() {
		return _name;
	}
}
