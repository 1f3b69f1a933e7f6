/*
 * Maps each document type to the numbering category whose integer code is stored in the Category
 * column: order and offer types become Order, the listed warehouse types WarehouseDocument, Kp and
 * Kw FinancialDocument.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

import pl.zallatia.android.wapromobile.entity.document.DocumentType;

/**
 * Group of document types sharing numbering rules (dbo_DocNumerationDef.Category); the source of a
 * numbering is the warehouse for warehouse documents, the till for cash documents and 0 otherwise.
 */
public enum DocumentCategory
{
	TradeDocument(1),
	Order(2),
	WarehouseDocument(3),
	FinancialDocument(4);

	private final int _value;

	DocumentCategory(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	public static DocumentCategory getCategory(DocumentType type)
	{
		switch (type)
		{
			case ZamowienieOdb:
			case ZamowienieDost:
			case Offer:
				return Order;
			case Wz:
			case PZ:
			case RW:
			case PW:
			case Mw:
			case Su:
			case REM:
			case MP:
				return WarehouseDocument;
			case Kp:
			case Kw:
				return FinancialDocument;
			// Any type not listed above, including Faktura and Paragon, falls to TradeDocument.
			default:
				return TradeDocument;
		}
	}
}
