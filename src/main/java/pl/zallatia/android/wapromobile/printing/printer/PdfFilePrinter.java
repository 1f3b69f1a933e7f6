/*
 * Hands the whole print to PDFFileExporter and ignores the connection and print options. It
 * reports the text printer's line length, so documents are laid out as for the dot-matrix printer.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.io.FileNotFoundException;
import java.io.IOException;

import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * Writes the print as an A4 PDF to the document's file path with ".pdf" appended (the name the
 * printing task hands to another application).
 */
public class PdfFilePrinter implements IPrinter {

	@Override
	public void setConnection(IConnection connection) {
	}

	@Override
	public boolean print(PrintBase document, PrintOptionsBase options, String filePath) throws FileNotFoundException {
		try {
			PDFFileExporter.exportToFile(document, filePath + ".pdf");
			return true;
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int getPageSize() {
		// The same 136-character width as TextPrinter.
		return TextPrinter.PAGE_SIZE;
	}
}
