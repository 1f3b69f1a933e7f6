/*
 * Builds an ESC/POS byte stream. After a reset, every segment gets one ESC ! command carrying all
 * its print modes as bits, followed by its encoded text. Each line ends by resetting the mode to 0
 * and feeding a line, so formatting never reaches the next line. The page size comes from the
 * thermal model chosen in the configuration.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;

/**
 * Thermal receipt printer driven with ESC/POS commands. The model gives the paper width (80 or 59
 * characters at CPI17). Each segment is printed with ESC ! (font B for CPI20, font A otherwise, bold,
 * double height/width, underline); a double-wide segment holds half as many characters.
 */
public class ThermalPrinter extends ConnectionPrinter {

	private static final int ESC = 0x1B;
	private static final int LF = 0x0A;

	/**
	 * Blank lines fed after a print so that it can be torn off.
	 */
	private final int mCountEndLine = 4;
	private final ThermalPrinterModelType mModel;

	public ThermalPrinter(PrinterConfiguration configuration) {
		super(configuration);
		// A stored model value that matches no model falls back to Paper4Inch in getType.
		mModel = ThermalPrinterModelType.getType(configuration.getPrinterThermalModelType());
	}

	public int getmCountEndLine() {
		return mCountEndLine;
	}

	@Override
	public int getPageSize() {
		return mModel.getLineLength();
	}

	@Override
	public byte[] getBytes(PrintBase document) throws UnsupportedEncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, ESC, '@');
		for (PrintBase.Line line : document.getLines()) {
			for (PrintBase.Segment segment : line.segments) {
				boolean doubleWide = (segment.fontOptions & PrintElement.DOUBLE_WIDE) != 0;
				write(out, ESC, '!', mode(segment.fontOptions, segment.density));
				// The same halving as the text printer: a double-wide segment of width 30 is
				// printed through fit(15).
				write(out, encode(doubleWide ? segment.fit(segment.width / 2) : segment.text()));
			}
			write(out, ESC, '!', 0);
			write(out, LF);
		}
		return out.toByteArray();
	}

	/**
	 * Combines the ESC ! bits: 0x01 font B, 0x08 emphasized, 0x10 double height, 0x20 double width
	 * and 0x80 underline. For example, a bold, double-height CPI20 segment gives 0x01|0x08|0x10 =
	 * 0x19. ITALIC sets no bit, so it has no effect here.
	 */
	private static int mode(int fontOptions, int density) {
		int mode = 0;
		if (density == PrintElement.CPI20)
			mode |= 0x01;
		if ((fontOptions & PrintElement.BOLD) != 0)
			mode |= 0x08;
		if ((fontOptions & PrintElement.DOUBLE_HEIGHT) != 0)
			mode |= 0x10;
		if ((fontOptions & PrintElement.DOUBLE_WIDE) != 0)
			mode |= 0x20;
		if ((fontOptions & PrintElement.UNDERLINE) != 0)
			mode |= 0x80;
		return mode;
	}
}
