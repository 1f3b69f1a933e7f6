/*
 * Maps stored ints to index modes.
 */
package pl.zallatia.android.wapromobile.printing;

/**
 * Which product index a print shows beside the product name.
 */
public enum IndexPrintMode {
	KDontPrint(0),
	KPrintCatalogueIndex(1),
	KPrintTradeIndex(2);

	/**
	 * An unknown value, such as 5, falls back to KDontPrint rather than failing.
	 */
	public static IndexPrintMode getType(int value) {
		for (IndexPrintMode type : values()) {
			if (type.getValue() == value)
				return type;
		}
		return KDontPrint;
	}

	private int _value;

	IndexPrintMode(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
