/*
 * Maps each printer kind to the integer stored in the printer settings and back; getType gives
 * KPrinterNone for any value no constant carries, such as -1 or 9.
 */
package pl.zallatia.android.wapromobile.printing;

/**
 * Kind of printer chosen in the printer settings (stored as its value).
 */
public enum PrinterType {
	KPrinterNone(0),
	KTextA4(1),
	KTextFilePrintout(2),
	KPdfFilePrintout(3),
	KThermal(4),
	KPosnetThermal(5),
	KGraphicA4(6),
	KGoogleCloudPrint(7),
	KOtherApplication(8);

	public static PrinterType getType(int value) {
		for (PrinterType type : values()) {
			if (type.getValue() == value)
				return type;
		}
		return KPrinterNone;
	}

	private int _value;

	PrinterType(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
