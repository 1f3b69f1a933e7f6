/*
 * Common contract of all printer outputs. A caller may set a connection, asks getPageSize for the
 * line length to lay the document out to, and then calls print. Printers that write files ignore
 * the connection.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.io.FileNotFoundException;

import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * A printer that outputs a laid-out print: bytes through a connection, or a file.
 */
public interface IPrinter {

	void setConnection(IConnection connection);

	/**
	 * Prints the document; false when the bytes could not be sent. File printers write to filePath
	 * and throw FileNotFoundException when the file cannot be created.
	 */
	boolean print(PrintBase document, PrintOptionsBase options, String filePath) throws FileNotFoundException;

	/**
	 * Line length in characters that the layouts are chosen for (136, 80 or 59).
	 */
	int getPageSize();
}
