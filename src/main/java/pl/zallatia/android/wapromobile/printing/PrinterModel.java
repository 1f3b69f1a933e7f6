/*
 * Maps stored integer codes to printer models; getType scans values() in order, stops at the first
 * match and returns None for an unknown code.
 */
package pl.zallatia.android.wapromobile.printing;

public enum PrinterModel {
	None(0),
	Default(1), Online(2);
	
	public static PrinterModel getType(int value) {
		PrinterModel selectedType = PrinterModel.None;
		for (int index = 0, length = values().length; index < length && selectedType == PrinterModel.None; index++) {
			PrinterModel type = values()[index];
			if (type.getValue() == value)
				selectedType = type;
		}
		return selectedType;
	}

	private int _value;

	PrinterModel(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
