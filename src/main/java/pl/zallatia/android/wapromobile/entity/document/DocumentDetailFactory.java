/*
 * The type-based overload picks the line class. The product overload builds a line through it and
 * then fills in the product and unit for a later initialize call.
 */
package pl.zallatia.android.wapromobile.entity.document;

/**
 * Creates the line class of a document type: trade lines for invoices, receipts and pro forma
 * invoices, order lines for orders and offers, warehouse lines for the warehouse documents.
 */
public class DocumentDetailFactory
{
	/**
	 * A new line of the product; a given unit is kept, otherwise initialize chooses it.
	 */
	public DocumentDetail createDocumentDetail(Integer documentType, Integer productUniqueId, Integer unitId) throws Exception
	{
		DocumentDetail detail = createDocumentDetail(documentType, new DocumentDetailParameter());
		detail.setProductUniqueId(productUniqueId);
		// The fields are written directly rather than through setters: startup conditions are
		// marked unset, and a null unit is kept null.
		detail._startupConditionsSet = false;
		detail._unitId = unitId;
		return detail;
	}

	/**
	 * A line of the type with stored values.
	 */
	public DocumentDetail createDocumentDetail(Integer documentType, DocumentDetailParameter parameter)
	{
		switch (DocumentType.getType(documentType))
		{
			case ZamowienieOdb:
			case ZamowienieDost:
			case Offer:
				return new DocumentOrderDetail(parameter);
			case Wz:
			case PZ:
			case RW:
			case PW:
			case Mw:
			case Su:
			case REM:
			case MP:
				return new DocumentWarehouseDetail(parameter);
			// Every type not listed above, invoices and receipts among them, gets a trade line.
			default:
				return new DocumentTradeDetail(parameter);
		}
	}
}
