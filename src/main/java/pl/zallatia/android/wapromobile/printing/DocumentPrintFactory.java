/*
 * Works in two steps. createLayout picks a print class from the document type and the line length.
 * getDocumentPrint then sets the page size on it and has it build the content for the document id.
 * Several trade and warehouse types share one class each, and a receipt uses the trade layout with
 * a flag set.
 */
package pl.zallatia.android.wapromobile.printing;

import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.prints.OfferDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.OfferDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.OrderDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.OrderDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.OrderDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.ProformaInvoiceDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.ProformaInvoiceDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.TradeDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.TradeDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.TradeDocumentPrint80sign;
import pl.zallatia.android.wapromobile.printing.prints.WarehouseDocumentPrint;
import pl.zallatia.android.wapromobile.printing.prints.WarehouseDocumentPrint59sign;
import pl.zallatia.android.wapromobile.printing.prints.WarehouseDocumentPrint80sign;

/**
 * Picks the layout for the document type and the printer's line length (136 A4, 80 or 59 thermal)
 * and builds the print of the document; null when no layout exists for the pair.
 */
public class DocumentPrintFactory {

	public static PrintBase getDocumentPrint(Integer documentId, Integer documentType, PrintOptionsBase options, int pageSize) throws Exception {
		PrintBase print = createLayout(DocumentType.getType(documentType), options, pageSize);
		if (print == null)
			return null;
		// The page size is set before create, so the content is built for that line length.
		print.setPageSize(pageSize);
		print.create(documentId);
		return print;
	}

	private static PrintBase createLayout(DocumentType type, PrintOptionsBase options, int pageSize) {
		// Only exactly 80 picks the 80-column layouts: any size above 80 counts as A4 and any
		// below as narrow. For example 136 is wide, 80 is neither, and both 59 and 60 are narrow.
		boolean wide = pageSize > 80;
		boolean narrow = pageSize < 80;
		switch (type) {
			case Faktura:
			case Paragon: {
				boolean receipt = type == DocumentType.Paragon;
				if (wide)
					return new TradeDocumentPrint(options, receipt);
				return narrow ? new TradeDocumentPrint59sign(options, receipt) : new TradeDocumentPrint80sign(options, receipt);
			}
			case ProformaInvoice:
				if (wide)
					return new ProformaInvoiceDocumentPrint(options);
				// Pro forma and offer have no narrow layout, so a size under 80 gives null here
				// and getDocumentPrint returns null without printing. The default case does the
				// same for every other type.
				return narrow ? null : new ProformaInvoiceDocumentPrint80sign(options);
			case ZamowienieOdb:
			case ZamowienieDost:
				if (wide)
					return new OrderDocumentPrint(options);
				return narrow ? new OrderDocumentPrint59sign(options) : new OrderDocumentPrint80sign(options);
			case Offer:
				if (wide)
					return new OfferDocumentPrint(options);
				return narrow ? null : new OfferDocumentPrint80sign(options);
			case Wz:
			case Mw:
			case Su:
			case PZ:
			case RW:
			case PW:
			case REM:
				if (wide)
					return new WarehouseDocumentPrint(options);
				return narrow ? new WarehouseDocumentPrint59sign(options) : new WarehouseDocumentPrint80sign(options);
			default:
				return null;
		}
	}
}
