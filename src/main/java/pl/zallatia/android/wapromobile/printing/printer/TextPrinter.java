/*
 * Turns a laid-out print into an ESC/P byte stream. After a printer reset, each line's segments
 * are emitted in order, each preceded by its density and by explicit on or off commands for every
 * font attribute. Each line ends with CR LF. Because every attribute is set per segment, no
 * formatting carries from one segment to the next; the base class sends the result.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;

/**
 * A4 text (dot-matrix) printer driven with ESC/P: 136 characters a line at CPI17 (condensed
 * pica); the print ends with a form feed.
 */
public class TextPrinter extends ConnectionPrinter {

	private static final int ESC = 0x1B;
	private static final int SI = 0x0F;
	private static final int DC2 = 0x12;
	private static final int CR = 0x0D;
	private static final int LF = 0x0A;
	private static final int FF = 0x0C;

	public static final int PAGE_SIZE = 136;

	public TextPrinter(PrinterConfiguration configuration) {
		super(configuration);
	}

	@Override
	public int getPageSize() {
		return PAGE_SIZE;
	}

	@Override
	public byte[] getBytes(PrintBase document) throws UnsupportedEncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ESC @ resets the printer, so settings left from an earlier job do not affect this print.
		write(out, ESC, '@');
		for (PrintBase.Line line : document.getLines()) {
			for (PrintBase.Segment segment : line.segments) {
				density(out, segment.density);
				boolean bold = (segment.fontOptions & PrintElement.BOLD) != 0;
				boolean italic = (segment.fontOptions & PrintElement.ITALIC) != 0;
				boolean underline = (segment.fontOptions & PrintElement.UNDERLINE) != 0;
				boolean doubleWide = (segment.fontOptions & PrintElement.DOUBLE_WIDE) != 0;
				boolean doubleHeight = (segment.fontOptions & PrintElement.DOUBLE_HEIGHT) != 0;
				// The off form is sent as well as the on form, so a segment never inherits bold,
				// italic, underline or enlargement from the segment before it.
				write(out, ESC, bold ? 'E' : 'F');
				write(out, ESC, italic ? '4' : '5');
				write(out, ESC, '-', underline ? 1 : 0);
				write(out, ESC, 'W', doubleWide ? 1 : 0);
				write(out, ESC, 'w', doubleHeight ? 1 : 0);
				// A double-wide character takes two positions, so the text is fitted to half the
				// segment's width. For example, width 20 gives fit(10), and width 21 also gives
				// fit(10) through integer division.
				write(out, encode(doubleWide ? segment.fit(segment.width / 2) : segment.text()));
			}
			write(out, CR, LF);
		}
		// The form feed ejects the page after the last line.
		write(out, FF);
		return out.toByteArray();
	}

	/**
	 * Pitch is set with ESC P (10 cpi) or ESC M (12 cpi), followed by DC2 (condensed off) or SI
	 * (condensed on). CPI10 and CPI12 print uncondensed, CPI20 is condensed 12 cpi, and any other
	 * density, including CPI17, is condensed 10 cpi.
	 */
	private static void density(ByteArrayOutputStream out, int density) {
		switch (density) {
			case PrintElement.CPI10:
				write(out, ESC, 'P', DC2);
				break;
			case PrintElement.CPI12:
				write(out, ESC, 'M', DC2);
				break;
			case PrintElement.CPI20:
				write(out, ESC, 'M', SI);
				break;
			default:
				write(out, ESC, 'P', SI);
				break;
		}
	}
}
