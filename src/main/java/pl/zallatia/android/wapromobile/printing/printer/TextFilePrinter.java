/*
 * Writes document.getText() to filePath with no printer commands, ignoring the connection and
 * options. Lines are laid out to the text printer's width.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * Writes the laid-out print as UTF-8 text to the document's file (A4 width).
 */
public class TextFilePrinter implements IPrinter {

	@Override
	public void setConnection(IConnection connection) {
	}

	@Override
	public boolean print(PrintBase document, PrintOptionsBase options, String filePath) throws FileNotFoundException {
		// The stream is opened outside the try, so a file that cannot be created throws
		// FileNotFoundException to the caller rather than returning false.
		Writer writer = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8);
		try {
			writer.write(document.getText());
			writer.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int getPageSize() {
		return TextPrinter.PAGE_SIZE;
	}
}
