/*
 * Maps stored document-type integers to constants and their display names.
 */
package pl.zallatia.android.wapromobile.entity.document;

/**
 * Document types. The order of the constants is their ordinal, on which DocumentFactory and the
 * stock checks switch: 1-2 trade, 3, 4 and 7 order, 8-12, 14 and 15 warehouse documents.
 */
public enum DocumentType
{
	/**
	 * -1 marks an unknown type. All other values start at 1, so each value equals its constant's
	 * ordinal.
	 */
	InvalidDocType(-1, ""),
	Faktura(1, "Faktura"),
	Paragon(2, "Paragon"),
	ZamowienieOdb(3, "Zamówienie od odbiorcy"),
	ZamowienieDost(4, "Zamówienie do dostawcy"),
	Kp(5, "KP"),
	Kw(6, "KW"),
	Offer(7, "Oferta"),
	Wz(8, "WZ"),
	PZ(9, "PZ"),
	RW(10, "RW"),
	PW(11, "PW"),
	Mw(12, "MW"),
	ProformaInvoice(13, "Faktura pro forma"),
	Su(14, "SU"),
	REM(15, "Remanent"),
	MP(16, "MP");

	private final int _value;
	private final String _name;

	DocumentType(int value, String name)
	{
		_value = value;
		_name = name;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * The type of the stored value; InvalidDocType for a value no type has.
	 */
	public static DocumentType getType(Integer value)
	{
		if (value != null)
		{
			for (DocumentType type : values())
			{
				// Linear search over all constants; for example, 13 gives ProformaInvoice, while 0
				// or null gives InvalidDocType.
				if (type._value == value)
				{
					return type;
				}
			}
		}
		return InvalidDocType;
	}

	public static String getName(DocumentType type)
	{
		// A null type gives an empty name, the same as InvalidDocType.
		return type != null ? type._name : "";
	}
}
